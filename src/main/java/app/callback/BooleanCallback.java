package app.callback;

/**
 * Reports a yes/no outcome.
 */
public interface BooleanCallback {
    void onBoolean(boolean value);
}
