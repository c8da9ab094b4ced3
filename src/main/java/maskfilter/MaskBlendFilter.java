/*
 * Defines a GPUImage filter whose fragment shader combines three textures: the input image, a
 * replacement image and a mask. The setters upload bitmaps to textures on the GL thread through
 * runOnDraw. onInit looks up the two sampler locations once the program exists, and
 * onDrawArraysPre binds both textures before every draw. onDestroy frees the textures and resets
 * their ids.
 */
package maskfilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Draws the input image but swaps in the removed image wherever the mask is set. The removed image
 * uses texture unit 2 and the mask uses unit 3. A texture id of OpenGlUtils.NO_TEXTURE or a uniform
 * location of -1 marks one that is not loaded or not found yet.
 */
public class MaskBlendFilter extends GPUImageFilter {

    private int maskTextureLocation = -1;
    private int removedTextureLocation = -1;
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;
    private int removedTextureId = OpenGlUtils.NO_TEXTURE;

    public MaskBlendFilter() {
        // fragmentShader is static, so it can be passed to super before the instance exists. The
        // vertex shader passes both coordinate sets through, but the fragment shader samples all
        // three textures at textureCoordinate.
        super ( "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",fragmentShader);

    }

    @Override
    protected void onDrawArraysPre() {
        // Rebinds both textures before every draw. A texture not loaded yet is skipped, and its
        // sampler is left as it is.
        super.onDrawArraysPre();
        
        if (removedTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, removedTextureId);
            GLES20.glUniform1i(removedTextureLocation, 2);
        }
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glUniform1i(maskTextureLocation, 3);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be queried after super.onInit has built the program; -1 means the
        // shader has no such uniform.
        maskTextureLocation = GLES30.glGetUniformLocation(getProgram(), "maskImageTexture");
        removedTextureLocation = GLES30.glGetUniformLocation(getProgram(), "removedImageTexture");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the ids to NO_TEXTURE keeps later draws and setters from binding or deleting a
        // freed texture.
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
            maskTextureId = OpenGlUtils.NO_TEXTURE;
        }
        if (removedTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{removedTextureId}, 0);
            removedTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }
    // Where the mask is set, the removed image replaces the input image.
    public static String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D removedImageTexture;\n" +
            "uniform highp float outlineThickness;\n"+
            "uniform highp vec4 outlinecolor;\n" +
            "uniform highp float outlineOpacity;\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 maskColor = texture2D(maskImageTexture, textureCoordinate);\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp vec4 removedColor = texture2D(removedImageTexture, textureCoordinate);\n" +
            "   highp float weight = textureColor.a; " +
            "  highp float weightMask = maskColor.r; " +
            "  if(weightMask>0.5) { " +
            "         textureColor = removedColor ;  " +
            "  } else if(weight != 0.0){ " +
            "         textureColor  = textureColor;" +
            "   }" +
            "   gl_FragColor = textureColor;" +
            "}";

    public void setMaskTexture(final Bitmap maskBitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A recycled bitmap is ignored, and the current texture is kept.
                if (maskBitmap != null && maskBitmap.isRecycled()) {
                    return;
                }
                // Deletes the old texture first, because loadTexture given NO_TEXTURE creates a
                // new texture instead of reusing one.
                if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
                }
                // Selects unit 3 first so the bind inside loadTexture lands on the mask's unit.
                // The false flag leaves the bitmap for the caller to recycle.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                maskTextureId = OpenGlUtils.loadTexture(maskBitmap, OpenGlUtils.NO_TEXTURE, false);

                // Binds at once when the location is known; onDrawArraysPre binds again on every
                // draw anyway.
                if (maskTextureId != OpenGlUtils.NO_TEXTURE && maskTextureLocation != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
                    GLES20.glUniform1i(maskTextureLocation, 3);
                }
            }
        });
    }

    public void setRemovedTexture(final Bitmap removedBitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (removedBitmap != null && removedBitmap.isRecycled()) {
                    return;
                }
                if (removedTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{removedTextureId}, 0);
                }
                // Follows the same steps as setMaskTexture, on unit 2: select the unit, upload,
                // then bind and point the sampler at 2.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                removedTextureId = OpenGlUtils.loadTexture(removedBitmap, OpenGlUtils.NO_TEXTURE, false);
                
                if (removedTextureId != OpenGlUtils.NO_TEXTURE && removedTextureLocation != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, removedTextureId);
                    GLES20.glUniform1i(removedTextureLocation, 2);
                }
            }
        });
    }

}
