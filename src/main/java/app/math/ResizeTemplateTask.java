/*
 * Background half of resizeAsync, run on the editor's executor. It resizes a copy of the template
 * to the chosen resize item and stamps it with that item's social id, format, custom flag and the
 * category index. It then fits the canvas to the new aspect, loads draw items and posts
 * ResizeTemplateResult to the editor's handler.
 */
package app.math;

import app.callback.BooleanCallback;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Template;

import java.util.List;

class ResizeTemplateTask implements Runnable {

    public void run() {
        Template resized = editor.resizeTemplate(template, item);
        resized.setSocialPlatformId(item.getSocialId());
        resized.setFormat(item.getFormatId());
        resized.setCustom(item.isCustom());
        resized.setCategoryIndex(index);
        AspectRatio size = editor.fitSize(item.getAspectRatio());
        // Passes false as the last argument, where LoadTemplateTask passes true.
        List<DrawItem> items = editor.getProject().loadItemsFromTemplate(size, resized, false);
        editor.handler.post(new ResizeTemplateResult(this, size, resized, items));
    }

    ResizeTemplateTask(TemplateEditor editor, Template template,
                       ResizeCategory.ResizeItem resizeItem, int index, BooleanCallback callback) {
        super();
        this.editor = editor;
        this.template = template;
        item = resizeItem;
        this.index = index;
        this.callback = callback;
    }

    final TemplateEditor editor;
    final Template template;
    final ResizeCategory.ResizeItem item;
    final int index;
    final BooleanCallback callback;
}
