/*
 * Composites a portrait on the GPU: each pixel reads the photo and the mask through the base quad,
 * builds a background from the photo and the panel colour, blends the overlay onto it, and mixes
 * the photo back in by the mask weight. The mask arrives through setMaskBitmap and is uploaded on
 * the GL thread to texture unit 7. onInit looks up the uniforms, and onDrawArraysPre binds the
 * mask before each draw. The bitmap is kept so that onInit after onDestroy can upload it again.
 */
package app.perspective;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import app.convert.ColorUtils;
import app.filters.BlendFilterPanel;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Portrait blend renderer: the background around the person (mask red > 0 marks the person,
 * placed through the base quad) becomes the panel's colour (the photo itself for "photo"), the
 * overlay image is blended onto that background with the panel's blend mode and opacity, and the
 * person stays on top.
 */
public class MaskRenderer extends PerspectiveOverlayFilter {

    /**
     * The blend formulas are PerspectiveBlendFilter's, so blend modes mean the same in both tools.
     */
    private static final String BLEND_FUNCTION = PerspectiveBlendFilter.fragmentShader.substring(
            PerspectiveBlendFilter.fragmentShader.indexOf("lowp vec4 blend("),
            PerspectiveBlendFilter.fragmentShader.indexOf("void main()"));

    /**
     * The mask's red channel acts as a 0..1 weight, not a yes/no flag: 0.25 gives a quarter photo
     * and three quarters blended background. Outside the base quad the photo and weight are 0, so
     * the result there is the panel colour scaled by its alpha.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D overlayImageTexture;\n" +
            "uniform lowp float opacity;\n" +
            "uniform lowp float blendMode;\n" +
            "uniform highp vec4 backgroundColor;\n" +
            BaseFilter.PERSPECTIVE_FUNCTIONS +
            BLEND_FUNCTION +
            "void main()\n" +
            "{\n" +
            "   highp vec4 photo = vec4(0.0);\n" +
            "   highp float weight = 0.0;\n" +
            "   highp vec2 baseCoordinate = getPerspectiveTransform(perspectiveMatBase);\n" +
            "   if (isInside(baseCoordinate)) {\n" +
            "       photo = texture2D(inputImageTexture, baseCoordinate);\n" +
            "       weight = texture2D(maskImageTexture, baseCoordinate).r;\n" +
            "   }\n" +
            "   highp vec4 background = mix(photo, backgroundColor, backgroundColor.a);\n" +
            "   highp vec2 overlayCoordinate = getPerspectiveTransform(perspectiveMat);\n" +
            "   if (isInside(overlayCoordinate)) {\n" +
            "       background = blend(texture2D(overlayImageTexture, overlayCoordinate), background, blendMode, opacity);\n" +
            "   }\n" +
            "   gl_FragColor = photo * weight + background * (1.0 - weight);\n" +
            "}";

    /**
     * Kept after upload so a new GL context can rebuild the texture from it.
     */
    private Bitmap maskBitmap;
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;
    private int maskImageTextureLocation = -1;
    private int opacityLocation = -1;
    private int blendModeLocation = -1;
    private int backgroundColorLocation = -1;

    public MaskRenderer(BlendFilterPanel config) {
        super(BaseFilter.VERTEX_SHADER, FRAGMENT_SHADER, config);
    }

    /**
     * The person mask; loaded on the GL thread in place of the previous one.
     */
    public void setMaskBitmap(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the current mask stays.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Frees the previous mask texture so that repeated calls do not pile up textures.
                if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
                }
                // Selecting unit 7 first makes the upload's bind land on the unit the sampler
                // reads.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                maskTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                maskBitmap = bitmap;
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations exist only once super.onInit has built the program, so these lookups must
        // follow it.
        maskImageTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskImageTexture");
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
        backgroundColorLocation = GLES20.glGetUniformLocation(getProgram(), "backgroundColor");
        updateUniforms();
        // After onDestroy the id is NO_TEXTURE but the bitmap remains, so a re-init queues the
        // upload again.
        if (maskTextureId == OpenGlUtils.NO_TEXTURE && maskBitmap != null) {
            setMaskBitmap(maskBitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
            maskTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Until a mask is uploaded, nothing is bound to unit 7.
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glUniform1i(maskImageTextureLocation, 7);
        }
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Panel opacity runs from 0 to 100 and the shader wants 0..1, so 75 becomes 0.75.
        setFloat(opacityLocation, getConfig().getBase().getOpacity() / 100f);
        // blend() selects the formula by this ordinal, passed as a float.
        setFloat(blendModeLocation, getConfig().getBase().getBlendModeType().ordinal());
        String background = getConfig().getBase().getBackgroundColor();
        // "photo" maps to a transparent colour whose alpha is 0, so mix() keeps the photo as the
        // background. Any other value goes to Color.parseColor, which throws for text it cannot
        // parse.
        setFloatVec4(backgroundColorLocation, ColorUtils.toVec4("photo".equalsIgnoreCase(background)
                ? Color.TRANSPARENT : Color.parseColor(background)));
    }

    @Override
    public BlendFilterPanel getConfig() {
        return (BlendFilterPanel) super.getPanel();
    }
}
