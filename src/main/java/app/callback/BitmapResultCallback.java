package app.callback;

import android.graphics.Bitmap;

/**
 * Receives a rendered bitmap.
 */
public interface BitmapResultCallback {
    void onBitmapResult(Bitmap bitmap);
}
