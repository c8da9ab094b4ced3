/*
 * A plain width and height pair with float ratios, e.g. 1080 by 1920 gives 1.778 height over
 * width.
 */
package com.lanmero.template.models;

public class AspectRatio {

    public int width;
    public int height;

    public AspectRatio() {
    }

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getHeightOverWidth() {
        return (float) height / width;
    }

    public float getWidthOverHeight() {
        return (float) width / height;
    }
}
