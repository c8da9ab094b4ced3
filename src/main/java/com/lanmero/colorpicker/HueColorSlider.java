/*
 * Hue slider with a 0..360 range. Its track is a rainbow gradient drawn under the base class's
 * thumb, and getHue and setHue map straight to the progress value in degrees.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.lanmero.feed.Enums;

/**
 * Hue slider from 0 to 360 over a rainbow track; the progress is the hue in degrees.
 */
public class HueColorSlider extends BaseSliderView {

    public HueColorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HueColorSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = 0;
        maxValue = 360;
        // Replaces the 0.5 that the base constructor computed for its own range, so the thumb
        // starts at hue 0.
        normalizedValue = 0;
    }

    public void setHue(int hue) {
        setProgress(hue);
    }

    public int getHue() {
        return getProgress();
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.HUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = getRect();
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven evenly spaced stops at 0, 60, ... 360 degrees; 360 is red again, so the track
            // starts and ends red.
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        thumbPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, trackPadding, trackPadding, thumbPaint);
        // Cleared so that the base onDraw paints its thumb in plain white rather than with the
        // gradient.
        thumbPaint.setShader(null);
        super.onDraw(canvas);
    }
}
