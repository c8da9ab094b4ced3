/*
 * Text layer drawn as a group. draw paints the inherited children, while the lines list receives
 * rotation and position changes. measureWidth and measureTextWidth find the widest word with
 * textPaint, scaled by lineSpacing. createTextPaint must therefore have set textPaint, and
 * initLines must have created lines, before those calls.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.Shape;

import java.util.ArrayList;
import java.util.List;

public class TextDrawItem extends CanvasItem2 {
    protected Layout.Alignment alignment;
    protected float textSize, textSpacing;
    protected float textWidth, lineWidth, height;
    protected List<LayerDrawItem> lines;
    protected float spacingAdd = 0, widthToHeight = 1, lineSpacing;
    protected Paint.FontMetrics fontMetrics;
    protected TextPaint textPaint;
    protected float opacityPercent, spacingOffset = 0;
    protected Shape shape;

    protected Typeface typeface;

    public TextDrawItem(BaseModel model, AspectRatio aspectRatio) {
        super(model, aspectRatio);
        // lineSpacing 1.1 also scales the widths found by measureWidth and measureTextWidth.
        lineSpacing = 1.1f;
    }

    @Override
    public void applyRotation(double rotationDegree) {
        super.applyRotation(rotationDegree);
        // Each line item gets the same rotation as the group.
        for (DrawItem item : lines)
            item.applyRotation(rotationDegree);
    }

    /**
     * Stores in textWidth the widest single word of the rendered text, times lineSpacing. Example:
     * words of 40 px and 60 px give 60 * 1.1 = 66.
     */
    protected void measureWidth() {
        float len = 0;
        this.textWidth = 0;
        String text = getItem().getTextToRender();
        text = text.replace('\n', ' ');
        // Splitting on single spaces yields empty strings for repeated spaces, and split drops
        // trailing empty strings.
        String[] split = text.split(" ");
        for (String s : split) {

            float measured = this.textPaint.measureText(s);
            // consecutive spaces widen the running word instead of starting a new one
            if (TextUtils.isEmpty(s)) {
                len += this.textPaint.measureText(" ");
            } else {
                len = measured;
            }
            if (len > this.textWidth) {
                this.textWidth = len;
            }

        }

        this.textWidth = this.lineSpacing * this.textWidth;
    }

    protected TextPaint createTextPaint() {
        // Letter spacing is in ems, as TextPaint expects, taken from getLetterSpacing.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.textSize);
        if (typeface != null) {
            textPaint.setTypeface(this.typeface);
        }
        textPaint.setLetterSpacing(getLetterSpacing());
        return textPaint;
    }

    /**
     * Same measure as measureWidth for any string, returned without touching textWidth; textPaint
     * must be set first.
     */
    public float measureTextWidth(String text) {
        float textWidth = 0;
        float len = 0;
        text = text.replaceAll("\n", " ");
        String[] split = text.split(" ");
        for (String s : split) {
            float measured = this.textPaint.measureText(s);
            if (TextUtils.isEmpty(s)) {
                len += this.textPaint.measureText(" ");
            } else {
                len = measured;
            }
            if (len > textWidth) {
                textWidth = len;
            }
        }
        textWidth = this.lineSpacing * textWidth;
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the inherited children, not the lines list.
        for (DrawItem item : children)
            item.draw(canvas);
    }

    @Override
    protected void onPositionChanged(float dx, float dy) {
        super.onPositionChanged(dx, dy);
        for (DrawItem item : lines) {
            item.onPositionChanged(dx, dy);
        }
    }

    protected float getLetterSpacing() {
        // Example: textSpacing 0.2 gives 0.18 em.
        return this.textSpacing * 0.9f;
    }

    @Override
    public GlobalCanvas getItem() {
        return (GlobalCanvas) super.getItem();
    }

    public List<LayerDrawItem> getLines() {
        return this.lines;
    }

    protected void initLines() {
        this.lines = new ArrayList();
    }

    @Override
    public float getBaseHeight() {
        // Base height is lineWidth, and getBaseWidth below returns height.
        return this.lineWidth;
    }

    @Override
    public float getBaseWidth() {
        return this.height;
    }

    @Override
    public void setScaleInfo(AspectRatio aspectRatio) {
        super.initScale(aspectRatio);
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public float getMinRadius() {
        // The minimum radius is the measured text width.
        return this.textWidth;
    }


    /**
     * Values differ from declaration order (CENTER is 1, OPPOSITE is 2), so use getValue, not
     * ordinal, for stored codes.
     */
    public enum Alignment {
        ALIGN_NORMAL(0),
        ALIGN_OPPOSITE(2),
        ALIGN_CENTER(1),
        ALIGN_JUSTIFY(3);
        int value;

        Alignment(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
