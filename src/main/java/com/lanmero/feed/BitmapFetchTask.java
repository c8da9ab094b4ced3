/*
 * Worker-thread job that gets one bitmap for a url and type, posting a BitmapDeliverTask to the
 * main looper at the end. It reads the shared BitmapCache entry first and downloads only when
 * there is none. Any failure leaves the bitmap field null, which the deliver task reports as an
 * error.
 */
package com.lanmero.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;

import java.io.ByteArrayInputStream;

import app.callback.BitmapLoadCallback;
import app.callback.IntCallback;

import cache.BitmapCache;

class BitmapFetchTask implements  Runnable {

    final String url;
    final UrlTypes.TYPE type;
    final BitmapLoadCallback callback;
    final IntCallback progressCallback;

    Bitmap bitmap;
    final FeedImageLoader loader;

    BitmapFetchTask(FeedImageLoader loader, String url, UrlTypes.TYPE type, IntCallback progressCallback, BitmapLoadCallback callback) {
        this.loader = loader;
        this.url = url;
        this.type = type;
        this.progressCallback = progressCallback;
        this.callback = callback;

    }

    @Override
    public void run() {
        // A cache hit never falls back to the network, so if the cached bytes fail to decode,
        // bitmap stays null.
        com.android.volley.Cache.Entry entry = BitmapCache.getInstance().getEntry(url, type);
        if (entry != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap cached =   BitmapFactory.decodeStream( new ByteArrayInputStream( entry.data ), null, options);
            if (cached != null) {
                bitmap = loader.recompress(cached);
            }
        } else {
            //download the image
            bitmap = loader.downloadBitmap(url, 0, 0, progressCallback);
            if (bitmap != null) {
                BitmapCache.getInstance().putBitmap(type, url, bitmap);
            }
        }
        // Posted on both paths, so the callback runs on the main thread whether or not a bitmap
        // was obtained.
        new Handler(Looper.getMainLooper()).post(new BitmapDeliverTask(this));
    }
}
