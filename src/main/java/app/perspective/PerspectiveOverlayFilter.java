/*
 * Base for filters whose shaders sample an overlay texture and a base image through two
 * perspective matrices. Subclass shaders must declare overlayImageTexture, perspectiveMat and
 * perspectiveMatBase. Before each draw, onDrawArraysPre calls updateUniforms, which rebuilds both
 * matrices with OpenCV from the OverlayFilterPanel quads and binds the overlay texture on unit 8.
 * setOverlayBitmap replaces that texture through runOnDraw.
 */
package app.perspective;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import app.attrs.PerspectiveQuad;
import app.blur.ConfigurableFilter;
import app.filters.OverlayFilterPanel;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class PerspectiveOverlayFilter extends ConfigurableFilter {

    /**
     * -1 means no overlay texture is loaded, and onDrawArraysPre then skips binding it.
     */
    protected int overlayTextureId = -1;
    protected int overlayImageTextureLocation;

    private int perspectiveMatLocation = -1;
    private int perspectiveMatBaseLocation = -1;
    private float[] perspectiveMatArray = new float[9];
    private float[] perspectiveMatBaseArray = new float[9];
    /**
     * Unit-square corners ordered bottom-left, bottom-right, top-right, top-left, paired with quad
     * corners 0..3.
     */
    private final MatOfPoint2f targetPoints;

    public PerspectiveOverlayFilter(String vertexShader, String fragmentShader, OverlayFilterPanel config){


        super(vertexShader, fragmentShader, config);

        Point bl = new Point(0.0f, 0.0f);
        Point br = new Point(1.0f, 0.0f);
        Point tr = new Point(1.0f, 1.0f);
        Point tl = new Point(0.0f, 1.0f);

        targetPoints = new MatOfPoint2f(bl, br, tr, tl);
    }


    /**
     * Maps the quad's four corners onto the unit square and uploads the result row-major. For a
     * quad spanning 0.25..0.75 on both axes, the matrix is [2,0,-0.5, 0,2,-0.5, 0,0,1]. A null
     * quad uploads nothing.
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
                if (pixel != null && pixel.length > 0){
                    matrixArray[3*i + j] = (float)pixel[0];
                }
            }
        }
        cropMatrixM.release();
        transformMatrix.release();

        setFloatArray(location, matrixArray);

    }


    /**
     * A recycled bitmap is ignored, while a null bitmap only deletes the current texture. The
     * upload is deferred to the next draw through runOnDraw.
     */
    public void setOverlayBitmap(final Bitmap bitmap){
        if(bitmap != null && bitmap.isRecycled()){
            return;
        }
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                final int[] textures = new int[1];
                if (overlayTextureId != -1) {
                    textures[0] = overlayTextureId;
                    GLES20.glDeleteTextures(1, textures, 0);
                    textures[0] = 0;
                    overlayTextureId = -1;
                }
                if (bitmap == null) {
                    return;
                }

                GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                overlayTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    /**
     * Calls the overridden updateUniforms, so subclasses refresh their own uniforms on each frame
     * too.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        updateUniforms();
        if (overlayTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
            GLES20.glUniform1i(overlayImageTextureLocation, 8);
        }
    }

    /**
     * Subclasses call this first and look up their own locations afterwards.
     */
    @Override
    public void onInit() {
        super.onInit();

        overlayImageTextureLocation = GLES30.glGetUniformLocation(getProgram(), "overlayImageTexture");
        perspectiveMatLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMat");
        perspectiveMatBaseLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMatBase");
    }

    /**
     * Overlay quad drives perspectiveMat and base quad drives perspectiveMatBase.
     */
    @Override
    public void updateUniforms() {
        super.updateUniforms();

        updatePerspective(getConfig().getOverlayQuad(), perspectiveMatArray, perspectiveMatLocation);
        updatePerspective(getConfig().getQuad(), perspectiveMatBaseArray, perspectiveMatBaseLocation);
    }

    public OverlayFilterPanel getConfig(){
        return (OverlayFilterPanel) super.getPanel();
    }


    /**
     * Sets only the overlay matrix, which the next draw replaces from the config's overlay quad
     * when that quad is not null.
     */
    public void setPerspective(PerspectiveQuad quad) {
        updatePerspective(quad, perspectiveMatArray, perspectiveMatLocation);
    }
}
