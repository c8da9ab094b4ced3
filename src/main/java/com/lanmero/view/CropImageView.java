/*
 * Shows a bitmap in a view whose measured size follows the bitmap's aspect ratio, and hands the
 * drawing and touch handling of the crop box to a CropView overlay. The overlay is built on the
 * first draw from the bitmap, the view size, the box listener and any pending box ratio. So
 * setBitmap, and setOnBoxChangeListener if the listener is to be passed on, must come before that
 * draw. Cropping maps the overlay box from view pixels to bitmap pixels by the ratio of bitmap
 * size to view size.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.application.LanmeroApplication;
import app.core.CropView;

public class CropImageView extends View implements View.OnTouchListener {

    private Bitmap bitmap;
    private CropView overlay;
    /**
     * Kept from applyTransform; the view itself draws nothing with it.
     */
    private  float scale;
    private Context context;
    /**
     * Bitmap width over height; it is 0 until setBitmap, which makes onMeasure fall back to
     * default measuring.
     */
    private float aspectRatio = 0.0f;
    private CropView.CropListener boxChangeListener;
    /**
     * Null means no box ratio has been requested; a set value is applied to the overlay when the
     * overlay is created.
     */
    private Float boxRatio;
    /**
     * Recorded on each draw; both stay 0 before the first one.
     */
    private int viewWidth, viewHeight;

    public CropImageView(Context context, AttributeSet set){
        super(context, set);
        this.scale = 1.0f;
        this.context = context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        initTouchListener();
    }

    public Bitmap getCroppedBitmap() {
        // Uses the size from the last draw as the frame the overlay coordinates are measured in.
        int screenHeight = viewHeight;
        int screenWidth = viewWidth;
        return cropBitmap(screenWidth, screenHeight);
    }

    /**
     * Converts the overlay corners, given in a frame of imageModelWidth by imageModelHeight, to
     * bitmap pixels. Example: a 2000x1000 bitmap shown at 1000x500 gives scaleX = scaleY = 2, so a
     * box from (100,50) to (600,300) becomes left 200, top 100, size 1000x500.
     */
    public Bitmap cropBitmap(float imageModelWidth, float imageModelHeight) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        float scaleX = bitmapWidth / imageModelWidth;
        float scaleY = bitmapHeight / imageModelHeight;
        // Find the top-left and bottom-right coordinates of the overlay
        if (overlay.getTopLeft() == null || overlay.getBottomRight() == null) {
            // Without a box there is nothing to cut, so the whole bitmap comes back unchanged.
            return bitmap;
        }

        float left = overlay.getTopLeft().x * scaleX;
        float top = overlay.getTopLeft().y * scaleY;
        float right = overlay.getBottomRight().x * scaleX;
        float bottom = overlay.getBottomRight().y * scaleY;

        // Calculate the width and height of the cropped image
        int cropWidth = (int) (right - left);
        int cropHeight = (int) (bottom - top);

        int offsetY = (int) top;
        int offsetX = (int) left;
        // Clamps the region so it ends inside the bitmap; for example, top 900 with cropHeight 200
        // in a 1000-pixel-high bitmap becomes height 100. Offsets are the truncated left/top,
        // matching the origin passed to createBitmap.
        if(bitmapHeight <= (offsetY + cropHeight)){
            cropHeight = bitmapHeight - offsetY;
        }
        if (bitmapWidth <= (offsetX + cropWidth)) {
            cropWidth = bitmapWidth - offsetX;
        }
        // Create and return the cropped Bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) left, (int) top, cropWidth, cropHeight);
        return croppedBitmap;
    }

    public Bitmap scaleBitmapToBox(Bitmap originalBitmap) {
        // Before an overlay or box exists, the input is returned as is.
        if (overlay == null || overlay.getTopLeft() == null || overlay.getBottomRight() == null) {
            return originalBitmap;
        }
        // The target size is the box size in view pixels, so the result matches the box as drawn
        // on screen; filtering is on.
        int scaledWidth = (int) (overlay.getBottomRight().x - overlay.getTopLeft().x);
        int scaledHeight = (int) (overlay.getBottomRight().y - overlay.getTopLeft().y);
        return Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);
    }


    public void applyTransform(float scale, boolean flipX, int rotationAngle, int aspectRatio) {
        // The scale is kept even before the overlay exists, but the flip, rotation and ratio are
        // then not stored anywhere.
        this.scale = scale;
        if(this.overlay != null) {
            this.overlay.setup(scale, flipX, rotationAngle, aspectRatio);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Caches the size here so that getCroppedBitmap can use it later.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The overlay is created lazily on first draw, when the view size is known; setBitmap
        // must come before then.
        if (overlay == null) {
            overlay = new CropView(context, bitmap, viewHeight, viewWidth, boxChangeListener);
            if (boxRatio != null) {
                overlay.setAspectRatio(boxRatio);
            }
        }
        if(overlay != null){
            overlay.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest rectangle of the bitmap's ratio inside the parent's size. Example:
        // parent 1080x1920 with ratio 0.75 gives 1080 / 0.75 = 1440 < 1920, so 1080x1440; parent
        // 1080x1200 instead gives width round(1200 * 0.75) = 900.
        if (aspectRatio != 0.0f) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            int width = parentWidth;
            int height = parentHeight;
            if ((parentWidth / aspectRatio) < parentHeight) {
                height = Math.round(parentWidth / aspectRatio);
            } else {
                width = Math.round(parentHeight * aspectRatio);
            }
            // EXACTLY forces the computed size onto the default measuring.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before the first draw there is no overlay, so the event is left unconsumed.
        if (overlay != null) {
            overlay.onTouchEvent(event);
            // Redraws so the overlay's moved box shows.
            invalidate();
            return true;
        }
        return false;
    }

    public void setBitmap(Bitmap bitmap) {
        // The integer sizes are cast first so the ratio keeps its fraction; it takes effect on the
        // next measure pass.
        this.aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        this.bitmap = bitmap;
    }

    /**
     * Set the ratio of the clipping box
     *
     * @param ratio width / height
     */
    public void setRatio(float ratio) {
        // Kept so that an overlay created later still gets the ratio.
        this.boxRatio = ratio;
        if(overlay != null){
            overlay.setAspectRatio(ratio);
        }
    }

    private void initTouchListener() {
        setOnTouchListener(this);
    }

    public void setOnBoxChangeListener(CropView.CropListener listener) {
        // Only read when the overlay is created, so a later call does not reach an existing
        // overlay.
        boxChangeListener = listener;
    }
}
