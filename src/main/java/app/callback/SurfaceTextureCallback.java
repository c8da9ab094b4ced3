package app.callback;

import android.graphics.SurfaceTexture;

/**
 * Reports a new frame in a surface texture.
 */
public interface SurfaceTextureCallback {
    void onSurfaceTextureUpdated(SurfaceTexture surface);
}
