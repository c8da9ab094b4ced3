/*
 * Callback that receives an OpenGL surface's new width and height.
 */
package app.media;

import javax.microedition.khronos.opengles.GL10;

public interface SurfaceChangeListener {
    void onSurfaceChanged(GL10 gl, int width, int height);
}
