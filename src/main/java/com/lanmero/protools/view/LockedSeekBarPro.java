/*
 * A single-thumb horizontal seek bar view whose thumb position lives in normalizedMin on a 0..100
 * scale. The constructor reads styled attributes and init() derives sizes and the start position;
 * onMeasure builds the thumb bitmap, after which recalculate() re-derives the cached thumb, bar
 * and padding sizes from it and repositions the thumb. Touches flow from onTouchEvent through
 * trackTouch and toNormalized into normalizedMin, and getSelectedMinValue maps that back to a
 * range value, snapped by steps and converted by dataType, for ValueChangeListener and
 * SeekFinishListener. onDraw paints the bar, highlight and thumb from that same state.
 */
package com.lanmero.protools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.media.TextureBuffers;
import com.lanmero.R;
import com.lanmero.colorpicker.DrawableBitmaps;

public class LockedSeekBarPro extends View {

    /**
     * Thumb positions are stored on this 0..100 scale and converted to pixels by toPixel and to
     * range values by toValue.
     */
    private static final double NORMALIZED_MIN_VALUE = 0d;
    private static final double NORMALIZED_MAX_VALUE = 100d;

    /**
     * Means no snapping: the value getters accept steps only if it equals this or lies in (0,
     * rangeMax/2], and throw IllegalStateException otherwise.
     */
    private final float defaultSteps = -1;

    /**
     * Thumb.MIN while the current press grabbed the thumb, null otherwise; trackTouch moves the
     * thumb only when it is MIN.
     */
    private Thumb pressedThumb;

    /**
     * Built by onMeasure; until then getThumbWidth and getThumbHeight fall back to the thumb
     * diameter.
     */
    private Bitmap thumbBitmap;
    private Paint paint;
    /**
     * Shared by drawBackgroundBar and drawHighlightBar on each draw; the highlight keeps the top
     * and bottom that the background set.
     */
    private RectF barRect;
    private RectF thumbRect;

    private ValueChangeListener changeListener;
    private SeekFinishListener finishListener;

    private float cornerRadius;
    private int leftThumbColor;
    private float minValue;      // min value of the range
    private float maxValue;      // max value of the range
    private float minStartValue; // min start value
    private float steps;         //step value
    private float barHeightSetting; //the height of the bar
    private int barType;   //gradient type
    private int barColor;  // Color of whole bar
    private int barGradientStart;  // Start color of whole bar
    private int barGradientEnd;   // End color of whole bar
    private int highlightType;    //highlight type
    // color between selected min and max values
    private int highlightColor;
    // Start color between selected min and max values
    private int highlightGradientStart;
    // End color between selected min and max values
    private int highlightGradientEnd;
    private int thumbColor;
    private int leftThumbColorPressed;
    private Drawable leftDrawable;
    private Drawable leftDrawablePressed;
    /**
     * Selects the Number type toDataTypeNumber returns: 0 long, 1 double, 2 rounded long, 3 float,
     * 4 short, 5 byte.
     */
    private int dataType;
    private float thumbDiameter;
    private int position; // left (0) or right (1) position of seekbar
    /**
     * Read from the same attribute as position; recalculate copies it back into position.
     */
    private int lastPosition; // if position is changed, calculation must be update
    /**
     * When true, any ACTION_DOWN grabs the thumb, which then jumps to the touch wherever it lands.
     */
    private boolean touchAnywhere;


    /**
     * Read only by drawBarSegment, and only matters there when fillRatio is nonzero.
     */
    private boolean isProUser = false;

    // fraction of the bar drawn unlocked for non-pro users; 0 draws the whole bar unlocked
    private final float fillRatio = 0.0f;

    /**
     * Cached sizes set by init from the thumb diameter and by recalculate from the bitmap; each
     * time, barPadding is set to half of thumbWidth.
     */
    private float thumbWidth;
    private float thumbHeight;
    private float barHeight;
    private float barPadding;
    /**
     * Id of the pointer that began the gesture, taken on ACTION_DOWN; trackTouch looks up its
     * index again in each later event.
     */
    private int pointerId = 255;
    private boolean dragging;

    /**
     * normalizedMin is the thumb position and is clamped to at most normalizedMax, which starts at
     * 100.
     */
    private double normalizedMin = NORMALIZED_MIN_VALUE;
    private double normalizedMax = NORMALIZED_MAX_VALUE;
    /**
     * Index found on ACTION_DOWN and reused for the drag hook coordinates on later actions.
     */
    private int activePointerIndex;
    /**
     * Copies of minValue and maxValue used to rescale start values and step sizes; setMaxValue
     * updates rangeMax together with maxValue.
     */
    private float rangeMin;
    private float rangeMax;

    public LockedSeekBarPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The window runs from the thumb position to two thumb widths right of it, because x is
     * shifted left before the test; e.g. width 11 and thumb at 100 accept x from 100 to 122.
     * Within a thumbWidth of the right edge no shift is applied, so the window is centred on the
     * thumb instead.
     */
    private boolean isThumbHit(float x, double normalizedThumbValue) {
        float pos = toPixel(normalizedThumbValue);
        float left = pos - getThumbWidth();
        float right = pos + getThumbWidth();
        float newX = x - getThumbWidth();
        if (pos > (getWidth() - thumbWidth)) {
            newX = x;
        }
        return newX >= left && newX <= right;
    }

    /**
     * Scales by the range span; only position 0 adds minValue, so for position 1 the result is a
     * distance within the span. E.g. range 10..50 and normalized 25 give 20 at position 0 and 10
     * at position 1.
     */
    private double toValue(double normalized) {
        double v = normalized / 100 * (maxValue - minValue);

        if (position == 0) {
            v += minValue;
        }
        return v;
    }

    /**
     * Maps a touch x onto 0..100 across the width minus both paddings, offset by one padding, then
     * clamps; e.g. width 220 and padding 10 leave 200, so x 110 maps to 55 - 5 = 50.
     */
    private double toNormalized(float screenCoord) {
        double width = getWidth();
        double userWidth = width - 2 * barPadding;

        if (width <= 2 * barPadding) {
            // prevent division by zero, simply return 0.
            return NORMALIZED_MIN_VALUE;
        } else {
            // convert to a normalized value between NORMALIZED_MIN_VALUE and NORMALIZED_MAX_VALUE
            double result = (screenCoord / userWidth) * 100d - (barPadding / userWidth) * 100d;

            return Math.min(NORMALIZED_MAX_VALUE, Math.max(NORMALIZED_MIN_VALUE, result));
        }
    }

    /**
     * Rescales only when minStartValue lies strictly between minValue and maxValue; e.g. range
     * 0..200 with start 50 gives 25. minStartValue itself keeps the range value. rangeMin and
     * rangeMax must already be set.
     */
    private void normalizeMinStart() {
        if (minStartValue > minValue && minStartValue < maxValue) { // if OK
            float start = (Math.min(minStartValue, rangeMax) - rangeMin) / (rangeMax - rangeMin) * 100f;
            setNormalizedMinValue(start);
        }
    }

    /**
     * Called once the thumb is grabbed so an enclosing parent stops intercepting the rest of the
     * gesture.
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * With a single thumb, a press yields MIN when touchAnywhere is set or isThumbHit accepts x,
     * and null otherwise.
     */
    private Thumb getPressedThumbAt(float touchX) {
        boolean coordinatePressed = isThumbHit(touchX, normalizedMin);

        return touchAnywhere || coordinatePressed ? (Thumb.MIN) : null;
    }

    // Converts the given value to the Number type selected by dataType
    private <T extends Number> Number toDataTypeNumber(T value) {
        // The cast accepts only a Double, which the autoboxed toValue result is; any other Number
        // type would throw ClassCastException.
        Double doubleValue = (Double) value;
        switch (dataType) {
            case 0:
                return doubleValue.longValue();
            case 1:
                return doubleValue;
            case 2:
                // Math.round on a double returns a long, so types 0 and 2 both yield long,
                // truncated versus rounded; e.g. 2.6 gives 2 and 3.
                return Math.round(doubleValue);
            case 3:
                return doubleValue.floatValue();
            case 4:
                return doubleValue.shortValue();
            case 5:
                return doubleValue.byteValue();
            default:
                // A dataType outside 0..5, which the attribute allows, throws here on every value
                // read.
                throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }
    }

    /**
     * Clamps v into [normalizedMin, 100] so the max never falls below the thumb, then redraws.
     */
    private void setNormalizedMaxValue(double v) {
        double maxValue = Math.max(NORMALIZED_MIN_VALUE, Math.min(NORMALIZED_MAX_VALUE, Math.max(v, normalizedMin)));
        normalizedMax = maxValue;
        invalidate();
    }

    /**
     * Clamps into [0, normalizedMax]; e.g. with normalizedMax 100, 130 becomes 100 and -5 becomes
     * 0.
     */
    private void setNormalizedMinValue(double value) {
        double normalizedMin = Math.max(NORMALIZED_MIN_VALUE, Math.min(NORMALIZED_MAX_VALUE, Math.min(value, normalizedMax)));
        this.normalizedMin = normalizedMin;
        invalidate();
    }

    protected void init() {

        // Must precede normalizeMinStart below, which divides by rangeMax - rangeMin.
        rangeMin = minValue;
        rangeMax = maxValue;
        leftThumbColor = thumbColor;
        // thumbBitmap is still null during construction, so these come from the thumb diameter;
        // getBarHeight and getBarPadding read the fields just set, hence this order.
        thumbWidth = getThumbWidth();
        thumbHeight = getThumbHeight();
        barHeight = getBarHeight();
        barPadding = getBarPadding();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barRect = new RectF();
        thumbRect = new RectF();

        pressedThumb = null;
        normalizeMinStart();

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    /**
     * Does not move the thumb; value getters use the new maximum at once, and recalculate
     * repositions the thumb for it.
     */
    public LockedSeekBarPro setMaxValue(float max) {
        this.maxValue = max;
        rangeMax = max;
        return this;
    }

    /**
     * Fires onValuesChanged once right away with fromUser false, so the listener starts from the
     * current value.
     */
    public LockedSeekBarPro setChangeListener(ValueChangeListener listener) {
        this.changeListener = listener;
        if (changeListener != null) {
            changeListener.onValuesChanged(this, getSelectedMinValue(), false);
        }
        return this;
    }

    /**
     * The bar spans one barPadding in from each side and is centred vertically; e.g. height 26 and
     * barHeight 4 give top 11 and bottom 15. barType 0 fills with barColor, any other value with a
     * diagonal gradient, and the shader is cleared afterwards so later fills do not reuse it.
     */
    protected void drawBackgroundBar(Canvas canvas, Paint paint, RectF barRect) {

        barRect.left = this.barPadding;
        barRect.top = (getHeight() - barHeight) * 0.5f;
        barRect.right = getWidth() - barPadding;
        barRect.bottom = (getHeight() + barHeight) * 0.5f;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (barType == 0) {
            paint.setColor(barColor);
            drawBarSegment(canvas, paint, barRect);
        } else {
            paint.setShader(new LinearGradient(barRect.left,
                    barRect.bottom,
                    barRect.right,
                    barRect.top,
                    barGradientStart,
                    barGradientEnd,
                    Shader.TileMode.MIRROR));
            drawBarSegment(canvas, paint, barRect);
            paint.setShader(null);
        }

    }

    /**
     * Only left and right are set; top and bottom come from drawBackgroundBar, which onDraw runs
     * first on the same rect. Position 1 highlights from the thumb to the right end, position 0
     * from the left end to the thumb, each edge offset by half a thumb width.
     */
    protected void drawHighlightBar(Canvas canvas, Paint paint, RectF rect) {

        if (position == 1) {
            rect.left = this.toPixel(normalizedMin) + getThumbWidth() / 2f;
            rect.right = getWidth() - getThumbWidth() / 2f;
        } else {
            rect.left = getThumbWidth() / 2f;
            rect.right = this.toPixel(normalizedMin) + getThumbWidth() / 2f;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        if (highlightType == 0) {
            paint.setColor(highlightColor);
            drawCornerBar(canvas, paint, rect);
        } else {
            paint.setShader(new LinearGradient(rect.left,
                    rect.bottom,
                    rect.right,
                    rect.top,
                    highlightGradientStart,
                    highlightGradientEnd,
                    Shader.TileMode.MIRROR));
            drawCornerBar(canvas, paint, rect);
            paint.setShader(null);
        }
    }

    /**
     * The rect starts at toPixel of the thumb position and spans half a thumb plus barPadding,
     * capped at the view width; the bitmap is scaled into it over the full thumb height from the
     * top.
     */
    protected void drawThumb(Canvas canvas, Paint paint) {
        thumbRect.left = this.toPixel(this.normalizedMin);
        thumbRect.right = Math.min(thumbRect.left + getThumbWidth() / 2f + barPadding, getWidth());
        thumbRect.top = 0;
        thumbRect.bottom = thumbHeight;
        canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
    }

    protected void trackTouch(MotionEvent ev) {
        // Any exception, for example from an index of -1 when the stored pointer is absent from
        // this event, is swallowed and the thumb stays where it was.
        int pointerIndex = ev.findPointerIndex(this.pointerId);

        try {
            float touchX = ev.getX(pointerIndex);
            if ((Thumb.MIN).equals(pressedThumb)) {
                setNormalizedMinValue(toNormalized(touchX));
            }
        } catch (Exception e) {
        }

    }


    /**
     * Re-derives cached sizes from the bitmap built in onMeasure, or from the default offset
     * before it exists, then repositions the thumb from minStartValue and reports the value with
     * fromUser false.
     */
    public void recalculate() {
        thumbWidth = thumbBitmap != null ? thumbBitmap.getWidth() : (float) TextureBuffers.getDefaultOffset();
        thumbHeight = thumbBitmap != null ? thumbBitmap.getHeight() : (float) TextureBuffers.getDefaultOffset();
        // Bar height here is 14% of the thumb height, without consulting barHeightSetting or
        // getBarHeight.
        barHeight = thumbHeight * 0.14f;
        barPadding = getBarPadding();
        // With an empty range minStartValue is used directly as a normalized value, since
        // rescaling would divide by zero.
        if (minValue != maxValue) {
            // A start at or below the minimum resets minStartValue to 0 and puts the thumb at the
            // left end; one above the maximum is clamped to it and puts the thumb at 100.
            if (minStartValue <= minValue) {
                minStartValue = 0f;
                setNormalizedMinValue(minStartValue);
            } else if (minStartValue > maxValue) {
                minStartValue = maxValue;
                setNormalizedMinValue(NORMALIZED_MAX_VALUE);
            } else {
                // When the positions differ, the start becomes the distance between normalizedMax
                // and the thumb, e.g. 100 - 30 = 70, before rescaling.
                if (lastPosition != position) {
                    minStartValue = (float) Math.abs(normalizedMax - normalizedMin);
                }
                float start = minStartValue;
                // Rescales from range units to 0..100; e.g. range 10..60 and start 35 give (35 -
                // 10) / 50 * 100 = 50.
                if (minStartValue > minValue) {
                    start = (Math.min(minStartValue, rangeMax) - rangeMin) / (rangeMax - rangeMin) * 100f;
                }
                setNormalizedMinValue(start);
                // Syncs position to lastPosition so the next recalculate does not take the
                // distance branch again.
                position = lastPosition;
            }
        } else {
            setNormalizedMinValue(minStartValue);
        }
        invalidate();
        if (changeListener != null) {
            changeListener.onValuesChanged(this, getSelectedMinValue(), false);
        }
    }


    /**
     * For non-pro users with a nonzero fillRatio the bar is split: the first (right - left) *
     * fillRatio plus half a thumb width in the current paint, the rest in locked_seekbar_color.
     * The split rewrites barRect's left and right, which drawHighlightBar overwrites next.
     */
    protected void drawBarSegment(Canvas canvas, Paint paint, RectF barRect) {
        if (!isProUser && fillRatio != 0) {
            float right = barRect.right;
            float left = barRect.left;
            barRect.right = (right - left) * fillRatio + getThumbWidth() / 2f;
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);

            barRect.left = barRect.right;
            barRect.right = right;
            paint.setColor(getResources().getColor(R.color.locked_seekbar_color));
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
    }

    protected void drawCornerBar(Canvas canvas, Paint paint, RectF barRect) {
        canvas.drawRoundRect(barRect, this.cornerRadius, this.cornerRadius, paint);
    }


    /**
     * Snaps when steps lies in (0, rangeMax/2]: the step is converted to the 0..100 scale and the
     * remainder rounds up only past half a step. E.g. range 0..100 and steps 10: normalized 37
     * leaves 7 > 5 and gives 40, while 33 gives 30. Unlike the min getter, it never inverts for
     * position 1.
     */
    public Number getSelectedMaxValue() {
        double normalized = normalizedMax;
        if (steps > 0 && steps <= (rangeMax / 2)) {
            float curStep = steps / (rangeMax - rangeMin) * 100f;
            double cur = normalized % curStep;
            if (cur > (curStep / 2)) {
                double v = normalized - cur + curStep;
                return toDataTypeNumber(toValue(v));
            } else {
                return toDataTypeNumber(toValue(normalized - cur));
            }
        }

        // Any steps other than -1 that failed the range test above ends here.
        if (steps != defaultSteps)
            throw new IllegalStateException("steps out of range " + steps);

        return toDataTypeNumber(toValue(normalized));
    }


    /**
     * Same snapping as getSelectedMaxValue. For position 1 the value is |normalized - 100|
     * before scaling; e.g. range 0..100, normalized 30 gives 70.
     */
    public Number getSelectedMinValue() {
        double normalized = normalizedMin;
        if (steps > 0 && steps <= (rangeMax / 2)) {
            float curStep = steps / (rangeMax - rangeMin) * 100f;
            double cur = normalized % curStep;
            if (cur > (curStep / 2)) {
                double v = normalized - cur + curStep;
                // Position 1 measures from the right end and toValue adds no minValue there; e.g.
                // range 10..50 and steps 10 make a 25-unit step, so normalized 63 leaves 13 >
                // 12.5, snaps to 75, inverts to 25 and gives 10.
                return toDataTypeNumber(toValue(position == 0 ? v : Math.abs(v - NORMALIZED_MAX_VALUE)));
            } else {
                return toDataTypeNumber(toValue(position == 0 ? (normalized - cur) : Math.abs(normalized - cur - NORMALIZED_MAX_VALUE)));
            }
        }

        if (steps != defaultSteps)
            throw new IllegalStateException("steps out of range " + steps);

        return toDataTypeNumber(toValue(position == 0 ? normalized : Math.abs(normalized - NORMALIZED_MAX_VALUE)));
    }

    /**
     * In edit mode the constructor returned before init, so paint and the rects are null and
     * nothing is drawn. The highlight reuses the background's rect, so the order matters, and the
     * thumb is drawn last, on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }

        this.drawBackgroundBar(canvas, paint, barRect);
        this.drawHighlightBar(canvas, paint, barRect);
        this.drawThumb(canvas, paint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size, or 200 when unspecified; height is the cached thumbHeight,
        // capped by the spec.
        int width = this.measureWidth(widthMeasureSpec);
        int height = this.measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The thumb bitmap is rebuilt on every measure pass from fixed dimension resources;
        // measureHeight above ran first, so it used the thumbHeight cached by init or the last
        // recalculate.
        Drawable thumb = getContext().getResources().getDrawable(R.drawable.ic_thumb_seekbar);
        int thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_26dp);
        int thumbWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_11);
        thumbBitmap = DrawableBitmaps.drawToBitmap(thumb, thumbWidth, thumbHeight);

    }

    /**
     * Returns false when disabled, the View default result when ACTION_DOWN misses the thumb, and
     * true otherwise.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // if this seekbar is not enabled, it should not capture touch events.
        if (!isEnabled()) return false;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started

                pointerId = event.getPointerId(event.getPointerCount() - 1);
                // Indexes can shift as pointers come and go, so later steps look the pointer up
                // again by the id just stored.
                activePointerIndex = event.findPointerIndex(pointerId);
                float x = event.getX(activePointerIndex);

                pressedThumb = getPressedThumbAt(x);

                // Only handle thumb presses.
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                // On a hit: drag hook, pressed state, dragging flag, an immediate jump of the
                // thumb to the touch, then parent intercept blocking and onStartTracking.
                onDragStart(event.getX(activePointerIndex), event.getY(activePointerIndex));
                setPressed(true);
                invalidate();
                startDragging();

                trackTouch(event);
                disallowParentIntercept();

                if (changeListener != null) {
                    changeListener.onStartTracking(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {

                    // onValuesChanged below fires on every move while the thumb is held, with
                    // fromUser true, even when the value did not change.
                    if (dragging) {
                        onDragMove(event.getX(activePointerIndex), event.getY(activePointerIndex));
                        trackTouch(event);
                    }

                    if (changeListener != null) {
                        changeListener.onValuesChanged(this, getSelectedMinValue(), true);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:

                // After the final position is applied, release clears pressedThumb and notifies in
                // a fixed order: onValuesChanged, onSeekFinished, then onStopTracking. These run
                // even if pressedThumb was already null, in which case trackTouch moves nothing.
                if (dragging) {
                    trackTouch(event);
                    stopDragging();
                    setPressed(false);
                    onDragEnd(event.getX(activePointerIndex), event.getY(activePointerIndex));
                } else {
                    // Not dragging: apply the touch position directly.
                    startDragging();
                    trackTouch(event);
                    stopDragging();
                }
                pressedThumb = null;
                invalidate();
                if (changeListener != null) {
                    changeListener.onValuesChanged(this, getSelectedMinValue(), true);
                }
                // update finish listener
                if (finishListener != null) {
                    finishListener.onSeekFinished(this, getSelectedMinValue());
                }
                if (changeListener != null) {
                    changeListener.onStopTracking(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Another finger lifting only triggers a redraw; the drag keeps following the
                // stored pointer id.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends any drag and redraws but reports no value and calls neither
                // onSeekFinished nor onStopTracking.
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                    onDragEnd(event.getX(activePointerIndex), event.getY(activePointerIndex));
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Scales 0..100 onto the width minus both paddings; e.g. width 220, padding 10 and normalized
     * 50 give 100. The result serves as the thumb rect's left edge and as the highlight's anchor.
     */
    private float toPixel(double normalizedCoord) {
        return (float) normalizedCoord / 100 * (getWidth() - 2 * barPadding);
    }

    private void startDragging() {
        dragging = true;
    }

    private void stopDragging() {
        dragging = false;
    }

    /**
     * Empty hooks for subclasses, called when the thumb is grabbed, on each move while dragging,
     * and when a drag is released or cancelled.
     */
    protected void onDragStart(float touchX, float touchY) {
    }

    protected void onDragMove(float touchX, float touchY) {
    }

    protected void onDragEnd(float touchX, float touchY) {
    }

    /**
     * Returns the width of the given seek bar in pixels
     *
     * @param widthMeasureSpec The horizontal space requirements as imposed by the parent. The
     *                         requirements are encoded with View.MeasureSpec.
     */
    protected int measureWidth(int widthMeasureSpec) {
        // EXACTLY and AT_MOST both take the spec size as is.
        int ret = 200;
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            ret = MeasureSpec.getSize(widthMeasureSpec);
        }
        return ret;
    }

    /**
     * Returns the height of the given seekbar in pixels
     *
     * @param heightMeasureSpec The vertical space requirements as imposed by the parent. The
     *                          requirements are encoded with View.MeasureSpec.
     */
    protected int measureHeight(int heightMeasureSpec) {
        // E.g. thumbHeight 26.4 rounds to 26; a spec size of 20 gives 20, one of 40 keeps 26.
        int h = Math.round(this.thumbHeight);
        int ret = h;
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            final int size = MeasureSpec.getSize(heightMeasureSpec);
            ret = Math.min(h, size);
        }
        return ret;
    }

    /**
     * The numeric indices in these readers are positions in the R.styleable.LockedSeekBarPro array
     * passed to obtainStyledAttributes and must follow its order.
     */
    protected int readThumbColorPressed(TypedArray attrs) {
        return attrs.getColor(21, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    protected Drawable readLeftDrawable(TypedArray attrs) {
        return attrs.getDrawable(23);
    }

    protected Drawable readLeftDrawablePressed(TypedArray attrs) {
        return attrs.getDrawable(24);
    }


    protected final int readPositionAttr(TypedArray attrs) {
        // Any value other than 0 also moves normalizedMin to normalizedMax, 100 at this point, so
        // the thumb starts at the right end unless init's normalizeMinStart replaces it.
        int positionAttrValue = attrs.getInt(17, 0);
        normalizedMin = (positionAttrValue == 0 ? normalizedMin : normalizedMax);
        return positionAttrValue;
    }


    protected boolean readTouchAnywhere(TypedArray attrs) {
        return attrs.getBoolean(18, false);
    }


    /**
     * Only stores the value; init already ran in the constructor, so the new start takes effect at
     * the next recalculate.
     */
    public LockedSeekBarPro setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    protected int readDataType(TypedArray attrs) {
        // The default 2 yields rounded long values.
        return attrs.getInt(10, 2);
    }


    // Read the corner radius
    protected float readCornerRadius(TypedArray attrs) {
        return attrs.getFloat(9, 0.0f);
    }

    // Read the minValue of the range
    protected float readMinValue(TypedArray attrs) {
        return attrs.getFloat(16, 0.0f);
    }

    // Read the maxValue of the range
    protected float readMaxValue(TypedArray attrs) {
        return attrs.getFloat(14, 100f);
    }

    // Read the minStartValue value of the full range.
    protected float readMinStartValue(TypedArray attrs) {
        // Defaults to minValue, so the constructor must read minValue first.
        return attrs.getFloat(15, minValue);
    }


    public LockedSeekBarPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor, attribute reading and init are skipped, leaving fields at
        // defaults; onDraw returns early to match.
        if (isInEditMode()) return;
        final TypedArray attributeSet = context.obtainStyledAttributes(attrs, R.styleable.LockedSeekBarPro);

        // The reads sit in try/finally so the TypedArray is recycled even if a reader throws; init
        // then works only from the stored fields.
        try {

            cornerRadius = readCornerRadius(attributeSet);
            minValue = readMinValue(attributeSet);
            maxValue = readMaxValue(attributeSet);
            minStartValue = readMinStartValue(attributeSet);
            steps = readSteps(attributeSet);

            barHeightSetting = readBarHeightAttr(attributeSet);

            barType = readBarType(attributeSet);
            barColor = readBarColor(attributeSet);
            barGradientStart = readBarGradientStart(attributeSet);
            barGradientEnd = readBarGradientEnd(attributeSet);
            highlightType = readHighlightType(attributeSet);
            highlightColor = readHighlightColor(attributeSet);
            highlightGradientStart = readHighlightGradientStart(attributeSet);
            highlightGradientEnd = readHighlightGradientEnd(attributeSet);
            thumbColor = readThumbColor(attributeSet);
            leftThumbColorPressed = readThumbColorPressed(attributeSet);
            leftDrawable = readLeftDrawable(attributeSet);
            leftDrawablePressed = readLeftDrawablePressed(attributeSet);
            dataType = readDataType(attributeSet);
            // Both start equal; readPositionAttr may also move normalizedMin here.
            position = lastPosition = readPositionAttr(attributeSet);
            thumbDiameter = readThumbDiameter(attributeSet);
            touchAnywhere = readTouchAnywhere(attributeSet);

        } finally {
            attributeSet.recycle();
        }
        init();

    }


    /**
     * A callback that notifies clients of tracking start, value changes and tracking end.
     */
    public interface ValueChangeListener {

        /**
         * Called when a press grabs the thumb.
         */
        void onStartTracking(LockedSeekBarPro bar);

        /**
         * fromUser is false for calls from setChangeListener and recalculate, and true for calls
         * from touch moves and release.
         */
        void onValuesChanged(LockedSeekBarPro bar, Number value, boolean fromUser);

        /**
         * Called on release only, not on cancel.
         */
        void onStopTracking(LockedSeekBarPro bar);

    }

    /**
     * A callback that notifies clients when they finish the seeking progress with their finger.
     */
    public interface SeekFinishListener {

        /**
         * Called on each release, between the last onValuesChanged and onStopTracking, with
         * getSelectedMinValue.
         */
        void onSeekFinished(LockedSeekBarPro bar, Number value);
    }

    /**
     * Only MIN exists; getPressedThumbAt returns it or null.
     */
    protected enum Thumb {
        MIN
    }

    // Read the height of the bar
    protected float readBarHeightAttr(TypedArray attrs) {
        // 0 lets getBarHeight fall back to 10% of the thumb height.
        return attrs.getDimensionPixelSize(4, 0);
    }


    // Read the steps value of the full range.
    protected float readSteps(TypedArray attrs) {
        // The default -1 equals defaultSteps, meaning no snapping.
        return attrs.getFloat(19, defaultSteps);
    }


    protected int readBarType(TypedArray attrs) {
        // 0 selects a solid barColor fill; any other value selects the gradient in
        // drawBackgroundBar.
        return attrs.getInt(1, 0);
    }

    protected int readBarColor(TypedArray attrs) {
        return attrs.getColor(0,
                getResources().getColor(R.color.twoway_slider_color));
    }

    protected int readBarGradientEnd(TypedArray attrs) {
        return attrs.getColor(2, getResources().getColor(R.color.default_progress_color));
    }

    protected int readBarGradientStart(TypedArray attrs) {
        return attrs.getColor(3, getResources().getColor(R.color.default_progress_color));
    }


    protected int readHighlightColor(TypedArray attrs) {
        return attrs.getColor(5, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    protected int readHighlightType(TypedArray attrs) {
        // 0 selects a solid highlightColor; any other value uses the highlight gradient.
        return attrs.getInt(6, 0);
    }

    protected int readHighlightGradientEnd(TypedArray attrs) {
        return attrs.getColor(7, Color.BLACK);
    }

    protected int readHighlightGradientStart(TypedArray attrs) {
        return attrs.getColor(8, Color.DKGRAY);
    }



    // Read the color of the thumb

    protected int readThumbColor(TypedArray attrs) {
        return attrs.getColor(20, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }


    // Read the diameter of the thumb
    public float readThumbDiameter(TypedArray attrs) {
        // Pixel size defaulting to the thumb_height dimension; a non-positive value makes
        // getThumbDiameter use the default offset.
        return attrs.getDimensionPixelSize(22,
                getResources().getDimensionPixelSize(R.dimen.thumb_height));
    }

    // Returns the width of the thumb
    public float getThumbWidth() {
        // Drawing and hit testing call this, so they switch to the bitmap size as soon as
        // onMeasure builds it, while the cached thumbWidth and barPadding change only in
        // recalculate.
        return thumbBitmap != null ? thumbBitmap.getWidth() : getThumbDiameter();
    }

    protected float getThumbDiameter() {
        return thumbDiameter > 0 ? thumbDiameter : (float) TextureBuffers.getDefaultOffset();
    }

    // Returns the height of the thumb
    public float getThumbHeight() {
        return thumbBitmap != null ? thumbBitmap.getHeight() : getThumbDiameter();
    }

    // Returns the height of the bar
    public float getBarHeight() {
        // Used by init; this fallback is 10% of the cached thumbHeight, while recalculate sets 14%
        // directly.
        return barHeightSetting > 0 ? barHeightSetting : thumbHeight * 0.1f;
    }

    // Returns the color of the left thumb
    public int getLeftThumbColor() {
        return leftThumbColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarHighlightColor() {
        return highlightColor;
    }

    // Returns the color of the left thumb when it's pressed
    public int getLeftThumbColorPressed() {
        return leftThumbColorPressed;
    }

    // Returns the image Drawable for the left thumb
    public Drawable getLeftDrawable() {
        return leftDrawable;
    }

    // Returns the image Drawable for the left thumb when pressed
    public Drawable getLeftDrawablePressed() {
        return leftDrawablePressed;
    }

    // Returns the minValue value currently supported by the widget.
    public float getMinValue() {
        return minValue;
    }

    // Returns the starting minValue.
    public float getMinStartValue() {
        return minStartValue;
    }

    // Returns the maxValue range value currently supported by the widget.
    public float getMaxValue() {
        return maxValue;
    }

    public float getSteps() {
        return steps;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    // Returns the padding of the bar
    public float getBarPadding() {
        // Derived from the cached thumbWidth, e.g. 22 gives 11; init and recalculate store the
        // result in barPadding.
        return thumbWidth * 0.5f;
    }

    public int getDataType() {
        return dataType;
    }

    // Returns the position of the seekbar: left (0) or right (1).
    public int getPosition() {
        return position;
    }

    // Returns thumb rectangle
    public RectF getThumbRect() {
        return thumbRect;
    }

    public Thumb getPressedThumb() {
        return pressedThumb;
    }

    /**
     * Does not redraw, so the change shows on the next onDraw.
     */
    public void setIsProUser(boolean b) {
        this.isProUser = b;
    }


}
