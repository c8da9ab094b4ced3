/*
 * Shadow settings read from JSON: blur, a color as a string, opacity, and an x and y offset, each
 * with a getter. Keys missing from the JSON leave 0.0 for the numbers and null for the color.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shadow implements Serializable {

    @SerializedName("shadowBlur")
    private double shadowBlur;

    @SerializedName("shadowColor")
    private String shadowColor;

    @SerializedName("shadowOpacity")
    private double shadowOpacity;

    /**
     * Filled from "xShadowPos"; the getter for it is named getXShadowPos.
     */
    @SerializedName("xShadowPos")
    private double xShadowPos;

    @SerializedName("yShadowPos")
    private double yShadowPos;

    public double getShadowBlur() {
        return shadowBlur;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public double getShadowOpacity() {
        return shadowOpacity;
    }

    public double getXShadowPos() {
        return xShadowPos;
    }

    public double getYShadowPos() {
        return yShadowPos;
    }

}
