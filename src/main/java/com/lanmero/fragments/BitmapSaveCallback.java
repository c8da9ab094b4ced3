/*
 * Runs once the image cache is cleared: it empties undo history, makes the saved bitmap the source
 * bitmap and the first undo entry, hides progress, then posts the caller's callback to the main
 * handler.
 */
package com.lanmero.fragments;

import com.lanmero.application.BaseApplication;

import app.callback.ReadyCallback;

class BitmapSaveCallback implements ReadyCallback {
    final BitmapSaveTask task;

    BitmapSaveCallback(BitmapSaveTask task) {
        this.task = task;
    }

    @Override
    public void onReady() {
        task.fragment.clearUndoHistory();
        BaseApplication.getBaseApplication().setSourceBitmap(task.bitmap);
        task.fragment.pushUndoState(task.bitmap);
        task.fragment.lanmeroActivity.hideProgress();
        task.fragment.mainHandler.post(new BitmapSaveCallbackRunner(this));
    }
}
