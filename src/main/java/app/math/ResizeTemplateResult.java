/*
 * Main-thread half of resizeAsync. It reports success to the callback, installs the resized
 * template's draw items and size on the project, sets the zoom from the resize item's aspect ratio
 * and refreshes the preview of every draw item.
 */
package app.math;

import app.callback.BooleanCallback;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.Template;

import java.util.List;

class ResizeTemplateResult implements Runnable {

    public void run() {
        BooleanCallback callback = task.callback;
        // The callback only ever gets true here, and it fires before the project changes.
        if (callback != null)
            callback.onBoolean(true);

        task.editor.getProject().setDrawItems(size, template, items);
        task.editor.setZoomLevel(task.item.getAspectRatio());

        for (DrawItem item : task.editor.getProject().getDrawItems()) {
            task.editor.refreshPreview(item);
        }
    }

    final ResizeTemplateTask task;
    final AspectRatio size;
    final Template template;
    final List<DrawItem> items;

    ResizeTemplateResult(ResizeTemplateTask task, AspectRatio size,
                         Template template, List<DrawItem> items) {
        this.task = task;
        this.size = size;
        this.template = template;
        this.items = items;
    }
}
