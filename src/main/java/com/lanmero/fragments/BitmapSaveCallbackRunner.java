/*
 * Main-thread step that calls the save task's ReadyCallback, if one was given, after
 * BitmapSaveCallback has finished its undo and progress work.
 */
package com.lanmero.fragments;

import app.callback.ReadyCallback;

class BitmapSaveCallbackRunner implements Runnable {
    final BitmapSaveCallback callback;

    BitmapSaveCallbackRunner(BitmapSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ReadyCallback readyCallback = callback.task.callback;
        if (readyCallback != null) {
            readyCallback.onReady();
        }
    }
}
