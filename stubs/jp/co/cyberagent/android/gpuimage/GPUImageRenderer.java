// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// Holds the filter and the image; a render runs the filter's init, size and draw steps (the
// filter's own GL calls go to the no-op GL) and hands back the input image at the output size.
// With no surface kept between frames, each frame's surface is sized anew, so the filter is handed
// its output size every frame (the library does so when its surface is sized or a filter is set).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GPUImageRenderer {
    static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GPUImageFilter mFilter;
    private Bitmap mImage;
    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_CROP;
    private boolean mAlphaBlendEnabled = true;

    public GPUImageRenderer(final GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setFilter(final GPUImageFilter filter) {
        final GPUImageFilter oldFilter = mFilter;
        mFilter = filter;
        if (oldFilter != null && oldFilter != filter) {
            oldFilter.destroy();
        }
    }

    public void setIsAlphaBlendEnabled(boolean enabled) {
        mAlphaBlendEnabled = enabled;
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        mRotation = rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
    }

    public boolean isFlippedHorizontally() {
        return mFlipHorizontal;
    }

    public boolean isFlippedVertically() {
        return mFlipVertical;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * With recycle the caller's bitmap is recycled at once, as the library does after uploading
     * it; the renderer keeps its own copy in place of the texture.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            mImage = null;
            return;
        }
        if (recycle) {
            mImage = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
        } else {
            mImage = bitmap;
        }
    }

    public void deleteImage() {
        mImage = null;
    }

    /** Runs the filter's steps for one frame of the given size; nothing is drawn. */
    void drawFrame(int width, int height) {
        if (mFilter == null) {
            return;
        }
        if (!mFilter.isInitialized()) {
            mFilter.init();
        }
        mFilter.onOutputSizeChanged(width, height);
        mFilter.onDraw(OpenGlUtils.NO_TEXTURE, asBuffer(CUBE), asBuffer(TextureRotationUtil.getRotation(mRotation, mFlipHorizontal, mFlipVertical)));
    }

    /** One frame at the given size: the image placed by the scale type, unfiltered. */
    Bitmap render(int width, int height) {
        drawFrame(width, height);
        if (mImage == null || mImage.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        if (mImage.getWidth() == width && mImage.getHeight() == height) {
            return mImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float imageWidth = mImage.getWidth();
        float imageHeight = mImage.getHeight();
        float scale = mScaleType == GPUImage.ScaleType.CENTER_CROP
                ? Math.max(width / imageWidth, height / imageHeight)
                : Math.min(width / imageWidth, height / imageHeight);
        float drawWidth = imageWidth * scale;
        float drawHeight = imageHeight * scale;
        RectF target = new RectF((width - drawWidth) / 2f, (height - drawHeight) / 2f,
                (width + drawWidth) / 2f, (height + drawHeight) / 2f);
        new Canvas(output).drawBitmap(mImage, new Rect(0, 0, mImage.getWidth(), mImage.getHeight()), target,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
