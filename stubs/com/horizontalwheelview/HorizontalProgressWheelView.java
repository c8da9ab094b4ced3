/*
 * Stand-in for the small third-party rotation wheel widget (package com.horizontalwheelview) that
 * no registry serves. A horizontal strip of tick marks; dragging turns it and reports the total
 * angle in degrees (-45..45) to the ScrollingListener; reset() returns it to 0.
 */
package com.horizontalwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScrollEnd();

        void onScroll(float angle);
    }

    private static final float MAX_ANGLE = 45f;
    private static final float PIXELS_PER_DEGREE = 10f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScrollingListener scrollingListener;
    private float lastTouchX;
    private float angle;

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2f);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    public void reset() {
        angle = 0f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle - delta / PIXELS_PER_DEGREE));
                invalidate();
                if (scrollingListener != null) {
                    scrollingListener.onScroll(angle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offset = (angle * PIXELS_PER_DEGREE) % 20f;
        float centerY = getHeight() / 2f;
        for (float x = -offset; x < getWidth(); x += 20f) {
            canvas.drawLine(x, centerY - getHeight() / 4f, x, centerY + getHeight() / 4f, linePaint);
        }
    }
}
