/*
 * Wraps a group that holds a single text item. The constructor adds one TextDrawItem child, and
 * sizes, hit testing, drawing, options, corners and colour keys are forwarded to that child. Scale
 * info and size or position changes are passed to every child without calling super, so this
 * item's own TransformedSize is not updated by them. It reports itself as a group.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.GlobalCanvas;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.models.TransformedSize;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;

import java.util.List;

public class SingleTextDrawItem extends ModelDrawItem {
    public SingleTextDrawItem(GlobalCanvas canvas, TransformedSize src) {
        super(canvas, src);
        // getTextItem relies on this being child 0.
        children.add(TemplateProject.createTextDrawItem(canvas, src));
    }

    @Override
    public void setScaleInfo(AspectRatio canvas) {
        // The scale is stored before the children are updated, and layout is refreshed after them.
        scale = canvas;
        for (DrawItem item: children) {
            item.setScaleInfo(canvas);
        }
        refreshLayout();
    }

    @Override
    protected void onSizeChanged(float oldSize) {
        // Does not call super, so only the children record the new size.
        for (DrawItem item: children) {
            item.onSizeChanged(oldSize);
        }
    }

    @Override
    protected void onPositionChanged(float dx, float dy) {
        // Does not call super, so no relayout of this item happens here.
        for (DrawItem item: children) {
            item.onPositionChanged(dx,dy);
        }
    }

    @Override
    public GlobalCanvas getItem() {
        return (GlobalCanvas) super.getItem();
    }

    public TextDrawItem getTextItem() {
        // Casts child 0, the text item added by the constructor.
        return (TextDrawItem) children.get(0);
    }

    @Override
    public float getMinSize() {
        return getTextItem().getMinSize();
    }

    @Override
    public float getHeight2() {
        return getTextItem().getHeight2();
    }

    @Override
    public float getBaseHeight() {
        return getTextItem().getBaseHeight();
    }

    @Override
    public float getBaseWidth() {
        return getTextItem().getBaseWidth();
    }

    @Override
    public boolean isGroup() {
        return true;
    }



    @Override
    protected float getMinRadius() {
        // Falls back to 0.25 when the text item is null.
        return  getTextItem() != null?getTextItem().getMinRadius():0.25f;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return getTextItem().hitTest(x, y);
    }

    @Override
    public boolean supportsOption(FilterCreater.OptionType type) {
        return getTextItem().supportsOption(type);
    }

    @Override
    public void draw(Canvas canvas) {
        getTextItem().draw(canvas);
    }

    @Override
    public float[] getCornerCoords() {
        return getTextItem().getCornerCoords();
    }

    @Override
    public boolean isFlaggedInGroup() {
        return getTextItem().isFlaggedInGroup();
    }

    @Override
    public void collectEffects(List<TemplateKey> effects) {
        getTextItem().collectEffects(effects);
    }

    @Override
    public void collectOverlays(List<TemplateKey> effects) {
        getTextItem().collectOverlays(effects);
    }

    @Override
    protected void setOffset(float x) {
        getTextItem().setOffset(x);
    }
}
