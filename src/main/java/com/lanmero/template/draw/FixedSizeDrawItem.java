/*
 * A layer whose height is fixed once at construction as width times scaleY; it always reports
 * itself dirty and draws nothing.
 */
package com.lanmero.template.draw;

import android.graphics.Canvas;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;

public class FixedSizeDrawItem extends LayerDrawItem {
    public FixedSizeDrawItem(BaseModel layer, AspectRatio canvas) {
        super(layer, canvas);
        // Set only here; getHeight2 returns this value unchanged from then on.
        boundHeight = getWidth2()*getScale().scaleY;
    }

    @Override
    public float getHeight2() {
        return boundHeight;
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
    }

}
