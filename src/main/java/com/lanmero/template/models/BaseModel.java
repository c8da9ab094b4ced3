/*
 * Gives every layer model a common shape with neutral defaults: rotation 0, aspect 1, width 1,
 * position 0,0 and a new dc.Transform on each call. The position, rotation and transform setters
 * do nothing here, so only subclasses that override them store anything; layerIndex is the one
 * value this class keeps.
 */
package com.lanmero.template.models;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private int layerIndex;

    public float getRotation() {
        return 0;
    }

    public float getAspect() {
        return 1;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public dc.Transform getTransform() {
        return new dc.Transform();
    }

    public float getWidth() {
        return 1;
    }

    public float getX() {
        return 0;
    }

    public float getY() {
        return 0;
    }

    public void setRotation(double rotation) {

    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public void setTransform(dc.Transform transform) {

    }

    public void setX(double x) {

    }

    public void setY(double y) {

    }
}
