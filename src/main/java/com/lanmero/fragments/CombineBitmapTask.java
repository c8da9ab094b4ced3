/*
 * Background step that asks the current tool for its combined bitmap and records a non-null result
 * in undo history. It posts CombineBitmapUiUpdate from the finally block, so the main thread can
 * apply the result and release the processing flag even after an exception.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

class CombineBitmapTask implements Runnable {
    final LanmeroFragment fragment;    
    Bitmap bitmap;

    CombineBitmapTask(LanmeroFragment fragment) {
        this.fragment = fragment;
        this.bitmap = null;
    }

    @Override
    public void run() {
        try {
            this.bitmap = this.fragment.currentTool.getCombinedBitmap();
            if (this.bitmap != null) {
                this.fragment.pushUndoState(this.bitmap);
            }            
        } catch (Exception e) {
            e.printStackTrace();            
        } finally {
            this.fragment.mainHandler.post(new CombineBitmapUiUpdate(this));
        }
    }
}
