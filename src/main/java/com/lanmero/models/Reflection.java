package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reflection settings read from a template's meta JSON: the gap below the item as a fraction of
 * its height, the reflected height as a fraction, and the reflection's opacity (0 to 1). Missing
 * keys leave the numbers at 0.
 */
public class Reflection implements Serializable {

    @SerializedName("offset")
    private double offset;

    @SerializedName("heightFraction")
    private double heightFraction;

    @SerializedName("alpha")
    private double alpha;

    public double getOffset() {
        return offset;
    }

    public double getHeightFraction() {
        return heightFraction;
    }

    public double getAlpha() {
        return alpha;
    }
}
