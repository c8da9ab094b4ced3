package com.lanmero.template.draw;

import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TransformedSize;

/**
 * A shape drawn from its image path, in a text or group item.
 */
public class PathShapeItem extends BitmapDrawItem {

    public PathShapeItem(Shape shape, TransformedSize size, int opacity) {
        super(shape, size, opacity);
    }
}
