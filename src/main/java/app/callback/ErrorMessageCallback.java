package app.callback;

/**
 * Receives an error message.
 */
public interface ErrorMessageCallback {
    void onError(String message);
}
