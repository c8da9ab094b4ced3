package com.lanmero.template.draw;

import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BaseModel;

/**
 * Draw base of the text items. Its geometry lives in a TransformedSize like other model items, and
 * unlike them it keeps the rotation and scale set on it (see DrawItem.applyRotation/applyScale).
 */
public abstract class CanvasItem2 extends ModelDrawItem {
    /** Laid-out text block size, and the block's vertical offsets inside the item. */
    protected float contentWidth, contentHeight, textHeight, topOffset, offsetY;

    public CanvasItem2(BaseModel model, AspectRatio aspectRatio) {
        super(model, aspectRatio);
    }
}
