/*
 * Renders a Gaussian-blurred copy of the photo mapped through the panel's quad, with transparent
 * pixels outside the quad. updateUniforms sets the per-tap step from the panel intensity and the
 * output size, and it rebuilds the quad's perspective matrix. It runs at init and before every
 * draw, so changes in the panel and the output size reach the next frame.
 */
package app.perspective;

import android.opengl.GLES20;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import app.attrs.PerspectiveQuad;
import app.blur.ConfigurableFilter;
import app.filters.BlurFilterPanel;

/**
 * Portrait blur: the photo, placed through the mask quad, blurred with a radius that follows the
 * panel's intensity (0..100).
 */
public class PerspectiveBlurFilter extends ConfigurableFilter {

    /**
     * The blur reach at intensity 100, in output pixels.
     */
    private static final float MAX_RADIUS_PIXELS = 24f;

    /**
     * A 7×7 kernel with weights exp(-(x²+y²)/8), divided by their sum so brightness is kept. The
     * centre weighs 1 and each corner about 0.105.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelStep;\n" +
            BaseFilter.PERSPECTIVE_FUNCTIONS +
            "void main()\n" +
            "{\n" +
            "   highp vec2 coordinate = getPerspectiveTransform(perspectiveMatBase);\n" +
            "   if (!isInside(coordinate)) {\n" +
            "       gl_FragColor = vec4(0.0);\n" +
            "       return;\n" +
            "   }\n" +
            "   highp vec4 sum = vec4(0.0);\n" +
            "   highp float total = 0.0;\n" +
            "   for (int x = -3; x <= 3; x++) {\n" +
            "       for (int y = -3; y <= 3; y++) {\n" +
            "           highp float weight = exp(-float(x * x + y * y) / 8.0);\n" +
            "           sum += texture2D(inputImageTexture, coordinate + vec2(float(x), float(y)) * texelStep) * weight;\n" +
            "           total += weight;\n" +
            "       }\n" +
            "   }\n" +
            "   gl_FragColor = sum / total;\n" +
            "}";

    private int texelStepLocation = -1;
    private int perspectiveMatBaseLocation = -1;
    private final float[] perspectiveMatBaseArray = new float[9];

    public PerspectiveBlurFilter(BlurFilterPanel config) {
        super(BaseFilter.VERTEX_SHADER, FRAGMENT_SHADER, config);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        perspectiveMatBaseLocation = GLES20.glGetUniformLocation(getProgram(), "perspectiveMatBase");
        updateUniforms();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Re-sent on every draw, so a changed output size or intensity takes effect without an
        // explicit update call.
        updateUniforms();
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Dividing by 3 puts the outermost tap, 3 steps out, at the full radius. For example,
        // intensity 50 gives 24·50/100/3 = 4 px per step, so it reaches 12 px.
        float radius = MAX_RADIUS_PIXELS * getConfig().getBase().getIntensity() / 100f / 3f;
        // A size of 0 before the output is known would divide by zero, so 1 stands in.
        float width = getOutputWidth() > 0 ? getOutputWidth() : 1;
        float height = getOutputHeight() > 0 ? getOutputHeight() : 1;
        // A pixel step turned into texture units: 4 px on a 1000 px wide output is 0.004.
        setFloatVec2(texelStepLocation, new float[]{radius / width, radius / height});
        updatePerspective(getConfig().getQuad());
    }

    /**
     * Same mapping as PerspectiveOverlayFilter: the quad's corners onto the unit square.
     */
    private void updatePerspective(PerspectiveQuad quad) {
        // With no quad, the matrix from the last call stays in use.
        if (quad == null) {
            return;
        }
        // Corners 0..3 map to (0,0), (1,0), (1,1) and (0,1) in that order, so the quad needs at
        // least four corners listed in that winding.
        Mat source = new MatOfPoint2f(quad.getCorners().get(0), quad.getCorners().get(1),
                quad.getCorners().get(2), quad.getCorners().get(3));
        Mat target = new MatOfPoint2f(new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1));
        Mat transform = Imgproc.getPerspectiveTransform(source, target);
        for (int i = 0; i < transform.rows(); i++) {
            for (int j = 0; j < transform.cols(); j++) {
                // The 3×3 double matrix is copied row by row into the float array the shader
                // reads.
                perspectiveMatBaseArray[3 * i + j] = (float) transform.get(i, j)[0];
            }
        }
        // The Mats hold native memory, so they are released at once rather than left for the
        // garbage collector.
        source.release();
        target.release();
        transform.release();
        setFloatArray(perspectiveMatBaseLocation, perspectiveMatBaseArray);
    }

    @Override
    public BlurFilterPanel getConfig() {
        return (BlurFilterPanel) super.getPanel();
    }
}
