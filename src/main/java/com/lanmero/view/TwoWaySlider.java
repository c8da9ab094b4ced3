/*
 * A centre-zero slider built on BaseSliderView. It paints the whole track, fills the span between
 * zero and the current value in the theme colour in either direction, and marks zero with a small
 * white bar before the base class draws on top. Each measure pass rebuilds the thumb bitmap. A
 * touch is accepted only near the thumb. The listener adapter turns slider callbacks into
 * ViewCallback calls.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSliderView;
import com.lanmero.colorpicker.DrawableBitmaps;
import com.lanmero.feed.Enums;

import app.callback.SliderCallback;
import app.callback.ViewCallback;
import com.lanmero.util.Utils;

public class TwoWaySlider extends BaseSliderView {

    public TwoWaySlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The left and right of this track rectangle are overwritten below, so the fill reuses the
        // track's top and bottom.
        RectF rect = getRect();

        thumbPaint.setColor(twowayColor);
        canvas.drawRoundRect(rect, trackPadding, trackPadding, thumbPaint);

        // Ordering the edges keeps left below right whichever side of zero the value is on. For
        // example, with zero at 200px and the value at 120px, the fill spans 120 to 200.
        if (valueToPosition(valueToNormalized(0)) < valueToPosition(normalizedValue)) {
            rect.left = valueToPosition(valueToNormalized(0));
            rect.right = valueToPosition(normalizedValue);
        } else {
            rect.right = valueToPosition(valueToNormalized(0));
            rect.left = valueToPosition(normalizedValue);
        }

        thumbPaint.setColor(themeColor);
        canvas.drawRect(rect, thumbPaint);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        // The marker is 3dp wide and 1.2 × 3dp tall on each side of the track's vertical centre.
        // If dpToPx(3) gives 9, then sizeHeight is 10 and the rectangle spans zero ±4px
        // horizontally (integer 9/2) and ±10px vertically.
        int size = Utils.dpToPx(3);
        int sizeHeight = (int) (Utils.dpToPx(3) * 1.2f);
        RectF rectF = new RectF(valueToPosition(valueToNormalized(0)) - size / 2, rect.top + rect.height() * .5f - sizeHeight,
                valueToPosition(valueToNormalized(0)) + size / 2, rect.top + rect.height() * .5f + sizeHeight);
        canvas.drawRoundRect(rectF, size, size, paint);
        // The base class draws last, so its output lands over the fill and the zero marker.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The thumb bitmap is rebuilt after every measure pass from the drawable and two dimension
        // resources, which set its width and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_thumb_seekbar);
        int imgH = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_26dp);
        thumbBitmap = DrawableBitmaps.drawToBitmap(drawable, getContext().getResources().getDimensionPixelOffset(R.dimen.dp13), imgH);
    }

    public TwoWaySlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean acceptsTouchAt(float touchX, double normalizedValue) {
        // A hit test on distance from the thumb centre. For example, with the thumb at 300px and
        // thumbHalfWidth 20, touches from 280 to 320 are accepted.
        return Math.abs(touchX - valueToPosition(normalizedValue)) <= thumbHalfWidth;
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.TWOWAY;
    }

    /**
     * Slider events map to ViewCallback: change (touch down) goes to onViewBound, stop to
     * onViewSelected, and range to onViewStateChanged with only the right value. Slider values are not forwarded
     * otherwise.
     */
    public void setOnSeekBarChangeListener(ViewCallback listener) {
        setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderChanged(Enums.SliderType type, int value) {
                // The listener is checked on each callback, so a null listener is accepted and the
                // events are simply dropped.
                if (listener != null) {
                    listener.onViewBound(TwoWaySlider.this);
                }
            }

            @Override
            public void onSliderStop(Enums.SliderType type, int value) {
                if (listener != null) {
                    listener.onViewSelected(TwoWaySlider.this);
                }
            }

            @Override
            public void onSliderRange(Enums.SliderType type, int left, int right) {
                if (listener != null) {
                    // The left value is discarded, and the right value is passed with a fixed true
                    // flag.
                    listener.onViewStateChanged(TwoWaySlider.this, right, true);
                }
            }
        });
    }
}
