/*
 * Outlines the opaque region of an image on the GPU by spreading its alpha outward. The fragment
 * shader samples 64 points on four rings around each pixel, turns the strongest hit into coverage
 * and composites the outline colour beneath the pixel. Setters keep each value in a field and push
 * it to its uniform; onInitialized re-sends the fields once the program exists, and the texel size
 * also needs the output size from onFrameSizeChanged.
 */
package app.filter.outline;

import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.convert.ColorUtils;

/**
 * Draws an outline of the given colour, opacity and thickness around the opaque part of an image
 * (a cutout or a sticker): each transparent pixel within the thickness of an opaque one takes the
 * outline colour, and the image is drawn over it. With blur on, the outline edge is soft.
 */
public class OutlineFilter extends GPUImageFilter {
    /**
     * Ring r of 4 has radius blurSize*r/4 pixels, scaled by the texel size, so blurSize 8 puts the
     * rings at 2, 4, 6 and 8 pixels. With blur on, weights 1, 0.75, 0.5 and 0.25 fade the farther
     * rings; with blur off every ring weighs 1 and step(0.5) makes the edge hard. The last two
     * lines are the premultiplied over blend, so the outline shows only where the pixel's own
     * alpha leaves room.
     */
    public static final String OUTLINE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec3 outlineColor;\n" +
            "uniform float outlineOpacity;\n" +
            "uniform float blurSize;\n" +
            "uniform float blurEnabled;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float coverage = 0.0;\n" +
            "    for (int ring = 1; ring <= 4; ring++) {\n" +
            "        float radius = blurSize * float(ring) / 4.0;\n" +
            "        for (int i = 0; i < 16; i++) {\n" +
            "            float angle = 6.2831853 * float(i) / 16.0;\n" +
            "            vec2 offset = vec2(cos(angle) * texelWidth, sin(angle) * texelHeight) * radius;\n" +
            "            float a = texture2D(inputImageTexture, textureCoordinate + offset).a;\n" +
            "            float weight = blurEnabled > 0.5 ? 1.0 - (float(ring) - 1.0) / 4.0 : 1.0;\n" +
            "            coverage = max(coverage, a * weight);\n" +
            "        }\n" +
            "    }\n" +
            "    if (blurEnabled < 0.5) {\n" +
            "        coverage = step(0.5, coverage);\n" +
            "    }\n" +
            "    float outlineAlpha = coverage * outlineOpacity;\n" +
            "    vec3 rgb = color.rgb + outlineColor * outlineAlpha * (1.0 - color.a);\n" +
            "    gl_FragColor = vec4(rgb, color.a + outlineAlpha * (1.0 - color.a));\n" +
            "}";

    private int outlineColorLocation;
    private int outlineOpacityLocation;
    private int blurSizeLocation;
    private int blurEnabledLocation;
    private int texelWidthLocation;
    private int texelHeightLocation;

    /**
     * Defaults are white at full opacity, zero thickness and blur off. onInitialized uploads these
     * fields, so it can send values chosen before the program was built.
     */
    private float[] outlineColor = {1.0f, 1.0f, 1.0f};
    private float outlineOpacity = 1.0f;
    private float blurSize;
    private boolean blurEnabled;

    public OutlineFilter() {
        super(NO_FILTER_VERTEX_SHADER, OUTLINE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        outlineColorLocation = GLES20.glGetUniformLocation(getProgram(), "outlineColor");
        outlineOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "outlineOpacity");
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "blurSize");
        blurEnabledLocation = GLES20.glGetUniformLocation(getProgram(), "blurEnabled");
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(outlineColorLocation, outlineColor);
        setFloat(outlineOpacityLocation, outlineOpacity);
        setFloat(blurSizeLocation, blurSize);
        setFloat(blurEnabledLocation, blurEnabled ? 1.0f : 0.0f);
        // The texel size is uploaded only if the output size is already known; otherwise
        // onFrameSizeChanged sends it.
        updateTexelSize();
    }

    /**
     * The frame size gives the size of one pixel in texture units.
     */
    public void onFrameSizeChanged(int width, int height) {
        // onOutputSizeChanged stores the size in mOutputWidth and mOutputHeight, which
        // updateTexelSize then reads.
        onOutputSizeChanged(width, height);
        updateTexelSize();
    }

    private void updateTexelSize() {
        // A zero size would divide by zero, so the upload waits for a real size. At a width of
        // 1080, one pixel is about 0.000926 texture units.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            setFloat(texelWidthLocation, 1.0f / mOutputWidth);
            setFloat(texelHeightLocation, 1.0f / mOutputHeight);
        }
    }

    /**
     * Outline thickness in pixels.
     */
    public void setBlurSize(int size) {
        blurSize = size;
        setFloat(blurSizeLocation, blurSize);
    }

    /**
     * Percent: 100 is fully opaque.
     */
    public void setOutlineOpacity(int opacityPercent) {
        // Converts an integer percent to the 0..1 range: 50 gives 0.5, which the shader multiplies
        // into the outline's alpha.
        outlineOpacity = opacityPercent / 100.0f;
        setFloat(outlineOpacityLocation, outlineOpacity);
    }

    /**
     * A hex colour such as "#FFFFFF".
     */
    public void setOutlineColor(String color) {
        int value = ColorUtils.parseHexColor(color);
        // Each channel of the parsed colour is scaled to 0..1, so 255 gives 1.0 and 128 about
        // 0.502. The alpha channel is dropped; opacity comes only from setOutlineOpacity.
        outlineColor = new float[]{Color.red(value) / 255.0f, Color.green(value) / 255.0f, Color.blue(value) / 255.0f};
        setFloatVec3(outlineColorLocation, outlineColor);
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        // The shader compares against 0.5, so the flag is sent as 1.0 or 0.0.
        setFloat(blurEnabledLocation, blurEnabled ? 1.0f : 0.0f);
    }
}
