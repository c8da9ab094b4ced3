/*
 * Main-thread completion step for a FileDownloadTask. It clears the url's in-progress mark, then
 * reports the shared outcome to every listener registered for that url.
 */
package com.lanmero.feed;

import android.text.TextUtils;

import java.util.ArrayList;

import listeners.DownloadListener;

class DownloadDeliverTask implements Runnable {

    final FileDownloadTask task;

    DownloadDeliverTask(FileDownloadTask task) {
        this.task = task;
    }


    @Override
    public void run() {

        // Clearing this before notifying lets a later fetchFile call for the same url start a
        // fresh download.
        task.loader.inProgress.remove(task.url);

        ArrayList<DownloadListener> pendingCalls = task.loader.pendingCallbacks.get(task.url);
        for (DownloadListener listener : pendingCalls) {
            if (listener != null) {
                if (!TextUtils.isEmpty(task.resultPath)) {
                    listener.onComplete(task.resultPath);
                } else {
                    listener.onError(new Error());
                }
            }
        }
        task.loader.pendingCallbacks.remove(task.url);


    }

}
