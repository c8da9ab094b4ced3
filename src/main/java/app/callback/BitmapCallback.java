package app.callback;

import android.graphics.Bitmap;

/**
 * Receives a bitmap.
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
