package com.talrefen.onnx.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import listeners.DownloadListener;
import processing.ImageProcessor;

/**
 * Base application of the on-device inference code: keeps the running instance, finds and fetches
 * model files, and asks the app for the values the inference and filter code need.
 */
public abstract class OnnxApplication extends Application {

    /**
     * The running application; subclasses set it when they are created.
     */
    public static OnnxApplication instance;

    private ModelDownloader modelDownloader;

    public ModelDownloader getModelDownloader() {
        if (modelDownloader == null) {
            modelDownloader = new ModelDownloader(this);
        }
        return modelDownloader;
    }

    public abstract int getMaxResolution();

    public abstract int getMaxResolutionWidth();

    public abstract int getMaxResolutionHeight();

    /**
     * Downloads url to the file at fileName, reporting to listener.
     */
    public abstract void downloadFile(String url, String fileName, DownloadListener listener);

    public abstract ImageProcessor createImageProcessor();

    public abstract float getRendererColor(int index);

    public abstract String getAppName();

    public abstract boolean isRelease();

    public abstract String getAppSecret();

    public abstract String getCryptorKey();

    public abstract Bitmap getBitmap();

    public abstract void setBitmap(Bitmap bitmap);

    public abstract String buildAuthJson(String jsonData);

    public abstract File getImageFile(String filename);

    public abstract String getUserToken();

    public abstract Context getAppContext();

    public abstract Bitmap getCurrentBitmap();
}
