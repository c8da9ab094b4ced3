package com.lanmero.template.draw;

import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TransformedSize;

/**
 * An SVG shape of a layer group, centred in the item.
 */
public class VectorLayerItem extends SvgDrawable {

    public VectorLayerItem(Shape shape, TransformedSize size, int opacity) {
        super(shape, size, opacity);
    }
}
