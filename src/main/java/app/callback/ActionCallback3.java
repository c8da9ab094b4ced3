package app.callback;

/**
 * Asks the host to rebuild its screen after a change.
 */
public interface ActionCallback3 {
    void recreateActivity();
}
