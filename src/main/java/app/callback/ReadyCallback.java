package app.callback;

/**
 * Signals that a piece of work is done.
 */
public interface ReadyCallback {
    void onReady();
}
