/*
 * Displays a crop overlay sized to a bitmap's aspect ratio, turns the overlay's box into a Crop,
 * and applies that Crop to a full bitmap. The host sets the bitmap, listener and ratio first.
 * onMeasure fits the view to the bitmap ratio, and the first onDraw builds the CropOverlay from
 * the canvas size; only after that do touches and ratio changes reach it. createCrop records the
 * box in view coordinates. The static cropBitmap later rotates the bitmap, maps those coordinates
 * to bitmap pixels, cuts and flips the region, and keeps both output sides even.
 */
package com.lanmero.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.activities.LanmeroBaseActivity;

import com.lanmero.util.Utils;

public class CropView extends View implements View.OnTouchListener {
    /**
     * Width over height of the current bitmap. It stays 0 until setBitmap or reset runs, and while
     * it is 0 onMeasure passes the parent's specs through unchanged.
     */
    private double bitmapRatio = 0;
    /**
     * Built lazily on the first onDraw and cleared by reset. Every other method that uses it
     * checks for null first, so calls made before the first draw leave it untouched.
     */
    private CropOverlay cropBox;
    private LanmeroBaseActivity hostActivity;
    private int viewWidth, viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private double ratio = 1;
    private CropOverlay.CropListener boxListener;
    private boolean showCropBox = true;
    /**
     * Saved crop handed to the overlay when the overlay is created, and again by refreshCrop; may
     * be null.
     */
    private Crop crop;

    /**
     * Gates onTouch together with showCropBox; when false, touches go unhandled and pass on.
     */
    private boolean cropTouchEnabled = true;

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context must be a LanmeroBaseActivity; any other context throws ClassCastException
        // here.
        this.hostActivity = (LanmeroBaseActivity) context;
        // Clears the will-not-draw flag so that onDraw, which builds the overlay, gets called.
        this.setWillNotDraw(false);
        this.setOnTouchListener(this);
        initTouch();
    }

    /**
     * Computes a scale factor of 1 + 2·length·|sin|·|cos| / width. Here length is the distance
     * from the origin to a point found by extending the edge between two back-rotated corners out
     * to an image border. Exactly 0 degrees returns 1 without doing any geometry. For finite
     * lengths the result is not below 1, because length is a square root.
     */
    public static float getFitScaleWidth(Bitmap bitmap,float degrees) {
        float width =  bitmap.getWidth();
        float height = bitmap.getHeight();

        if(degrees == 0) return 1.0f;

        float rad = (float) (degrees * Math.PI / 180);
        float sinA = (float) Math.sin(rad);
        float cosA = (float) Math.cos(rad);
        float left = -width / 2;
        float top = -height / 2;
        double back = -rad;

        // corner points rotated back around the rectangle center
        float firstX = (float) Math.cos(back) * left + (float) Math.sin(back) * top;
        float right = -left;
        float firstY = (float) Math.sin(back) * right + top * (float) Math.cos(back);
        float halfWidth = width / 2;
        float x1 = firstX + halfWidth;
        float halfHeight = height / 2;
        float y1 = firstY + halfHeight;
        float secondX = left * (float) Math.cos(back) + (float) Math.sin(back) * halfHeight;
        float secondY = right * (float) Math.sin(back) + (float) Math.cos(back) * halfHeight;
        float x2 = secondX + halfWidth;
        float y2 = secondY + halfHeight;

        float length;
        // The rad > 0 and rad < 0 branches exclude each other. The else branch's zero only holds
        // until the negative case below overwrites it, measuring against the bottom border.
        if (rad > 0) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            float edgeX = x1 - dx / dy * y1;
            float edgeY = y1 - dy / dx * x1;
            length = (float) Math.sqrt(edgeX * edgeX + edgeY * edgeY);
        } else {
            length = 0;
        }
        if (rad < 0) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            float edgeX = dx / dy * (height - y1) + x1;
            float edgeY = height - (y1 - dy / dx * x1);
            length = (float) Math.sqrt(edgeX * edgeX + edgeY * edgeY);
        }
        return (length * Math.abs(sinA) * Math.abs(cosA) * 2 + width) / width;
    }

    /**
     * Uses the same construction as getFitScaleWidth, but takes the second corner on the opposite
     * side and extends the edge against the right border. It gives 1 + 2·length·|sin|·|cos| /
     * height, with no split by the sign of the angle.
     */
    public static float getFitScaleHeight(Bitmap bitmap,float degrees) {
        float width =  bitmap.getWidth();
        float height = bitmap.getHeight();

        if(degrees == 0) return 1.0f;

        float rad = (float) (degrees * Math.PI / 180);
        float sinA = (float) Math.sin(rad);
        float cosA = (float) Math.cos(rad);
        float left = -width / 2;
        float top = -height / 2;
        double back = -rad;

        // corner points rotated back around the rectangle center
        float firstX = (float) Math.cos(back) * left + (float) Math.sin(back) * top;
        float firstY = -left * (float) Math.sin(back) + (float) Math.cos(back) * top;
        float halfWidth = width / 2;
        float x1 = firstX + halfWidth;
        float halfHeight = height / 2;
        float y1 = firstY + halfHeight;
        float secondX = (float) Math.cos(back) * halfWidth + (float) Math.sin(back) * top;
        float secondY = -halfWidth * (float) Math.sin(back) + top * (float) Math.cos(back);
        float dx = x1 - (secondX + halfWidth);
        float dy = y1 - (secondY + halfHeight);
        float edgeX = y1 + dy / dx * (width - x1);
        float edgeY = width - (x1 - dx / dy * y1);

        float length = (float) Math.sqrt(edgeX * edgeX + edgeY * edgeY);
        return (length * Math.abs(sinA) * Math.abs(cosA) * 2 + height) / height;
    }

    /**
     * Applies a Crop to a full-size bitmap and returns the input unchanged when crop is null. When
     * the crop lacks a start or end point it only flips; otherwise it rotates, cuts and flips.
     * Returns null if the bitmap has been recycled by the time of the cut.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Crop crop) {
        if (crop != null) {
            if (crop.getStart() != null && crop.getEnd() != null) {

                // Free rotation comes first. createBitmap with a rotate matrix returns a bitmap
                // sized to the rotated bounding box, so the size grows for angles off multiples of
                // 90. The canvas rotation follows, and rotateBitmap skips it at 0.
                if (crop.getRotation() != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(crop.getRotation());
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bitmap = rotateBitmap(bitmap, crop.getCanvasRotation());

                int bHeight = bitmap.getHeight();
                int bWidth = bitmap.getWidth();

                // Factors from the view's coordinate space (devWidth × devHeight, the size
                // createCrop was given) to bitmap pixels; bHstep scales x and bWstep scales y. For
                // example, a 2160-wide bitmap over a 1080-wide view gives 2.0, so a start x of 100
                // becomes 200.
                float bHstep = (float) (bWidth / crop.getDevWidth());
                float bWstep = (float) (bHeight / crop.getDevHeight());

                float bStartW = bHstep * crop.getStart().x;
                float bStartH = bWstep * crop.getStart().y;

                // Box size in overlay coordinates, truncated to whole units.
                int bCroppingH = (int)(Math.abs(crop.getEnd().y - crop.getStart().y));
                int bCroppingW = (int)(Math.abs(crop.getEnd().x - crop.getStart().x));

                int estFinalW = crop.getImageWidth();
                int estFinalH = crop.getImageHeight();

                // Scales by bitmap size over the overlay's image size. For example, a 301-wide box
                // with a 1000-pixel overlay and a 1000-pixel bitmap stays 301, and the odd-size
                // step below drops it to 300.
                bCroppingW = (int) ((float) (bCroppingW * bWidth) / estFinalW);
                bCroppingH = (int) ((float) (bCroppingH * bHeight) / estFinalH);

                // Odd sizes above 1 drop by one so both sides come out even.
                if(bCroppingW%2 != 0 && bCroppingW > 1){
                    bCroppingW--;
                }
                if(bCroppingH%2 != 0 && bCroppingH > 1){
                    bCroppingH--;
                }

                // Clamps the region so it ends at the bitmap edge. The clamp runs after the even
                // rounding, so it can produce an odd size again, which the rescale below handles.
                if (bHeight <= (int) bStartH + bCroppingH) {
                    bCroppingH = bHeight - (int) bStartH;
                }
                if (bWidth <= (int) bStartW + bCroppingW) {
                    bCroppingW = bWidth - (int) bStartW;
                }

                // A recycled bitmap cannot be read, so the result is null instead of a cut.
                if (!bitmap.isRecycled()) {
                    Matrix matrix = new Matrix();
                    // The crop's horizontal and vertical flip factors go into the matrix. With
                    // filtering on, createBitmap sizes its result from the transformed region.
                    matrix.preScale(crop.getHFlip(), crop.getVFlip());
                    bitmap = Bitmap.createBitmap(bitmap, (int) bStartW, (int) bStartH, bCroppingW, bCroppingH, matrix, true);

                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Final guard: if either side is odd and above 1, the bitmap is rescaled one
                    // pixel smaller on that side, e.g. 301×200 becomes 300×200.
                    if(bitmapWidth%2 == 1 && bitmapWidth > 1 || bitmapHeight%2 == 1 && bitmapHeight > 1)
                        bitmap = Bitmap.createScaledBitmap(bitmap,bitmapWidth%2 == 1 && bitmapWidth > 1 ? (bitmapWidth-1) : bitmapWidth,bitmapHeight%2 == 1 && bitmapHeight > 1 ? (bitmapHeight-1): bitmapHeight,true);

                } else {
                    bitmap = null;
                }
            } else {
                // Without both corner points, only the flip is applied to the whole bitmap, with
                // no rotation or cut.
                Matrix matrix = new Matrix();
                matrix.preScale(crop.getHFlip(), crop.getVFlip());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            }
        }
        return bitmap;
    }

    /**
     * Draws source rotated by angle into a new bitmap. For 90 and 270 the output swaps width and
     * height; other angles keep the source size. An angle of 0 returns the same object, not a
     * copy.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle == 0) {
            return source;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        if (angle == 90 || angle == 270) {
            srcHeight = srcWidth;
            srcWidth = source.getHeight();
        }

        Bitmap destBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Utils.getConfigOrDefault(source));
        Canvas canvas = new Canvas(destBitmap);
        Rect rect = new Rect(0, 0, srcWidth, srcHeight);

        Matrix matrix = new Matrix();
        float centerX = rect.exactCenterX();
        float centerY = rect.exactCenterY();
        // Transform order matters: move the source center to the origin, rotate and scale about
        // it, then move it to the destination center. This keeps the image centered even when the
        // output is transposed.
        matrix.postTranslate(-source.getWidth() / 2, -source.getHeight() / 2);


        matrix.postRotate(angle);

        float yScale = getFitScaleWidth(source,angle);


        float xScale = getFitScaleHeight(source,angle);

        // A landscape source (height below width) takes its factor from getFitScaleHeight,
        // otherwise from getFitScaleWidth. One factor scales both axes, so the aspect ratio is
        // kept.
        float scale = (source.getHeight() < source.getWidth()) ?xScale  : yScale;
        matrix.postScale(scale,scale);


        matrix.postTranslate(centerX, centerY);
        canvas.drawBitmap(source, matrix, null);
        matrix.reset();
        return destBitmap;
    }

    /**
     * Captures the overlay box as a Crop in view coordinates. The dev size is whatever the caller
     * passes (VideoCropActivity passes the view's own size), the image size is the overlay's view
     * size, and start and end are its top-left and bottom-right points. Returns null before the
     * first draw or while the overlay has no bottom-right point.
     */
    public Crop createCrop(int viewWidth, int viewHeight) {
        if (cropBox != null && cropBox.getBottomRight() != null) {
            Crop crop = new Crop();
            RectF cropRect = cropBox.getCropRect();
            int imageWidth = cropBox.getViewWidth();
            int imageHeight = cropBox.getViewHeight();

            crop.setDevWidth(viewWidth);
            crop.setDevHeight(viewHeight);
            crop.setImageWidth(imageWidth);
            crop.setImageHeight(imageHeight);

            crop.setRectWidth(cropRect.width());
            crop.setRectHeight(cropRect.height());

            crop.setStart(cropBox.getTopLeft());
            crop.setEnd(cropBox.getBottomRight());

            return crop;
        }
        return null;
    }

    /**
     * Like setBitmap, but also drops the overlay, so the next onDraw builds a fresh one for the
     * new size.
     */
    public void reset(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        cropBox = null;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas size is read on every draw, but the overlay only sees the size from the draw
        // that creates it.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        if (cropBox == null) {

            // Created here because this is the first point where the canvas size is known; the
            // constructor receives height before width.
            cropBox = new CropOverlay(hostActivity, viewHeight, viewWidth, boxListener);

            cropBox.setImageWidth(bitmapWidth);
            cropBox.setImageHeight(bitmapHeight);
            // crop may still be null here if setCrop was never called.
            cropBox.setCrop(crop);
        }
        if (showCropBox) {
            cropBox.draw(canvas);
        }
    }

    /**
     * Shrinks one side so the view matches the bitmap ratio within the offered sizes, then forces
     * both sides as EXACTLY. For example, ratio 1.5 in 1000×1000 gives 1000/1.5 ≈ 666.7, which is
     * below 1000, so height becomes 667 and width stays 1000.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmapRatio != 0) {
            int chosenWidth = MeasureSpec.getSize(widthMeasureSpec);
            int chosenHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (chosenWidth / bitmapRatio < chosenHeight) {
                chosenHeight = (int) Math.round(chosenWidth / bitmapRatio);
            } else {
                chosenWidth = (int) Math.round(chosenHeight * bitmapRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(chosenWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(chosenHeight, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returning false when the overlay is missing, hidden or touch is disabled lets the event go
     * to other handlers. Otherwise the overlay consumes every event and the view redraws.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        if (cropBox != null && showCropBox && cropTouchEnabled) {
            cropBox.onTouchEvent(motionEvent);
            invalidate();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stores the ratio and rebuilds the overlay box with it; unlocked and the initial size go
     * straight to initCropRect, and the activity passes -1, -1. Before the first draw only the
     * field changes.
     */
    public void updateCropRatio(double ratio, boolean unlocked, int initialWidth, int initialHeight) {
        this.ratio = ratio;
        if (cropBox != null) {
            cropBox.initCropRect(ratio, unlocked, initialWidth, initialHeight);
        }
    }

    /**
     * Re-applies the stored crop to an existing overlay; does nothing if either one is null.
     */
    public void refreshCrop() {
        if (cropBox != null && crop != null) {
            cropBox.setCrop(crop);
            invalidate();
        }
    }

    /**
     * Updates the size and ratio but keeps the existing overlay, unlike reset.
     */
    public void setBitmap(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /**
     * Unlike updateCropRatio, this calls setAspectRatio rather than initCropRect on the overlay.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
        if (cropBox != null) {
            cropBox.setAspectRatio(ratio);
        }
    }

    private void initTouch() {
        setOnTouchListener(this);
    }

    public double getBitmapRatio() {
        return bitmapRatio;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }

    public void setEnableCropTouchMode(boolean touchMode) {
        cropTouchEnabled = touchMode;
    }

   public void setOnBoxChangeListener(CropOverlay.CropListener CropListener) {
        boxListener = CropListener;
    }
    /**
     * Shape of a callback that hands back a finished crop together with its bitmap and trim info.
     */
    public interface CropCallback {
        void onCropReady(Crop crop, Bitmap bitmap, TrimInfo trimInfo);
    }
}
