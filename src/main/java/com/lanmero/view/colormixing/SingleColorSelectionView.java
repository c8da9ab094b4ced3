/*
 * A touch-driven color picker that draws a hue/saturation wheel with a vertical brightness bar
 * beside it. onSizeChanged lays out the wheel center, radius and bar position from the content
 * size, and onDraw paints them using that layout. A touch-down picks which control a drag edits.
 * Each move then updates either the selected color or the brightness and reports their combination
 * to the PositionCallback. setColor moves the wheel marker without calling the callback.
 */
package com.lanmero.view.colormixing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmero.util.Utils;

import app.callback.PositionCallback;

public class SingleColorSelectionView extends View implements View.OnTouchListener {
    private int flags = 0;
    private Context context;
    private SelectionMode selectionMode = SelectionMode.SELECTION_COLOR;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint fillStrokePaint;
    private Bitmap wheelBitmap;
    private Paint crossPaint;

    public SingleColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Without this, a View subclass may skip onDraw, and the wheel would never be painted.
        this.setWillNotDraw(false);
        // The view handles its own touches, so onTouch receives the whole gesture stream for this
        // widget.
        setOnTouchListener(this);
        initPaints();
    }

    public enum SelectionMode {
        SELECTION_NONE, SELECTION_LINE, SELECTION_COLOR, SELECTION_BRIGHTNESS, SELECTION_ANGLE
    }

    private int usableHeight;
    private int unit;
    private int halfUnit;
    private int quarterUnit;
    private int contentHeight;
    private int contentWidth;

    private Point lastTouch;
    private int dragState;
    private PositionCallback listener;
    private int spacing;
    private int wheelRadius;
    private int wheelMaxRadius;
    private int markerSize;
    private float alpha;
    private int offsetX;
    

    /**
     * These positions all start at (0,0) and only become meaningful after the first onSizeChanged,
     * which replaces them with new instances.
     */
    private PointF originPoint = new PointF(0, 0);
    private PointF startPoint = new PointF(0, 0);
    private PointF endPoint = new PointF(0, 0);
    private PointF basePoint = new PointF(0, 0);
    private PointF wheelCenter = new PointF(0, 0);
    private PointF selectionPoint = new PointF(0, 0);
    private PointF brightnessBarOrigin = new PointF(0, 0);
    private PointF sliderPoint = new PointF(0, 0);
    private PointF brightnessMarker = new PointF(0, 0);
    private PointF viewCenter = new PointF(0, 0);
    private Paint textPaint;
    private int selectedColor;
    private float brightness;
    private Paint brightnessPaint;
    private LinearGradient brightnessGradient;

    private void initPaints() {
        // White with full brightness is the starting state, so the marker starts at the wheel
        // center and the brightness marker at the top of the bar.
        selectedColor = Color.WHITE;
        brightness = 1.0f;
        float outlineWidth = Utils.dpToPxFor(context, 4);

        float lineWidth = Utils.dpToPxFor(context, 2);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.argb(255, 255, 255, 255));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(outlineWidth);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 255, 255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(lineWidth);

        fillStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        fillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillStrokePaint.setStrokeWidth(lineWidth);
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setColor(Color.argb(255, 255, 255, 255));
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(lineWidth);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
        textPaint.setStyle(Paint.Style.FILL);
        brightnessPaint = new Paint();
        // The gradient depends on the bar position, which is unknown until layout, so onDraw
        // creates it lazily.
        brightnessGradient = null;
    }

    /**
     * The bitmap is generated only while wheelBitmap is null, so the radius from the first call
     * fixes its resolution; onDraw later scales it into the current wheel rectangle.
     */
    private void buildWheelBitmap(int radius) {
        final int d = radius * 2;
        int wheelColor = 0;
        if (wheelBitmap == null) {
            int pixels[] = new int[d * d];
            float angle[] = {0, 0, 1};

            // Loops over a d x d square in pixel coordinates centered on the wheel, with y growing
            // downward as on screen.
            for (int y = -radius; y < radius; ++y) {
                for (int x = -radius; x < radius; ++x) {
                    // Row-major index: for radius 100, pixel (x=-100, y=-100) is index 0 and (x=0,
                    // y=0) is 100 + 100*200 = 20100.
                    int pix = x + radius + (y + radius) * d;
                    float dist = (float) Math.sqrt(x * x + y * y);
                    if (dist > radius) {
                        // Corners outside the circle stay fully transparent (0), so only the disk
                        // shows over the background.
                        pixels[pix] = 0;
                    } else {
                        double theta = Math.atan2(y, x);
                        if (theta < 0) theta += 2 * Math.PI;
                        angle[0] = (float) (theta * 180 / Math.PI);
                        // Hue follows the screen angle and saturation grows linearly from 0 at the
                        // center to 1 at the rim; value stays 1.
                        angle[1] = dist / (float) radius;
                        wheelColor = Color.HSVToColor(angle);
                        pixels[pix] = wheelColor;
                    }
                }
            }
            wheelBitmap = Bitmap.createBitmap(pixels, d, d, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Inverse of the wheel mapping: hue becomes the angle and saturation the fraction of
     * wheelRadius. Brightness (V) is ignored, so any gray lands at the center.
     */
    private PointF colorToPoint(int color) {
        float[] colorHSV = new float[3];
        Color.colorToHSV(color, colorHSV);
        float angle = colorHSV[0] * (float) Math.PI / 180.0f;
        float radius = colorHSV[1];
        PointF point = new PointF();
        point.x = (float) (wheelCenter.x + wheelRadius * radius * Math.cos(angle));
        point.y = (float) (wheelCenter.y + wheelRadius * radius * Math.sin(angle));
        return point;
    }

    private boolean isInWheel(int x, int y) {
        // The hit area extends spacing pixels beyond the drawn rim so a drag that starts just
        // outside the edge still selects color.
        return Math.sqrt((x - wheelCenter.x) * (x - wheelCenter.x) + (y - wheelCenter.y) * (y - wheelCenter.y)) < wheelRadius + spacing;
    }


    private void updateColorFromTouch(int x, int y) {
        x -= (int) wheelCenter.x;// to have (0,0) at the center of the wheel
        y = (int) wheelCenter.y - y;// to have (0,0) at the center of the wheel
        double theta = Math.atan2(y, x);// same as in buildWheelBitmap
        if (theta < 0) theta += 2 * Math.PI;
        float angle = (float) theta * 180 / (float) Math.PI;
        // Because y was flipped to point up, the raw angle runs counter to the bitmap's. Example:
        // a touch 10 px below center gives y=-10, theta=270°, and 360-270=90°, matching the
        // bitmap's atan2(10,0)=90° there.
        angle = 360 - angle;//invert, since buildWheelBitmap inverted it to begin with
        float length = (float) Math.sqrt(x * x + y * y);
        float diskRadius = wheelRadius;
        // Length is not clamped, so a touch in the spacing margin outside the rim yields a ratio
        // above 1.
        float colorhsv[] = {angle, length / diskRadius, 1.0f};//diskRadius is the outer radius
        selectedColor = Color.HSVToColor(colorhsv);
    }

    /**
     * The listener receives the wheel color with its V replaced by the bar brightness. For
     * example, white (0,0,1) at brightness 0.5 becomes mid-gray.
     */
    private void notifyColorChanged() {
        invalidate();
        if (listener != null) {
            float[] newColor = new float[3];
            Color.RGBToHSV(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor), newColor);
            newColor[2] = brightness;
            int drawColor = Color.HSVToColor(newColor);//white is transformed to grey
            listener.onPosition(drawColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only builds on the first draw; later calls return immediately.
        buildWheelBitmap(wheelRadius);
        RectF destRectF = new RectF(wheelCenter.x - wheelRadius, wheelCenter.y - wheelRadius, wheelCenter.x + wheelRadius, wheelCenter.y + wheelRadius);
        canvas.drawBitmap(wheelBitmap, null, destRectF, null);
        if (null == brightnessGradient) {
            // Runs white at the bar's top to black at its bottom over 2*wheelRadius, matching the
            // brightness formula in onTouch where the top means 1 and the bottom 0.
            brightnessGradient = new LinearGradient(0, brightnessBarOrigin.y, 0, brightnessBarOrigin.y + wheelRadius * 2, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
            brightnessPaint.setShader(brightnessGradient);
        }
        canvas.drawRect(new RectF(brightnessBarOrigin.x, brightnessBarOrigin.y, brightnessBarOrigin.x + markerSize, brightnessBarOrigin.y + wheelRadius * 2), brightnessPaint);
        // The three lines form a bracket: short vertical ticks a quarter marker-width outside each
        // side of the bar, joined by a horizontal line across it at the current brightness.
        canvas.drawLine(brightnessMarker.x - markerSize / 4, brightnessMarker.y - markerSize / 4, brightnessMarker.x - markerSize / 4, brightnessMarker.y + markerSize / 4, crossPaint);
        canvas.drawLine(brightnessMarker.x - markerSize / 4, brightnessMarker.y, brightnessMarker.x + markerSize + markerSize / 4, brightnessMarker.y, crossPaint);
        canvas.drawLine(brightnessMarker.x + markerSize + markerSize / 4, brightnessMarker.y - markerSize / 4, brightnessMarker.x + markerSize + markerSize / 4, brightnessMarker.y + markerSize / 4, crossPaint);
        // A fixed 15 px dot marks the selected hue/saturation.
        canvas.drawCircle(selectionPoint.x, selectionPoint.y, 15, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int xpad = (getPaddingLeft() + getPaddingRight());
        int ypad = (getPaddingTop() + getPaddingBottom());
        contentWidth = w - xpad;
        contentHeight = h - ypad;

        usableHeight = contentHeight;
        // Only usableHeight feeds the layout below; each wheel position is derived from it and the
        // content width.
        unit = usableHeight / 5;
        halfUnit = unit / 2;
        quarterUnit = halfUnit * 2 / 3;

        offsetX = 0;

        int subWidth = contentWidth * 2 / 5;
        spacing = contentWidth / 15;
        int startX = getPaddingLeft();
        // The radius is the smaller of 2/5 of the height and 1/5 of the width. Example: content
        // 1000x500 gives subWidth 400 and spacing 66, and both candidates are 200.
        wheelRadius = ((usableHeight * 2 / 5 < subWidth / 2) ? (usableHeight * 2 / 5) : (subWidth / 2));
        wheelMaxRadius = ((usableHeight * 9 / 20 < contentWidth / 2) ? (usableHeight * 9 / 20) : (contentWidth / 2));
        int startY = getPaddingTop() + usableHeight / 2;
        originPoint = new PointF(startX, startY);
        endPoint = new PointF(startX, startY);
        startPoint = new PointF(offsetX + startX, startY);
        basePoint = new PointF(offsetX + startX, startY);
        // The wheel sits two spacings right of the left padding. With the example above, the
        // center x is paddingLeft + 132 + 200 = paddingLeft + 332.
        wheelCenter = new PointF(basePoint.x + spacing * 2 + wheelRadius, startY);
        viewCenter = new PointF(contentWidth / 2, startY);

        // The bar starts two spacings right of the rim and is aligned with the wheel's top. For
        // the example, x = paddingLeft + 664 and its top is 200 above the vertical center.
        brightnessBarOrigin = new PointF(wheelCenter.x + wheelRadius + spacing * 2, wheelCenter.y - wheelRadius);
        markerSize = (contentWidth / 20);
        // Places the marker from the current brightness so it survives resizes: brightness 1 is
        // the top and 0 is 2*wheelRadius lower.
        brightnessMarker = new PointF(brightnessBarOrigin.x, brightnessBarOrigin.y + (1.0f - brightness) * 2 * wheelRadius);
        // Cleared so onDraw rebuilds the gradient at the new bar position.
        brightnessGradient = null;
        selectionPoint = colorToPoint(selectedColor);
        dragState = 0;
        invalidate();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int delta = 0;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The control is chosen once per gesture. Touches left of the wheel or between the
                // rim margin and the bar area select nothing, so their moves change nothing.
                selectionMode = SelectionMode.SELECTION_NONE;
                if (isInWheel(x, y)) {
                    selectionMode = SelectionMode.SELECTION_COLOR;
                } else if (x > wheelCenter.x + wheelRadius + spacing) {
                    selectionMode = SelectionMode.SELECTION_BRIGHTNESS;
                }
                // MOVE events read lastTouch, so a gesture must begin with ACTION_DOWN.
                lastTouch = new Point(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (selectionMode) {
                    case SELECTION_COLOR:
                        // The color updates even outside the rim, but the dot below only follows
                        // touches strictly inside wheelRadius, so it can stay behind while the
                        // color keeps changing.
                        updateColorFromTouch(x, y);
                        int dx = (int) (x - wheelCenter.x);
                        int dy = (int) (y - wheelCenter.y);
                        if (dx * dx + dy * dy < wheelRadius * wheelRadius) {
                            selectionPoint.x = x;
                            selectionPoint.y = y;
                        }
                        break;
                    case SELECTION_BRIGHTNESS:
                        // Brightness follows the relative drag, not the absolute position, so
                        // grabbing anywhere right of the wheel works.
                        delta = y - lastTouch.y;
                        brightnessMarker.y += delta;
                        if (brightnessMarker.y < brightnessBarOrigin.y)
                            brightnessMarker.y = brightnessBarOrigin.y;
                        if (brightnessMarker.y > brightnessBarOrigin.y + 2 * wheelRadius)
                            brightnessMarker.y = brightnessBarOrigin.y + 2 * wheelRadius;
                        // Example: with wheelRadius 200 and the marker 100 px below the bar top,
                        // brightness = 1 - 100/400 = 0.75.
                        brightness = 1.0f - (brightnessMarker.y - brightnessBarOrigin.y) / (2 * wheelRadius);
                        break;
                    default:
                        break;
                }
                // Invoked on every move, even in SELECTION_NONE, so the listener may get repeated
                // identical colors.
                notifyColorChanged();
                lastTouch.x = x;
                lastTouch.y = y;
                break;
        }
        // Returning true for all events keeps the MOVE stream coming; UP and other actions are
        // otherwise ignored.
        return true;
    }

    /**
     * Sets the color silently: the listener is not called, and the brightness marker and value
     * stay as they were.
     */
    public void setColor(int color) {
        selectedColor = color;
        selectionPoint = colorToPoint(selectedColor);
        invalidate();
    }

    public void setColorChangeListener(PositionCallback listener) {
        this.listener = listener;
    }
}
