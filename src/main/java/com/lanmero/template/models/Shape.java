/*
 * Gson-mapped shape element with its metadata, anchor, rotation angle, aspect, offsets, linked
 * sizes, scale, z-order and a text-background flag. It overrides the base model's rotation and
 * aspect accessors, and the aspect getter replaces a zero value with 1.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

public class Shape extends BaseModel {
    @SerializedName("metaData")
    private ShapeMetadata metadata;
    @SerializedName("anchorPoint")
    private int anchorPoint;
    @SerializedName("angle")
    private float angle;
    @SerializedName("uid")
    private int uid;

    @SerializedName("aspect")
    private double aspect = 1.0;
    @SerializedName("yOffset")
    private double yOffset;
    @SerializedName("xOffset")
    private double xOffset;
    /**
     * Both linked factors default to 1.0, as does scale.
     */
    @SerializedName("wLinked")
    private double widthLinked = 1.0;
    @SerializedName("hLinked")
    private double heightLinked = 1.0;

    @SerializedName("scale")
    private double scale = 1;
    @SerializedName("zOrder")
    private int zOrder;

    @SerializedName("isTextBG")
    private boolean textBackground = false;

    @Override
    public float getRotation() {
        // Returns the stored angle as is, with no unit conversion here.
        return angle;
    }

    @Override
    public float getAspect() {
        // A zero aspect, e.g. "aspect": 0 in the JSON, is reported as 1, so callers always get a
        // non-zero ratio.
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
