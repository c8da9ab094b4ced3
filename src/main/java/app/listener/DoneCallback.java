package app.listener;

/**
 * Signals that background work is done.
 */
public interface DoneCallback {
    void onDone();
}
