/*
 * Runs on the main thread once a BitmapFetchTask finishes. It hands the bitmap to the callback, or
 * reports a plain VolleyError when the bitmap is null.
 */
package com.lanmero.feed;

import com.android.volley.VolleyError;

class BitmapDeliverTask implements Runnable {

    final BitmapFetchTask task;

    BitmapDeliverTask(BitmapFetchTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        if (task.bitmap != null) {
            task.callback.onBitmapLoaded(task.bitmap);
        } else {
            task.callback.onRequestError(new VolleyError());
        }
    }

}
