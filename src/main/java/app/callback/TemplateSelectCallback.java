package app.callback;

import com.lanmero.template.models.Template;

/**
 * Receives a prepared template, or false when it failed.
 */
public interface TemplateSelectCallback {
    void onTemplateSelected(boolean success, Template template);
}
