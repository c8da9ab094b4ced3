package app.callback;

/**
 * Reports a flag with a count.
 */
public interface BoolIntCallback {
    void onBoolIntResult(boolean flag, int count);
}
