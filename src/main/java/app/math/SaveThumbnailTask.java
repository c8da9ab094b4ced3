/*
 * Background half of saveThumbnail: when a template is given, its image URL is downloaded to the
 * matching template file, then SaveThumbnailResult is posted to the editor's handler.
 */
package app.math;

import app.callback.SimpleActionCallback;
import app.convert.TemplateFiles;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.Template;

class SaveThumbnailTask implements Runnable {

    public void run() {
        if (template != null) {
            TemplateFiles.downloadFile(template.getImgUrl(), TemplateFiles.getTemplateFile(template.getImgUrl()));
        }
        // Posted whether or not a template was given, so the item and callback are still notified
        // when there is nothing to download.
        editor.handler.post(new SaveThumbnailResult(this));
    }

    final TemplateEditor editor;
    final Template template;
    final DrawItem item;
    final SimpleActionCallback callback;

    SaveThumbnailTask(TemplateEditor editor, Template template,
                      DrawItem item, SimpleActionCallback callback) {
        this.editor = editor;
        this.template = template;
        this.item = item;
        this.callback = callback;
    }
}
