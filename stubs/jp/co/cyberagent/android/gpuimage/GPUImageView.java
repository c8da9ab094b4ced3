// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// A FrameLayout whose child ImageView shows the input picture where the GL surface would be, with
// the fork's zoom and pan applied to it. requestRender runs the filter's pending work at once;
// capture and saveToPictures hand back or write the current picture without waiting for a frame.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class GPUImageView extends FrameLayout {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);

        void onPictureSaveStarted();

        void onBitmapGenerated(Bitmap bitmap);
    }

    private ImageView mImageView;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private GPUImageFilter mSaveFilter;
    private float mRatio = 0.0f;
    private boolean mZoomEnabled = true;
    private boolean mCompleteView = true;

    public GPUImageView(Context context) {
        super(context);
        init(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGPUImage = new GPUImage(context);
        mGPUImage.setView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int newHeight;
            int newWidth;
            if (width / mRatio < height) {
                newWidth = width;
                newHeight = Math.round(width / mRatio);
            } else {
                newHeight = height;
                newWidth = Math.round(height * mRatio);
            }

            int newWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        mGPUImage.setScaleType(scaleType);
        mImageView.setScaleType(scaleType == GPUImage.ScaleType.CENTER_INSIDE
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    /** Width over height of the picture; the view measures itself to it. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void refreshLayout() {
        requestLayout();
        mImageView.requestLayout();
    }

    public void enableZoom(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void enableCompleteView(boolean enabled) {
        mCompleteView = enabled;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        mGPUImage.setFilter(filter);
        requestRender();
    }

    /** The filter capture and saveToPictures render with; the shown filter when none is set. */
    public void updateSaveFilter(GPUImageFilter filter) {
        mSaveFilter = filter;
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        requestRender();
    }

    /** Fork: swaps the picture, keeping the filter, zoom and layout. */
    public void resetImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        requestRender();
    }

    /** Fork: decodes the picture the Uri names, shows it and then reports it (null on failure). */
    public void setImage(Uri uri, final GPUImage.OnImageLoadedListener listener) {
        Bitmap bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            setImage(bitmap);
        }
        final Bitmap loaded = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onImageLoaded(loaded);
                }
            }
        });
    }

    public int getImageWidth() {
        Bitmap bitmap = mGPUImage.getCurrentBitmap();
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getImageHeight() {
        Bitmap bitmap = mGPUImage.getCurrentBitmap();
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public void clearImage() {
        mGPUImage.deleteImage();
        mImageView.setImageBitmap(null);
    }

    /** Fork: zoom and pan of the picture, in GL units (the view spans -1..1, y up). */
    public void setImageScaleAndTranslation(float scale, float translateX, float translateY) {
        mGPUImage.setScaleAndTranslation(scale, translateX, translateY);
    }

    /** Runs the filter's pending work on a frame of the picture's size and shows the picture with the zoom and pan. */
    public void requestRender() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestRender();
                }
            });
            return;
        }
        Bitmap bitmap = mGPUImage.getCurrentBitmap();
        mGPUImage.drawFrame(bitmap != null ? bitmap.getWidth() : getWidth(), bitmap != null ? bitmap.getHeight() : getHeight());
        mImageView.setImageBitmap(bitmap != null && !bitmap.isRecycled() ? bitmap : null);
        float scale = mGPUImage.getZoomScale();
        mImageView.setScaleX(scale);
        mImageView.setScaleY(scale);
        mImageView.setTranslationX(mGPUImage.getZoomTranslateX() * getWidth() / 2f);
        mImageView.setTranslationY(-mGPUImage.getZoomTranslateY() * getHeight() / 2f);
    }

    /** The current picture, rendered through the save filter at its own size. */
    public Bitmap capture() throws InterruptedException {
        Bitmap bitmap = mGPUImage.getCurrentBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        GPUImageFilter filter = mSaveFilter != null ? mSaveFilter : mFilter;
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setScaleType(mGPUImage.getScaleType());
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, false);
        Bitmap result = buffer.getBitmap();
        renderer.deleteImage();
        buffer.destroy();
        return result;
    }

    /** Fork: writes the captured picture to file (PNG, or JPEG at quality with the EXIF data). */
    public void saveToPictures(File file, CustomExifInterface exif, OnPictureSavedListener listener, boolean png, int quality) {
        if (listener != null) {
            listener.onPictureSaveStarted();
        }
        Uri savedUri = null;
        try {
            Bitmap bitmap = capture();
            if (listener != null) {
                listener.onBitmapGenerated(bitmap);
            }
            if (bitmap != null) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
                }
                if (!png && exif != null) {
                    OpenGlUtils.writeExifInterfaceTo(file, exif);
                }
                savedUri = Uri.fromFile(file);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onPictureSaved(savedUri);
        }
    }
}
