package app.callback;

/**
 * Reports an int value.
 */
public interface IntCallback {
    void onInt(int value);
}
