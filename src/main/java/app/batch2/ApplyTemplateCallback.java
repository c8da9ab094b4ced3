package app.batch2;

import com.lanmero.template.models.Template;

import app.callback.SimpleActionCallback;
import app.math.TemplateEditor;

/**
 * Loads the bitmaps of the current project's template; the template work happens in
 * SaveDesignCallback once they are loaded.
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
        TemplateEditor.getInstance().getProject().loadAllBitmaps(new SaveDesignCallback(ApplyTemplateCallback.this));
    }
}
