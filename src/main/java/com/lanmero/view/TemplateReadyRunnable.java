package com.lanmero.view;

import com.lanmero.template.models.Template;

import app.callback.TemplateSelectCallback;

/**
 * Main-thread completion of a template fetch. isIdle is set before the caller's callback runs, so
 * the callback sees the fragment as idle. It reports success when a template came.
 */
class TemplateReadyRunnable implements Runnable {
    final Template template;
    final TemplateFetchCallback templateCallback;

    @Override
    public void run() {
        BatchTemplateFragment batchTemplateFragment = this.templateCallback.fragment;
        batchTemplateFragment.templateAdapter.notifyItemChanged(this.templateCallback.index);
        this.templateCallback.fragment.getLanmeroActivity().hideProgress();
        this.templateCallback.fragment.isIdle = true;
        TemplateSelectCallback templateSelectCallback = this.templateCallback.callback;
        if (templateSelectCallback != null) {
            templateSelectCallback.onTemplateSelected(this.template != null, this.template);
        }
    }

    TemplateReadyRunnable(TemplateFetchCallback templateFetchCallback, Template template) {
        this.templateCallback = templateFetchCallback;
        this.template = template;
    }
}
