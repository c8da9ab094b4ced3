/*
 * Maps a model's TransformedSize onto the item: scaleX is the width, scaleY the aspect, translateX
 * and translateY the position, plus rotation. Size, aspect and position callbacks write into that
 * same object, so later getters see the new values. Only a position change triggers a relayout.
 */
package com.lanmero.template.draw;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.TransformedSize;

public abstract class ModelDrawItem extends FilteredDrawItem {
    public ModelDrawItem(BaseModel item, AspectRatio canvas) {
        super(item, canvas);
    }

    @Override
    protected void onAspectChanged(float aspect) {
        super.onAspectChanged(aspect);
        getScale().scaleY = aspect;
    }

    @Override
    protected void onSizeChanged(float size) {
        super.onSizeChanged(size);
        getScale().scaleX = size;
    }

    @Override
    protected void onPositionChanged(float dx, float dy) {
        super.onPositionChanged(dx, dy);
        getScale().translateX = dx;
        getScale().translateY = dy;
        // Relayout runs after storing the translation so bounds use the new position.
        refreshLayout();
    }

    @Override
    public float getWidth2() { return toScaledX(getScale().scaleX); }

    /**
     * Height is width divided by aspect, e.g. 300 / 1.5 = 200.
     */
    @Override
    public float getHeight2() { return getWidth2()/getScale().scaleY; }

    @Override
    public float getAspect() { return getScale().scaleY; }

    @Override
    public float getLeftX() {
        return toScreenX(getScale().translateX);
    }

    @Override
    public float getTopY() {
        return toScaledY(getScale().translateY);
    }

    @Override
    public double getRotation() {
        return getScale().rotation;
    }

    @Override
    public TransformedSize getScale() { return (TransformedSize) super.getScale(); }

    @Override
    protected float getMargin() { return 0.0f; }
}
