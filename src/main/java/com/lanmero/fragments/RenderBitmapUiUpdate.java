/*
 * Main-thread end of a layer render: a non-null export becomes the shown and current image, sized
 * by its width-to-height ratio, and the tool is closed; a null export leaves both in place.
 */
package com.lanmero.fragments;

class RenderBitmapUiUpdate implements Runnable {
    final RenderBitmapCallback callback;

    RenderBitmapUiUpdate(RenderBitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.task.bitmap != null) {
            this.callback.task.fragment.gpuImageView.setRatio(((float) this.callback.task.bitmap.getWidth()) / ((float) this.callback.task.bitmap.getHeight()));
            this.callback.task.fragment.gpuImageView.setImage(this.callback.task.bitmap);
            this.callback.task.fragment.appInstance.setCurrentBitmap(this.callback.task.bitmap);
            this.callback.task.fragment.currentTool = null;
        }
        // These steps run for null exports too, so the edit view resets, progress hides and
        // isProcessing clears either way.
        this.callback.task.fragment.resetEditView();
        this.callback.task.fragment.onEditsApplied(true);
        this.callback.task.fragment.lanmeroActivity.hideProgress();
        this.callback.task.fragment.isProcessing = false;
    }
}
