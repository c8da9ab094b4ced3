package com.talrefen.onnx.application;

import java.io.File;

import app.core.FileStorage;

import listeners.DownloadListener;

/**
 * Places downloaded model files in FileStorage's models folder, where the editor's remove-object
 * tool and the start-up download look for them, and fetches them through the application.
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
        return FileStorage.getInstance().resolveImageFile(name);
    }

    public void download(String url, String path, DownloadListener listener) {
        application.downloadFile(url, path, listener);
    }
}
