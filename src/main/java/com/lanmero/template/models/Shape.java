package com.lanmero.template.models;

/**
 * Shape layer: metadata plus angle, aspect, offsets, link factors, scale and z-order.
 */
public class Shape extends BaseModel {
    @k8.c_2("metaData")
    private ShapeMetadata metadata;
    @k8.c_2("anchorPoint")
    private int anchorPoint;
    @k8.c_2("angle")
    private float angle;
    @k8.c_2("uid")
    private int uid;

    /**
     * Defaults to 1.0. A stored 0 is still reported as 1 by getAspect.
     */
    @k8.c_2("aspect")
    private double aspect = 1.0;
    @k8.c_2("yOffset")
    private double yOffset;
    @k8.c_2("xOffset")
    private double xOffset;
    @k8.c_2("wLinked")
    private double widthLinked = 1.0;
    @k8.c_2("hLinked")
    private double heightLinked = 1.0;

    @k8.c_2("scale")
    private double scale = 1;
    @k8.c_2("zOrder")
    private int zOrder;

    @k8.c_2("isTextBG")
    private boolean textBackground = false;

    /**
     * The stored angle is what BaseModel callers see as rotation.
     */
    @Override
    public float getRotation() {
        return angle;
    }

    /**
     * A zero aspect is reported as 1, so callers scaling or dividing by it get a neutral value.
     */
    @Override
    public float getAspect() {
        if (aspect == 0) {
            return 1;
        }
        return (float) aspect;
    }

    public int getAnchorPoint() {
        return anchorPoint;
    }

    public double getScale() {
        return scale;
    }

    public ShapeMetadata getMetadata() {
        return metadata;
    }

    public double getHeightLinked() {
        return heightLinked;
    }

    public double getWidthLinked() {
        return widthLinked;
    }

    public double getXOffset() {
        return xOffset;
    }

    public double getYOffset() {
        return yOffset;
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean isTextBackground() {
        return textBackground;
    }

    public void setAnchorPoint(int anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public void setMetadata(ShapeMetadata metadata) {
        this.metadata = metadata;
    }

    public void setTextBackground(boolean textBackground) {
        this.textBackground = textBackground;
    }
}
