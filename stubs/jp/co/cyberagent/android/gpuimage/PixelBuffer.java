// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// No EGL surface: getBitmap asks the renderer for one frame of this size at once.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class PixelBuffer {
    private final int mWidth;
    private final int mHeight;
    private GPUImageRenderer mRenderer;

    public PixelBuffer(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setRenderer(final GPUImageRenderer renderer) {
        mRenderer = renderer;
    }

    public Bitmap getBitmap() {
        if (mRenderer == null) {
            return null;
        }
        return mRenderer.render(mWidth, mHeight);
    }

    public void destroy() {
        mRenderer = null;
    }
}
