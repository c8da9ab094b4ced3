package com.lanmero.fragments;

/**
 * Main-thread half of a capture. It runs even after a failed capture, in which case the current
 * bitmap is kept and the tool is still closed.
 */
class CaptureUiUpdate implements Runnable {
    final CaptureTask task;

    CaptureUiUpdate(CaptureTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Clear any tool state to prepare for the captured snapshot
        task.startCallback.fragment.currentTool = null;

        // A failed capture has no snapshot, so the current bitmap is kept
        if (task.capturedBitmap != null) {
            // Replace the current bitmap in the app instance with the captured snapshot
            task.startCallback.fragment.appInstance.setCurrentBitmap(task.capturedBitmap);

            // Reset the GPUImageView with the updated captured snapshot
            task.startCallback.fragment.gpuImageView.resetImage(task.startCallback.fragment.appInstance.getCurrentBitmap());
        }

        // Notify that the edit flow has changed
        task.startCallback.fragment.onEditsApplied(false);

        // Update toolbar buttons based on current bitmap state
        task.startCallback.fragment.updateButtonStates();

        // Hide the loading indicator on the activity
        task.startCallback.fragment.lanmeroActivity.hideProgress();

        // Unlock processing for UI interactions
        task.startCallback.fragment.isProcessing = false;
    }
}
