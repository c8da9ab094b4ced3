/*
 * Finishes an undo or redo on the main thread once ApplyActionTask posts it: callback first, then
 * history recording of the recreate entity, session finishEdit and a change-counter bump.
 */
package editor;

class ActionDoneTask implements Runnable {
    final ApplyActionTask applyTask;

    @Override
    public void run() {
        if (applyTask.callback != null) {
            applyTask.callback.onComplete();
        }
        if (applyTask.recreateEntity != null) {
            applyTask.editor.recordAction(applyTask.recreateEntity, applyTask.isRedo);
        }
        applyTask.editor.session.finishEdit();
        applyTask.editor.bumpChangeCounter();

    }

    ActionDoneTask(ApplyActionTask applyTask) {
        this.applyTask = applyTask;
    }
}
