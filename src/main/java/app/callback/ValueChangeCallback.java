package app.callback;

/**
 * Reports a changed int value.
 */
public interface ValueChangeCallback {
    void onValueChanged(int value);
}
