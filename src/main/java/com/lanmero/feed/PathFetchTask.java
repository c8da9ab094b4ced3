/*
 * Worker-thread job that resolves a local file path for a cache key. A path FileStorage already
 * has is used as is; otherwise the url is downloaded resumably into the key's cache file. The
 * result, or null on failure, is posted to the main looper through PathDeliverTask.
 */
package com.lanmero.feed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import app.callback.ErrorStringCallback;
import app.callback.IntCallback;

import app.core.FileStorage;

class PathFetchTask implements  Runnable {

    final String cacheKey;
    final String downloadUrl;
    final ErrorStringCallback callback;
    final IntCallback progressCallback;
    String path;
    final FeedImageLoader loader;

    PathFetchTask(FeedImageLoader loader, String cacheKey, String downloadUrl, IntCallback progressCallback, ErrorStringCallback callback) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.downloadUrl = downloadUrl;
        this.progressCallback = progressCallback;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A found path skips the network entirely, even if the download url has changed.
        path = FileStorage.getInstance().findCachedPath(cacheKey);
        if (TextUtils.isEmpty(path)) {
            File downloadFile = FileStorage.getInstance().getCacheFile(cacheKey);
            path = loader.downloadResumable(downloadUrl, downloadFile, progressCallback);
        }
        new Handler(Looper.getMainLooper()).post(new PathDeliverTask(this));
    }
}
