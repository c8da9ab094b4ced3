package app.callback;

/**
 * Signals that an undo or redo step was applied.
 */
public interface ActionCallback2 {
    void onComplete();
}
