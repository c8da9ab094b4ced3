package app.callback;

/**
 * Signals that a step finished.
 */
public interface FinishCallback {
    void onFinish2();
}
