package app.callback;

/**
 * Receives the first and the second of a pair of events.
 */
public interface PairCallback {
    void onPairFirst();

    void onPairSecond();
}
