/*
 * Listener interface whose single method takes no arguments.
 */
package app.callback;

/**
 * Signals completion.
 */
public interface CompleteCallback {
    void onComplete();
}
