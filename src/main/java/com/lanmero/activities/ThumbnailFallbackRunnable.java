/*
 * Runs the retry queued by ThumbnailFallbackListener, reloading its ImageView through
 * loadImageWithFallback with /thumbnail/ swapped for /original/.
 */
package com.lanmero.activities;

class ThumbnailFallbackRunnable implements Runnable {
    final ThumbnailFallbackListener listener;

    ThumbnailFallbackRunnable(ThumbnailFallbackListener thumbnailFallbackListener) {
        listener = thumbnailFallbackListener;
    }

    @Override
    public void run() {
        listener.activity.loadImageWithFallback(listener.imageView, listener.imageUrl.replace("/thumbnail/", "/original/"));
    }
}
