/*
 * Renders a GPU filter over a bitmap off screen and returns the result as a new bitmap. A lazily
 * created shared instance is used by the filter groups in this package, which need rendered
 * bitmaps while they are being built. Each call builds a renderer and a pixel buffer of the
 * bitmap's size, draws once, reads the pixels back and then releases the filter, the image and the
 * buffer.
 */
package app.filter2;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

public class FilterRenderer {

    private static FilterRenderer instance;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static FilterRenderer getInstance() {
        if (instance == null) {
            instance = new FilterRenderer();
        }
        return instance;
    }

    public Bitmap renderFilterToBitmap(GPUImageFilter filter, Bitmap bitmap, boolean recycle) {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setIsAlphaBlendEnabled(false);
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), renderer.isFlippedVertically());
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The offscreen buffer has exactly the input's width and height, so the returned bitmap
        // has the same size as the input.
        PixelBuffer pixelBuffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        pixelBuffer.setRenderer(renderer);
        // The recycle flag is passed on to the renderer along with the source bitmap.
        renderer.setImageBitmap(bitmap, recycle);
        Bitmap newBitmap = pixelBuffer.getBitmap();
        // The filter is destroyed after one render, so a filter passed here cannot be reused by
        // the caller.
        filter.destroy();
        renderer.deleteImage();
        pixelBuffer.destroy();
        return newBitmap;
    }

    public Bitmap renderFilter(GPUImageFilter filter, Bitmap bitmap) {
        // Passes false for recycle, so the caller's bitmap is still passed on without that option
        // and stays usable afterwards.
        return renderFilterToBitmap(filter, bitmap, false);
    }
}
