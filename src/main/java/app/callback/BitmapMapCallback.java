package app.callback;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * Receives bitmaps by key, in load order.
 */
public interface BitmapMapCallback {
    void onBitmapMap(LinkedHashMap<String, Bitmap> bitmaps);
}
