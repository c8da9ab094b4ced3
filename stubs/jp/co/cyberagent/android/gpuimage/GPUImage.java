// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// Holds the image, the filter and the fork's zoom state; getBitmapWithFilterApplied runs the
// filter's steps and hands back a copy of the image at once.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final Context mContext;
    private final GPUImageRenderer mRenderer;
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private float mZoomScale = 1f;
    private float mZoomTranslateX;
    private float mZoomTranslateY;
    private GPUImageView mView;

    public GPUImage(final Context context) {
        mContext = context;
        mFilter = new GPUImageFilter();
        mRenderer = new GPUImageRenderer(mFilter);
    }

    void setView(GPUImageView view) {
        mView = view;
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(mFilter);
    }

    GPUImageFilter getFilter() {
        return mFilter;
    }

    public void setImage(final Bitmap bitmap) {
        mCurrentBitmap = bitmap;
        mRenderer.setImageBitmap(bitmap, false);
    }

    Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    void deleteImage() {
        mRenderer.deleteImage();
        mCurrentBitmap = null;
    }

    void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        mRenderer.setScaleType(scaleType);
    }

    ScaleType getScaleType() {
        return mScaleType;
    }

    /** One frame of the on-screen renderer: the filter's pending work runs, nothing is drawn. */
    void drawFrame(int width, int height) {
        mRenderer.drawFrame(width, height);
    }

    void setScaleAndTranslation(float scale, float translateX, float translateY) {
        mZoomScale = scale;
        mZoomTranslateX = translateX;
        mZoomTranslateY = translateY;
    }

    float getZoomScale() {
        return mZoomScale;
    }

    float getZoomTranslateX() {
        return mZoomTranslateX;
    }

    float getZoomTranslateY() {
        return mZoomTranslateY;
    }

    /** Fork: back to the fitted picture, without zoom or pan. */
    public void resetZoomEffect() {
        setScaleAndTranslation(1f, 0f, 0f);
        if (mView != null) {
            mView.requestRender();
        }
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    Bitmap getBitmapWithFilterApplied(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        GPUImageRenderer renderer = new GPUImageRenderer(mFilter);
        renderer.setRotation(Rotation.NORMAL, false, false);
        renderer.setScaleType(mScaleType);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, false);
        Bitmap result = buffer.getBitmap();
        mFilter.destroy();
        renderer.deleteImage();
        buffer.destroy();

        mRenderer.setFilter(mFilter);
        return result;
    }
}
