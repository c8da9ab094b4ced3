package app.callback;

/**
 * Reports a progress value (colour pickers pass a colour int).
 */
public interface ProgressCallback {
    void onProgress(int progress);
}
