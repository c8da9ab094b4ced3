/*
 * Applies the original filter to the template at the row index on the main thread, refreshes that
 * adapter row when an adapter exists, and asks the fragment to render the preview at the next
 * bitmap index. Unlike ApplyTemplateRunnable, it does not check the filter type or resize.
 */
package com.lanmero.view;

class PreviewApplyRunnable implements Runnable {
    final int bitmapIndex;
    final PreviewReadyCallback readyCallback;

    @Override
    public void run() {
        // A null holder only skips the visibility change; the rest of the steps still run.
        if (this.readyCallback.holder != null) {
            this.readyCallback.fragment.updateHolderVisibility(this.readyCallback.holder, false);
        }
        this.readyCallback.fragment.applyOriginalFilter(this.readyCallback.fragment.displayTemplates.getTemplates().get(this.readyCallback.index), this.readyCallback.index);
        if (this.readyCallback.fragment.templateAdapter != null) {
            this.readyCallback.fragment.templateAdapter.notifyItemChanged(this.readyCallback.index);
        }
        this.readyCallback.fragment.renderPreviewAt(this.bitmapIndex + 1);
    }

    PreviewApplyRunnable(PreviewReadyCallback previewReadyCallback, int bitmapIndex) {
        this.readyCallback = previewReadyCallback;
        this.bitmapIndex = bitmapIndex;
    }
}
