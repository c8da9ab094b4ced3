/*
 * Draws a horizontal value slider and turns touches into values. The value lives in
 * normalizedValue (0..1), and getProgress maps it back to an int in minValue..maxValue. Subclasses
 * set their range in the constructor and draw their track with getRect and valueToPosition before
 * calling super.onDraw, which paints the thumb on top. They name themselves to the callback
 * through getSliderType. A drag runs down, moves, then up or cancel; the dragging flag ties these
 * events together, so moves that follow a refused down are ignored.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.feed.Enums;
import com.lanmero.util.Utils;

import app.callback.SliderCallback;

/**
 * Base of the horizontal sliders: a track between minValue and maxValue, a thumb at the current
 * value, and a SliderCallback told about the drag. The value is kept normalized (0..1).
 * Touch down reports onSliderChanged, every move reports onSliderRange(type, position, progress)
 * (only at the end when progress is not reported at run time), and touch up reports onSliderStop.
 */
public abstract class BaseSliderView extends View {

    protected Paint thumbPaint;
    protected int twowayColor;
    protected int themeColor;
    protected float trackPadding;
    protected Bitmap thumbBitmap;
    protected float thumbHalfWidth;
    protected double normalizedValue;
    /**
     * Default range -100..100; subclasses overwrite minValue, maxValue and normalizedValue in
     * their own constructors.
     */
    protected int minValue = -100;
    protected int maxValue = 100;
    protected int position;
    /**
     * True: the down and every move report onSliderRange; false: only the final up or cancel does.
     */
    protected boolean progressRunTime = true;
    protected SliderCallback sliderCallback;
    private boolean dragging;

    public BaseSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        twowayColor = Color.argb(80, 255, 255, 255);
        themeColor = Color.rgb(0, 150, 255);
        trackPadding = Utils.dpToPxFor(context, 2);
        thumbHalfWidth = Utils.dpToPxFor(context, 12);
        // Computed with the default range, so the thumb starts at 0.5; a subclass that changes the
        // range must reset normalizedValue itself.
        normalizedValue = valueToNormalized(0);
    }

    protected abstract Enums.SliderType getSliderType();

    /**
     * The track: between the thumb half widths, trackPadding above and below the middle line.
     */
    protected RectF getRect() {
        float centerY = getHeight() * 0.5f;
        return new RectF(getPaddingLeft() + thumbHalfWidth, centerY - trackPadding,
                getWidth() - getPaddingRight() - thumbHalfWidth, centerY + trackPadding);
    }

    protected double valueToNormalized(int value) {
        if (maxValue == minValue) {
            return 0;
        }
        // Example: range -100..100 and value 50 give 150 / 200 = 0.75; values outside the range
        // are clamped to 0 or 1.
        return Math.min(1d, Math.max(0d, (value - minValue) / (double) (maxValue - minValue)));
    }

    protected float valueToPosition(double normalized) {
        float left = getPaddingLeft() + thumbHalfWidth;
        float right = getWidth() - getPaddingRight() - thumbHalfWidth;
        return (float) (left + normalized * (right - left));
    }

    protected double positionToNormalized(float x) {
        float left = getPaddingLeft() + thumbHalfWidth;
        float right = getWidth() - getPaddingRight() - thumbHalfWidth;
        // Before layout, or when the padding leaves no track, every touch maps to the start.
        if (right <= left) {
            return 0;
        }
        return Math.min(1d, Math.max(0d, (x - left) / (right - left)));
    }

    /**
     * Hook for subclasses to refuse a touch down at this position; the base accepts every touch.
     */
    protected boolean acceptsTouchAt(float touchX, double normalizedValue) {
        return true;
    }

    public int getProgress() {
        // Rounds to the nearest int, e.g. 0.5 on a 0..360 range gives 180.
        return (int) Math.round(minValue + normalizedValue * (maxValue - minValue));
    }

    /**
     * Moves the thumb to the value without telling the listener.
     */
    public void setProgress(double value) {
        if (maxValue == minValue) {
            normalizedValue = 0;
        } else {
            normalizedValue = Math.min(1d, Math.max(0d, (value - minValue) / (maxValue - minValue)));
        }
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setProgressRunTime(boolean progressRunTime) {
        this.progressRunTime = progressRunTime;
    }

    public void setOnProgressUpdateListener(SliderCallback sliderCallback) {
        this.sliderCallback = sliderCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = valueToPosition(normalizedValue);
        float centerY = getHeight() * 0.5f;
        if (thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, x - thumbBitmap.getWidth() * 0.5f,
                    centerY - thumbBitmap.getHeight() * 0.5f, null);
        } else {
            thumbPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, centerY, thumbHalfWidth * 0.75f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!acceptsTouchAt(event.getX(), normalizedValue)) {
                    return false;
                }
                dragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (sliderCallback != null) {
                    // Reports the value from before this touch, since trackTouch below has not yet
                    // moved the thumb.
                    sliderCallback.onSliderChanged(getSliderType(), getProgress());
                }
                trackTouch(event.getX(), progressRunTime);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    trackTouch(event.getX(), progressRunTime);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Reports the final position only when moves were not reported, so in that
                    // mode onSliderRange arrives once at the end, and in run-time mode it is not
                    // repeated.
                    trackTouch(event.getX(), !progressRunTime);
                    if (sliderCallback != null) {
                        sliderCallback.onSliderStop(getSliderType(), getProgress());
                    }
                }
                return true;
            default:
                return dragging;
        }
    }

    private void trackTouch(float x, boolean report) {
        // The thumb jumps to the touch position rather than moving by the distance dragged.
        normalizedValue = positionToNormalized(x);
        invalidate();
        if (report && sliderCallback != null) {
            sliderCallback.onSliderRange(getSliderType(), position, getProgress());
        }
    }
}
