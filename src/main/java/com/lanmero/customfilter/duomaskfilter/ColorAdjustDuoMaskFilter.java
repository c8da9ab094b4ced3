/*
 * Drives a GPU colour-adjustment shader. Each setter stores its value in a field and sends it,
 * sometimes rescaled, to a uniform whose location onInit looks up. Hue and saturation are not sent
 * as numbers. Small helpers that right-multiply fold them into adjustMatrix, a 4x4 row-vector
 * matrix, which is then transposed into 16 floats and uploaded as colorMatrix. applyParameters
 * either restores neutral defaults or re-sends the stored fields. Setters called before onInit
 * still record their value, and onInit re-sends it through applyParameters.
 */
package com.lanmero.customfilter.duomaskfilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.attrs.ShaderSource;

import java.lang.reflect.Array;

public class ColorAdjustDuoMaskFilter extends GPUImageDuoMaskFilter {
    private int colorMatrixLocation;
    private int contrastLocation;
    private float contrast = 1.0f;
    private int brightnessLocation;
    private float brightness;
    private int exposureLocation;
    private float exposure;
    /**
     * Scratch buffer for uploadColorMatrix. After an upload, colorMatrix refers to this same
     * array, so each later upload rewrites it in place.
     */
    private float[] flatMatrix = new float[16];
    private float gamma = 1.0f;
    private int intensityLocation;
    private float intensity = 1.0f;
    private float inputMin = 0.0f;
    private float inputMax = 1.0f;
    private float outputMin = 0.0f;
    private float outputMax = 1.0f;
    /**
     * Last array given to the colorMatrix uniform. updateUniforms and applyParameters(false)
     * re-send it unchanged.
     */
    private float[] colorMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Working hue and saturation matrix in row-vector form: the colour (r, g, b, 1) times this
     * matrix gives the adjusted colour.
     */
    private float[][] adjustMatrix = {new float[]{1.0f, 0.0f, 0.0f, 0.0f}, new float[]{0.0f, 1.0f, 0.0f, 0.0f}, new float[]{0.0f, 0.0f, 1.0f, 0.0f}, new float[]{0.0f, 0.0f, 0.0f, 1.0f}};
    /**
     * Only read, by resetColorMatrix, which copies its entries rather than its rows.
     */
    private float[][] identityMatrix = {new float[]{1.0f, 0.0f, 0.0f, 0.0f}, new float[]{0.0f, 1.0f, 0.0f, 0.0f}, new float[]{0.0f, 0.0f, 1.0f, 0.0f}, new float[]{0.0f, 0.0f, 0.0f, 1.0f}};
    /**
     * Outputs of computeLuma, read by buildHueMatrix straight after the call.
     */
    private float lumaX;
    private float lumaY;
    private float lumaZ;
    private int temperatureLocation;
    /**
     * The neutral point: setTemperature sends 0 to the shader for this value.
     */
    private float temperature = 5000.0f;
    private int tintLocation;
    private float tint;
    /**
     * Record the last hue and saturation applied; what reaches the shader is the matrix built from
     * them.
     */
    protected float hue = 0.0f;
    protected float saturation = 1.0f;

    /**
     * Pushes the filter parameters to the shader; with {@code reset} set, everything
     * goes back to its neutral default first.
     */
    public void applyParameters(boolean reset) {
        if (reset) {
            setBrightness(0.0f);
            setExposure(0.0f);
            setContrast(1.0f);
            // Neutral levels map input 0..1 to output 0..1 with a middle of 1. setMin receives the
            // same numbers from the inputMin, inputMax, outputMin and outputMax fields.
            this.levelMinimums = new float[]{0.0f, 0.0f, 0.0f};
            this.levelMiddles = new float[]{1.0f, 1.0f, 1.0f};
            this.levelMaximums = new float[]{1.0f, 1.0f, 1.0f};
            this.minOutputs = new float[]{0.0f, 0.0f, 0.0f};
            this.maxOutputs = new float[]{1.0f, 1.0f, 1.0f};
            setMin(this.inputMin, 1.0f, this.inputMax, this.outputMin, this.outputMax);
            this.intensity = 1.0f;
            this.colorMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
            setTemperature(5000.0f);
            setTint(0.0f);
            this.hue = 0.0f;
            this.saturation = 1.0f;
            // The red, green and blue curves share one array, while the composite curve gets its
            // own, so editing a point in place in one channel changes all three.
            PointF[] independentCurve = new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
            PointF[] centralCurve = this.rgbControlPoints = new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
            this.redControlPoints = independentCurve;
            this.greenControlPoints = independentCurve;
            this.blueControlPoints = independentCurve;
            setRgbCompositeControlPoints(centralCurve);
            setRedControlPoints(this.redControlPoints);
            setGreenControlPoints(this.greenControlPoints);
            setBlueControlPoints(this.blueControlPoints);
            setIntensity(this.intensity);
            // Uploads an identity colorMatrix, and resetColorMatrix then clears adjustMatrix too.
            // A later applyHue or applySaturation therefore starts from identity rather than from
            // the old hue.
            setColorMatrix(this.colorMatrix);
            resetColorMatrix();
        } else {
            setBrightness(this.brightness);
            setExposure(this.exposure);
            setContrast(this.contrast);
            // Only levelMinimums is tested, and the other four level arrays are replaced along
            // with it.
            if (this.levelMinimums == null) {
                this.levelMinimums = new float[]{0.0f, 0.0f, 0.0f};
                this.levelMiddles = new float[]{1.0f, 1.0f, 1.0f};
                this.levelMaximums = new float[]{1.0f, 1.0f, 1.0f};
                this.minOutputs = new float[]{0.0f, 0.0f, 0.0f};
                this.maxOutputs = new float[]{1.0f, 1.0f, 1.0f};
            }
            // Only element 0 of each level array is used, and setMin applies it to all three
            // channels.
            setMin(this.levelMinimums[0], this.levelMiddles[0], this.levelMaximums[0], this.minOutputs[0], this.maxOutputs[0]);
            setTemperature(this.temperature);
            setTint(this.tint);
            // Only rgbControlPoints is tested, and the three channel curves are replaced along
            // with it, again sharing one array.
            if (this.rgbControlPoints == null) {
                PointF[] centralCurve2 = new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
                this.rgbControlPoints = new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
                this.redControlPoints = centralCurve2;
                this.greenControlPoints = centralCurve2;
                this.blueControlPoints = centralCurve2;
            }
            setRgbCompositeControlPoints(this.rgbControlPoints);
            setRedControlPoints(this.redControlPoints);
            setGreenControlPoints(this.greenControlPoints);
            setBlueControlPoints(this.blueControlPoints);
            setIntensity(this.intensity);
            // The stored colorMatrix already carries any hue and saturation, so neither is rebuilt
            // here.
            setColorMatrix(this.colorMatrix);
        }
    }

    public ColorAdjustDuoMaskFilter() {
        super(ShaderSource.getShader(101), DuoMaskType.NONE);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The setters write to these locations, so applyParameters has to run after the lookups
        // and not before.
        this.exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        this.brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        this.contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        this.temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        this.tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        this.colorMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        this.intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        applyParameters(false);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends intensity and the colour matrix once the parent has finished initialising.
        updateUniforms();
    }

    public void setExposure(float newExposure) {
        this.exposure = newExposure;
        setFloat(this.exposureLocation, newExposure);
    }

    public void setBrightness(float newBrightness) {
        this.brightness = newBrightness;
        setFloat(this.brightnessLocation, newBrightness);
    }

    public void setContrast(float newContrast) {
        this.contrast = newContrast;
        setFloat(this.contrastLocation, newContrast);
    }

    // Temperatures below 5000 are scaled more strongly than those above it.
    public void setTemperature(float newTemperature) {
        this.temperature = newTemperature;
        // Maps the raw value so that 5000 becomes 0. For example, 4000 gives (-1000) * 0.0004 =
        // -0.4, and 7000 gives 2000 * 0.00006 = 0.12. The field keeps the raw value.
        setFloat(this.temperatureLocation, (float) ((newTemperature - 5000.0d) * (newTemperature < 5000.0f ? 0.0004d : 6.0E-5d)));
    }

    public void setTint(float newTint) {
        this.tint = newTint;
        // Sends a hundredth of the value, so 50 becomes 0.5, while the field keeps 50.
        setFloat(this.tintLocation, (float) (((double) newTint) / 100.0d));
    }

    public void setMin(float newMin, float newMid, float newMax, float newMinOut, float newMaxOut) {
        // The same five values go to each channel, each call passing false as its last argument.
        setRedLevels(newMin, newMid, newMax, newMinOut, newMaxOut, false);
        setGreenLevels(newMin, newMid, newMax, newMinOut, newMaxOut, false);
        setBlueLevels(newMin, newMid, newMax, newMinOut, newMaxOut, false);
    }

    public void setColorMatrix(float[] newColorMatrix) {
        // Keeps the caller's array itself, not a copy.
        this.colorMatrix = newColorMatrix;
        setUniformMatrix4f(this.colorMatrixLocation, this.colorMatrix);
    }

    public void setIntensity(float newIntensity) {
        this.intensity = newIntensity;
        setFloat(this.intensityLocation, newIntensity);
    }

    public void updateUniforms() {
        setIntensity(this.intensity);
        setColorMatrix(this.colorMatrix);
    }

    private void computeLuma(float[][] mat, float r, float g, float b) {
        // Transforms the point (r, g, b, 1) as a row vector, so each output sums one column of
        // mat, with row 3 as the translation.
        this.lumaX = (mat[0][0] * r) + (mat[1][0] * g) + (mat[2][0] * b) + mat[3][0];
        this.lumaY = (mat[0][1] * r) + (mat[1][1] * g) + (mat[2][1] * b) + mat[3][1];
        this.lumaZ = (mat[0][2] * r) + (mat[1][2] * g) + (mat[2][2] * b) + mat[3][2];
    }

    /**
     * Takes the sine and cosine, not the angle. Like the other helpers it right-multiplies, so in
     * the row-vector form the step added last acts on the colour last.
     */
    private void rotateAboutX(float[][] mat, float sinTheta, float cosTheta) {
        // The 4x4 float[][] starts zeroed. Every entry is then set, giving a rotation of the y and
        // z components.
        float[][] r = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        r[0][0] = 1.0f;
        r[0][1] = 0.0f;
        r[0][2] = 0.0f;
        r[0][3] = 0.0f;
        r[1][0] = 0.0f;
        r[1][1] = cosTheta;
        r[1][2] = sinTheta;
        r[1][3] = 0.0f;
        r[2][0] = 0.0f;
        r[2][1] = -sinTheta;
        r[2][2] = cosTheta;
        r[2][3] = 0.0f;
        r[3][0] = 0.0f;
        r[3][1] = 0.0f;
        r[3][2] = 0.0f;
        r[3][3] = 1.0f;
        multiplyInto(r, mat, mat);
    }

    private void rotateAboutY(float[][] mat, float sinTheta, float cosTheta) {
        float[][] r = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        r[0][0] = cosTheta;
        r[0][1] = 0.0f;
        r[0][2] = -sinTheta;
        r[0][3] = 0.0f;
        r[1][0] = 0.0f;
        r[1][1] = 1.0f;
        r[1][2] = 0.0f;
        r[1][3] = 0.0f;
        r[2][0] = sinTheta;
        r[2][1] = 0.0f;
        r[2][2] = cosTheta;
        r[2][3] = 0.0f;
        r[3][0] = 0.0f;
        r[3][1] = 0.0f;
        r[3][2] = 0.0f;
        r[3][3] = 1.0f;
        multiplyInto(r, mat, mat);
    }

    private void rotateAboutZ(float[][] mat, float sinTheta, float cosTheta) {
        float[][] r = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        r[0][0] = cosTheta;
        r[0][1] = sinTheta;
        r[0][2] = 0.0f;
        r[0][3] = 0.0f;
        r[1][0] = -sinTheta;
        r[1][1] = cosTheta;
        r[1][2] = 0.0f;
        r[1][3] = 0.0f;
        r[2][0] = 0.0f;
        r[2][1] = 0.0f;
        r[2][2] = 1.0f;
        r[2][3] = 0.0f;
        r[3][0] = 0.0f;
        r[3][1] = 0.0f;
        r[3][2] = 0.0f;
        r[3][3] = 1.0f;
        multiplyInto(r, mat, mat);
    }

    /**
     * Puts x and y in column 2 of rows 0 and 1 and right-multiplies like the rotations. A call
     * with -x, -y cancels it exactly.
     */
    private void translateXY(float[][] mat, float x, float y) {
        float[][] tmp = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        tmp[0][0] = 1.0f;
        tmp[0][1] = 0.0f;
        tmp[0][2] = x;
        tmp[0][3] = 0.0f;
        tmp[1][0] = 0.0f;
        tmp[1][1] = 1.0f;
        tmp[1][2] = y;
        tmp[1][3] = 0.0f;
        tmp[2][0] = 0.0f;
        tmp[2][1] = 0.0f;
        tmp[2][2] = 1.0f;
        tmp[2][3] = 0.0f;
        tmp[3][0] = 0.0f;
        tmp[3][1] = 0.0f;
        tmp[3][2] = 0.0f;
        tmp[3][3] = 1.0f;
        multiplyInto(tmp, mat, mat);
    }

    // Rotates colors by theta degrees about the grey axis, keeping luminance in place.
    private void buildHueMatrix(float[][] mat, float theta) {
        float[][] mat2 = {new float[]{1.0f, 0.0f, 0.0f, 0.0f}, new float[]{0.0f, 1.0f, 0.0f, 0.0f}, new float[]{0.0f, 0.0f, 1.0f, 0.0f}, new float[]{0.0f, 0.0f, 0.0f, 1.0f}};
        // A sine and cosine of 1/sqrt(2) give a 45-degree turn about X. The Y turn with sine
        // -1/sqrt(3) and cosine sqrt(2/3) completes the tilt of the grey axis toward Z.
        float cosRoot2 = 1.0f / ((float) Math.sqrt(2.0d));
        rotateAboutX(mat2, cosRoot2, cosRoot2);
        float cosRoot3 = 1.0f / ((float) Math.sqrt(3.0d));
        float sinRoot2 = ((float) Math.sqrt(2.0d)) / ((float) Math.sqrt(3.0d));
        rotateAboutY(mat2, -cosRoot3, sinRoot2);
        computeLuma(mat2, 0.3f, 0.59f, 0.11f);
        // Projects the transformed luminance weights (0.3, 0.59, 0.11) onto z = 1 to get the
        // offsets used around the Z rotation.
        float x = this.lumaX / this.lumaZ;
        float y = this.lumaY / this.lumaZ;
        translateXY(mat2, x, y);
        // Converts degrees to radians. With theta 0 the Z turn is identity, the two translateXY
        // calls cancel, and the reversed X and Y turns undo the first ones, so mat is left
        // unchanged up to rounding.
        rotateAboutZ(mat2, (float) Math.sin((((double) theta) * 3.141592653589793d) / 180.0d), (float) Math.cos((((double) theta) * 3.141592653589793d) / 180.0d));
        translateXY(mat2, -x, -y);
        rotateAboutY(mat2, cosRoot3, sinRoot2);
        rotateAboutX(mat2, -cosRoot2, cosRoot2);
        // The hue steps follow whatever mat already held.
        multiplyInto(mat2, mat, mat);
    }

    private void multiplyInto(float[][] left, float[][] right, float[][] out) {
        float[][] tmp = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Computes tmp = right x left. Since callers pass the helper matrix as left, mat
                // becomes mat followed by the new step.
                tmp[i][j] = (right[i][0] * left[0][j]) + (right[i][1] * left[1][j]) + (right[i][2] * left[2][j]) + (right[i][3] * left[3][j]);
            }
        }
        // Copies only after all 16 sums are done, so out may be the same array as right without
        // corrupting the result.
        for (int k = 0; k < 4; k++) {
            for (int l = 0; l < 4; l++) {
                out[k][l] = tmp[k][l];
            }
        }
    }

    private void buildSaturationMatrix(float[][] mat, float sat) {
        float[][] r = (float[][]) Array.newInstance(Float.TYPE, new int[]{4, 4});
        // Uses the same luminance weights as the hue matrix, and they sum to 1.
        float a = (1.0f - sat) * 0.3f;
        float b = (1.0f - sat) * 0.59f;
        float c = (1.0f - sat) * 0.11f;
        // With sat = 1, a, b and c are 0 and the matrix is identity. With sat = 0, every output
        // channel becomes 0.3r + 0.59g + 0.11b, a grey. With sat = 2, the diagonal is 1.7, 1.41,
        // 1.11 and the off-diagonal terms are negative.
        r[0][0] = a + sat;
        r[0][1] = a;
        r[0][2] = a;
        r[0][3] = 0.0f;
        r[1][0] = b;
        r[1][1] = b + sat;
        r[1][2] = b;
        r[1][3] = 0.0f;
        r[2][0] = c;
        r[2][1] = c;
        r[2][2] = c + sat;
        r[2][3] = 0.0f;
        r[3][0] = 0.0f;
        r[3][1] = 0.0f;
        r[3][2] = 0.0f;
        r[3][3] = 1.0f;
        multiplyInto(r, mat, mat);
    }

    // Flattens the adjust matrix transposed into the 16-float uniform.
    public void uploadColorMatrix() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Element (i, j) of the flat array is adjustMatrix[j][i], so each group of four
                // holds one column of the row-vector matrix.
                this.flatMatrix[(i * 4) + j] = this.adjustMatrix[j][i];
            }
        }
        setColorMatrix(this.flatMatrix);
    }

    public void applySaturation(float sat) {
        this.saturation = sat;
        // Compounds onto whatever adjustMatrix already holds. Calling it twice with 0.5 gives an
        // effective saturation of 0.25.
        buildSaturationMatrix(this.adjustMatrix, sat);
        uploadColorMatrix();
    }

    public void setSaturation(float sat) {
        // Starting from identity drops any hue applied earlier. To combine both, call
        // setSaturation and then applyHue.
        resetColorMatrix();
        applySaturation(sat);
    }

    public void applyHue(float theta) {
        this.hue = theta;
        // Like applySaturation, this compounds onto the current matrix instead of replacing it.
        buildHueMatrix(this.adjustMatrix, theta);
        uploadColorMatrix();
    }

    public void setHue(float theta) {
        // Starting from identity drops any saturation applied earlier.
        resetColorMatrix();
        applyHue(theta);
    }

    public void resetColorMatrix() {
        // Copies entry by entry, so adjustMatrix keeps its own rows and identityMatrix is not
        // shared with it.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                this.adjustMatrix[i][j] = this.identityMatrix[i][j];
            }
        }
        uploadColorMatrix();
    }
}
