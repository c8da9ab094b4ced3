/*
 * An AspectRatio size plus a 2D rotation, scale and translation and free-form string extras; it
 * starts as the identity transform with scale 1 and no offset.
 */
package com.lanmero.template.models;

import java.util.HashMap;
import java.util.Map;

public class TransformedSize extends AspectRatio {
    public double rotation = 0;
    public float scaleX = 1;
    public float scaleY = 1;
    public float translateX = 0;
    public float translateY = 0;
    public int index;

    public Map<String, String> extras = new HashMap<>();

    public TransformedSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The numeric fields are copied, but extras is the same map object, so entries put on either
     * size show on both.
     */
    public TransformedSize copy() {
        TransformedSize size = new TransformedSize(this.width, this.height);
        size.index = index;
        size.scaleX = scaleX;
        size.scaleY = scaleY;
        size.translateX = translateX;
        size.translateY = translateY;
        size.rotation = rotation;
        size.extras = extras;
        return size;
    }

}
