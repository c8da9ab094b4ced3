/*
 * Receives the layer editor's exported bitmap, stores it on the task and adds a non-null result to
 * undo history. It posts RenderBitmapUiUpdate from finally, so the main thread finishes even after
 * an exception.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

import app.callback.BitmapResultCallback;

class RenderBitmapCallback implements BitmapResultCallback {
    final RenderBitmapTask task;

    RenderBitmapCallback(RenderBitmapTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapResult(Bitmap bitmap) {
        try {
            this.task.bitmap = bitmap;
            if (this.task.bitmap != null) {
                this.task.fragment.pushUndoState(this.task.bitmap);
            }            
        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
            this.task.fragment.mainHandler.post(new RenderBitmapUiUpdate(this));
        }
    }
}
