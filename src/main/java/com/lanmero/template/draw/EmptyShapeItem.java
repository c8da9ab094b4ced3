package com.lanmero.template.draw;

import android.graphics.Canvas;

import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TransformedSize;

/**
 * Stands for a missing shape: it is dirty, so it keeps no layout state, takes no hits and draws
 * nothing.
 */
public class EmptyShapeItem extends LayerDrawItem {

    public EmptyShapeItem(Shape shape, TransformedSize size) {
        super(shape, size);
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
