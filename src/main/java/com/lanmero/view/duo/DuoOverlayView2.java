/*
 * Draws interactive controls over an image preview for a two-region mask (circle, ellipse,
 * rectangle, linear or mirror) and turns touches into mask geometry on a GPUImageDuoMaskFilter.
 * Every event reaches both the two-finger gesture detector and handleTouch. One-finger drags move
 * the center or resize the edges and feather handles. Two-finger gestures build temporary
 * rotation, move and zoom deltas that are folded into the stored values when the gesture ends.
 * Every change goes through updateMask, which recomputes the handle points, writes the filter
 * parameters and then calls callback.applyDuoMode. Sizes are kept in view pixels and converted to
 * bitmap pixels through scaleX/scaleY, which onSizeChanged derives from the bitmap size.
 */
package com.lanmero.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.customfilter.duomaskfilter.GPUImageDuoMaskFilter;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.util.Utils;
import com.lanmero.util.Vector2D;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import app.tools.TwoFingerGestureDetector;

/**
 * Acts as its own OnTouchListener, so it gets touches only after it is registered as a touch
 * listener through onTouch.
 */
public class DuoOverlayView2 extends View implements View.OnTouchListener {

    /**
     * Each mode except DUO_NONE maps to a filter mask type in updateMask; DUO_ELLIPSE maps to
     * RADIAL. DUO_NONE draws no controls.
     */
    public enum DuoMode {
        DUO_NONE, DUO_CIRCLE, DUO_LINEAR, DUO_ELLIPSE, DUO_MIRROR, DUO_RECTANGLE
    }

    private LanmeroBaseActivity activity;
    /**
     * When false, onDraw skips the overlay, but the mask is still updated.
     */
    private boolean drawEnabled =  true;
    private TwoFingerGestureDetector scaleDetector;

    private DuoMode mode;
    /**
     * Stored mask center in view pixels. It stays null until the first drawOverlay in a mode other
     * than DUO_NONE, and updateHandlePoints and the touch code do nothing with it before then.
     */
    private PointF center;
    /**
     * Lower bound for handleWidth during side drags and for size times zoom in clampScale.
     */
    private static final int MIN_SIZE = Utils.dpToPxValue(25);
    private PointF lastTouch;
    /**
     * Bitmap height divided by width, used once to derive the initial handleHeight.
     */
    private float aspectRatio;
    private int previewWidth;
    private int previewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Circle radius in view pixels before zoom. Its initial value is the smaller of the two
     * initial half-extents.
     */
    private float circleRadius;
    /**
     * Half-extents of the shape in view pixels before zoom, because updateHandlePoints places the
     * corners at center ± width and center ± height.
     */
    private float handleWidth;
    private float handleHeight;
    /**
     * Stored angle in radians. rotationDelta holds the extra angle of an ongoing two-finger
     * gesture, and onScaleEnd adds it in and resets it to 0.
     */
    private float rotation;
    private float rotationDelta = 0;
    /**
     * Translation of an ongoing two-finger gesture. It is added to center only when the gesture
     * ends.
     */
    private float moveDeltaX = 0;
    private float moveDeltaY = 0;
    /**
     * Pinch factor of an ongoing gesture. In non-linear modes it is multiplied into the sizes and
     * reset to 1 when the gesture ends.
     */
    private float zoom;
    /**
     * While true, the controls are drawn white instead of the theme icon color.
     */
    private boolean dragging = false;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean controlsVisible = true;
    /**
     * Mask center as a 0..1 fraction of the bitmap, passed to the filter as its exclude point.
     * setBitmap resets it to (0.5, 0.5).
     */
    private PointF normalizedCenter;
    /**
     * Outer radius ratio for circle mode. The inner ratio becomes 2 minus this value, floored at
     * 0.2.
     */
    private float circleScale = 1.2f;
    /**
     * Feather ratio for the non-circle modes. It is changed by dragging the feather handles, and
     * it also pushes those handles away from the edge.
     */
    private float handleScale = 1.2f;
    /**
     * Middle of the padded content area. onSizeChanged fits the image around this point.
     */
    private float centerX = 0;
    private float centerY = 0;

    /*PAINTS AND PATHS */
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint outlinePaint;
    private float strokeWidth;
    private Path handlePath;
    private Path circlePath;

    /* DUO SPECIFIC*/
    private GPUImageView gpuImageView;
    private GPUImageDuoMaskFilter maskFilter;
    /**
     * Told after every updateMask through applyDuoMode. It also supplies the mask filter.
     */
    private DuoMaskBaseView callback;

    private BaseFragment fragment;
    /**
     * The context is cast to LanmeroBaseActivity, so it must be one. The mode starts as DUO_NONE,
     * so nothing is drawn until setMode is called.
     */
    public DuoOverlayView2(Context context, BaseFragment fragment, DuoMaskBaseView callback) {
        super(context, null);
        activity = (LanmeroBaseActivity) context;
        this.fragment = fragment;
        this.callback = callback;
        setWillNotDraw(false);
        zoom = 1;
        mode = DuoMode.DUO_NONE;
        scaleDetector = new TwoFingerGestureDetector(context, new DuoGestureListener());
        maskFilter = (GPUImageDuoMaskFilter) callback.createMaskFilter();
        setupPaints();
    }

    /**
     * Builds a 4dp white outline paint and a circle path from the preview size. setBitmap calls it
     * after it has set that size.
     */
    private void initPaths(){
        handlePath = new Path();
        outlinePaint = new Paint();
        float Pxof = Utils.dpToPxFor(activity, 4);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Pxof);
        circlePath = new Path();
        circlePath.addCircle(previewWidth / 2, previewHeight / 2, previewWidth / 2, Path.Direction.CCW);
    }

    /**
     * Uses a software layer because stroke shadows from setShadowLayer are not rendered on shapes
     * by older hardware-accelerated pipelines. The colors set here are overwritten on every draw.
     */
    private void setupPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = Utils.dpToPxFor(activity, 3);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth * 0.85f);
        strokePaint.setShadowLayer(5, 2, 2, ContextCompat.getColor(activity, com.lanmero.R.color.black_alfa_50));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    // Keeps the point inside the area covered by the displayed image
    private PointF clampCenter(PointF point) {
        float minX = centerX - bitmapWidth / 2f / scaleX;
        float minY = centerY - bitmapHeight / 2f / scaleY;

        if (point.x < minX) {
            point.x = minX;
        } else if (point.x > minX + scaledWidth) {
            point.x = minX + scaledWidth;
        }

        if (point.y < minY) {
            point.y = minY;
        } else if (point.y > minY + scaledHeight) {
            point.y = minY + scaledHeight;
        }
        return point;
    }

    // Converts view coordinates to normalized (0..1) image coordinates
    private PointF toImageCoords(float x, float y) {
        float left = centerX - (bitmapWidth / 2f) / scaleX;
        float top = centerY - (bitmapHeight / 2f) / scaleY;
        float imgX = ((x - left) * scaleX) / bitmapWidth;
        float imgY = ((y - top) * scaleY) / bitmapHeight;
        return new PointF(imgX, imgY);
    }

    /**
     * Applies a standard 2D rotation about the pivot, in radians. Because screen y points down, a
     * positive angle turns clockwise: (10, 0) about the origin by π/2 gives (0, 10). The result is
     * truncated to int.
     */
    private Point rotatePoint(Point point, Point pivot, float angle) {
        Point p = new Point();
        double translatedPointX = point.x - pivot.x;
        double translatedPointY = point.y - pivot.y;

        double rotatedX = translatedPointX * Math.cos(angle) - translatedPointY * Math.sin(angle);
        double rotatedY = translatedPointX * Math.sin(angle) + translatedPointY * Math.cos(angle);

        p.x = (int) (rotatedX + pivot.x);
        p.y = (int) (rotatedY + pivot.y);
        return p;
    }

    /**
     * Base gap between a shape edge and its feather handle. handleScale widens the gap.
     */
    private static final int HANDLE_OFFSET = Utils.dpToPxValue(10);

    /**
     * sideMidA and sideMidB are the midpoints of the left and right edges after rotation, and
     * handleA and handleB sit beyond the top and bottom edges. The hit flags are set on
     * ACTION_DOWN and decide what a drag edits.
     */
    private Point sideMidA = null;
    private Point sideMidB = null;
    private Point handleA = null;
    private Point handleB = null;
    private boolean hitSideA = false;
    private boolean hitSideB = false;
    private boolean hitHandleA = false;
    private boolean hitHandleB = false;

    /**
     * Builds the four corners of a box with half-extents sideA x sideB around the center plus
     * moveDelta. It rotates them by the total angle, then derives the side midpoints and the two
     * feather handle points.
     */
    private void updateHandlePoints(float sideA, float sideB) {
        if (center == null) return;

        // The list always ends up with exactly four corners in order TR, TL, BL, BR, and
        // drawOverlay indexes into it.
        handlePoints.clear();

        // Uses a local copy that includes any two-finger move in progress, so the handles follow
        // the fingers before the move is stored.
        Point center = new Point((int) (this.center.x + moveDeltaX), (int) (this.center.y + moveDeltaY));
        Point p1 = new Point((int) (center.x + sideA), (int) (center.y - sideB)); // Top right
        Point p2 = new Point((int) (center.x - sideA), (int) (center.y - sideB)); // Top left
        Point p3 = new Point((int) (center.x - sideA), (int) (center.y + sideB)); // Bottom left
        Point p4 = new Point((int) (center.x + sideA), (int) (center.y + sideB)); // Bottom right

        handlePoints.add(p1);
        handlePoints.add(p2);
        handlePoints.add(p3);
        handlePoints.add(p4);

        for (int i = 0; i < handlePoints.size(); i++) {
            Point rotated = rotatePoint(handlePoints.get(i), new Point(center.x, center.y), rotation + rotationDelta);
            handlePoints.set(i, rotated);
        }

        // Corners 1 and 2 form the left edge before rotation and corners 0 and 3 the right edge.
        sideMidA = new Point((handlePoints.get(1).x + handlePoints.get(2).x) / 2, (handlePoints.get(1).y + handlePoints.get(2).y) / 2);
        sideMidB = new Point((handlePoints.get(0).x + handlePoints.get(3).x) / 2, (handlePoints.get(0).y + handlePoints.get(3).y) / 2);

        PointF midA = new PointF((handlePoints.get(0).x + handlePoints.get(1).x) / 2f, (handlePoints.get(0).y + handlePoints.get(1).y) / 2f);
        PointF midB = new PointF((handlePoints.get(2).x + handlePoints.get(3).x) / 2f, (handlePoints.get(2).y + handlePoints.get(3).y) / 2f);

        // The offset grows with handleScale so the handles mark the outer feather edge. Example:
        // sideB 200 and handleScale 1.2 give 10dp plus 40 pixels. A handleScale below 1, possible
        // in linear mode, moves them inward.
        double hOffset = HANDLE_OFFSET + sideB * (handleScale - 1);
        // For angle 0 this gives (0, -hOffset), which puts handleA above the top edge and handleB,
        // offset the other way, below the bottom edge.
        float dx = (float) (-hOffset * Math.cos(rotation + rotationDelta + Math.PI / 2));
        float dy = (float) (-hOffset * Math.sin(rotation + rotationDelta + Math.PI / 2));
        handleA = new Point((int) (midA.x + dx), (int) (midA.y + dy));
        handleB = new Point((int) (midB.x - dx), (int) (midB.y - dy));
    }

    /**
     * Lets drawOverlay run its one-time setup of center, touch radius and mask on the first draw.
     */
    private boolean initialized = false;

    /**
     * Hit distance for the controls, set to scaledWidth/10 on the first draw.
     */
    private int touchRadius;
    private int activePointerId = -1;

    private int secondaryPointerId = -1;

    /**
     * Feather length (handleHeight × handleScale) taken at ACTION_DOWN. Handle drags measure the
     * total finger movement against it, so they do not build up rounding error across events.
     */
    private float startLength;
    private PointF downTouch;
    private ArrayList<Point> handlePoints = new ArrayList<>();

    /**
     * Turned off when a second finger lands, which stops one-finger edits while the gesture
     * detector works. Only the next ACTION_DOWN or ACTION_UP turns it on again.
     */
    private boolean touching = false;
     /**
      * Always returns true so the event stream keeps arriving. Calls updateMask on every handled
      * move and invalidates after every event.
      */
     public boolean handleTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                controlsVisible = true;
                pointerIndex = event.getActionIndex();
                lastTouch = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                downTouch = new PointF(lastTouch.x, lastTouch.y);
                activePointerId = event.getPointerId(pointerIndex);

                int tx = (int) event.getX(pointerIndex);
                int ty = (int) event.getY(pointerIndex);
                updateHitFlags(tx, ty);
                startLength = handleHeight * handleScale;
                break;

            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if (!touching) return true;

                pointerIndex = event.findPointerIndex(activePointerId);
                // ACTION_MOVE carries no pointer index, so getActionIndex() is 0 here. Moves are
                // therefore processed only while the tracked pointer is at index 0; a missing
                // pointer (-1) is also skipped.
                if (event.getActionIndex() != pointerIndex) return true;
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                float dx = x - lastTouch.x;
                float dy = y - lastTouch.y;
                float totalDx = x - downTouch.x;
                float totalDy = y - downTouch.y;
                // No control was hit, so the drag moves the whole shape. The center is clamped to
                // the image and its normalized form is refreshed for the filter.
                if (!hitSideA && !hitSideB && !hitHandleA && !hitHandleB && center != null) {
                    center.x += dx;
                    center.y += dy;
                    center = clampCenter(center);
                    normalizedCenter = toImageCoords(center.x, center.y);
                } else {
                    // Projects this step onto the shape's rotated horizontal axis and truncates it
                    // toward zero. At angle 0, dragging the left side 15 pixels left gives -15, so
                    // handleWidth grows by 15.
                    double projDx = dx * Math.cos(rotation + rotationDelta) + dy * Math.sin(rotation + rotationDelta);
                    if (hitSideA) handleWidth = Math.max(MIN_SIZE, handleWidth - (float) (int) projDx);
                    else if (hitSideB) handleWidth = Math.max(MIN_SIZE, handleWidth + (float) (int) projDx);
                    else if (hitHandleA) {
                        // Projects the total drag onto the downward normal. At angle 0, moving
                        // handleA up 40 pixels with handleHeight 200 and a starting scale of 1.2
                        // gives (240 + 40) / 200 = 1.4. Linear mode floors the scale at 0.2 and
                        // other modes at 1.2.
                        double dStartA = totalDx * Math.cos(rotation + rotationDelta + Math.PI / 2) + totalDy * Math.sin(rotation + rotationDelta + Math.PI / 2);
                        handleScale = (startLength - (float) dStartA) / handleHeight;
                        if (mode == DuoMode.DUO_LINEAR) {
                            handleScale = handleScale < 0.2f ? 0.2f : handleScale;
                        } else if (mode == DuoMode.DUO_CIRCLE) {
                            circleScale = circleScale < 1.2f ? 1.2f : circleScale;
                        } else {
                            handleScale = handleScale < 1.2f ? 1.2f : handleScale;
                        }
                    }
                    else if (hitHandleB) {
                        // Uses the upward normal, so dragging the lower handle down also grows the
                        // scale.
                        double dStartB = totalDx * Math.cos(rotation + rotationDelta - Math.PI / 2) + totalDy * Math.sin(rotation + rotationDelta - Math.PI / 2);
                        handleScale = (startLength - (float) dStartB) / handleHeight;
                        if (mode == DuoMode.DUO_LINEAR) {
                            handleScale = handleScale < 0.2f ? 0.2f : handleScale;
                        } else if (mode == DuoMode.DUO_CIRCLE) {
                            circleScale = circleScale < 1.2f ? 1.2f : circleScale;
                        } else {
                            handleScale = handleScale < 1.2f ? 1.2f : handleScale;
                        }
                    }
                }
                updateMask(false);
                lastTouch = new PointF(x, y);
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                touching = true;
                updateMask(false);
                break;

            // A second finger hands control to the gesture detector.
            case MotionEvent.ACTION_POINTER_DOWN:
                touching = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    // Finds which control (side, handle or center) is nearest to the touch, within the touch radius
    private void updateHitFlags(int px, int py) {
        if (sideMidA == null || sideMidB == null) return;
        hitSideA = hitSideB = hitHandleA = hitHandleB = false;
        if (mode == DuoMode.DUO_CIRCLE) return;

        int dA = (px - sideMidA.x) * (px - sideMidA.x) + (py - sideMidA.y) * (py - sideMidA.y);
        int dB = (px - sideMidB.x) * (px - sideMidB.x) + (py - sideMidB.y) * (py - sideMidB.y);
        int dHA = (px - handleA.x) * (px - handleA.x) + (py - handleA.y) * (py - handleA.y);
        int dHB = (px - handleB.x) * (px - handleB.x) + (py - handleB.y) * (py - handleB.y);
        int dC = (px - (int) center.x) * (px - (int) center.x) + (py - (int) center.y) * (py - (int) center.y);

        int min = Integer.MAX_VALUE;
        // The side midpoints are candidates only in ellipse and rectangle modes. Other modes offer
        // just the two handles and the center.
        if (mode == DuoMode.DUO_ELLIPSE || mode == DuoMode.DUO_RECTANGLE) min = Math.min(dA, dB);
        min = Math.min(min, dHA);
        min = Math.min(min, dHB);
        min = Math.min(min, dC);

        // Example: touchRadius 108 means a control must be within 108 pixels, a squared distance
        // under 11664.
        if (min < touchRadius * touchRadius) {
            if (mode == DuoMode.DUO_ELLIPSE || mode == DuoMode.DUO_RECTANGLE) {
                hitSideA = (min == dA);
                hitSideB = (min == dB);
            }
            hitHandleA = (min == dHA);
            hitHandleB = (min == dHB);
        }
    }

    /**
     * On the first draw it places the center in the middle of the view, sets touchRadius and
     * computes the handles and mask. After that it draws the controls for the current mode around
     * the center plus moveDelta, sized as a fraction of scaledWidth.
     */
    public void drawOverlay(Canvas canvas) {
        if (mode == DuoMode.DUO_NONE) return;
        if (!initialized) {
            center = new PointF(viewWidth / 2f, viewHeight / 2f);
            initialized = true;
            touchRadius = scaledWidth / 10;
            updateHandlePoints(handleWidth, handleHeight);
            updateMask(false);
        }
        // The setup above still runs while controls are hidden. ACTION_DOWN and setMode make them
        // visible again.
        if (!controlsVisible) {
            return;
        }

        float x = center.x + moveDeltaX;
        float y = center.y + moveDeltaY;

        strokePaint.setColor(dragging ? Color.WHITE : ContextCompat.getColor(activity, com.lanmero.R.color.svg_icon_color));
        fillPaint.setColor(dragging ? Color.WHITE : ContextCompat.getColor(activity, com.lanmero.R.color.svg_icon_color));
        if (controlsVisible && mode != DuoMode.DUO_LINEAR) canvas.drawCircle(x, y, strokeWidth * 2.5f, fillPaint);
        if (mode == DuoMode.DUO_LINEAR) {
            // The linear guide runs scaledWidth in each direction along the rotated axis, so it
            // always spans the fitted image.
            double dx = scaledWidth * Math.cos(rotation + rotationDelta);
            double dy = scaledWidth * Math.sin(rotation + rotationDelta);
            canvas.drawLine(x + (float) dx, y + (float) dy, x - (float) dx, y - (float) dy, strokePaint);
            // Chevron arm length, for example 1080/25 = 43.2 pixels.
            double size = scaledWidth / 25f;
            float dx1 = (float) (size * Math.cos(rotation + rotationDelta - Math.PI / 4));
            float dy1 = (float) (size * Math.sin(rotation + rotationDelta - Math.PI / 4));
            float dx2 = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 4));
            float dy2 = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 4));
            // After negation, (dx, dy) points outward from the top edge. Each chevron tip sits one
            // arm length beyond its handle, with arms at ±45°: pointing up for handleA and
            // mirrored downward for handleB at angle 0.
            dx = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 2));
            dy = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 2));
            dx = -dx;
            dy = -dy;
            handlePath.reset();
            handlePath.moveTo(handleA.x + (float) dx - dx1, handleA.y + (float) dy - dy1);
            handlePath.lineTo(handleA.x + (float) dx, handleA.y + (float) dy);
            handlePath.lineTo(handleA.x + (float) dx + dx2, handleA.y + (float) dy + dy2);
            canvas.drawPath(handlePath, strokePaint);
            handlePath.reset();
            handlePath.moveTo(handleB.x - (float) dx + dx1, handleB.y - (float) dy + dy1);
            handlePath.lineTo(handleB.x - (float) dx, handleB.y - (float) dy);
            handlePath.lineTo(handleB.x - (float) dx - dx2, handleB.y - (float) dy - dy2);
            canvas.drawPath(handlePath, strokePaint);
        } else if (mode == DuoMode.DUO_MIRROR) {
            double dx = scaledWidth * Math.cos(rotation + rotationDelta);
            double dy = scaledWidth * Math.sin(rotation + rotationDelta);

            // Mirror mode draws one long guide through the top-edge midpoint and one through the
            // bottom-edge midpoint.
            PointF tempTopRight = new PointF((handlePoints.get(0).x + handlePoints.get(1).x) / 2f, (handlePoints.get(0).y + handlePoints.get(1).y) / 2f);
            PointF tempBottomRight = new PointF((handlePoints.get(2).x + handlePoints.get(3).x) / 2f, (handlePoints.get(2).y + handlePoints.get(3).y) / 2f);

            canvas.drawLine(tempTopRight.x + (float) dx, tempTopRight.y + (float) dy, tempTopRight.x - (float) dx, tempTopRight.y - (float) dy, strokePaint);
            canvas.drawLine(tempBottomRight.x + (float) dx, tempBottomRight.y + (float) dy, tempBottomRight.x - (float) dx, tempBottomRight.y - (float) dy, strokePaint);
            double size = scaledWidth / 25f;
            float dx1 = (float) (size * Math.cos(rotation + rotationDelta - Math.PI / 4));
            float dy1 = (float) (size * Math.sin(rotation + rotationDelta - Math.PI / 4));
            float dx2 = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 4));
            float dy2 = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 4));
            dx = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 2));
            dy = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 2));
            dx = -dx;
            dy = -dy;
            handlePath.reset();
            handlePath.moveTo(handleA.x + (float) dx - dx1, handleA.y + (float) dy - dy1);
            handlePath.lineTo(handleA.x + (float) dx, handleA.y + (float) dy);
            handlePath.lineTo(handleA.x + (float) dx + dx2, handleA.y + (float) dy + dy2);
            canvas.drawPath(handlePath, strokePaint);
            handlePath.reset();
            handlePath.moveTo(handleB.x - (float) dx + dx1, handleB.y - (float) dy + dy1);
            handlePath.lineTo(handleB.x - (float) dx, handleB.y - (float) dy);
            handlePath.lineTo(handleB.x - (float) dx - dx2, handleB.y - (float) dy - dy2);
            canvas.drawPath(handlePath, strokePaint);
        } else if (mode == DuoMode.DUO_RECTANGLE) {
            if (handlePoints.size() > 0) {
                float size = scaledWidth / 25f;
                handlePath.reset();
                handlePath.moveTo(handlePoints.get(0).x, handlePoints.get(0).y);
                handlePath.lineTo(handlePoints.get(1).x, handlePoints.get(1).y);
                handlePath.lineTo(handlePoints.get(2).x, handlePoints.get(2).y);
                handlePath.lineTo(handlePoints.get(3).x, handlePoints.get(3).y);
                handlePath.lineTo(handlePoints.get(0).x, handlePoints.get(0).y);
                canvas.drawPath(handlePath, strokePaint);

                float dx1 = (float) (size * Math.cos(rotation + rotationDelta - Math.PI / 4));
                float dy1 = (float) (size * Math.sin(rotation + rotationDelta - Math.PI / 4));
                float dx2 = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 4));
                float dy2 = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 4));
                float dx = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 2));
                float dy = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 2));
                dx = -dx;
                dy = -dy;
                handlePath.reset();
                handlePath.moveTo(handleA.x + dx - dx1, handleA.y + dy - dy1);
                handlePath.lineTo(handleA.x + dx, handleA.y + dy);
                handlePath.lineTo(handleA.x + dx + dx2, handleA.y + dy + dy2);
                canvas.drawPath(handlePath, strokePaint);
                handlePath.reset();
                handlePath.moveTo(handleB.x - dx + dx1, handleB.y - dy + dy1);
                handlePath.lineTo(handleB.x - dx, handleB.y - dy);
                handlePath.lineTo(handleB.x - dx - dx2, handleB.y - dy - dy2);
                canvas.drawPath(handlePath, strokePaint);

                // The side markers are short bars along the shape's vertical axis, set half an arm
                // length outside each side midpoint, where the side hit test looks.
                float sideAx = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 2));
                float sideAy = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 2));
                float sideBx = (float) ((size / 2f) * Math.cos(rotation + rotationDelta + Math.PI));
                float sideBy = (float) ((size / 2f) * Math.sin(rotation + rotationDelta + Math.PI));

                canvas.drawLine(sideMidA.x + sideBx, sideMidA.y + sideBy, sideMidA.x + sideBx + sideAx, sideMidA.y + sideBy + sideAy, strokePaint);
                canvas.drawLine(sideMidA.x + sideBx, sideMidA.y + sideBy, sideMidA.x + sideBx - sideAx, sideMidA.y + sideBy - sideAy, strokePaint);
                canvas.drawLine(sideMidB.x - sideBx, sideMidB.y - sideBy, sideMidB.x - sideBx + sideAx, sideMidB.y - sideBy + sideAy, strokePaint);
                canvas.drawLine(sideMidB.x - sideBx, sideMidB.y - sideBy, sideMidB.x - sideBx - sideAx, sideMidB.y - sideBy - sideAy, strokePaint);
            }
        } else if (mode == DuoMode.DUO_ELLIPSE) {
            if (handlePoints.size() > 0) {
                float size = scaledWidth / 25f;
                float sideAx = (float) (size * Math.cos(rotation + rotationDelta + Math.PI / 2));
                float sideAy = (float) (size * Math.sin(rotation + rotationDelta + Math.PI / 2));
                float sideBx = (float) ((size / 2f) * Math.cos(rotation + rotationDelta + Math.PI));
                float sideBy = (float) ((size / 2f) * Math.sin(rotation + rotationDelta + Math.PI));

                drawRotatedOval(canvas);
                canvas.drawLine(sideMidA.x + sideBx, sideMidA.y + sideBy, sideMidA.x + sideBx + sideAx, sideMidA.y + sideBy + sideAy, strokePaint);
                canvas.drawLine(sideMidA.x + sideBx, sideMidA.y + sideBy, sideMidA.x + sideBx - sideAx, sideMidA.y + sideBy - sideAy, strokePaint);
                canvas.drawLine(sideMidB.x - sideBx, sideMidB.y - sideBy, sideMidB.x - sideBx + sideAx, sideMidB.y - sideBy + sideAy, strokePaint);
                canvas.drawLine(sideMidB.x - sideBx, sideMidB.y - sideBy, sideMidB.x - sideBx - sideAx, sideMidB.y - sideBy - sideAy, strokePaint);

                double dx1 = size * Math.cos(rotation + rotationDelta - Math.PI / 4);
                double dy1 = size * Math.sin(rotation + rotationDelta - Math.PI / 4);
                double dx2 = size * Math.cos(rotation + rotationDelta + Math.PI / 4);
                double dy2 = size * Math.sin(rotation + rotationDelta + Math.PI / 4);
                double dx = size * Math.cos(rotation + rotationDelta + Math.PI / 2);
                double dy = size * Math.sin(rotation + rotationDelta + Math.PI / 2);
                handlePath.reset();
                dx = -dx;
                dy = -dy;
                handlePath.moveTo(handleA.x + (float) dx - (float) dx1, handleA.y + (float) dy - (float) dy1);
                handlePath.lineTo(handleA.x + (float) dx, handleA.y + (float) dy);
                handlePath.lineTo(handleA.x + (float) dx + (float) dx2, handleA.y + (float) dy + (float) dy2);
                canvas.drawPath(handlePath, strokePaint);
                handlePath.reset();
                handlePath.moveTo(handleB.x - (float) dx + (float) dx1, handleB.y - (float) dy + (float) dy1);
                handlePath.lineTo(handleB.x - (float) dx, handleB.y - (float) dy);
                handlePath.lineTo(handleB.x - (float) dx - (float) dx2, handleB.y - (float) dy - (float) dy2);
                canvas.drawPath(handlePath, strokePaint);
            }
        } else if (mode == DuoMode.DUO_CIRCLE) {
            if (handlePoints.size() > 0) {
                // Draws at circleRadius × zoom so a pinch is shown before it is stored.
                canvas.drawCircle(x, y, circleRadius * zoom, strokePaint);
            }
        }
    }

    /**
     * Builds the rectangle around the moved center and rotates the canvas about its middle by the
     * total angle in degrees. save and restore keep the rotation from affecting later drawing.
     */
    private void drawRotatedOval(Canvas canvas) {
        float hw = handleWidth * zoom;
        float hh = handleHeight * zoom;
        Point center = new Point((int) (this.center.x + moveDeltaX), (int) (this.center.y + moveDeltaY));
        Point tr = new Point((int) (center.x + hw), (int) (center.y - hh));
        Point tl = new Point((int) (center.x - hw), (int) (center.y - hh));
        Point bl = new Point((int) (center.x - hw), (int) (center.y + hh));
        Point br = new Point((int) (center.x + hw), (int) (center.y + hh));
        RectF oval = new RectF(tr.x, tl.y, bl.x, br.y);
        canvas.save();
        canvas.rotate((float) Math.toDegrees(rotation + rotationDelta), oval.centerX(), oval.centerY());
        canvas.drawOval(oval, strokePaint);
        canvas.restore();
    }

    /**
     * Returns the smallest zoom at which the circle radius, or handleWidth in other modes, stays
     * at MIN_SIZE. Example: handleWidth 360 with MIN_SIZE 75 pixels gives a floor of about 0.208.
     */
    private float clampScale(float scale) {
        float minScale = MIN_SIZE / (mode == DuoMode.DUO_CIRCLE ? circleRadius : handleWidth);
        return scale < minScale ? minScale : scale;
    }

    private boolean invertMask = false;

    /**
     * Only flips the flag on the filter; no geometry is recomputed.
     */
    public void toggleInvert() {
        invertMask = !invertMask;
        maskFilter.setInvertEnabled(invertMask);
    }

    /**
     * Does nothing until setGPUImageView has supplied a view. Otherwise it installs the mask
     * filter and pushes the current geometry into it.
     */
    public void applyFilter() {
        if (gpuImageView != null && maskFilter != null) {
            gpuImageView.setFilter(maskFilter);
            updateMask(false);
        }
    }

    private boolean layoutDone = false;
    /**
     * In circle mode both half-extents equal circleRadius × zoom. registerGesture is only passed
     * on to the callback, and every caller in this class passes false.
     */
    public void updateMask(boolean registerGesture) {
        float sA = mode == DuoMode.DUO_CIRCLE ? circleRadius * zoom : handleWidth * zoom;
        float sB = (mode == DuoMode.DUO_CIRCLE ? circleRadius : handleHeight) * zoom;
        updateHandlePoints(sA, sB);
        switch (mode) {
            case DUO_NONE:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.NONE);
                break;
            case DUO_CIRCLE:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.CIRCLE);
                break;
            case DUO_ELLIPSE:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.RADIAL);
                break;
            case DUO_RECTANGLE:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.RECTANGLE);
                break;
            case DUO_LINEAR:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.LINEAR);
                break;
            case DUO_MIRROR:
                maskFilter.setMaskType(GPUImageDuoMaskFilter.DuoMaskType.MIRROR);
                break;
        }
        applyMaskParams(sA, sB);
        callback.applyDuoMode(registerGesture);
    }

    /**
     * Example: handleScale 1.5 gives inner 0.5 and outer 1.5, and 2.0 gives inner 0 floored to
     * 0.2. Linear mode uses handleScale for both. The radii are sent in bitmap pixels through
     * scaleX/scaleY, with the angle negated.
     */
    private void applyMaskParams(float sA, float sB) {
        if (mode == DuoMode.DUO_LINEAR) {
            maskFilter.setInnerRadiusRatio(handleScale);
            maskFilter.setOuterRadiusRatio(handleScale);
        } else if (mode == DuoMode.DUO_CIRCLE) {
            float radRatio = 1 - (circleScale - 1);
            radRatio = radRatio < 0.2f ? 0.2f : radRatio;
            maskFilter.setInnerRadiusRatio(radRatio);
            maskFilter.setOuterRadiusRatio(circleScale);
        } else {
            float radRatio = 1 - (handleScale - 1);
            radRatio = radRatio < 0.2f ? 0.2f : radRatio;
            maskFilter.setInnerRadiusRatio(radRatio);
            maskFilter.setOuterRadiusRatio(handleScale);
        }
        maskFilter.setWidth(bitmapWidth);
        maskFilter.setHeight(bitmapHeight);
        maskFilter.setARadius(sA * scaleX);
        maskFilter.setBRadius(sB * scaleY);
        maskFilter.setExcludeCirclePoint(normalizedCenter);
        maskFilter.setAngle(-(rotation + rotationDelta));
    }

    /**
     * Tracks two-finger rotation, movement and pinch as deltas from the start of the gesture. It
     * writes only the delta fields until onScaleEnd stores them.
     */
    private class DuoGestureListener extends TwoFingerGestureDetector.TwoFingerListenerAdapter {
        /**
         * The finger vector at gesture start. Angles are measured against it, so rotationDelta is
         * the total turn since the gesture began.
         */
        private Vector2D prevVector = new Vector2D();
        private Vector2D curVector = new Vector2D();
        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            prevVector.set(detector.getCurrentX(), detector.getCurrentY());
            return true;
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (center == null) return true;
            curVector.set(detector.getCurrentX(), detector.getCurrentY());
            rotationDelta = Vector2D.angleBetween(prevVector, curVector);
            moveDeltaX = detector.getFocusX() - lastFocusX;
            moveDeltaY = detector.getFocusY() - lastFocusY;
            if (mode != DuoMode.DUO_LINEAR) {
                zoom *= detector.getScaleFactor();
            }

            zoom = clampScale(zoom);
            float movedX = center.x + moveDeltaX;
            float movedY = center.y + moveDeltaY;
            PointF clamped = clampCenter(new PointF(movedX, movedY));
            moveDeltaX = clamped.x - center.x;
            moveDeltaY = clamped.y - center.y;
            normalizedCenter = toImageCoords(clamped.x, clamped.y);
            updateMask(false);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);

            if (center != null) {
                rotation += rotationDelta;
                center.x += moveDeltaX;
                center.y += moveDeltaY;
                center = clampCenter(center);
                normalizedCenter = toImageCoords(center.x, center.y);
                rotationDelta = 0; moveDeltaX = 0; moveDeltaY = 0;
                if (mode != DuoMode.DUO_LINEAR) {
                    circleRadius *= zoom;
                    handleWidth *= zoom;
                    handleHeight *= zoom;
                    zoom = 1;
                }
                updateMask(false);
                invalidate();
            }
        }
    }

    /**
     * Bitmap pixels per view pixel, with both set to the larger ratio in onSizeChanged so the
     * whole image fits.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Size of the fitted image in view pixels.
     */
    private int scaledWidth;
    private int scaledHeight;
    private int viewWidth;
    private int viewHeight;


    /**
     * Hides only the controls; the mask filter keeps its geometry.
     */
    public void hideControls() {
        controlsVisible = false;
        invalidate();
    }

    /**
     * Resets the normalized center to the middle of the image and the rotation to 0, then
     * refreshes the filter. The view-space center and the handle sizes are kept.
     */
    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        previewWidth = bmp.getWidth() /4;
        previewHeight = bmp.getWidth() /4;
        bitmapWidth = bmp.getWidth();
        bitmapHeight = bmp.getHeight();
        aspectRatio = bmp.getHeight() / (float) bmp.getWidth();
        normalizedCenter = new PointF(0.5f, 0.5f);
        rotation = 0;
        initPaths();
        updateMask(false);
    }

    /**
     * Leaving linear mode adds 1 to handleScale, capped at 2, and entering linear subtracts 1,
     * floored at 0.2. So 1.5 becomes 0.5 and then back to 1.5. Entering circle mode resets
     * circleScale to 1.2.
     */
    public void setMode(DuoMode mode) {
        switch (mode) {
            case DUO_CIRCLE:
                if (this.mode == DuoMode.DUO_LINEAR) handleScale = ++handleScale > 2 ? 2 : handleScale;
                this.circleScale = 1.2f;
                updateMask(false);
                break;
            case DUO_ELLIPSE:
                if (this.mode == DuoMode.DUO_LINEAR) handleScale = ++handleScale > 2 ? 2 : handleScale;
                break;
            case DUO_RECTANGLE:
                if (this.mode == DuoMode.DUO_LINEAR) handleScale = ++handleScale > 2 ? 2 : handleScale;
                break;
            case DUO_LINEAR:
                if (this.mode != DuoMode.DUO_LINEAR) {
                    handleScale = --handleScale < 0.2f ? 0.2f : handleScale;
                }
                break;
            case DUO_MIRROR:
                if (this.mode == DuoMode.DUO_LINEAR) handleScale = ++handleScale > 2 ? 2 : handleScale;
                break;
        }
        this.mode = mode;
        invalidate();
        controlsVisible = true;
        updateMask(false);
    }

    /**
     * Callers get the object returned by the filter's clone(), while getDuoMaskFilter returns the
     * field itself.
     */
    public GPUImageFilter getAppliedFilter() {
        return (GPUImageFilter) maskFilter.clone();
    }

    protected GPUImageFilter getDuoMaskFilter() {
        return maskFilter;
    }

    /**
     * Must be called before applyFilter has any effect.
     */
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) return;
        drawOverlay(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float hPadding = getPaddingLeft() + getPaddingRight();
        float vPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - hPadding);
        viewHeight = (int) (h - vPadding);
        scaleX = bitmapWidth / (float) viewWidth;
        scaleY = bitmapHeight / (float) viewHeight;
        scaleX = scaleY = Math.max(scaleX, scaleY);
        scaledWidth = (int) (bitmapWidth / scaleX);
        scaledHeight = (int) (bitmapHeight / scaleY);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        if (!layoutDone) {
            handleWidth = scaledWidth / 3f;
            handleHeight = aspectRatio * handleWidth;
            circleRadius = handleWidth > handleHeight ? handleHeight : handleWidth;
            layoutDone = true;
            updateMask(false);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return handleTouch(v, event);
    }

    /**
     * Holds the bitmap passed to setBitmap.
     */
    private Bitmap bitmap;
}
