/*
 * Extends Image with settings that Gson reads from JSON for a background layer: a trim range, loop
 * and active values, a volume factor, an overlay color and alpha, and flags about default
 * replacement and positioning. Only the overlay color and alpha have getters here; the other
 * fields are held as read and are written back out by Gson.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

public class BGImage extends Image {
    @SerializedName(value = "isEditingFlow")
    private boolean editingFlow;
    @SerializedName(value = "trimStart")
    private int trimStart;
    @SerializedName(value = "trimEnd")
    private int trimEnd;
    @SerializedName(value = "loop")
    private int loop;
    @SerializedName(value = "active")
    private int active;
    @SerializedName(value = "overlayAlpha")
    private double overlayAlpha;
    @SerializedName(value = "overlayColor")
    private String overlayColor;
    @SerializedName(value = "volumeFactor")
    private int volumeFactor;
    @SerializedName(value = "defaultReplaced")
    private boolean defaultReplaced;
    @SerializedName(value = "defaultPosOnce")
    private boolean defaultPosOnce;

    public BGImage() {
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public double getOverlayAlpha() {
        return overlayAlpha;
    }

}
