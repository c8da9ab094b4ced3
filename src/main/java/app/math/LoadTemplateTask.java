/*
 * Runs the background half of an undo or redo. It parses the history entry's template JSON with
 * Gson, fits the canvas to the template's aspect, loads draw items for that size and posts a
 * LoadTemplateResult to the editor's main handler. Its fields carry the caller's callback, the
 * snapshot to re-queue and the enqueue flag through to that result.
 */
package app.math;

import app.callback.ActionCallback2;
import app.history.ActionEntity;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.Template;

import java.lang.reflect.Modifier;
import java.util.List;

class LoadTemplateTask implements Runnable {

    public void run() {
        String templateJson = action.getValue();
        // Static and protected fields are left out of the JSON mapping.
        Template t = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                .registerTypeAdapterFactory(new ArrayAdapterFactory()).create()
                .fromJson(templateJson, Template.class);
        final AspectRatio projectSize = editor.fitSize(t.getAspect());
        final List<DrawItem> items = editor.getProject().loadItemsFromTemplate(projectSize, t, true);
        editor.handler.post(new LoadTemplateResult(this, projectSize, t, items));
    }

    LoadTemplateTask(TemplateEditor editor, ActionEntity action, ActionCallback2 callback, ActionEntity globalAction, boolean enqueue) {
        super();
        this.editor = editor;
        this.action = action;
        this.callback = callback;
        this.globalAction = globalAction;
        this.enqueue = enqueue;
    }

    final TemplateEditor editor;
    final ActionEntity action;
    final ActionCallback2 callback;
    final ActionEntity globalAction;
    final boolean enqueue;
}
