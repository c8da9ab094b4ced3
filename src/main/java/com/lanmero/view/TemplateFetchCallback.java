package com.lanmero.view;

import android.os.Handler;
import android.os.Looper;

import app.callback.TemplateSelectCallback;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Template;

import app.core.TemplateEditor;

/**
 * Records the fetched template in processedTemplates when that list exists, positions any flagged
 * item, then stores a copy in displayTemplates at index before finishing on the main thread. A
 * failed fetch leaves the slot as it was and finishes with no template.
 */
class TemplateFetchCallback implements TemplateSelectCallback {
    final TemplateSelectCallback callback;
    final BatchTemplateFragment fragment;
    final int index;

    @Override
    public void onTemplateSelected(boolean success, Template template) {
        if (!success) {
            new Handler(Looper.getMainLooper()).post(new TemplateReadyRunnable(this, null));
            return;
        }
        if (!(this.fragment.processedTemplates == null || this.fragment.processedTemplates.getTemplates() == null)) {
            this.fragment.processedTemplates.getTemplates().add(template);
        }
        DesignItem item = this.fragment.findFlaggedItem(template);
        if (item != null) {
            // Last argument is width times aspect, e.g. width 1000 with aspect 0.75 gives 750.
            this.fragment.positionItemByFilter(item, TemplateEditor.peekInstance().getDefaultFilterType(), item.getZOrder(), template.getWidth() * template.getAspect());
            item.setVisible(TemplateEditor.peekInstance().isVisible());
        }
        this.fragment.displayTemplates.getTemplates().set(this.index, template.copy());
        new Handler(Looper.getMainLooper()).post(new TemplateReadyRunnable(this, template));
    }

    TemplateFetchCallback(BatchTemplateFragment batchTemplateFragment, int i, TemplateSelectCallback templateSelectCallback) {
        this.fragment = batchTemplateFragment;
        this.index = i;
        this.callback = templateSelectCallback;
    }
}
