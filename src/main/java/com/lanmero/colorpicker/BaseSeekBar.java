package com.lanmero.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lanmero.feed.Enums;

/**
 * One-way slider from 0 to its maximum (100 unless set): the track is filled from the start up to the thumb.
 */
public class BaseSeekBar extends BaseSliderView {

    public BaseSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = 0;
        maxValue = 100;
        normalizedValue = 0;
    }

    /**
     * Sets the upper end of the range; the current progress value is kept (clamped to the new
     * range).
     */
    public void setMax(int max) {
        int progress = getProgress();
        maxValue = max;
        setProgress(progress);
        invalidate();
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.NORMAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = getRect();
        thumbPaint.setColor(twowayColor);
        canvas.drawRoundRect(rect, trackPadding, trackPadding, thumbPaint);
        rect.right = valueToPosition(normalizedValue);
        thumbPaint.setColor(themeColor);
        canvas.drawRoundRect(rect, trackPadding, trackPadding, thumbPaint);
        super.onDraw(canvas);
    }
}
