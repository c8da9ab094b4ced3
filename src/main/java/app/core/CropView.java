/*
 * Draws a crop rectangle over a canvas and lets touch gestures move or resize it. setup or
 * setAspectRatio must run first. Until aspectRatio is positive and cropRect exists, draw paints
 * nothing and onTouchEvent ignores input. draw paints the dimmed area outside the rectangle, a 3x3
 * grid, the border and corner handles, plus mid-edge handles when showMidHandles is on.
 * ACTION_DOWN picks a handle through hitTestHandle. Each ACTION_MOVE turns the finger delta into a
 * new rectangle through resizeRect and clampRect. notifySizeChanged then reports the crop size in
 * image pixels to the listener.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import style.CropStyle;
import com.lanmero.R;
import com.lanmero.util.Utils;

public class CropView {

    /**
     * Static, so every CropView shares it; each constructor overwrites it with 10% of the screen
     * width. It sets the size of the corner hit squares and the edge bands in hitTestHandle.
     */
    private static float touchRadius = 40.0f;
    private static final float handleWidthDp = CropStyle.getBaseSize();
    private static final float handleHeightDp = CropStyle.getStrokeSize();
    /**
     * Inset is half the base size minus half the stroke. With, say, a base of 8 dp and a stroke of
     * 2 dp it is 3 dp, and the offset below is 4 + 3 = 7 dp.
     */
    private static final float handleInsetDp = (handleWidthDp / 2) - (handleHeightDp / 2.0f);
    private static final float handleOffsetDp = (handleWidthDp / 2) + handleInsetDp;

    /**
     * The three dp sizes, converted to pixels for the display density in the constructor.
     * strokeOffsetPx pushes handle lines outside the border, and lengthOffsetPx extends corner
     * segments past the corner.
     */
    private final float strokeOffsetPx;
    private final float lengthOffsetPx;
    private final float handleLengthPx;
    private int canvasHeight;
    private int canvasWidth;
    private Paint shadePaint;

    private Paint gridPaint;

    private Paint handlePaint;

    private Paint borderPaint;

    /**
     * Crop area in canvas coordinates, null until setup runs. Touch handling replaces it with
     * whatever RectF clampRect returns instead of editing it in place.
     */
    private RectF cropRect;

    /**
     * Width divided by height of the crop; 0 means unset, which keeps draw and onTouchEvent
     * inactive.
     */
    private float aspectRatio = 0;

    /**
     * Fraction of the fitting side that setup gives the rectangle. It stays 1 in this class, so
     * setup fills the full width or the full height.
     */
    private float scale = 1f;

    private boolean visible = true;

    private Context context;
    private boolean showMidHandles;
    private float zoom = 1.0f;
    private Bitmap image;
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL; drawHandles uses it to
     * pick the handle color.
     */
    private boolean dragging = false;
    /**
     * Previous move position. -1 in lastX means there is no previous point, so the first
     * ACTION_MOVE of a gesture only records where it is.
     */
    float lastX = -1;
    float lastY = -1;
    /**
     * Handle code from hitTestHandle: 1 to 4 are the corners (top-left, top-right, bottom-right,
     * bottom-left), 5 to 8 the edges (top, right, bottom, left), 9 the interior and -1 none.
     */
    int activeHandle = -1;

    private CropListener listener;

    public interface CropListener {
        void onCropSizeChanged(int width, int height);
    }

    /**
     * Same as the four-argument constructor, plus the listener that notifySizeChanged reports to.
     */
    public CropView(Context context, Bitmap image, int height, int width, CropListener listener) {
        this(context, image, height, width);
        this.listener = listener;
    }

    private void drawShade(Canvas canvas) {
        // Shade outside the crop rect: top, bottom, left, right
        canvas.drawRect(0, 0, canvasWidth, cropRect.top, shadePaint);
        canvas.drawRect(0, cropRect.bottom, canvasWidth, canvasHeight, shadePaint);
        // The left and right strips span only from the crop's top to its bottom, so the corner
        // areas covered by the top and bottom bands aren't painted twice.
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, canvasWidth, cropRect.bottom, shadePaint);
    }

    private void drawHandles(Canvas canvas) {
        // Each corner is an L. Its vertical segment sits strokeOffsetPx outside the border and
        // runs from lengthOffsetPx beyond the corner to handleLengthPx inward. Its horizontal
        // segment, also strokeOffsetPx outside, runs handleLengthPx inward from the corner.
        float cropLeft = cropRect.left;
        float cropTop = cropRect.top;
        float cropRight = cropRect.right;
        float cropBottom = cropRect.bottom;

        // Handles take the app theme color while a drag is in progress and are white otherwise.
        handlePaint.setColor(dragging ? ContextCompat.getColor(context, R.color.app_theme_color) : Color.WHITE);
        // TOP LEFT
        canvas.drawLine(cropLeft - strokeOffsetPx, cropTop - lengthOffsetPx, cropLeft - strokeOffsetPx, cropTop + handleLengthPx, handlePaint); // full vertical segment
        canvas.drawLine(cropLeft, cropTop - strokeOffsetPx, cropLeft + handleLengthPx, cropTop - strokeOffsetPx, handlePaint); // full horizontal segment
        if (showMidHandles) {
            // Each mid-edge handle is centred on its edge's midpoint and is 2 × handleLengthPx
            // long. They are spread over the corner blocks: the top edge here, the right edge with
            // top-right, the bottom edge with bottom-left and the left edge with bottom-right.
            canvas.drawLine((cropLeft + cropRight) / 2 - handleLengthPx, cropTop - strokeOffsetPx, (cropLeft + cropRight) / 2 + handleLengthPx, cropTop - strokeOffsetPx, handlePaint); // full horizontal segment
        }

        // TOP RIGHT
        canvas.drawLine(cropRight + strokeOffsetPx, cropTop - lengthOffsetPx, cropRight + strokeOffsetPx, cropTop + handleLengthPx, handlePaint); // full vertical segment
        canvas.drawLine(cropRight, cropTop - strokeOffsetPx, cropRight - handleLengthPx, cropTop - strokeOffsetPx, handlePaint); // full horizontal segment
        if (showMidHandles) {
            canvas.drawLine(cropRight + strokeOffsetPx, (cropTop + cropBottom) / 2 - handleLengthPx, cropRight + strokeOffsetPx, (cropTop + cropBottom) / 2 + handleLengthPx, handlePaint);
        }

        // BOTTOM LEFT
        canvas.drawLine(cropLeft - strokeOffsetPx, cropBottom + lengthOffsetPx, cropLeft - strokeOffsetPx, cropBottom - handleLengthPx, handlePaint); // full vertical segment
        canvas.drawLine(cropLeft, cropBottom + strokeOffsetPx, cropLeft + handleLengthPx, cropBottom + strokeOffsetPx, handlePaint); // full horizontal segment
        if (showMidHandles) {
            canvas.drawLine((cropLeft + cropRight) / 2 - handleLengthPx, cropBottom + strokeOffsetPx, (cropLeft + cropRight) / 2 + handleLengthPx, cropBottom + strokeOffsetPx, handlePaint);
        }

        // BOTTOM RIGHT
        canvas.drawLine(cropRight + strokeOffsetPx, cropBottom + lengthOffsetPx, cropRight + strokeOffsetPx, cropBottom - handleLengthPx, handlePaint); // full vertical segment
        canvas.drawLine(cropRight, cropBottom + strokeOffsetPx, cropRight - handleLengthPx, cropBottom + strokeOffsetPx, handlePaint); // full horizontal segment
        if (showMidHandles) {
            canvas.drawLine(cropLeft - strokeOffsetPx, (cropTop + cropBottom) / 2 - handleLengthPx, cropLeft - strokeOffsetPx, (cropTop + cropBottom) / 2 + handleLengthPx, handlePaint);
        }

    }

    private void drawGrid(Canvas canvas) {
        int gridLines = 3;
        // Dividing by 3 and drawing at i = 1 and 2 gives two inner lines per axis; a 300 px wide
        // crop gets vertical lines at left + 100 and left + 200.
        float stepX = cropRect.width() / gridLines;
        float stepY = cropRect.height() / gridLines;

        for (int i = 1; i < gridLines; i++) {
            // vertical
            canvas.drawLine(cropRect.left + i * stepX, cropRect.top, cropRect.left + i * stepX, cropRect.bottom, gridPaint);

            // horizontal
            canvas.drawLine(cropRect.left, cropRect.top + i * stepY, cropRect.right, cropRect.top + i * stepY, gridPaint);
        }
    }

    /**
     * Builds the candidate rectangle for a drag by the given handle and passes it to clampRect,
     * which decides whether it replaces the current one. With mid handles off, corner drags keep
     * the aspect ratio by deriving the vertical change from dx. With ratio 2, dragging the
     * top-left corner by dx = 10 moves left by 10 and top by 5, so a 200 × 100 rect becomes 190 ×
     * 95. Handles 6 to 8 move one side freely, and 9 shifts all four sides.
     */
    private RectF resizeRect(int activeHandle, float dx, float dy, RectF cropRect) {
        RectF newRect = new RectF();
        switch (activeHandle) {
            case 1:
                newRect.set(cropRect.left + dx, cropRect.top + (showMidHandles ? dy : dx / aspectRatio), cropRect.right, cropRect.bottom);
                break;
            case 2:
                // The sign flip makes the right-hand corners grow the height as the width grows:
                // dx = 10 with ratio 2 moves the top up by 5.
                newRect.set(cropRect.left, cropRect.top + (showMidHandles ? dy : dx / aspectRatio * -1), cropRect.right + dx, cropRect.bottom);
                break;
            case 3:
                newRect.set(cropRect.left, cropRect.top, cropRect.right + dx, cropRect.bottom + (showMidHandles ? dy : dx / aspectRatio));
                break;
            case 4:
                newRect.set(cropRect.left + dx, cropRect.top, cropRect.right, cropRect.bottom + (showMidHandles ? dy : dx / aspectRatio * -1));
                break;
            case 5:
                // With mid handles off, and for any code not listed, including -1, newRect stays
                // the empty (0, 0, 0, 0) rectangle that clampRect then measures against its
                // minimum size.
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
                break;
        }
        return clampRect(newRect, cropRect, activeHandle);
    }

    /**
     * Corners are checked first, so a touch near a corner wins over the edges and the interior.
     * Each corner zone is a square of side 2 × touchRadius. Edge zones exist only with mid handles
     * on and test the distance to the edge line along one axis only, so the top band covers any x.
     */
    private int hitTestHandle(float x, float y, RectF rect) {
        if (handleRect(rect.left, rect.top).contains(x, y)) return 1;
        if (handleRect(rect.right, rect.top).contains(x, y)) return 2;
        if (handleRect(rect.right, rect.bottom).contains(x, y)) return 3;
        if (handleRect(rect.left, rect.bottom).contains(x, y)) return 4;

        if (Math.abs(rect.top - y) < touchRadius && showMidHandles) return 5;
        if (Math.abs(rect.right - x) < touchRadius && showMidHandles) return 6;
        if (Math.abs(rect.bottom - y) < touchRadius && showMidHandles) return 7;
        if (Math.abs(rect.left - x) < touchRadius && showMidHandles) return 8;

        if (rect.contains(x, y)) return 9;

        return -1;
    }

    /**
     * Converts the crop size from canvas pixels to image pixels by proportion, then rounds odd
     * results up to even. With a 1080 px wide canvas and a 4000 px wide image, a 540 px crop maps
     * to 2000, and a result of 1999 would be sent as 2000. image must be set, since its size is
     * read here.
     */
    private void notifySizeChanged() {
        if (listener != null && cropRect != null) {
            int width = (int) ((cropRect.width() * image.getWidth()) / canvasWidth);
            int height = (int) ((cropRect.height() * image.getHeight()) / canvasHeight);
            if (width % 2 != 0)
                width = width + 1;
            if (height % 2 != 0)
                height = height + 1;
            listener.onCropSizeChanged(width, height);
        }
    }

    /**
     * Returns the rectangle to use after a drag. The old one is kept when the candidate is
     * narrower or shorter than lengthOffsetPx + 4 × handleLengthPx. The candidate is used when it
     * lies fully inside the canvas. Otherwise, and for moves only, the result mixes old and new
     * per axis.
     */
    private RectF clampRect(RectF newRect, RectF cropRect, int mode) {
        // Minimum size guard
        if ((lengthOffsetPx + handleLengthPx * 4) > newRect.width() || (lengthOffsetPx + handleLengthPx * 4) > newRect.height()) {
            return cropRect;
        }

        // Canvas bounds guard
        RectF canvas = new RectF(0, 0, canvasWidth, canvasHeight);
        if (canvas.contains(newRect)) {
            return newRect;
        }

        // Out-of-bounds → only allow translation (mode 9)
        if (mode == 9) {
            // Each axis is judged on its own. When the old rect is strictly inside the canvas on
            // that axis, the new position is taken unless it touches or passes an edge. A diagonal
            // drag into the left edge thus still moves the rect vertically, while an axis where
            // the old rect already touches an edge stays fixed.
            float left = cropRect.left, top = cropRect.top, right = cropRect.right, bottom = cropRect.bottom;
            if (left > 0 && right < canvasWidth) {
                left = newRect.left;
                right = newRect.right;

                if (left <= 0 || right >= canvasWidth) {
                    left = cropRect.left;
                    right = cropRect.right;
                }
            }
            if (top > 0 && bottom < canvasHeight) {
                top = newRect.top;
                bottom = newRect.bottom;

                if (top <= 0 || bottom >= canvasHeight) {
                    top = cropRect.top;
                    bottom = cropRect.bottom;
                }
            }
            return new RectF(left, top, right, bottom);
        }

        // In all other modes → ignore out-of-bounds
        return cropRect;
    }

    /**
     * Returns a new PointF on each call, so changing it does not move the rect; null before setup.
     */
    public PointF getBottomRight() {
        if (cropRect != null)
            return new PointF(cropRect.right, cropRect.bottom);
        return null;
    }

    public PointF getTopLeft() {
        if (cropRect != null)
            return new PointF(cropRect.left, cropRect.top);
        return null;
    }

    /**
     * Layers go shade, grid, border, then handles, so the handles sit on top of the border line.
     */
    public void draw(Canvas canvas) {
        if (aspectRatio > 0 && cropRect != null) {
            drawShade(canvas);
            drawGrid(canvas);
            canvas.drawRect(cropRect, borderPaint);
            drawHandles(canvas);
        }
    }

    /**
     * Always returns true, so every event counts as consumed, even before setup.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (aspectRatio > 0) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activeHandle = hitTestHandle(x, y, cropRect);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    if (lastX != -1) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        cropRect = resizeRect(activeHandle, dx, dy, cropRect);
                    }
                    // Runs on every move, including the first one of a gesture that only records
                    // lastX and lastY.
                    notifySizeChanged();
                    lastX = x;
                    lastY = y;
                    break;
                // Resetting lastX means the next gesture's first move doesn't jump from this
                // gesture's last point; activeHandle is replaced at the next ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    lastX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    lastX = -1;
                    break;

            }
        }
        return true;
    }

    /**
     * Stores the canvas size unless canvasWidth is not positive, and the ratio unless it is not
     * positive. It always overwrites showMidHandles, then recentres a new rectangle that fills the
     * canvas in one dimension. On a 1080 × 1920 canvas, ratio 1 fits the width: 1080 × 1080 from
     * top 420 to 1500. Ratio 0.5 would need 2160 px of height, so it fits the height: 960 × 1920
     * with left at 60.
     */
    public void setup(float ratio, boolean showMidHandles, int canvasWidth, int canvasHeight) {
        if (canvasWidth > 0) {
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
        }
        this.showMidHandles = showMidHandles;
        if (ratio > 0) {
            this.aspectRatio = ratio;
        }
        float centerWidth = (float) (this.canvasWidth / 2.0);
        float centerHeight = (float) (this.canvasHeight / 2.0);

        float w, h;
        if (fitsWidth()) {
            w = this.canvasWidth * scale;
            h = w / aspectRatio;
        } else {
            h = scale * this.canvasHeight;
            w = aspectRatio * h;
        }
        cropRect = new RectF(centerWidth - w / 2f, centerHeight - h / 2f, centerWidth + w / 2f, centerHeight + h / 2f);
        notifySizeChanged();
    }

    /**
     * Takes height before width. Paints come from CropStyle, and handle sizes are converted from
     * dp at the display's density; handleLengthPx is 20 dp.
     */
    public CropView(Context context, Bitmap image, int height, int width) {
        canvasHeight = height;
        canvasWidth = width;
        this.context = context;
        touchRadius = Utils.getScreenWidth(context) * 0.1f;
        shadePaint = CropStyle.getDimPaint();
        gridPaint = CropStyle.getGridPaint();
        handlePaint = CropStyle.getCornerPaint(context);
        borderPaint = CropStyle.getBorderPaint(context);
        this.image = image;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.strokeOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleInsetDp, dm);
        this.lengthOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOffsetDp, dm);
        this.handleLengthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, dm);
    }

    /**
     * Square hit zone centred on a corner, reaching touchRadius in each direction.
     */
    private RectF handleRect(float cx, float cy) {
        float left = cx - touchRadius;
        float top = cy - touchRadius;
        float right = cx + touchRadius;
        float bottom = cy + touchRadius;
        return new RectF(left, top, right, bottom);
    }

    /**
     * True when the full canvas width at the current ratio gives a height below the canvas height,
     * making width the binding side.
     */
    private boolean fitsWidth() {
        return ((canvasWidth * scale) / aspectRatio < canvasHeight);
    }

    /**
     * Passes -1 sizes to keep the current canvas size and false, which turns mid handles off. The
     * rectangle is recentred, so any user adjustment is lost.
     */
    public void setAspectRatio(float ratio) {
        setup(ratio, false, -1, -1);
    }

}
