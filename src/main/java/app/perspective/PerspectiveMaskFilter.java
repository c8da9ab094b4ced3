/*
 * Renders an image warped by one quad and recolours it with a solid colour wherever a separately
 * warped mask is bright. The fragment shader maps each output coordinate through perspectiveMat
 * into the input image and through perspectiveMatBase into the mask. It brightens the image by
 * 2^opacity and mixes in overlayColor by the mask's red channel. On the Java side,
 * setOverlayBitmap queues a texture upload to the draw thread, onInit fetches uniform locations
 * and binds the ToneAdjustFilter helper, and onDrawArraysPre recomputes every uniform through
 * updateUniforms and binds textures on units 8 and 7 before each draw.
 */
package app.perspective;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLES30;

import app.attrs.PerspectiveQuad;
import app.blur.ConfigurableFilter;
import app.convert.ColorUtils;
import app.filters.SilhouetteFilterPanel;
import filter.ToneAdjustFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Each perspective matrix is computed with OpenCV from a quad in the SilhouetteFilterPanel config.
 */
public class PerspectiveMaskFilter extends ConfigurableFilter {

    /**
     * Out-of-range samples keep their defaults: black for the mask, meaning no recolour, and
     * opaque black for the image. The opacity uniform acts as an exposure exponent: 1.0 doubles
     * the RGB and 0.0 leaves it unchanged. With a mask red of 0.5, the output is half overlayColor
     * and half image, alpha included.
     */
    public static String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "uniform highp float opacity;" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform highp vec4 overlayColor;" +
            " uniform highp float perspectiveMat[9];\n" +
            " uniform highp float perspectiveMatBase[9];\n" +
            " highp vec2 getPerspectiveTransform(highp float perspectiveMat[9]){" +
            "       highp vec2 textureCoordinateToUse;\n" +
            "       highp float xtrans = (perspectiveMat[0] * textureCoordinate.x + perspectiveMat[1] * textureCoordinate.y + perspectiveMat[2]);\n" +
            "       highp float ytrans = (perspectiveMat[3] * textureCoordinate.x + perspectiveMat[4] * textureCoordinate.y + perspectiveMat[5]);\n" +
            "       highp float wtrans = (perspectiveMat[6] * textureCoordinate.x + perspectiveMat[7] * textureCoordinate.y + perspectiveMat[8]);\n" +
            "       textureCoordinateToUse.x = xtrans/wtrans; \n" +
            "       textureCoordinateToUse.y = ytrans/wtrans; \n" +
            "       return textureCoordinateToUse;}\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 maskColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   highp vec4 textureColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   highp vec2 textureCoordinateBase = getPerspectiveTransform(perspectiveMatBase);" +
            "   if(textureCoordinateBase.x >= 0.0 && textureCoordinateBase.x <= 1.0 && textureCoordinateBase.y >= 0.0 && textureCoordinateBase.y <= 1.0){" +
            "       maskColor = texture2D(maskImageTexture, textureCoordinateBase);\n" +
            "   }" +
            "   highp vec2 textureCoordinateToUse = getPerspectiveTransform(perspectiveMat);" +
            "   if(textureCoordinateToUse.x >= 0.0 && textureCoordinateToUse.x <= 1.0 && textureCoordinateToUse.y >= 0.0 && textureCoordinateToUse.y <= 1.0){" +
            "       textureColor = texture2D(inputImageTexture, textureCoordinateToUse);\n" +
            "   }" +
            "   highp vec4 adjustedColor = textureColor;\n" +
            "   adjustedColor = vec4(adjustedColor.rgb * pow(2.0, opacity), adjustedColor.w);\n" +
            "   highp float weight = maskColor.r;" +
            "   if(weight > 0.0){" +
            "       gl_FragColor  = overlayColor * weight + adjustedColor*(1.0 - weight);" +
            "   } else{" +
            "       gl_FragColor  = adjustedColor;" +
            "    }" +
            "}";


    protected int overlayColorLocation;
    protected int opacityLocation;

    /**
     * Location for the matrix that maps output coordinates into the mask texture.
     */
    private int perspectiveMatBaseLocation = -1;

    protected int inputImageTextureId = -1;
    /**
     * Reused row-major 3x3 buffer for the mask matrix. When the quad is null nothing is uploaded,
     * so the uniform keeps its last value.
     */
    private float[] perspectiveMatBaseArray = new float[9];


    private int maskImageTextureId = -1;
    private int maskImageTextureLocation = -1;
    private float[] perspectiveMatArray = new float[9];

    protected int inputImageTextureLocation;

    private int perspectiveMatLocation = -1;
    /**
     * Unit-square corners ordered bottom-left, bottom-right, top-right, top-left. Quad corners
     * 0..3 are paired with them by index.
     */
    private final MatOfPoint2f targetPoints;

    /**
     * The helper is built with this filter and the background-remover model, gets its locations in
     * onInit and its uniforms after initialization, and has its model refreshed in updateUniforms.
     */
    private final ToneAdjustFilter renderHelper;


    @Override
    public void onInitialized() {
        super.onInitialized();
        renderHelper.updateUniforms();
    }


    public PerspectiveMaskFilter(SilhouetteFilterPanel config) {

        super("attribute vec4 position;\n" +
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
                "}", fragmentShader, config);

        // Corners are in texture space, with (0,0) at bottom-left and (1,1) at top-right.
        Point bl = new Point(0.0f, 0.0f);
        Point br = new Point(1.0f, 0.0f);
        Point tr = new Point(1.0f, 1.0f);
        Point tl = new Point(0.0f, 1.0f);

        targetPoints = new MatOfPoint2f(bl, br, tr, tl);

        renderHelper = new ToneAdjustFilter(this, config.getBgRemover());
    }


    /**
     * Computes the homography that sends the quad's four corners onto the unit square, so the
     * shader draws the whole texture stretched into the quad. For corners (0.25,0.25),
     * (0.75,0.25), (0.75,0.75), (0.25,0.75), the matrix is [2,0,-0.5, 0,2,-0.5, 0,0,1]. Output
     * point (0.25,0.25) then samples (0,0), and points outside the quad map outside the square and
     * are skipped. The quad needs at least four corners, and only the first four are used.
     */
    private void updatePerspective(PerspectiveQuad quad, float[] matrixArray, int location){
        if(quad == null)
            return;
        Mat cropMatrixM = new MatOfPoint2f(quad.getCorners().get(0), quad.getCorners().get(1),
                quad.getCorners().get(2), quad.getCorners().get(3));
        Mat transformMatrix = Imgproc.getPerspectiveTransform(cropMatrixM, targetPoints );

        // Flatten the 3x3 homography row by row into the uniform array
        for(int i=0; i < transformMatrix.rows(); i++){
            for(int j=0; j < transformMatrix.cols(); j++){
                double[] pixel = transformMatrix.get(i,j);
                // getPerspectiveTransform gives a 3x3 single-channel matrix, so each get returns
                // one value, and the guard skips any empty read.
                if (pixel != null && pixel.length > 0){
                    matrixArray[3*i + j] = (float)pixel[0];
                }
            }
        }
        // The native OpenCV buffers are freed here because this runs on every draw.
        cropMatrixM.release();
        transformMatrix.release();

        setFloatArray(location, matrixArray);
    }




    /**
     * A recycled bitmap is rejected before anything is queued. A null bitmap is accepted and only
     * deletes the current texture. The work runs through runOnDraw, so the GL calls happen at the
     * next draw, and the upload fills inputImageTextureId, the texture sampled by the
     * perspectiveMat lookup.
     */
    public void setOverlayBitmap(final Bitmap bitmap){
        if(bitmap != null && bitmap.isRecycled()){
            return;
        }
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                final int[] textures = new int[1];
                // The previous texture is deleted before loading the new one so repeated calls do
                // not leak GL textures.
                if (inputImageTextureId != -1) {
                    textures[0] = inputImageTextureId;
                    GLES20.glDeleteTextures(1, textures, 0);
                    textures[0] = 0;
                    inputImageTextureId = -1;
                }
                if (bitmap == null) {
                    return;
                }

                // Unit 8 is made active before loading, matching the unit that onDrawArraysPre
                // binds.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                inputImageTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    /**
     * updateUniforms runs on every draw, so config changes and both homographies take effect on
     * the next frame. Each sampler is set to the unit number its texture was bound to, and a
     * texture still at -1 is left unbound.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        updateUniforms();
        if (inputImageTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputImageTextureId);
            GLES20.glUniform1i(inputImageTextureLocation, 8);
        }
        if (maskImageTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskImageTextureId);
            GLES20.glUniform1i(maskImageTextureLocation, 7);
        }
    }


    /**
     * The helper binds its own uniform locations in the same program before the first
     * updateUniforms call.
     */
    @Override
    public void onInit() {
        super.onInit();
        overlayColorLocation = GLES30.glGetUniformLocation(getProgram(), "overlayColor");
        opacityLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");
        inputImageTextureLocation = GLES30.glGetUniformLocation(getProgram(), "inputImageTexture");

        perspectiveMatLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMat");
        perspectiveMatBaseLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMatBase");

        renderHelper.bindUniformLocations(getProgram());
        updateUniforms();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse. The
     * overlay quad drives the image matrix and the base quad drives the mask matrix, so swapping
     * them would warp the mask by the image's quad.
     */
    @Override
    public void updateUniforms() {
        super.updateUniforms();

        setFloat(opacityLocation, getConfig().getBase().getOpacity()/100f);
        setFloatVec4(overlayColorLocation, ColorUtils.toVec4(Color.parseColor(getConfig().getBase().getColor())));

        updatePerspective(getConfig().getOverlayQuad(), perspectiveMatArray, perspectiveMatLocation);
        updatePerspective(getConfig().getQuad(), perspectiveMatBaseArray, perspectiveMatBaseLocation);

        renderHelper.setFilterModel(getConfig().getBgRemover());
    }

    /**
     * The cast holds for the SilhouetteFilterPanel passed to the constructor.
     */
    public SilhouetteFilterPanel getConfig(){
        return (SilhouetteFilterPanel) super.getPanel();
    }


    /**
     * Sets only the image matrix. The next draw's updateUniforms overwrites it from the config's
     * overlay quad whenever that quad is not null.
     */
    public void setPerspective(PerspectiveQuad quad) {
        updatePerspective(quad, perspectiveMatArray, perspectiveMatLocation);
    }



    /**
     * Does the same as setPerspective and is overwritten on the next draw in the same way.
     */
    public void setPerspectiveFromQuad(PerspectiveQuad quad) {
        updatePerspective(quad, perspectiveMatArray, perspectiveMatLocation);
    }

}
