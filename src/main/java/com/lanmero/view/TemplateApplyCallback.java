/*
 * Completes the resize started by ApplyTemplateRunnable. Whatever the success flag or template, it
 * refreshes the row and continues rendering previews from the runnable's next bitmap index.
 */
package com.lanmero.view;

import com.lanmero.template.models.Template;

import app.callback.TemplateSelectCallback;

class TemplateApplyCallback implements TemplateSelectCallback {
    final ApplyTemplateRunnable runnable;

    @Override
    public void onTemplateSelected(boolean success, Template template) {
        BatchTemplateFragment fragment = this.runnable.readyCallback.fragment;
        fragment.templateAdapter.notifyItemChanged(this.runnable.readyCallback.index);
        this.runnable.readyCallback.fragment.renderPreviewsFrom(this.runnable.bitmapIndex + 1);
    }

    TemplateApplyCallback(ApplyTemplateRunnable applyTemplateRunnable) {
        this.runnable = applyTemplateRunnable;
    }
}
