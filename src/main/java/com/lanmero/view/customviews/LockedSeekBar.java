/*
 * Keeps value and position (0..1) in step: apply() derives position from value, and touches derive
 * value from position through valueAt. The bar runs between the side paddings, inset by the thumb
 * radius at each end. onDraw layers a grey track, an amber locked tail, a white fill up to the
 * thumb, then the thumb itself. A touch reports start, each value and stop to the seek listener,
 * then the final value to the value-set listener.
 */
package com.lanmero.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.util.Utils;

/**
 * Seek bar over an int range whose part beyond a locked fraction is marked as locked for users
 * without a purchase. Settings are chained and take effect on apply(). While dragging, the seek
 * listener gets each value; on release the value-set listener gets the final one (and may push a
 * clamped value back with setValue(..).apply()).
 */
public class LockedSeekBar extends View {

    /**
     * Called only from touch handling, never from apply() or the setters.
     */
    public interface SeekListener {
        void onProgressChanged(LockedSeekBar seekBar, Number value);

        void onStartTracking(LockedSeekBar seekBar);

        void onStopTracking(LockedSeekBar seekBar);
    }

    public interface ValueChangeListener {
        void onValueSet(LockedSeekBar seekBar, Number value);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lockedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbRadius = Utils.dpToPx(8);
    private float barHeight = Utils.dpToPx(2);
    private int minValue;
    private int maxValue = 100;
    private int value;
    /**
     * The default of 1 leaves the whole bar free, so nothing is drawn locked.
     */
    private float lockedFraction = 1f;
    private boolean proUser;
    private SeekListener seekListener;
    private ValueChangeListener valueSetListener;
    // Thumb position along the bar, 0..1.
    private float position;

    public LockedSeekBar(Context context) {
        this(context, null);
    }

    public LockedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        highlightPaint.setColor(Color.WHITE);
        lockedPaint.setColor(0xFFFFC107);
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * Like the other chained setters, this neither moves the thumb nor redraws; call apply()
     * afterwards.
     */
    public LockedSeekBar setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public LockedSeekBar setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public LockedSeekBar setValue(int value) {
        this.value = value;
        return this;
    }

    /**
     * Fraction of the bar, from its start, that is free; the rest is drawn as locked unless the
     * user is pro.
     */
    public LockedSeekBar setLockedFraction(float fraction) {
        this.lockedFraction = fraction;
        return this;
    }

    public LockedSeekBar setOnSeekListener(SeekListener listener) {
        this.seekListener = listener;
        return this;
    }

    public LockedSeekBar setOnValueSetListener(ValueChangeListener listener) {
        this.valueSetListener = listener;
        return this;
    }

    /**
     * Unlike the chained setters, this redraws at once.
     */
    public void setIsProUser(boolean proUser) {
        this.proUser = proUser;
        invalidate();
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    /**
     * Places the thumb at the current value, clamped to the range.
     */
    public void apply() {
        // E.g. min 0, max 200 and value 250 clamp to 200 with position 1; min -50, max 50 and
        // value 0 give position 0.5.
        int clamped = Math.max(minValue, Math.min(maxValue, value));
        value = clamped;
        // An empty or inverted range (max not above min) puts the thumb at the start instead of
        // dividing by zero.
        position = maxValue > minValue ? (float) (clamped - minValue) / (maxValue - minValue) : 0f;
        invalidate();
    }

    private float barLeft() {
        // The inset by the thumb radius keeps the thumb circle inside the padding at both ends.
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        // Never negative: a view narrower than its padding plus the thumb gets a zero-width bar.
        return Math.max(0f, getWidth() - getPaddingRight() - thumbRadius - barLeft());
    }

    private int valueAt(float x) {
        float width = barWidth();
        // Moves the thumb as a side effect, since position is set here. E.g. bar left 20, width
        // 200 and x 120 give 0.5.
        position = width > 0 ? Math.max(0f, Math.min(1f, (x - barLeft()) / width)) : 0f;
        // Rounded to the nearest int; e.g. range 0..100 at position 0.5 gives 50.
        return Math.round(minValue + position * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the thumb diameter plus the vertical padding; width takes whatever size the
        // spec offers.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (seekListener != null) {
                    seekListener.onStartTracking(this);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                // Nothing here stops the value at the locked fraction, so a drag can land in the
                // locked part.
                value = valueAt(event.getX());
                invalidate();
                if (seekListener != null) {
                    seekListener.onProgressChanged(this, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is handled like a release: the value under the last x is kept
            // and both stop listeners run.
            case MotionEvent.ACTION_CANCEL:
                value = valueAt(event.getX());
                invalidate();
                if (seekListener != null) {
                    seekListener.onStopTracking(this);
                }
                if (valueSetListener != null) {
                    valueSetListener.onValueSet(this, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = barLeft();
        float width = barWidth();
        float cy = getHeight() / 2f;
        float top = cy - barHeight / 2f;
        float bottom = cy + barHeight / 2f;
        rect.set(left, top, left + width, bottom);
        canvas.drawRect(rect, barPaint);
        // Amber covers the bar from the locked fraction to its end; a negative fraction counts as
        // 0, and a fraction of 1 or more draws nothing.
        if (!proUser && lockedFraction < 1f) {
            rect.set(left + width * Math.max(0f, lockedFraction), top, left + width, bottom);
            canvas.drawRect(rect, lockedPaint);
        }
        // Drawn after the locked part, so the white fill covers it up to the thumb.
        float thumbX = left + width * position;
        rect.set(left, top, thumbX, bottom);
        canvas.drawRect(rect, highlightPaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }
}
