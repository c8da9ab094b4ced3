/*
 * Sends tone and color settings from a CurveViewModel to the shader uniforms of the inherited
 * filter. Scalar settings are rescaled and sent as floats, and level vectors are sent as they are.
 * Hue and saturation are composed on the CPU into one 4x4 row-vector color matrix, which is
 * repacked column by column and sent as a single uniform. bindUniformLocations must run against
 * the linked program before any setter, because every upload writes to the cached locations.
 * setFilterModel and updateUniforms push the whole model, and uploadUniforms re-sends the cached
 * intensity and matrix.
 */
package filter;

import android.opengl.GLES20;

import app.filter.CurveViewModel;
import app.filter.FilterViewModelBase;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Tone and color adjustments.
 */
public class ToneAdjustFilter extends FilterHolder {

    /**
     * Hue angle in degrees, turned into radians in applyHueRotation; 0 leaves colors unchanged.
     */
    protected float hue = 0.0f;
    /**
     * Saturation factor: 1 leaves colors unchanged, 0 gives greyscale, and values above 1 push
     * colors away from grey.
     */
    protected float saturation = 1.0f;
    /**
     * Read only by resetMatrix, which copies it into workMatrix.
     */
    private float[][] identityMatrix = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };
    /**
     * Written by transformAxis and read by applyHueRotation right after that call to derive the
     * shear.
     */
    private float axisX;
    private float axisY;
    private float axisZ;
    /**
     * Row-vector color matrix (a color v becomes v * workMatrix) into which hue and saturation are
     * composed; resetMatrix restores it to identity.
     */
    private float[][] workMatrix = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f} };

    // Column-major color matrix last uploaded to the shader.
    private float[] colorMatrix = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    /**
     * Reused buffer for uploadMatrix; after an upload, colorMatrix refers to this same array.
     */
    private float[] glMatrix = new float[16];
    private float scaleFactor = 1.0f;
    // Overall blending force.
    private float intensity = 1.0f;

    /**
     * Filled by bindUniformLocations and 0 until then; GL returns -1 for a name that is not an
     * active uniform in the program.
     */
    private int exposureLocation;
    private int brightnessLocation;
    private int contrastLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int levelMinimumLocation;
    private int levelMiddleLocation;
    private int levelMaximumLocation;
    private int minOutputLocation;
    private int maxOutputLocation;
    private int highlightsLocation;
    private int shadowsLocation;

    // Matrix color transform uniform.
    private int colorMatrixLocation;
    // Uniform for overall blending force.
    private int intensityLocation;

    public ToneAdjustFilter(GPUImageFilter downstream, CurveViewModel model) {
        super(downstream, model);
    }

    /**
     * Transforms over x-axis.
     * @param m matrix to transform
     * @param sin sin θ
     * @param cos cos θ
     */
    private void rotateX(float[][] m, float sin, float cos) {
        // Sine and cosine of the angle θ provided by the caller.
        float[][] rot = new float[4][4];

        // Row-vector layout: y' = y*cos - z*sin and z' = y*sin + z*cos, while x and w stay
        // unchanged.
        rot[0][0] = 1.0f;
        rot[0][1] = 0.0f;
        rot[0][2] = 0.0f;
        rot[0][3] = 0.0f;

        rot[1][0] = 0.0f;
        rot[1][1] = cos;
        rot[1][2] = sin;
        rot[1][3] = 0.0f;

        rot[2][0] = 0.0f;
        rot[2][1] = -sin;
        rot[2][2] = cos;
        rot[2][3] = 0.0f;

        rot[3][0] = 0.0f;
        rot[3][1] = 0.0f;
        rot[3][2] = 0.0f;
        rot[3][3] = 1.0f;

        // multiply(rot, m, m) leaves m * rot in m, so this rotation acts after whatever m already
        // did.
        multiply(rot, m, m);
    }

    /**
     * Rotate over y-axis.
     * @param m matrix to transform
     * @param sin sin θ
     * @param cos cos θ
     */
    private void rotateY(float[][] m, float sin, float cos) {
        // Sine and cosine of the angle θ provided by the caller.
        float[][] rot = new float[4][4];

        // Row-vector layout: x' = x*cos + z*sin and z' = -x*sin + z*cos.
        rot[0][0] = cos;
        rot[0][1] = 0.0f;
        rot[0][2] = -sin;
        rot[0][3] = 0.0f;

        rot[1][0] = 0.0f;
        rot[1][1] = 1.0f;
        rot[1][2] = 0.0f;
        rot[1][3] = 0.0f;

        rot[2][0] = sin;
        rot[2][1] = 0.0f;
        rot[2][2] = cos;
        rot[2][3] = 0.0f;

        rot[3][0] = 0.0f;
        rot[3][1] = 0.0f;
        rot[3][2] = 0.0f;
        rot[3][3] = 1.0f;

        multiply(rot, m, m);
    }

    /**
     * Transforms over z-axis.
     * @param m matrix to transform
     * @param sin sin θ
     * @param cos cos θ
     */
    private void rotateZ(float[][] m, float sin, float cos) {
        // Sine and cosine of the angle θ provided by the caller.
        float[][] rot = new float[4][4];

        // Row-vector layout: x' = x*cos - y*sin and y' = x*sin + y*cos.
        rot[0][0] = cos;
        rot[0][1] = sin;
        rot[0][2] = 0.0f;
        rot[0][3] = 0.0f;

        rot[1][0] = -sin;
        rot[1][1] = cos;
        rot[1][2] = 0.0f;
        rot[1][3] = 0.0f;

        rot[2][0] = 0.0f;
        rot[2][1] = 0.0f;
        rot[2][2] = 1.0f;
        rot[2][3] = 0.0f;

        rot[3][0] = 0.0f;
        rot[3][1] = 0.0f;
        rot[3][2] = 0.0f;
        rot[3][3] = 1.0f;

        multiply(rot, m, m);
    }

    /**
     * x and y land in column 2, so for a row vector z' = z + x*tx + y*ty: a shear of z. Calling it
     * again with -x, -y undoes it.
     */
    private void shearZ(float[][] m, float x, float y) {
        float[][] shear = new float[4][4];

        shear[0][0] = 1.0f;
        shear[0][1] = 0.0f;
        shear[0][2] = x;
        shear[0][3] = 0.0f;

        shear[1][0] = 0.0f;
        shear[1][1] = 1.0f;
        shear[1][2] = y;
        shear[1][3] = 0.0f;

        shear[2][0] = 0.0f;
        shear[2][1] = 0.0f;
        shear[2][2] = 1.0f;
        shear[2][3] = 0.0f;

        shear[3][0] = 0.0f;
        shear[3][1] = 0.0f;
        shear[3][2] = 0.0f;
        shear[3][3] = 1.0f;

        multiply(shear, m, m);
    }

    /**
     * Builds a matrix that turns colors about the grey axis by hue degrees and appends it after m.
     */
    private void applyHueRotation(float[][] m, float hue) {
        float[][] yTransform = {{1.f, 0.f, 0.f, 0.f}, {0.f, 1.f, 0.f, 0.f}, {0.f, 0.f, 1.f, 0.f},
                {0.f, 0.f, 0.f, 1.f}};

        float secondRotation;
        float thirdRotation;
        float fourthRotation;
        float fifthRotation;
        float shearX;
        float shearY;

        double radians;

        // Rotate the grey vector into positive Z
        float sqrt2 = (float) Math.sqrt(2.0);
        // Trace: rotateX with sin = cos = 1/√2 sends grey (1,1,1) to (1,0,√2); rotateY with sin =
        // -1/√3 and cos = √2/√3 then gives (0,0,√3), so grey lies on +Z.
        secondRotation = 1.0f / sqrt2;
        thirdRotation = 1.0f / sqrt2;
        rotateX(yTransform, secondRotation, thirdRotation); // Rotation about the X-axis.

        fourthRotation = -1.0f / (float) Math.sqrt(3);
        fifthRotation = (float) Math.sqrt(2) / (float) Math.sqrt(3);
        rotateY(yTransform, fourthRotation, fifthRotation); // Rotation about the Y-axis.

        // Shear the space to make the luminance plane horizontal.
        transformAxis(yTransform, 0.3f, 0.59f, 0.11f);

        // The luminance weights come out near (-0.041, 0.339, 0.577), which gives shearX ≈ -0.071
        // and shearY ≈ 0.588; axisZ is 1/√3 for these fixed weights, so it is not zero.
        shearX = axisX / axisZ;
        shearY = axisY / axisZ;
        shearZ(yTransform, shearX, shearY);

        // Grey sits on +Z and the shear leaves points with x = y = 0 unchanged, so this Z rotation
        // keeps greys fixed while it turns other colors around them.
        radians = hue * Math.PI / 180.0;
        rotateZ(yTransform, (float) Math.sin(radians), (float) Math.cos(radians)); // Rotation about the Z-axis.

        // The earlier steps are undone in reverse order; negating only the sine with the same
        // cosine inverts each rotation.
        shearZ(yTransform, -shearX, -shearY);

        rotateY(yTransform, -fourthRotation, fifthRotation);
        rotateX(yTransform, -secondRotation, thirdRotation);
        multiply(yTransform, m, m);
    }

    // Stores b * a into result.
    private void multiply(float[][] a, float[][] b, float[][] result) {
        float[][] temp = new float[4][4];

        for (int q = 0; q < 4; q++) {
            temp[q][0] = (b[q][0] * a[0][0]) + (b[q][1] * a[1][0]) + (b[q][2] * a[2][0])
                    + (b[q][3] * a[3][0]);
            temp[q][1] = (b[q][0] * a[0][1]) + (b[q][1] * a[1][1]) + (b[q][2] * a[2][1])
                    + (b[q][3] * a[3][1]);
            temp[q][2] = (b[q][0] * a[0][2]) + (b[q][1] * a[1][2]) + (b[q][2] * a[2][2])
                    + (b[q][3] * a[3][2]);
            temp[q][3] = (b[q][0] * a[0][3]) + (b[q][1] * a[1][3]) + (b[q][2] * a[2][3])
                    + (b[q][3] * a[3][3]);
        }

        for (int q = 0; q < 4; q++) {
            result[q][0] = temp[q][0];
            result[q][1] = temp[q][1];
            result[q][2] = temp[q][2];
            result[q][3] = temp[q][3];
        }
    }

    /**
     * Blends each color toward its 0.3/0.59/0.11 luminance by 1 - saturation and appends that
     * after m.
     */
    private void applySaturation(float[][] m, float saturation) {
        float[][] s = new float[4][4];

        // Saturation matrix.
        float oneMinusSaturation = 1.0f - saturation;
        float oneMinusSaturationRed = oneMinusSaturation * 0.3f;
        float oneMinusSaturationGreen = oneMinusSaturation * 0.59f;
        float oneMinusSaturationBlue = oneMinusSaturation * 0.11f;

        // Example: with saturation 0, red (1,0,0) becomes (0.3,0.3,0.3); with saturation 1 the
        // matrix is identity.
        s[0][0] = oneMinusSaturationRed + saturation;
        s[0][1] = oneMinusSaturationRed;
        s[0][2] = oneMinusSaturationRed;
        s[0][3] = 0.0f;

        s[1][0] = oneMinusSaturationGreen;
        s[1][1] = oneMinusSaturationGreen + saturation;
        s[1][2] = oneMinusSaturationGreen;
        s[1][3] = 0.0f;

        s[2][0] = oneMinusSaturationBlue;
        s[2][1] = oneMinusSaturationBlue;
        s[2][2] = oneMinusSaturationBlue + saturation;
        s[2][3] = 0.0f;

        s[3][0] = 0.0f;
        s[3][1] = 0.0f;
        s[3][2] = 0.0f;
        s[3][3] = 1.0f;

        multiply(s, m, m);
    }

    /**
     * setHue and setSaturation each reset workMatrix and rebuild it from the stored hue and
     * saturation, so after both calls the matrix holds each adjustment exactly once.
     */
    private void uploadSettings(CurveViewModel model) {
        setBrightness(model.brightnessScale());
        setExposure(model.getExposure());
        setContrast(model.contrastScale());
        setTemperature(model.getWarmth());
        setTint(model.getTint());

        setHue(model.getHue());
        setSaturation(model.getSaturation());

        setShadows(model.shadowScale());
        setHighlights(model.highlightScale());
    }

    /**
     * Multiplies the row vector (a, b, c, 1) by m, translation row included, and keeps only x, y
     * and z.
     */
    private void transformAxis(float[][] m, float a, float b, float c) {
        axisX = (m[0][0] * a) + (m[1][0] * b) + (m[2][0] * c) + m[3][0];
        axisY = (m[0][1] * a) + (m[1][1] * b) + (m[2][1] * c) + m[3][1];
        axisZ = (m[0][2] * a) + (m[1][2] * b) + (m[2][2] * c) + m[3][2];
    }

    @Override
    public void setFilterModel(FilterViewModelBase value) {

        // Must come first so that getSettings returns the new model; getSettings casts, so a model
        // that is not a CurveViewModel throws ClassCastException.
        super.setFilterModel(value);

        filter.setFloatVec3(levelMinimumLocation, getSettings().getBrightnessValues());
        filter.setFloatVec3(levelMiddleLocation, getSettings().getGammaValues());
        filter.setFloatVec3(levelMaximumLocation, getSettings().getContrastValues());
        filter.setFloatVec3(minOutputLocation, getSettings().getExposureValues());
        filter.setFloatVec3(maxOutputLocation, getSettings().getHighlightValues());

        uploadSettings(getSettings());
    }

    /**
     * Composes onto workMatrix as it stands, without a reset, so repeated calls stack;
     * setSaturation resets first.
     */
    public void updateSaturation(float AdjustSaturation) {
        saturation = AdjustSaturation;
        applyHueRotation(workMatrix, hue);
        applySaturation(workMatrix, saturation);
        uploadMatrix();
    }

    /**
     * Must run with the linked program before any setter, or uploads go to locations that are
     * still 0.
     */
    public void bindUniformLocations(int mProgram) {
        exposureLocation = GLES20.glGetUniformLocation(mProgram, "exposure");
        brightnessLocation = GLES20.glGetUniformLocation(mProgram, "brightness");
        contrastLocation = GLES20.glGetUniformLocation(mProgram, "contrast");

        temperatureLocation = GLES20.glGetUniformLocation(mProgram, "temperature");
        tintLocation = GLES20.glGetUniformLocation(mProgram, "tint");

        highlightsLocation = GLES20.glGetUniformLocation(mProgram, "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(mProgram, "shadows");

        colorMatrixLocation = GLES20.glGetUniformLocation(mProgram, "colorMatrix");
        intensityLocation = GLES20.glGetUniformLocation(mProgram, "intensity");

        levelMinimumLocation = GLES20.glGetUniformLocation(mProgram, "levelMinimum");
        levelMiddleLocation = GLES20.glGetUniformLocation(mProgram, "levelMiddle");
        levelMaximumLocation = GLES20.glGetUniformLocation(mProgram, "levelMaximum");

        minOutputLocation = GLES20.glGetUniformLocation(mProgram, "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(mProgram, "maxOutput");
    }

    /**
     * Re-applies the current model through setFilterModel, then re-sends intensity and the last
     * color matrix.
     */
    public void updateUniforms() {
        setFilterModel(getSettings());
        uploadUniforms();
    }

    /**
     * Also uploads the identity matrix at once.
     */
    public void resetMatrix() {
        for (int q = 0; q < 4; q++) {
            workMatrix[q][0] = identityMatrix[q][0];
            workMatrix[q][1] = identityMatrix[q][1];
            workMatrix[q][2] = identityMatrix[q][2];
            workMatrix[q][3] = identityMatrix[q][3];
        }

        uploadMatrix();
    }

    /**
     * Like updateSaturation, this composes onto the current workMatrix without a reset; setHue
     * resets first.
     */
    public void updateHue(float AdjustHue) {
        hue = AdjustHue;
        applyHueRotation(workMatrix, hue);
        applySaturation(workMatrix, saturation);
        uploadMatrix();
    }

    public void setColorMatrix(float[] m) {
        // Stores the caller's array itself, so later writes to that array change what
        // uploadUniforms re-sends.
        colorMatrix = m;
        filter.setUniformMatrix4f(colorMatrixLocation, colorMatrix);
    }

    public void setHue(float hue) {
        resetMatrix();
        updateHue(hue);
    }

    public void setIntensity(float value) {
        intensity = value;
        filter.setFloat(intensityLocation, intensity);
    }

    public void setSaturation(float saturation) {
        resetMatrix();
        updateSaturation(saturation);
    }

    /**
     * Element (row i, column q) of workMatrix goes to index q*4 + i, so each column is packed as
     * four consecutive floats.
     */
    public void uploadMatrix() {
        for (int q = 0; q < 4; q++) {
            glMatrix[(q * 4)] = workMatrix[0][q];
            glMatrix[(q * 4) + 1] = workMatrix[1][q];
            glMatrix[(q * 4) + 2] = workMatrix[2][q];
            glMatrix[(q * 4) + 3] = workMatrix[3][q];
        }

        setColorMatrix(glMatrix);
    }

    /**
     * Re-sends the cached intensity and color matrix to the current uniform locations.
     */
    public void uploadUniforms() {
        setIntensity(intensity);
        setColorMatrix(colorMatrix);
    }

    private void setBrightness(float brightnessOffset) {
        // Example: an offset of 0.4 is sent as 0.3.
        filter.setFloat(brightnessLocation, brightnessOffset * 0.75f);
    }

    private void setContrast(float contrastFactor) {
        // Maps 0 to 0.5 and 1 to 1.0; -1 gives 0.
        filter.setFloat(contrastLocation, contrastFactor * 0.5f + 0.5f);
    }

    private void setExposure(float exposureFactor) {
        // Example: 2 is sent as 3.
        filter.setFloat(exposureLocation, exposureFactor * 1.5f);
    }

    private void setHighlights(float highlightsValue) {
        filter.setFloat(highlightsLocation, highlightsValue);
    }

    private void setShadows(float shadowsValue) {
        filter.setFloat(shadowsLocation, shadowsValue);
    }

    private void setTemperature(float temperature) {
        // The offset from 5000 is scaled by 0.0008 below 5000 and by 0.00008 at or above it: 4000
        // gives -0.8, 6500 gives 0.12, and 5000 gives 0.
        filter.setFloat(temperatureLocation, (float) ((temperature - 5000.0) * (temperature < 5000.0f ? 0.0008 : 8e-05)));
    }

    private void setTint(float tintValue) {
        // Example: 50 is sent as 0.5.
        filter.setFloat(tintLocation, (float) (tintValue / 100.0));
    }

    /**
     * Casts the inherited model, so it throws if the stored model is not a CurveViewModel.
     */
    public CurveViewModel getSettings() { return (CurveViewModel) super.getFilterModel(); }

}
