package com.lanmero.template.draw;

import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TransformedSize;

/**
 * An SVG shape in a text or group item, placed at its anchor point.
 */
public class VectorShapeItem extends AnchoredDrawItem {

    public VectorShapeItem(Shape shape, TransformedSize size, int opacity) {
        super(shape, size, opacity);
    }
}
