// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// Same two passes, shaders and texel offsets as the library's separable Gaussian blur; uniform
// locations come from the no-op GL.
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * A more generalized 9x9 Gaussian blur filter
 * blurSize value ranging from 0.0 on up, with a default of 1.0
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilterGroup {
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "\n" +
                    "const int GAUSSIAN_SAMPLES = 9;\n" +
                    "\n" +
                    "uniform float texelWidthOffset;\n" +
                    "uniform float texelHeightOffset;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tgl_Position = position;\n" +
                    "\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
                    "\t\n" +
                    "\t// Calculate the positions for the blur\n" +
                    "\tint multiplier = 0;\n" +
                    "\tvec2 blurStep;\n" +
                    "   vec2 singleStepOffset = vec2(texelHeightOffset, texelWidthOffset);\n" +
                    "    \n" +
                    "\tfor (int i = 0; i < GAUSSIAN_SAMPLES; i++)\n" +
                    "   {\n" +
                    "\t\tmultiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));\n" +
                    "       // Blur in x (horizontal)\n" +
                    "       blurStep = float(multiplier) * singleStepOffset;\n" +
                    "\t\tblurCoordinates[i] = inputTextureCoordinate.xy + blurStep;\n" +
                    "\t}\n" +
                    "}\n";

    public static final String FRAGMENT_SHADER =
            "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "const lowp int GAUSSIAN_SAMPLES = 9;\n" +
                    "\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "\tlowp vec3 sum = vec3(0.0);\n" +
                    "   lowp vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
                    "\t\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[0]).rgb * 0.05;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[1]).rgb * 0.09;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[2]).rgb * 0.12;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[3]).rgb * 0.15;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[4]).rgb * 0.18;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[5]).rgb * 0.15;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[6]).rgb * 0.12;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[7]).rgb * 0.09;\n" +
                    "    sum += texture2D(inputImageTexture, blurCoordinates[8]).rgb * 0.05;\n" +
                    "\n" +
                    "\tgl_FragColor = vec4(sum,fragColor.a);\n" +
                    "}";

    protected float mBlurSize;

    public GPUImageGaussianBlurFilter() {
        this(1f);
    }

    public GPUImageGaussianBlurFilter(float blurSize) {
        super(null);
        addFilter(new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER));
        addFilter(new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER));
        mBlurSize = blurSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }

    protected void initTexelOffsets() {
        float ratio = mBlurSize;
        GPUImageFilter filter = mFilters.get(0);
        int texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        int texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        // Until onOutputSizeChanged runs, mOutputWidth is 0 and this stub stores 0 instead of
        // dividing by it, as the library does. Once the size is set, blurSize 1 with a width of
        // 500 gives an offset of 0.002. The same holds for the height in the second pass, which
        // also means offsets set from onInit stay 0 here until the first size change.
        filter.setFloat(texelWidthOffsetLocation, mOutputWidth == 0 ? 0f : ratio / mOutputWidth);
        filter.setFloat(texelHeightOffsetLocation, 0);

        filter = mFilters.get(1);
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        filter.setFloat(texelWidthOffsetLocation, 0);
        filter.setFloat(texelHeightOffsetLocation, mOutputHeight == 0 ? 0f : ratio / mOutputHeight);
    }

    /** A multiplier for the blur size, ranging from 0.0 on up, with a default of 1.0 */
    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initTexelOffsets();
            }
        });
    }
}
