/*
 * Runs the retry queued by ThumbnailFallbackListenerWithSize, reloading the /original/ URL through
 * loadThumbnailWithFallback with the same dimension resource.
 */
package com.lanmero.activities;

class ThumbnailFallbackRunnableWithSize implements Runnable {
    final ThumbnailFallbackListenerWithSize listener;

    ThumbnailFallbackRunnableWithSize(ThumbnailFallbackListenerWithSize thumbnailFallbackListener) {
        listener = thumbnailFallbackListener;
    }

    @Override
    public void run() {
        listener.activity.loadThumbnailWithFallback(listener.imageView, listener.imageUrl.replace("/thumbnail/", "/original/"), listener.dimenRes);
    }
}
