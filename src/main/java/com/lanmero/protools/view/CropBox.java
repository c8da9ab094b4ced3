/*
 * Keeps a crop rectangle in view pixels over an image, draws it and reshapes it by touch.
 * resetCropRect, called directly or through setRatio, builds a centred rectangle of the chosen
 * aspect ratio; until a positive ratio is set, draw and onTouchEvent do nothing. On a touch down,
 * getTouchedHandle picks a handle; each move then runs resizeRect and clampRect. Every move and
 * reset reports the crop size, in image pixels, to the listener.
 */
package com.lanmero.protools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.protools.models.Crop;
import com.lanmero.util.Utils;

import style.CropStyle;

public class CropBox {

    /**
     * Static, so each constructor overwrites it for every instance with a tenth of the screen
     * width; it is the half-size of each corner hit square and the distance used for edge hits.
     */
    private static float touchSlop = 40f;

    private static final float handleSize = CropStyle.getBaseSize();
    private static final float handleStroke = CropStyle.getStrokeSize();
    /**
     * Values in dp, converted to pixels in the constructor; handle lines sit handleInset outside
     * the rectangle, and each vertical leg starts handleOuter beyond the corner so it reaches past
     * the horizontal leg.
     */
    private static final float handleInset = handleSize / 2f - handleStroke / 2f;
    private static final float handleOuter = handleSize / 2f + handleInset;

    private final float handleOffsetInner;
    private final float handleOffsetOuter;
    private final float cornerLength;

    private OnBoxChangeListener boxChangeListener;
    private RectF cropRect;
    private Paint overlayPaint, gridPaint, handlePaint, borderPaint;
    private boolean showMidHandles;
    private double aspectRatio = 0;
    private float scale = 1f;
    private int imageWidth, imageHeight;
    private int viewHeight;
    private int viewWidth;
    private Context context;

    private boolean dragging = false;
    /**
     * lastX of -1 means no move has been seen since the last up or cancel; activeHandle holds the
     * code returned by getTouchedHandle.
     */
    float lastX = -1, lastY = -1;
    int activeHandle = -1;

    /**
     * Takes height before width.
     */
    public CropBox(Context context, int height, int width, OnBoxChangeListener boxChangeListener) {
        this(context, height, width);
        this.boxChangeListener = boxChangeListener;
    }

    public CropBox(Context context, int height, int width) {
        this.viewHeight = height;
        this.viewWidth = width;
        this.context = context;
        touchSlop = Utils.getScreenWidth(context) * 0.1f;
        // Setup paint cache
        overlayPaint = CropStyle.getDimPaint();
        gridPaint = CropStyle.getGridPaint();
        handlePaint = CropStyle.getCornerPaint(context);
        borderPaint = CropStyle.getBorderPaint(context);

        // Converts dp to pixels with the display density.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        handleOffsetInner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleInset, dm);
        handleOffsetOuter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOuter, dm);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, dm);
    }

    /**
     * The left and right strips span only the rectangle's height, so the four strips cover the
     * outside without overlapping.
     */
    private void drawOverlay(Canvas canvas) {
        // Top
        canvas.drawRect(0, 0, viewWidth, cropRect.top, overlayPaint);
        // Bottom
        canvas.drawRect(0, cropRect.bottom, viewWidth, viewHeight, overlayPaint);
        // Left
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint);
        // Right
        canvas.drawRect(cropRect.right, cropRect.top, viewWidth, cropRect.bottom, overlayPaint);
    }

    /**
     * Each corner gets an L made of a vertical and a horizontal leg; with showMidHandles a bar of
     * 2 × cornerLength is centred on each edge, and the right and left bars are drawn in the
     * top-right and bottom-right blocks.
     */
    private void drawHandles(Canvas canvas) {
        float l = cropRect.left;
        float t = cropRect.top;
        float r = cropRect.right;
        float b = cropRect.bottom;
        // The accent colour shows from the first move until up or cancel.
        handlePaint.setColor(dragging ? ContextCompat.getColor(context, R.color.colorAccent) : Color.WHITE);
        // Top-left L
        canvas.drawLine(l - handleOffsetInner, t - handleOffsetOuter, l - handleOffsetInner, t + cornerLength, handlePaint);
        canvas.drawLine(l, t - handleOffsetInner, l + cornerLength, t - handleOffsetInner, handlePaint);
        if (showMidHandles) {
            canvas.drawLine((l + r) / 2 - cornerLength, t - handleOffsetInner, (l + r) / 2 + cornerLength, t - handleOffsetInner, handlePaint);
        }
        // Top-right L
        canvas.drawLine(r + handleOffsetInner, t - handleOffsetOuter, r + handleOffsetInner, t + cornerLength, handlePaint);
        canvas.drawLine(r, t - handleOffsetInner, r - cornerLength, t - handleOffsetInner, handlePaint);

        if (showMidHandles) {
            canvas.drawLine(r + handleOffsetInner, (t + b) / 2 - cornerLength, r + handleOffsetInner, (t + b) / 2 + cornerLength, handlePaint);
        }
        // Bottom-left L
        canvas.drawLine(l - handleOffsetInner, b + handleOffsetOuter, l - handleOffsetInner, b - cornerLength, handlePaint);
        canvas.drawLine(l, b + handleOffsetInner, l + cornerLength, b + handleOffsetInner, handlePaint);

        if (showMidHandles) {
            canvas.drawLine((l + r) / 2 - cornerLength, b + handleOffsetInner, (l + r) / 2 + cornerLength, b + handleOffsetInner, handlePaint);
        }
        // Bottom-right L
        canvas.drawLine(r + handleOffsetInner, b + handleOffsetOuter, r + handleOffsetInner, b - cornerLength, handlePaint);
        canvas.drawLine(r, b + handleOffsetInner, r - cornerLength, b + handleOffsetInner, handlePaint);
        if (showMidHandles) {
            canvas.drawLine(l - handleOffsetInner, (t + b) / 2 - cornerLength, l - handleOffsetInner, (t + b) / 2 + cornerLength, handlePaint);
        }
    }

    /**
     * For a 300 × 150 rectangle the lines fall at left + 100, left + 200, top + 50 and top + 100.
     */
    private void drawGrid(Canvas canvas) {

        float vStep = cropRect.width() / 3;
        float hStep = cropRect.height() / 3;

        for (int i = 1; i < 3; i++) {
            gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10}, 0));
            canvas.drawLine(cropRect.left + i * vStep, cropRect.top, cropRect.left + i * vStep, cropRect.bottom, gridPaint);
            canvas.drawLine(cropRect.left, cropRect.top + i * hStep, cropRect.right, cropRect.top + i * hStep, gridPaint);
        }
    }

    /**
     * Painted back to front: dimming, grid, border, then handles on top.
     */
    public void draw(Canvas canvas) {

        if (aspectRatio <= 0 || cropRect == null) {
            return;
        }

        // Dim the area outside the crop rect
        drawOverlay(canvas);

        // Draw grid
        drawGrid(canvas);

        // Draw border
        canvas.drawRect(cropRect, borderPaint);

        // Draw handle
        drawHandles(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (aspectRatio <= 0) {
            return true;
        }
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down only picks the handle; lastX is still -1, so nothing moves yet.
                activeHandle = getTouchedHandle(x, y, cropRect);
                break;

            case MotionEvent.ACTION_MOVE:
                dragging = true;

                // The first move only records the position, so no delta is taken from a stale
                // point. With activeHandle -1, resizeRect yields an empty rectangle that clampRect
                // rejects, so the box stays put.
                if (lastX != -1) {
                    cropRect = resizeRect(activeHandle, x - lastX, y - lastY, cropRect);
                }

                // Notify the change of cropbox.
                notifyBoxChanged();

                lastX = x;
                lastY = y;

                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                lastX = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                lastX = -1;
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Codes 1–4 are the corners from top-left clockwise, 5–8 the top, right, bottom and left
     * edges, and 9 a shift; other codes leave newRect empty. Without mid handles, a corner's
     * vertical edge moves by dx / aspectRatio to keep the ratio: with ratio 2, dragging top-left
     * by dx = 20 moves left by 20 and top by 10, turning 400 × 200 into 380 × 190.
     */
    private RectF resizeRect(int activeHandle, float dx, float dy, RectF cropRect) {
        RectF newRect = new RectF();

        switch (activeHandle) {
            case 1:
                newRect.set(cropRect.left + dx, (float) (cropRect.top + (!showMidHandles ? dx / aspectRatio : dy)), cropRect.right, cropRect.bottom);
                break;

            case 2:
                newRect.set(cropRect.left, (float) (cropRect.top + (!showMidHandles ? -1 * (dx / aspectRatio) : dy)), cropRect.right + dx, cropRect.bottom);
                break;

            case 3:
                newRect.set(cropRect.left, cropRect.top, cropRect.right + dx, (float) (cropRect.bottom + (!showMidHandles ? dx / aspectRatio : dy)));
                break;

            case 4:
                newRect.set(cropRect.left + dx, cropRect.top, cropRect.right, (float) (cropRect.bottom + (!showMidHandles ? -1 * (dx / aspectRatio) : dy)));
                break;
            case 5:
                // Without mid handles this leaves newRect empty, so clampRect keeps the old
                // rectangle.
                if (showMidHandles)
                    newRect.set(cropRect.left, cropRect.top + dy, cropRect.right, cropRect.bottom);
                break;
            case 6:
                newRect.set(cropRect.left, cropRect.top, cropRect.right + dx, cropRect.bottom);
                break;
            case 7:
                newRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom + dy);
                break;
            case 8:
                newRect.set(cropRect.left + dx, cropRect.top, cropRect.right, cropRect.bottom);
                break;
            case 9:
                newRect.set(cropRect.left + dx, cropRect.top + dy, cropRect.right + dx, cropRect.bottom + dy);
            default:
                break;
        }
        return clampRect(newRect, cropRect, activeHandle);
    }

    private RectF createCornerRect(float x, float y) {
        float r = touchSlop;
        return new RectF(x - r, y - r, x + r, y + r);
    }

    /**
     * Corners are tested first, so they win over edges; each edge test checks only the distance to
     * the edge's line, not the position along it, in the order top, right, bottom, left.
     */
    private int getTouchedHandle(float x, float y, RectF cropRect) {
        RectF hitRect;

        // Check corners first
        hitRect = createCornerRect(cropRect.left, cropRect.top);
        if (hitRect.contains(x, y)) return 1;
        hitRect = createCornerRect(cropRect.right, cropRect.top);
        if (hitRect.contains(x, y)) return 2;
        hitRect = createCornerRect(cropRect.right, cropRect.bottom);
        if (hitRect.contains(x, y)) return 3;
        hitRect = createCornerRect(cropRect.left, cropRect.bottom);
        if (hitRect.contains(x, y)) return 4;

        // Edges, only when the mid handles are shown
        if (Math.abs(cropRect.top - y) < touchSlop && showMidHandles) return 5;
        if (Math.abs(cropRect.right - x) < touchSlop && showMidHandles) return 6;
        if (Math.abs(cropRect.bottom - y) < touchSlop && showMidHandles) return 7;
        if (Math.abs(cropRect.left - x) < touchSlop && showMidHandles) return 8;

        // Inside rect
        if (cropRect.contains(x, y)) return 9;

        return -1;
    }

    /**
     * With a 1000 × 800 view and scale 1: ratio 1.5 gives 666.7 < 800, so true; ratio 1 gives
     * 1000, so false.
     */
    private boolean isWidthFit() {
        return (viewWidth * scale) / aspectRatio < viewHeight;
    }

    /**
     * A non-positive viewWidth keeps the stored size, and a non-positive ratio keeps the stored
     * ratio. With a 1000 × 800 view, scale 1 and ratio 1, the box is 800 × 800 from (100, 0) to
     * (900, 800).
     */
    public void resetCropRect(double aspectRatio, boolean showMidHandles, int viewWidth, int viewHeight) {
        if (viewWidth > 0) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }
        this.showMidHandles = showMidHandles;

        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
        }

        float cx = (float) (this.viewWidth / 2.0);
        float cy = (float) (this.viewHeight / 2.0);
        float w, h;
        if (isWidthFit()) {
            w = this.viewWidth * scale;
            h = (float) (w / this.aspectRatio);
        } else {
            h = this.viewHeight * scale;
            w = (float) (h * this.aspectRatio);
        }
        cropRect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        notifyBoxChanged();
    }

    /**
     * The view size is scaled to image pixels and an odd result is rounded up: a 333-pixel box in
     * a 1000-pixel view of a 3000-pixel image gives 999, reported as 1000.
     */
    private void notifyBoxChanged() {
        if (boxChangeListener == null || cropRect == null)
            return;
        int imgWidth = (int) (cropRect.width() * this.imageWidth / viewWidth);
        int imgHeight = (int) (cropRect.height() * this.imageHeight / viewHeight);

        if (imgWidth % 2 != 0) {
            imgWidth = imgWidth + 1;
        }

        if (imgHeight % 2 != 0) {
            imgHeight = imgHeight + 1;
        }

        boxChangeListener.onBoxChanged(imgWidth, imgHeight);
    }

    /**
     * A candidate under handleOffsetOuter + 4 × cornerLength on either side is rejected, and one
     * fully inside the view is accepted. Otherwise a resize keeps the old rectangle, while a shift
     * takes the new position per axis only where both old and new positions are strictly inside
     * the view, so a box pushed against one side can still slide along it.
     */
    private RectF clampRect(RectF newRect, RectF oldRect, int currentEditType) {
        // Prevent new rect from becoming too small
        if (handleOffsetOuter + cornerLength * 4 > newRect.width() || handleOffsetOuter + cornerLength * 4 > newRect.height()) {
            return oldRect;
        }

        RectF bound = new RectF(0, 0, viewWidth, viewHeight);
        // Return new rect if it is still in bounding rect
        if (bound.contains(newRect)) {
            return newRect;
        }

        // New rect is outside bounding rect, check which part of it
        // which part of new rect is outside bounding rect then
        // take that part from old rect
        float l = oldRect.left;
        float t = oldRect.top;
        float r = oldRect.right;
        float b = oldRect.bottom;

        if (currentEditType == 9) {
            if (l > 0 && r < viewWidth && newRect.left > 0 && newRect.right < viewWidth) {
                l = newRect.left;
                r = newRect.right;
            }

            if (t > 0 && b < viewHeight && newRect.top > 0 && newRect.bottom < viewHeight) {
                b = newRect.bottom;
                t = newRect.top;
            }

            return new RectF(l, t, r, b);
        } else {
            return oldRect;
        }
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Overwrites the current rectangle in place, so it has no effect before a rectangle exists,
     * and it does not notify the listener.
     */
    public void setCrop(Crop crop) {
        if (crop != null && cropRect != null) {
            if (crop.getEnd() != null && crop.getStart() != null) {
                this.cropRect.left = crop.getStart().x;
                this.cropRect.top = crop.getStart().y;
                this.cropRect.right = crop.getEnd().x;
                this.cropRect.bottom = crop.getEnd().y;
            }
        }
    }

    /**
     * The -1 sizes keep the stored view size.
     */
    public void setRatio(double ratio) {
        resetCropRect(ratio, showMidHandles, -1, -1);
    }

    /**
     * Both sizes come from notifyBoxChanged and are even.
     */
    public interface OnBoxChangeListener {
        /**
         * The cropbox's size is changed.
         *
         * @param imgWidth  current crop width of the cropbox
         * @param imgHeight current crop height of the cropbox
         */
        void onBoxChanged(int imgWidth, int imgHeight);
    }

}
