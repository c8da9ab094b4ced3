/*
 * Draws a circle over an image that can be dragged to move it and pinched to resize it, and
 * reports the changes to a PointDragCallback. The radii are kept as fractions of the view's
 * shorter side, starting at 0.35 inner and 0.6 outer; onDraw turns them into pixels but draws only
 * the outer ring and a small filled centre dot. onTouch first passes every event to the
 * ScaleGestureDetector, then moves the pixel centre by the active pointer's deltas and reports a
 * normalized centre with both fractions. setBitmap supplies the aspect ratio used to map the
 * centre's y into image space.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.util.Utils;

import app.callback.PointDragCallback;

public class CircleOverlayView extends View implements View.OnTouchListener {
    private Bitmap bitmap;
    /**
     * A fraction of the view's shorter side, not pixels; onDraw multiplies it by that side.
     */
    private float baseCircleRadius;
    private float excludeCircleRadius;
    // the base radius of inner circle
    private int baseRadiusPx;
    // the base radius of outer circle
    private int excludeRadiusPx;
    /**
     * x is a fraction of the view width; y is mapped into the bitmap's height range. Null until
     * setBitmap or the first drag.
     */
    private PointF normalizedCenter;
    /**
     * The pointer position at the previous event, so each move applies only the change since then.
     */
    private PointF lastTouch;
    /**
     * The circle centre in view pixels, created at the view's midpoint on the first draw.
     */
    private PointF center;
    private boolean centerInitialized = false;
    private int activePointerId = -1;
    private int inactivePointerId = -1;
    /**
     * Cleared when a second finger goes down, so a pinch resizes the circle without moving it.
     */
    private boolean dragging = false;
    /**
     * True while a finger is moving; onDraw then uses a white stroke.
     */
    private boolean touching = false;
    private boolean overlayVisible = true;
    /**
     * Bitmap height divided by width; it stays 0 until setBitmap.
     */
    private float aspectRatio;
    private Paint fillPaint;
    private Paint strokePaint;
    private float strokeWidth;
    private float defaultRadius = 15;
    private PointDragCallback overlayChangeListener;
    private Context context;
    private int viewHeight;
    private int viewWidth;
    /**
     * The starting fractions that zoom multiplies: radius = min × zoom, so zoom 0.5 gives an outer
     * fraction of 0.3.
     */
    private float baseRadiusMin;
    private float excludeRadiusMin;

    /**
     * The running product of every pinch scale factor since construction, starting at 1.
     */
    private float zoom;
    private ScaleGestureDetector scaleDetector;


    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Makes sure onDraw runs for this view.
        setWillNotDraw(false);
        setOnTouchListener(this);
        baseCircleRadius = 0.35F;
        excludeCircleRadius = 0.6F;
        baseRadiusMin = 0.35F;
        excludeRadiusMin = 0.6F;
        zoom = 1;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaints();
    }


    private void initPaints() {
        // 2dp in pixels. It is also the unit for the centre dot, whose radius is 4 × strokeWidth,
        // or 8dp.
        strokeWidth = Utils.dpToPxFor(context, 2);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke colour set here is replaced on every draw according to the touching flag.
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read from the canvas on each draw, and onTouch later uses it to normalize
        // the centre.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // The centre is placed only once, so later draws keep the position the user dragged to.
        if (!centerInitialized) {
            center = new PointF((float) viewWidth / 2, (float) viewHeight / 2);
            centerInitialized = true;
        }
        // Radii scale with the shorter side; a 1080×720 view gives a base of 252px and an outer
        // radius of 432px.
        if (viewWidth >= viewHeight) {
            int min = viewHeight;
            baseRadiusPx = (int) (baseCircleRadius * min);
            excludeRadiusPx = (int) (excludeCircleRadius * min);
        } else {
            int min = viewWidth;
            baseRadiusPx = (int) (baseCircleRadius * min);
            excludeRadiusPx = (int) (excludeCircleRadius * min);
        }

        // Only the outer ring and the centre dot are drawn; baseRadiusPx is computed but not used
        // here.
        if (overlayVisible) {
            if (touching) {
                strokePaint.setColor(Color.WHITE);
            } else {
                strokePaint.setColor(ContextCompat.getColor(context, R.color.svg_icon_color));
            }
            canvas.drawCircle(center.x, center.y, excludeRadiusPx, strokePaint);
            canvas.drawCircle(center.x, center.y, strokeWidth * 4, fillPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event before the switch, so a pinch updates the zoom even when
        // the move branch ignores the event.
        scaleDetector.onTouchEvent(event);

        final int action = event.getAction();

        // The mask removes the pointer index bits, so secondary pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture turns dragging back on, shows the overlay and records the first
                // finger as the active pointer.
                dragging = true;
                overlayVisible = true;
                final int pointerIndex = event.getActionIndex();
                final PointF pointerPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                lastTouch = pointerPoint;
                activePointerId = event.getPointerId(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touching = true;
                // After a second finger has gone down, moves are consumed without moving the
                // circle or redrawing.
                if (!dragging) return true;

                // Find the index of the active pointer and fetch its position
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // For ACTION_MOVE the action index is 0, so the circle moves only while the active
                // pointer is at index 0.
                if (event.getActionIndex() == pointerIndex) {
                    // our pointer is the active pointer!
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);

                    // The coordinates are cut to whole pixels before the deltas from the previous
                    // position are taken.
                    final float dx = x - lastTouch.x;
                    final float dy = y - lastTouch.y;

                    center.x += dx;
                    center.y += dy;

                    // y is corrected by the image aspect ratio around the middle of the view
                    normalizedCenter = new PointF(center.x / viewWidth, (center.y / viewHeight) * aspectRatio + 0.5f - (0.5f * aspectRatio));
                    if (overlayChangeListener != null) {
                        overlayChangeListener.onPointDrag(normalizedCenter, baseCircleRadius, excludeCircleRadius);
                    }
                    // Stores the new position so the next move is measured from here.
                    lastTouch = new PointF(x, y);
                    break;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                touching = false;
                // Dragging turns back on at lift, so the next single-finger gesture can move the
                // circle.
                dragging = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger starts a pinch; stopping the drag keeps the centre fixed while
                // the circle is resized.
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                touching = false;
                // Lifting one finger of a pinch does not resume dragging; only the next
                // ACTION_DOWN turns it back on.
                dragging = false;
                break;
            }
        }
        // Redraws after every event that reaches this point, which also updates the stroke colour
        // for the touching flag.
        invalidate();
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Height over width; a 1200×800 bitmap gives 0.667. The bitmap must not be null.
        aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
        // Resets only the normalized centre; the pixel centre keeps its current position.
        normalizedCenter = new PointF(0.5f, 0.5f);
    }


    public void hideOverlay() {
        overlayVisible = false;
        invalidate();
    }

    public void showOverlay() {
        overlayVisible = true;
        invalidate();
    }

    public float getBaseCircleRadius() {
        return baseCircleRadius;
    }

    public float getExcludeCircleRadius() {
        return excludeCircleRadius;
    }

    public PointF getNormalizedCenterPoint() {
        // Returns the last value set by setBitmap or a drag, or null if neither has happened yet.
        return normalizedCenter;
    }

    public void setOverlayChangeListener(PointDragCallback overlayChangeListener) {
        this.overlayChangeListener = overlayChangeListener;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scaling is cumulative: two pinches of 1.2 give a zoom of 1.44 and an outer fraction
            // of 0.6 × 1.44 = 0.864.
            zoom *= detector.getScaleFactor();
            excludeCircleRadius = excludeRadiusMin * zoom;
            baseCircleRadius = baseRadiusMin * zoom;
            if (overlayChangeListener != null) {
                // The listener gets the unchanged centre together with the new radius fractions.
                overlayChangeListener.onPointDrag(normalizedCenter, baseCircleRadius, excludeCircleRadius);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true accepts the gesture, so the detector goes on to deliver onScale
            // calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
