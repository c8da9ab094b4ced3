package com.talrefen.onnx.application;

import java.io.File;

import listeners.DownloadListener;

/**
 * Places downloaded model files in the app's external files folder, beside the models copied from
 * the assets, and fetches them through the application.
 */
public class ModelDownloader {
    private final OnnxApplication application;

    ModelDownloader(OnnxApplication application) {
        this.application = application;
    }

    /**
     * Where the model of this file name is kept; the file may not exist yet.
     */
    public File getModelFile(String name) {
        return new File(application.getExternalFilesDir(null), name);
    }

    public void download(String url, String path, DownloadListener listener) {
        application.downloadFile(url, path, listener);
    }
}
