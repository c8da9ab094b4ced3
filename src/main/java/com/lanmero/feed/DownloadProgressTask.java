/*
 * Main-thread step that forwards one progress percentage to a single listener. FileDownloadTask
 * posts one of these per listener for each progress report.
 */
package com.lanmero.feed;

import listeners.DownloadListener;

class DownloadProgressTask implements Runnable {

    final FileDownloadTask task;
    final DownloadListener listener;
    final int progress;

    DownloadProgressTask(FileDownloadTask task, DownloadListener listener, int progress) {
        this.task = task;
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {

        listener.onProgress(progress);
    }

}
