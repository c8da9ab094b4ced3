package app.callback;

/**
 * Signals that an action happened.
 */
public interface ActionCallback {
    void onAction();
}
