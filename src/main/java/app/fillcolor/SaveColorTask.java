/*
 * Background job that saves a color option's bitmap through BitmapCache under the colors type,
 * keyed by the option string, then posts ApplyColorOnMainRunnable to the main looper so work
 * continues on the UI thread.
 */
package app.fillcolor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;

import cache.BitmapCache;

class SaveColorTask implements Runnable {
    final ColorPickerFragment fragment;
    final String colorHex;
    final Bitmap bitmap;

    @Override
    public void run() {
        BitmapCache.getInstance().saveBitmap(UrlTypes.TYPE.colors, colorHex, bitmap);
        new Handler(Looper.getMainLooper()).post(new ApplyColorOnMainRunnable(this));
    }

    SaveColorTask(ColorPickerFragment colorPickerFragment, String colorOption, Bitmap bitmap) {
        this.fragment = colorPickerFragment;
        this.colorHex = colorOption;
        this.bitmap = bitmap;
    }
}
