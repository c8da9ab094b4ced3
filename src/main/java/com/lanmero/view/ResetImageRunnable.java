/*
 * Runs on the main thread after UpdateRunnable posts it: reloads the source bitmap into the GPU
 * view if asked to, then signals the ReadyCallback.
 */
package com.lanmero.view;

class ResetImageRunnable implements Runnable {
    final UpdateRunnable updateRunnable;

    ResetImageRunnable(UpdateRunnable updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    @Override
    public void run() {
        // reset holds the showProgress value passed to StickerFilterView.completeAction.
        if (updateRunnable.reset) {
            updateRunnable.filterView.gpuImageView.resetImage(updateRunnable.filterView.sourceBitmap);
        }
        if (updateRunnable.callback != null) {
            updateRunnable.callback.onReady();
        }
    }
}
