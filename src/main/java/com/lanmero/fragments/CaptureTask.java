/*
 * Background half of a capture: it snapshots the shared GPU image view and adds the snapshot to
 * undo history while a tool is still open. CaptureUiUpdate is posted from the finally block, so
 * the UI step runs even when the capture throws or returns null.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

import com.lanmero.application.LanmeroApplication;

class CaptureTask implements Runnable {
    final CaptureStartCallback startCallback;
    Bitmap capturedBitmap;

    CaptureTask(CaptureStartCallback startCallback) {
        this.startCallback = startCallback;
        capturedBitmap = null;
    }

    @Override
    public void run() {
        // Capturing a snapshot of the current view
        try {
            capturedBitmap = LanmeroApplication.getInstance().getGpuImageView().capture();

            if (capturedBitmap != null && startCallback.fragment.currentTool != null) {
                startCallback.fragment.pushUndoState(capturedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            startCallback.fragment.mainHandler.post(new CaptureUiUpdate(this));
        }
    }
}
