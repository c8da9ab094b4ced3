/*
 * Runs on the main thread once a bitmap for one template row is ready. It hides the row's holder,
 * applies the original or template filter to the template at the row index, and then either
 * resizes the template asynchronously or finishes at once. Finishing means refreshing that adapter
 * row and asking the fragment to render previews from the next bitmap index. When a resize starts,
 * TemplateApplyCallback does the finishing instead.
 */
package com.lanmero.view;

import com.lanmero.util.FilterCreater;

import app.core.TemplateEditor;

class ApplyTemplateRunnable implements Runnable {
    final int bitmapIndex;
    final BitmapReadyCallback readyCallback;

    @Override
    public void run() {
        BatchTemplateFragment batchTemplateFragment;
        if (this.readyCallback.holder != null) {
            this.readyCallback.fragment.updateHolderVisibility(this.readyCallback.holder, false);
            // The filter and resize work is skipped when the row index is outside the template
            // list, and the row goes straight to the refresh; for example, index 5 with five
            // templates only refreshes.
            if (this.readyCallback.fragment.displayTemplates.getTemplates().size() > this.readyCallback.index) {
                if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.ORIGINAL) {
                    BatchTemplateFragment batchTemplateFragment2 = this.readyCallback.fragment;
                    batchTemplateFragment2.applyOriginalFilter(batchTemplateFragment2.displayTemplates.getTemplates().get(this.readyCallback.index), this.readyCallback.index);
                } else if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.TEMPLATE) {
                    BatchTemplateFragment batchTemplateFragment3 = this.readyCallback.fragment;
                    batchTemplateFragment3.applyTemplateFilter(batchTemplateFragment3.displayTemplates.getTemplates().get(this.readyCallback.index), this.readyCallback.index);
                }
                // This reads getFilterType, while the filter choice above reads
                // getActiveFilterType.
                if (TemplateEditor.peekInstance().getFilterType() != FilterCreater.FilterType.ORIGINAL) {
                    batchTemplateFragment = this.readyCallback.fragment;
                    batchTemplateFragment.resizeTemplate(batchTemplateFragment.displayTemplates.getTemplates().get(this.readyCallback.index), this.readyCallback.index, new TemplateApplyCallback(this));
                    // Returning here keeps the refresh and next render below from running twice,
                    // since TemplateApplyCallback does both when the resize completes.
                    return;
                }
            }
        }
        batchTemplateFragment = this.readyCallback.fragment;
        batchTemplateFragment.templateAdapter.notifyItemChanged(this.readyCallback.index);
        this.readyCallback.fragment.renderPreviewsFrom(this.bitmapIndex + 1);
    }

    ApplyTemplateRunnable(BitmapReadyCallback bitmapReadyCallback, int bitmapIndex) {
        this.readyCallback = bitmapReadyCallback;
        this.bitmapIndex = bitmapIndex;
    }
}
