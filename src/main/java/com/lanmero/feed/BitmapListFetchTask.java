/*
 * Worker-thread job that resolves a list of urls one after another. Each url is read from
 * BitmapCache if an entry exists, or else downloaded and then cached. A BitmapListDeliverTask is
 * posted to the main looper once the loop ends.
 */
package com.lanmero.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.UrlTypes;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import app.callback.BitmapListLoadCallback;

import cache.BitmapCache;

class BitmapListFetchTask implements  Runnable {

    /**
     * Raw list; each element is cast to String when it is read.
     */
    final ArrayList urls;
    final UrlTypes.TYPE type;
    final BitmapListLoadCallback callback;

    ArrayList<Bitmap> bitmaps;
    final FeedImageLoader loader;

    BitmapListFetchTask(FeedImageLoader loader, ArrayList urls, UrlTypes.TYPE type, BitmapListLoadCallback callback) {
        this.loader = loader;
        this.urls = urls;
        this.type = type;
        this.callback = callback;

    }

    @Override
    public void run() {

        bitmaps = new ArrayList<Bitmap>();

        for (int i = 0; i < urls.size(); i++) {
            com.android.volley.Cache.Entry entry = BitmapCache.getInstance().getEntry((String) urls.get(i), type);
            Bitmap bitmap = null;
            if (entry != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap cached = BitmapFactory.decodeStream(new ByteArrayInputStream(entry.data), null, options);
                if (cached != null) {
                    bitmap = loader.recompress(cached);
                }
            } else {
                //download the image
                bitmap = loader.downloadBitmap((String)urls.get(i), 0, 0, null);
                if (bitmap != null) {
                    BitmapCache.getInstance().putBitmap(type, (String)urls.get(i), bitmap);
                }
            }
            // Failed urls are skipped rather than stored as null, so the result can be shorter
            // than urls and its indexes need not match. For example, three urls where the second
            // fails give two bitmaps.
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }

        }
        new Handler(Looper.getMainLooper()).post(new BitmapListDeliverTask(this));
    }
}
