package app.batch2;

import com.lanmero.template.models.Template;

import app.callback.SimpleActionCallback;
import app.math.TemplateEditor;

/**
 * Only registers a SaveDesignCallback on the current project; the template work happens when that
 * save callback fires.
 */
class ApplyTemplateCallback implements SimpleActionCallback {

    final ThumbClickListener thumbListener;
    final Template template;

    ApplyTemplateCallback(ThumbClickListener thumbClickListener, Template temp) {
        thumbListener = thumbClickListener;
        template = temp;
    }

    @Override
    public void onSimpleAction() {
        TemplateEditor.getInstance().getProject().setSaveCallback(new SaveDesignCallback(ApplyTemplateCallback.this));
    }
}
