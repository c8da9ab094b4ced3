package app.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap with its index (null when it failed).
 */
public interface BitmapIndexCallback {
    void onBitmapIndex(Bitmap bitmap, int index);
}
