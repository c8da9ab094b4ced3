/*
 * Fades the input into a tinted second image outside a round area on the GPU. Each setter keeps
 * its value in a field and queues the uniform. onInit finds the locations and onInitialized
 * resends every stored value, so defaults and earlier calls reach the new program. clearBitmap
 * lets the second image be replaced by dropping the bitmap and queueing its texture for deletion.
 */
package image.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * An elliptic vignette around a centre: inside the outer radius less the edge width the input
 * shows; towards the outer radius it fades to the second bitmap tinted with the colour, by
 * intensity. The aspect ratio (height over width) keeps the shape round on the image.
 */
public class VignetteFilter extends GPUImageTwoInputFilter {
    /**
     * The weight rises from 0 at outerRadius minus edgeWidth to intensity at outerRadius and is
     * clamped to 0..1. The colour's alpha sets how far the backdrop is multiplied by the colour's
     * rgb. With the defaults the fade runs from 0.3 to 0.75, so a pixel at 0.5 gets a weight of
     * about 0.42, and the black colour turns the backdrop black, which darkens the edges.
     */
    public static final String VIGNETTE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp vec4 vignetteColor;\n" +
            "uniform lowp float intensity;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float outerRadius;\n" +
            "uniform highp float edgeWidth;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 backdrop = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp vec2 p = vec2(textureCoordinate.x, (textureCoordinate.y - center.y) * aspectRatio + center.y);\n" +
            "    highp float d = distance(p, center);\n" +
            "    lowp float weight = smoothstep(outerRadius - edgeWidth, outerRadius, d) * intensity;\n" +
            "    lowp vec3 tinted = mix(backdrop.rgb, backdrop.rgb * vignetteColor.rgb, vignetteColor.a);\n" +
            "    gl_FragColor = vec4(mix(source.rgb, tinted, clamp(weight, 0.0, 1.0)), source.a);\n" +
            "}";

    /**
     * Black with alpha 1 by default, so the tinted backdrop is fully black.
     */
    private float[] color = {0f, 0f, 0f, 1f};
    private float intensity = 1f;
    /**
     * Height over width; 1 treats the image as square.
     */
    private float aspectRatio = 1f;
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * Together with edgeWidth this sets where the fade starts, at 0.75 - 0.45 = 0.3 from the
     * centre.
     */
    private float outerRadius = 0.75f;
    private float edgeWidth = 0.45f;
    private int colorLocation;
    private int intensityLocation;
    private int aspectRatioLocation;
    private int centerLocation;
    private int outerRadiusLocation;
    private int edgeWidthLocation;

    public VignetteFilter() {
        super(VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        outerRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "outerRadius");
        edgeWidthLocation = GLES20.glGetUniformLocation(getProgram(), "edgeWidth");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Resends all stored values in the same way the setters would, now that onInit has found
        // the locations.
        setColor(color);
        setIntensity(intensity);
        setAspectRatio(aspectRatio);
        setCenter(center);
        setOuterRadius(outerRadius);
        setEdgeWidth(edgeWidth);
    }

    /**
     * The array is kept by reference and is expected to hold four values: red, green, blue and
     * alpha.
     */
    public void setColor(float[] color) {
        this.color = color;
        setFloatVec4(colorLocation, color);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation, aspectRatio);
    }

    public void setCenter(PointF center) {
        this.center = center;
        setPoint(centerLocation, center);
    }

    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
        setFloat(outerRadiusLocation, outerRadius);
    }

    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
        setFloat(edgeWidthLocation, edgeWidth);
    }

    /** Frees the backdrop bitmap and its texture so a new one can be set. */
    public void clearBitmap() {
        recycleBitmap();
        // The id is copied before the field is reset because the deletion runs later on the draw
        // thread and must still know which texture to free.
        final int oldTexture = mFilterSourceTexture2;
        if (oldTexture != jp.co.cyberagent.android.gpuimage.OpenGlUtils.NO_TEXTURE) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, new int[]{oldTexture}, 0);
                }
            });
        }
        // Reset at once rather than in the queued task, so from this call on the filter counts as
        // having no second texture.
        mFilterSourceTexture2 = jp.co.cyberagent.android.gpuimage.OpenGlUtils.NO_TEXTURE;
    }
}
