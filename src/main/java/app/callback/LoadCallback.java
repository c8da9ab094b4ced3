package app.callback;

/**
 * Signals that a view finished loading its content.
 */
public interface LoadCallback {
    void onLoad();
}
