package app.callback;

/**
 * Signals that a cutout was reset.
 */
public interface ResetCallback {
    void onReset();
}
