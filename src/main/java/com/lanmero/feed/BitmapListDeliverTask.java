/*
 * Main-thread step for BitmapListFetchTask that hands the collected bitmaps to the callback. The
 * error branch runs only when the list is null.
 */
package com.lanmero.feed;

import com.android.volley.VolleyError;

class BitmapListDeliverTask implements Runnable {

    final BitmapListFetchTask task;

    BitmapListDeliverTask(BitmapListFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.bitmaps != null) {
            task.callback.onBitmapListLoaded(task.bitmaps);
        } else {
            task.callback.onBitmapListError(new VolleyError());
        }
    }
}
