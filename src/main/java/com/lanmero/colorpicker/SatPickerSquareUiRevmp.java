/*
 * Paints a square for one hue, with saturation rising left to right and brightness falling top to
 * bottom. setHue stores the hue and asks for a redraw, and onDraw rebuilds both gradients for the
 * current size on every pass.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation (left to right) and value (top to bottom) square for one hue.
 */
public class SatPickerSquareUiRevmp extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue, saturation and value for Color.HSVToColor. Only the hue slot is ever changed, so the
     * right edge shows the hue at full strength.
     */
    private final float[] color = {1f, 1f, 1f};

    public SatPickerSquareUiRevmp(Context context) {
        super(context);
    }

    public SatPickerSquareUiRevmp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SatPickerSquareUiRevmp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Shader value = new LinearGradient(0f, 0f, 0f, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0f, 0f, width, 0f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
        // MULTIPLY takes the per-pixel product of the two gradients. The top-left stays white, the
        // bottom row is black, and halfway down the right edge the pure hue is at half brightness.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0f, 0f, width, height, paint);
    }
}
