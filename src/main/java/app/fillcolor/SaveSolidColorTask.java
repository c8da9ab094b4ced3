/*
 * Background job that saves a filled bitmap through BitmapCache under the colors type, keyed by
 * the color int as decimal text, then posts ApplySolidColorRunnable so applyColor runs on the UI
 * thread.
 */
package app.fillcolor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;

import cache.BitmapCache;

class SaveSolidColorTask implements Runnable {
    final ColorPickerFragment fragment;
    final int color;
    final Bitmap bitmap;

    @Override
    public void run() {
        BitmapCache.getInstance().saveBitmap(UrlTypes.TYPE.colors, "" + color, bitmap);
        new Handler(Looper.getMainLooper()).post(new ApplySolidColorRunnable(this));
    }

    SaveSolidColorTask(ColorPickerFragment colorPickerFragment, int i, Bitmap bitmap) {
        this.fragment = colorPickerFragment;
        this.color = i;
        this.bitmap = bitmap;
    }
}
