// Stands in for GPUImage for Android (the fork's util.IFilterConfig): the app registers the
// object that hands filters the current bitmap, and the largest picture the renderer takes.
package jp.co.cyberagent.android.gpuimage.util;

import android.graphics.Bitmap;

public class IFilterConfig {
    public static final int MAX_SUPPORTED_RESOLUTION_WIDTH = 3264;
    public static final int MAX_SUPPORTED_RESOLUTION_HEIGHT = 2448;

    public interface IOpenGlConfig {
        Bitmap getCurrentBitmap();
    }

    private static IOpenGlConfig config;

    public static void setOpenGlConfig(IOpenGlConfig openGlConfig) {
        config = openGlConfig;
    }

    public static IOpenGlConfig getConfig() {
        return config;
    }
}
