/*
 * Main-thread step for PathFetchTask. A non-empty path goes to onRequestResult, and a null or
 * empty one becomes onRequestError with a plain VolleyError.
 */
package com.lanmero.feed;

import android.text.TextUtils;

import com.android.volley.VolleyError;

class PathDeliverTask implements Runnable {

    final PathFetchTask task;

    PathDeliverTask(PathFetchTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        if (!TextUtils.isEmpty(task.path)) {
            task.callback.onRequestResult(task.path);
        } else {
            task.callback.onRequestError(new VolleyError());
        }
    }

}
