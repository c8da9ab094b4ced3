/*
 * Main-thread half of a combine. With a bitmap, it sets the view's ratio, shows the bitmap, stores
 * it as current and closes the tool; with none, the current image and tool stay.
 */
package com.lanmero.fragments;

class CombineBitmapUiUpdate implements Runnable {
    final CombineBitmapTask task;

    CombineBitmapUiUpdate(CombineBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.bitmap != null) {
            // Float division keeps the fraction: a 1200x800 bitmap gives 1.5 rather than the
            // integer result 1.
            this.task.fragment.gpuImageView.setRatio(((float) this.task.bitmap.getWidth()) / ((float) this.task.bitmap.getHeight()));
            this.task.fragment.gpuImageView.setImage(this.task.bitmap);
            this.task.fragment.appInstance.setCurrentBitmap(this.task.bitmap);
            this.task.fragment.currentTool = null;
        }
        // These run in both cases, so progress hides and isProcessing clears even after a failed
        // combine.
        this.task.fragment.resetEditView();
        this.task.fragment.onEditsApplied(true);
        this.task.fragment.updateButtonStates();
        this.task.fragment.lanmeroActivity.hideProgress();
        this.task.fragment.isProcessing = false;
    }
}
