package callback;

/**
 * Told when the user cancels the running loader (its cancel button, back press or outside touch).
 */
public interface CancelCallback {
    void cancel();
}
