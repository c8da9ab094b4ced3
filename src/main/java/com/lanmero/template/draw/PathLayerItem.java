package com.lanmero.template.draw;

import com.lanmero.template.models.Shape;
import com.lanmero.template.models.TransformedSize;

/**
 * A shape drawn from its image path, in a layer group.
 */
public class PathLayerItem extends BitmapDrawItem {

    public PathLayerItem(Shape shape, TransformedSize size, int opacity) {
        super(shape, size, opacity);
    }
}
