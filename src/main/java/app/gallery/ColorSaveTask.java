/*
 * Background job that writes one color bitmap into the color cache under its name. It then posts a
 * ColorSaveCallback to the main looper, so the fragment's follow-up work happens on the main
 * thread.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;

import cache.BitmapCache;

class ColorSaveTask implements Runnable {

    final ColorFillFragment fragment;
    final String name;
    final Bitmap bitmap;

    @Override
    public void run() {
        BitmapCache.getInstance().saveBitmap(UrlTypes.TYPE.colors, name, bitmap);
        new Handler(Looper.getMainLooper()).post(new ColorSaveCallback(this));
    }

    ColorSaveTask(ColorFillFragment fragment, String name, Bitmap bitmap) {
        this.fragment = fragment;
        this.name = name;
        this.bitmap = bitmap;
    }

}
