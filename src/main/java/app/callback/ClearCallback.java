package app.callback;

/**
 * Signals that the edits were cleared.
 */
public interface ClearCallback {
    void onClear();
}
