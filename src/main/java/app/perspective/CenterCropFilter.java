package app.perspective;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import app.callback.SurfaceTextureCallback;
import app.filters.VideoBgFilterPanel;

/**
 * Video-background renderer: like BaseFilter, but the background is the current frame of a video
 * played into a SurfaceTexture this filter owns. The overlay quad crops the frame to the view.
 */
public class CenterCropFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform samplerExternalOES overlayImageTexture;\n" +
            "uniform lowp float transparentMode;\n" +
            PERSPECTIVE_FUNCTIONS +
            "void main()\n" +
            "{\n" +
            "   highp vec4 background = vec4(0.0);\n" +
            "   highp vec2 backgroundCoordinate = getPerspectiveTransform(perspectiveMat);\n" +
            "   if (transparentMode < 0.5 && isInside(backgroundCoordinate)) {\n" +
            "       background = texture2D(overlayImageTexture, backgroundCoordinate);\n" +
            "   }\n" +
            "   highp vec4 subject = vec4(0.0);\n" +
            "   highp vec2 subjectCoordinate = getPerspectiveTransform(perspectiveMatBase);\n" +
            "   if (isInside(subjectCoordinate)) {\n" +
            "       subject = texture2D(inputImageTexture, subjectCoordinate);\n" +
            "   }\n" +
            "   gl_FragColor = subject + background * (1.0 - subject.a);\n" +
            "}";

    private SurfaceTexture surfaceTexture;
    private int videoTextureId = -1;

    public CenterCropFilter(VideoBgFilterPanel config) {
        super(FRAGMENT_SHADER, config);
    }

    /**
     * Makes the video texture on the GL thread and hands its SurfaceTexture to the listener on the
     * main thread; the listener plays the video into it.
     */
    public void setFrameListener(final SurfaceTextureCallback listener) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture == null) {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    videoTextureId = textures[0];
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    surfaceTexture = new SurfaceTexture(videoTextureId);
                }
                final SurfaceTexture texture = surfaceTexture;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSurfaceTextureUpdated(texture);
                    }
                });
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (surfaceTexture != null) {
            // The listener that plays the video takes the frame-available callback to ask for a
            // redraw, so each draw latches the newest frame.
            surfaceTexture.updateTexImage();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureId);
            GLES20.glUniform1i(overlayImageTextureLocation, 8);
        }
    }
}
