package app.callback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Receives a filter created off the main thread.
 */
public interface FilterCallback {
    void onFilterReady(GPUImageFilter filter);
}
