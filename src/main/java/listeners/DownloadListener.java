package listeners;

/**
 * Follows a file download: start, progress in percent, the saved file path, or the error.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onComplete(String filePath);

    void onError(Error error);
}
