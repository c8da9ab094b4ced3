package app.callback;

/**
 * Signals that an action finished.
 */
public interface SimpleActionCallback {
    void onSimpleAction();
}
