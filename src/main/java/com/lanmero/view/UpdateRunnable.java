/*
 * Submitted to the executor by StickerFilterView.completeAction; it does no work on that thread
 * and only posts a ResetImageRunnable to the host activity's main looper, where Android views must
 * be updated.
 */
package com.lanmero.view;

import android.os.Handler;

import app.callback.ReadyCallback;

class UpdateRunnable implements Runnable {
    final StickerFilterView filterView;
    final boolean reset;
    final ReadyCallback callback;

    UpdateRunnable(StickerFilterView filterView, boolean reset, ReadyCallback callback) {
        this.filterView = filterView;
        this.reset = reset;
        this.callback = callback;
    }

    @Override
    public void run() {
        new Handler(filterView.hostActivity.getMainLooper()).post(new ResetImageRunnable(this));
    }
}
