/*
 * Applies a reloaded template on the main thread once LoadTemplateTask finishes. It installs the
 * draw items and size on the project and reloads the preview through the shared editor instance.
 * It then sets the zoom and the canUndo and canRedo observables, and finally re-queues the
 * snapshot action with the task's enqueue flag.
 */
package app.math;

import app.callback.ActionCallback2;

import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.Template;

import java.util.List;

class LoadTemplateResult implements Runnable {

    public void run() {
        // The callback fires first, before the project changes.
        if (callback != null)
            callback.onComplete();

        task.editor.getProject().setDrawItems(ratio, template, items);
        TemplateEditor.getInstance().getPreviewManager().loadFromProject(task.editor.getProject());
        task.editor.setZoomLevel(template.getAspect());
        task.editor.canUndo.setValue(task.editor.hasPreview());
        task.editor.canRedo.setValue(task.editor.hasActiveAnimation());
        if (task.globalAction != null) {
            task.editor.enqueueAction(task.globalAction, task.enqueue);
            task.editor.backgroundChanged = true;
        }
    }

    final ActionCallback2 callback;
    final LoadTemplateTask task;
    final AspectRatio ratio;
    final Template template;
    final List<DrawItem> items;

    LoadTemplateResult(LoadTemplateTask task, AspectRatio ratio,
                       Template template, List<DrawItem> items) {
        this.task = task;
        callback = task.callback;
        this.ratio = ratio;
        this.template = template;
        this.items = items;
    }
}
