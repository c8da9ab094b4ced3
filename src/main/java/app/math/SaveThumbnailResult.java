/*
 * Runs on the editor's handler after the download: hands the template to the item, bumps the
 * editor revision, then calls the optional callback.
 */
package app.math;

import app.callback.SimpleActionCallback;

class SaveThumbnailResult implements Runnable {

    public void run() {
        task.item.onTemplateLoaded(task.template);
        task.editor.bumpRevision();
        SimpleActionCallback callback = task.callback;
        if (callback != null)
            callback.onSimpleAction();
    }

    final SaveThumbnailTask task;

    SaveThumbnailResult(SaveThumbnailTask task) {
        this.task = task;
    }
}
