/*
 * A FrameLayout that moves, resizes and rotates itself by rewriting its own margin-based
 * LayoutParams during touch gestures. One finger drags it. A second finger switches to zoom, where
 * a ScaleGestureDetector multiplies the scale and the angle between the first two pointers drives
 * rotation. Base size and margins are captured on the first touch or through setParams, and every
 * transform is recomputed from them so that scaling stays centred. A touch lifted within 200ms of
 * going down is reported to the click listener.
 */
package com.lanmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private enum Mode {
        NONE, DRAG, ZOOM
    }

    private Mode mode = Mode.NONE;
    private float scale = 1.0f;
    private View.OnClickListener clickListener;
    /**
     * 0 means no previous factor has been recorded, so the next factor is always applied.
     */
    private float lastScaleFactor = 0f;
    // Touch start, offset by the saved translation
    private float startX = 0f;
    private float startY = 0f;
    // Current drag translation
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * The translation at the end of the last gesture. ACTION_DOWN offsets the start point by it,
     * so the next drag continues from there.
     */
    private float savedX = 0f;
    private float savedY = 0f;
    /**
     * The current angle between the two pointers. startAngle holds the angle already applied, and
     * the difference between them is added to the view's rotation.
     */
    private float rotation = 0.0f;
    private float startAngle = 0.0f;
    private float scaleFactor = 1.f;
    private int baseWidth;
    private int baseHeight;
    private int baseLeft;
    private int baseTop;
    /**
     * Cast to FrameLayout.LayoutParams, so the parent must supply that type. Its width and height
     * are used as pixel sizes, so they must be explicit dimensions.
     */
    private LayoutParams baseParams;
    private long lastTapTime;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch(context);
    }

    private float angleBetween(MotionEvent event) {
        // The angle runs from pointer 1 to pointer 0 in degrees, between -180 and 180. It needs at
        // least two pointers in the event.
        double angle = Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1),
                event.getX(0) - event.getX(1)));
        return (float) angle;
    }

    private void applyTransform() {
        // Margins shift by half the growth so the centre stays put. For example, a 200×100 base at
        // left 50, scaled by 1.5, becomes 300×150 with leftMargin 50 − 50 + translateX and
        // topMargin baseTop − 25 + translateY.
        int sclWidth = (int) (baseWidth * scale);
        int sclHeight = (int) (baseHeight * scale);
        baseParams.leftMargin = baseLeft - (sclWidth - baseWidth) / 2 + (int) translateX;
        baseParams.topMargin = baseTop - (sclHeight - baseHeight) / 2 + (int) translateY;
        baseParams.width = sclWidth;
        baseParams.height = sclHeight;
        setLayoutParams(baseParams);

        float f = getRotation();
        // Rotation is applied as an increment: with startAngle 30 and rotation 40, the view turns
        // by 10 and startAngle becomes 40. During a drag both are 0, so nothing turns.
        setRotation(f + rotation - startAngle);
        startAngle = rotation;
    }


    private void setupTouch(Context context) {
        ScaleGestureDetector detector = new ScaleGestureDetector(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTapTime = Calendar.getInstance().getTimeInMillis();
                        mode = Mode.DRAG;
                        // Subtracting the saved translation makes a drag resume where it stopped.
                        // For example, with savedX 40 and a down at raw 300, startX is 260, and a
                        // move to 320 gives translateX 60.
                        startX = event.getRawX() - savedX;
                        startY = event.getRawY() - savedY;
                        rotation = 0.0f;
                        // The first touch captures the base; that also zeroes the translations,
                        // before this gesture's drag uses them.
                        if (baseParams == null) captureBaseParams();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            translateX = event.getRawX() - startX;
                            translateY = event.getRawY() - startY;
                        } else {
                            // Rotation updates only with exactly two pointers down.
                            // ACTION_POINTER_UP is not handled, so after a pinch the mode stays
                            // ZOOM and one-finger moves stop translating until ACTION_UP.
                            if (event.getPointerCount() == 2) {
                                rotation = angleBetween(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("ZoomLayout", "UP");
                        mode = Mode.NONE;
                        savedX = translateX;
                        savedY = translateY;
                        rotation = 0.0f;
                        startAngle = 0.0f;

                        // The tap test measures only the time from down to up, whatever distance
                        // the finger moved.
                        if (Calendar.getInstance().getTimeInMillis() - lastTapTime < 200) {
                            if (clickListener != null) {
                                clickListener.onClick(v);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        startAngle = angleBetween(event);
                        // Starting rotation equal to startAngle makes the first transform of a
                        // pinch add no rotation.
                        rotation = startAngle;
                        if (baseParams == null) captureBaseParams();
                        break;
                }
                // The detector sees each event after the switch, so onScale updates the scale
                // before applyTransform runs on that same event.
                detector.onTouchEvent(event);
                // A drag moves the view only while the scale is at least 0.5, while zoom always
                // applies. Asking the parent not to intercept keeps it from taking over the
                // gesture.
                if ((mode == Mode.DRAG && scale >= 0.5f) || mode == Mode.ZOOM) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyTransform();
                }
                return true;
            }
        });
    }

    /**
     * Public so callers can re-base after changing the layout from outside. It resets scale and
     * translation but leaves the view's current rotation as it is.
     */
    public void captureBaseParams() {
        baseParams = (LayoutParams) getLayoutParams();
        baseWidth = baseParams.width;
        baseHeight = baseParams.height;
        baseLeft = baseParams.leftMargin;
        baseTop = baseParams.topMargin;
        // Reset the current manipulation values
        scale = 1.0f;
        lastScaleFactor = 0f;
        translateX = 0f;
        translateY = 0f;
        savedX = 0f;
        savedY = 0f;
    }

    public void setParams(LayoutParams params) {
        setLayoutParams(params);
        captureBaseParams();
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout", "onScale" + scaleFactor);
        // A factor is multiplied in when no previous factor exists or its sign matches the last
        // one. Otherwise the history resets and this factor is skipped. For example, factors 1.1
        // then 0.9 take a scale of 1.0 to 0.99.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        // Returning true lets the detector go on delivering onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
