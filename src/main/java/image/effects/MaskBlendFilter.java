/*
 * Blends the input with a second image on the GPU, weighted by a mask's red channel. Each setter
 * stores its value in a field and queues its uniform. Bitmaps are uploaded as textures on the draw
 * thread. Once onInit has found the uniform locations, onInitialized sends the stored values
 * again. Before each draw, onDrawArraysPre binds the mask to unit 4 and the result to unit 5 when
 * their textures exist. The hasMask and hasResult flags tell the shader whether to read those
 * units, and forBackground inverts the mask.
 */
package image.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Shows the input where the mask is set and the second bitmap elsewhere (or the result bitmap,
 * when one is set). For the background the mask is read inverted. The mask uses texture unit 4
 * and the result unit 5.
 */
public class MaskBlendFilter extends GPUImageTwoInputFilter {
    /**
     * A weight of 1 shows the source and 0 shows the other image. With no mask the weight is 1, so
     * the input passes through unchanged unless forBackground is set; that turns the weight into 0
     * and shows only the other image. Example: mask red 0.25 with forBackground 1 gives weight
     * 0.75, so 75% source and 25% other.
     */
    public static final String MASK_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D resultImageTexture;\n" +
            "uniform lowp float hasMask;\n" +
            "uniform lowp float hasResult;\n" +
            "uniform lowp float forBackground;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 other = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    if (hasResult > 0.5) {\n" +
            "        other = texture2D(resultImageTexture, textureCoordinate2);\n" +
            "    }\n" +
            "    lowp float weight = hasMask > 0.5 ? texture2D(maskImageTexture, textureCoordinate2).r : 1.0;\n" +
            "    weight = mix(weight, 1.0 - weight, forBackground);\n" +
            "    gl_FragColor = mix(other, source, weight);\n" +
            "}";

    private Bitmap maskBitmap;
    private Bitmap resultBitmap;
    private boolean forBackground;
    /**
     * Texture ids start as NO_TEXTURE and keep that value until a queued upload runs;
     * onDrawArraysPre binds only ids that have been set.
     */
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;
    private int resultTextureId = OpenGlUtils.NO_TEXTURE;
    private int maskTextureLocation;
    private int resultTextureLocation;
    private int hasMaskLocation;
    private int hasResultLocation;
    private int forBackgroundLocation;

    public MaskBlendFilter() {
        super(MASK_BLEND_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskImageTexture");
        resultTextureLocation = GLES20.glGetUniformLocation(getProgram(), "resultImageTexture");
        hasMaskLocation = GLES20.glGetUniformLocation(getProgram(), "hasMask");
        hasResultLocation = GLES20.glGetUniformLocation(getProgram(), "hasResult");
        forBackgroundLocation = GLES20.glGetUniformLocation(getProgram(), "forBackground");
    }

    /**
     * Uniform locations are known only after onInit, so the stored bitmaps and flag are sent again
     * here; values set before then still reach the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setMaskBitmap(maskBitmap);
        setResultBitmap(resultBitmap);
        setForBackground(forBackground);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            // The sampler is set to unit 4 to match the unit made active above; the result texture
            // below uses unit 5 in the same way.
            GLES20.glUniform1i(maskTextureLocation, 4);
        }
        if (resultTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultTextureId);
            GLES20.glUniform1i(resultTextureLocation, 5);
        }
    }

    public void setMaskBitmap(final Bitmap bitmap) {
        maskBitmap = bitmap;
        // The flag is sent before the null check, so null makes the shader use a weight of 1 even
        // though the old texture id is kept.
        setFloat(hasMaskLocation, bitmap != null ? 1f : 0f);
        if (bitmap == null) {
            return;
        }
        // The upload must run on the GL thread, so it is queued for the next draw. loadTexture
        // gets the current id so an existing texture can be reused, and a bitmap recycled in the
        // meantime is skipped.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    maskTextureId = OpenGlUtils.loadTexture(bitmap, maskTextureId, false);
                }
            }
        });
    }

    /** The same call as setMaskBitmap. */
    public void setMask(Bitmap bitmap) {
        setMaskBitmap(bitmap);
    }

    /**
     * Forgets the texture id and turns hasMask off, so the next draw neither binds nor reads a
     * mask.
     */
    public void clearMask() {
        maskBitmap = null;
        maskTextureId = OpenGlUtils.NO_TEXTURE;
        setFloat(hasMaskLocation, 0f);
    }

    public void setResultBitmap(final Bitmap bitmap) {
        resultBitmap = bitmap;
        setFloat(hasResultLocation, bitmap != null ? 1f : 0f);
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    resultTextureId = OpenGlUtils.loadTexture(bitmap, resultTextureId, false);
                }
            }
        });
    }

    public void clearResult() {
        resultBitmap = null;
        resultTextureId = OpenGlUtils.NO_TEXTURE;
        setFloat(hasResultLocation, 0f);
    }

    /**
     * Sent as 1 or 0 because the shader uses it as the mix factor between the weight and its
     * inverse.
     */
    public void setForBackground(boolean forBackground) {
        this.forBackground = forBackground;
        setFloat(forBackgroundLocation, forBackground ? 1f : 0f);
    }

    /** Drops the mask and the result and shows the foreground again. */
    public void reset() {
        clearMask();
        clearResult();
        setForBackground(false);
    }
}
