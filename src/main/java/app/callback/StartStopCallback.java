package app.callback;

/**
 * Reports when a compare press starts and stops.
 */
public interface StartStopCallback {
    void onCompareStart();

    void onCompareStop();
}
