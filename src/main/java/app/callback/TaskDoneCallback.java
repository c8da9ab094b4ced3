package app.callback;

/**
 * Signals that a task is done.
 */
public interface TaskDoneCallback {
    void onTaskDone();
}
