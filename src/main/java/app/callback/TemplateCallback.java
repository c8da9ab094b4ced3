/*
 * Listener interface with one method that receives a Template object.
 */
package app.callback;

import com.lanmero.template.models.Template;

/**
 * Receives a template.
 */
public interface TemplateCallback {
    void onTemplate(Template template);
}
