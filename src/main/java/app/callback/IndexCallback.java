package app.callback;

/**
 * Reports an index.
 */
public interface IndexCallback {
    void onIndex(int index);
}
