/*
 * Background step that re-reads the app's current bitmap. If one is present, it goes to undo
 * history and ReloadBitmapUpdate is posted; otherwise ReloadNoBitmapUpdate is posted.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

class ReloadCurrentBitmapTask implements Runnable {
    final LanmeroFragment fragment;    
    Bitmap currentBitmap;

    ReloadCurrentBitmapTask(LanmeroFragment fragment) {
        this.fragment = fragment;
        this.currentBitmap = null;
    }

    @Override
    public void run() {
        try {
            this.currentBitmap = this.fragment.appInstance.getCurrentBitmap();

            if (this.currentBitmap != null) {
                this.fragment.pushUndoState(this.currentBitmap);
                this.fragment.mainHandler.post(new ReloadBitmapUpdate(this));
                // The return still runs the finally block, so ReloadFinishUpdate follows either
                // update and progress is hidden twice on both paths.
                return;
            }
            this.fragment.mainHandler.post(new ReloadNoBitmapUpdate(this));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.fragment.mainHandler.post(new ReloadFinishUpdate(this));
        }
    }
}
