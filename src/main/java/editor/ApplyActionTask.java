/*
 * Applies a popped undo or redo entity away from the caller's thread. The editor's executor runs
 * it, the session takes the entity's value and the renderer refreshes its uniforms.
 */
package editor;

import app.callback.ActionCallback2;
import app.history.ActionEntity;

class ApplyActionTask implements Runnable {
    final ImageEditor editor;
    final ActionEntity entity;
    final ActionCallback2 callback;
    final ActionEntity recreateEntity;
    final boolean isRedo;

    @Override
    public void run() {
        editor.session.applyActionValue(entity.getValue());
        editor.getRenderer().updateUniforms();
        // Completion is posted to the main handler, so the callback and history recording in
        // ActionDoneTask run on the main looper after the value is applied.
        editor.mainHandler.post(new ActionDoneTask(this));
    }

    ApplyActionTask(ImageEditor editor, ActionEntity entity, ActionCallback2 callback, ActionEntity recreateEntity, boolean redo) {
        this.editor = editor;
        this.entity = entity;
        this.callback = callback;
        this.recreateEntity = recreateEntity;
        this.isRedo = redo;
    }
}
