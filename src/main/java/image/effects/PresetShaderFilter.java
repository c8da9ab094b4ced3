/*
 * Places the input over a preset backdrop on the GPU, weighted by a mask's red channel. setMask
 * stores the bitmap and the hasMask flag and queues the upload to the draw thread. Once onInit has
 * found the locations, onInitialized replays the stored mask; onDrawArraysPre binds it to unit 4
 * and onDestroy deletes it.
 */
package image.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * A preset backdrop: the input shows where the mask is set and the preset bitmap (second input)
 * elsewhere. The mask uses texture unit 4.
 */
public class PresetShaderFilter extends GPUImageTwoInputFilter {
    /**
     * A weight of 1 shows the input and 0 shows the preset. With no mask the weight is 1, so the
     * preset does not show at all. A mask red of 0.6 gives 60% input and 40% preset.
     */
    public static final String PRESET_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform lowp float hasMask;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 other = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp float weight = hasMask > 0.5 ? texture2D(maskImageTexture, textureCoordinate2).r : 1.0;\n" +
            "    gl_FragColor = mix(other, source, weight);\n" +
            "}";

    private Bitmap maskBitmap;
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;
    private int maskTextureLocation;
    private int hasMaskLocation;

    public PresetShaderFilter() {
        super(PRESET_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskImageTexture");
        hasMaskLocation = GLES20.glGetUniformLocation(getProgram(), "hasMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMaskBitmap(maskBitmap);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Bound only once an upload has produced an id; until then hasMask keeps the shader from
        // reading unit 4.
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glUniform1i(maskTextureLocation, 4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset after deletion so that a later upload allocates a new texture.
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
            maskTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    private void setMaskBitmap(final Bitmap bitmap) {
        maskBitmap = bitmap;
        // Null turns hasMask off before returning, so the shader ignores any texture that is still
        // bound.
        setFloat(hasMaskLocation, bitmap != null ? 1f : 0f);
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A bitmap recycled between the call and the next draw is skipped, leaving any
                // earlier texture in place.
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
}
