package app.blur;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.filter.FilterViewModelBase;
import app.media.SurfaceChangeListener;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GPUImageFilter that carries the view-model config it was built from, so callers can read it
 * back. As the portrait editor's renderer it can also draw its own input bitmap in place of the
 * view's image, and tells each listener once about the next surface size.
 */
public class ConfigurableFilter extends GPUImageFilter {

    protected FilterViewModelBase config;

    private Bitmap inputBitmap;
    private int inputTextureId = OpenGlUtils.NO_TEXTURE;
    private final List<SurfaceChangeListener> surfaceListeners = new ArrayList<>();
    protected int displayWidth;
    protected int displayHeight;

    /**
     * Pass-through renderer with no config.
     */
    public ConfigurableFilter() {
        super();
    }

    public ConfigurableFilter(String vertexShader, String fragmentShader, FilterViewModelBase config) {
        super(vertexShader, fragmentShader);
        this.config = config;
    }


    public FilterViewModelBase getConfig(){
        return config;
    }

    public FilterViewModelBase getPanel() {
        return config;
    }

    /**
     * Pushes the config's values to the shader. Subclasses add their own uniforms.
     */
    public void updateUniforms() {
    }

    /**
     * The bitmap is drawn instead of the image the view hands in, from the next frame on.
     */
    public void setInputBitmap(final Bitmap bitmap) {
        inputBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteInputTexture();
                if (inputBitmap != null && !inputBitmap.isRecycled()) {
                    inputTextureId = OpenGlUtils.loadTexture(inputBitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    /**
     * Drops the input bitmap, so the view's own image is drawn again.
     */
    public void reset() {
        inputBitmap = null;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteInputTexture();
            }
        });
    }

    /**
     * Called once, on the GL thread, with the next output size; a listener set before then is
     * called too.
     */
    public void setSurfaceListener(SurfaceChangeListener listener) {
        synchronized (surfaceListeners) {
            surfaceListeners.add(listener);
        }
    }

    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        List<SurfaceChangeListener> listeners;
        synchronized (surfaceListeners) {
            listeners = new ArrayList<>(surfaceListeners);
            surfaceListeners.clear();
        }
        for (SurfaceChangeListener listener : listeners) {
            listener.onSurfaceChanged(currentGl(), width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(inputTextureId != OpenGlUtils.NO_TEXTURE ? inputTextureId : textureId, cubeBuffer, textureBuffer);
    }

    /**
     * The GL of the context current on this thread; null where no GL runs (JVM tests).
     */
    private static GL10 currentGl() {
        try {
            return (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private void deleteInputTexture() {
        if (inputTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
            inputTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

}
