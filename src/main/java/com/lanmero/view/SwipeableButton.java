/*
 * Keeps the thumb position in fraction and the settled state in checked. A touch runs down, then
 * moves, then up or cancel. Down cancels any running animation and records the start point. Each
 * move shifts fraction by the drag distance divided by the thumb's travel. Up or cancel calls
 * settle, which animates to an end and fires a listener only when checked flips. The thumb slot is
 * as wide as the view is tall.
 */
package com.lanmero.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Two-state switch turned on or off by dragging its thumb across the track. A drag released past
 * the middle settles on that side; the swiped-on or swiped-off listener runs when the state
 * changes through a drag or tap. setChecked moves the thumb without calling a listener.
 */
public class SwipeableButton extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Function0<Unit> onSwipedOnListener;
    private Function0<Unit> onSwipedOffListener;
    private boolean checked;
    private boolean enabledItem = true;
    // Thumb position from 0 (off, left) to 1 (on, right).
    private float fraction;
    /**
     * Touch x and fraction at ACTION_DOWN; each move is measured from these, not from the previous
     * move.
     */
    private float downX;
    private float downFraction;
    /**
     * Set once the finger strays past the touch slop; on release it tells a drag from a tap.
     */
    private boolean dragged;
    private ValueAnimator animator;

    public SwipeableButton(Context context) {
        this(context, null);
    }

    public SwipeableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSwipedOnListener(Function0<Unit> listener) {
        this.onSwipedOnListener = listener;
    }

    public void setOnSwipedOffListener(Function0<Unit> listener) {
        this.onSwipedOffListener = listener;
    }

    /**
     * While disabled the thumb does not follow touches.
     */
    public void setEnabledItem(boolean enabled) {
        this.enabledItem = enabled;
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // checked changes before the animation runs, so isChecked reports the new state at once.
        animateTo(checked ? 1f : 0f);
    }

    public boolean isChecked() {
        return checked;
    }

    private float getThumbSize() {
        return getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means this view receives none of the gesture's events.
        if (!enabledItem) {
            return false;
        }
        // The thumb is as wide as the view is tall, so e.g. width 200 and height 60 leave 140 px
        // of travel.
        float travel = getWidth() - getThumbSize();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                if (animator != null) {
                    animator.cancel();
                }
                // Cancelling leaves fraction where the animation had it, so grabbing a moving
                // thumb starts from where it is shown.
                downFraction = fraction;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With no travel (width not above height), moves leave the thumb still but are
                // still consumed.
                if (travel > 0) {
                    float dx = event.getX() - downX;
                    if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        dragged = true;
                    }
                    // E.g. travel 140, downFraction 0 and dx 84 give 0.6; dragging past either end
                    // clamps to 0 or 1.
                    fraction = Math.max(0f, Math.min(1f, downFraction + dx / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap toggles; a drag settles on the side the thumb is nearer to.
                boolean on = dragged ? fraction >= 0.5f : !checked;
                settle(on);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Animates back to the current state; since nothing changes, no listener runs.
                settle(checked);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle(boolean on) {
        animateTo(on ? 1f : 0f);
        // The animation starts before checked and the listener change, so a listener that calls
        // setChecked replaces this animation.
        if (on != checked) {
            checked = on;
            Function0<Unit> listener = on ? onSwipedOnListener : onSwipedOffListener;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current fraction, so it continues from wherever a drag or an earlier
        // animation left the thumb.
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float radius = height / 2f;
        rect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float thumbSize = getThumbSize();
        // E.g. width 200, height 60 and fraction 0.5 give left 70, with the thumb centred at 100
        // and radius 25.5.
        float left = fraction * (getWidth() - thumbSize);
        canvas.drawCircle(left + thumbSize / 2f, radius, radius * 0.85f, thumbPaint);
    }
}
