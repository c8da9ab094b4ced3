/*
 * Worker-thread download of one url to targetPath that merges duplicate requests. Each task
 * registers its listener under the url in the loader's pendingCallbacks, and only the task that
 * finds no inProgress mark downloads. That task writes to a temp file, renames it to targetPath on
 * success and posts DownloadDeliverTask, which notifies every registered listener. Progress
 * reaches each listener through DownloadProgressTask.
 */
package com.lanmero.feed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import app.core.FileStorage;

import listeners.DownloadListener;

class FileDownloadTask implements Runnable {

    final DownloadListener listener;
    final String url;
    final String targetPath;


    String resultPath;
    final FeedImageLoader loader;

    FileDownloadTask(FeedImageLoader loader, String url, DownloadListener listener,String targetPath) {
        this.loader = loader;
        this.url = url;
        this.listener = listener;
        this.targetPath = targetPath;
    }

    /**
     * Looks up the listeners on each call, so listeners that join mid-download receive the later
     * percentages.
     */
    private void publishProgress(String url, int progress) {

        ArrayList<DownloadListener> pendingCalls = loader.pendingCallbacks.get(url);
        for (DownloadListener listener : pendingCalls) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new DownloadProgressTask(this, listener ,progress ));
            }

        }
    }


    @Override
    public void run() {

        if (loader.pendingCallbacks.containsKey(url)) {
            ArrayList<DownloadListener> pendingCalls = loader.pendingCallbacks.get(url);
            pendingCalls.add(listener);
        } else {
            ArrayList<DownloadListener> pendingCalls = new ArrayList<DownloadListener>();
            pendingCalls.add(listener);
            loader.pendingCallbacks.put(url, pendingCalls);
        }
        if (listener != null) {
            listener.onStart();
        }

        // A task that finds the url already in progress stops after registering, and its listener
        // hears the result from the running task.
        if (!loader.inProgress.containsKey(url)) {

            loader.inProgress.put(url, true);

            File targetFile = new File(targetPath);
            File tmpCache = FileStorage.getInstance().createTempFile(new File(targetPath).getName());
            String path = loader.downloadToFile(url, tmpCache, (progress)-> {
               publishProgress(url, progress); } );

            // A failed download or rename leaves resultPath null, which DownloadDeliverTask
            // reports as onError to every listener.
            if(!TextUtils.isEmpty(path)){
                if (tmpCache.renameTo(targetFile)) {
                    resultPath = targetFile.getAbsolutePath();
                }
            }

            new Handler(Looper.getMainLooper()).post(new DownloadDeliverTask(this));
        }

    }
}
