/*
 * Carries thirteen integer image adjustments, each serialized under its own key, and reports every
 * instance as initialized. copy() duplicates all thirteen into a new object, getOptionValue reads
 * one of them by FilterCreater.OptionType, and reset() sets each back to 0.
 */
package com.lanmero.protools.models;

import com.lanmero.util.FilterCreater;

import com.google.gson.annotations.SerializedName;

public class Adjustment extends Base {

    @SerializedName("flipBrightness")
    public int brightness;
    @SerializedName("flipContrast")
    public int contrast;
    @SerializedName("flipExposure")
    public int exposure;
    @SerializedName("flipGaama")
    public int gamma;
    @SerializedName("flipHue")
    public int hue;
    @SerializedName("flipSaturation")
    public int saturation;
    @SerializedName("flipTint")
    public int tint;
    @SerializedName("flipWarmth")
    public int warmth;

    @SerializedName("flipGreen")
    public int green;
    @SerializedName("flipRed")
    public int red;
    @SerializedName("flipBlue")
    public int blue;

    @SerializedName("flipShadow")
    public int shadow;
    @SerializedName("flipHighlight")
    public int highlight;

    /**
     * Builds a new Adjustment and copies all thirteen values; the Base initialized flag is not
     * carried over, but isInitialized below returns true for every Adjustment regardless.
     */
    public Adjustment copy() {
        Adjustment adjustments = new Adjustment();
        adjustments.brightness = this.brightness;
        adjustments.contrast = this.contrast;
        adjustments.exposure = this.exposure;
        adjustments.gamma = this.gamma;
        adjustments.hue = this.hue;
        adjustments.saturation = this.saturation;
        adjustments.tint = this.tint;
        adjustments.warmth = this.warmth;

        adjustments.red = this.red;
        adjustments.green = this.green;
        adjustments.blue = this.blue;

        adjustments.shadow = this.shadow;
        adjustments.highlight = this.highlight;

        return adjustments;
    }

    /**
     * Overrides Base so the result is true even after setInitialized(false).
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Maps each of the thirteen option types to its field; any other constant falls through to 0,
     * and a null type throws NullPointerException from the switch.
     */
    public int getOptionValue(FilterCreater.OptionType optionType) {
        switch (optionType) {
            case EXPOSURE:
                return this.exposure;
            case BRIGHTNESS:
                return this.brightness;
            case CONTRAST:
                return this.contrast;
            case SATURATION:
                return this.saturation;
            case GREEN:
                return this.green;
            case RED:
                return this.red;
            case BLUE:
                return this.blue;
            case WARMTH:
                return this.warmth;
            case GAMMA:
                return this.gamma;
            case TINT:
                return this.tint;
            case SHADOW:
                return this.shadow;
            case HIGHLIGHT:
                return this.highlight;
            case HUE:
                return this.hue;
        }
        return 0;
    }

    /**
     * Zeroes all thirteen values; the Base initialized flag is left as it was.
     */
    public void reset() {
        this.exposure = 0;
        this.gamma = 0;
        this.brightness = 0;
        this.contrast = 0;
        this.warmth = 0;
        this.tint = 0;
        this.hue = 0;
        this.saturation = 0;
        this.green = 0;
        this.red = 0;
        this.blue = 0;
        this.shadow = 0;
        this.highlight = 0;
    }


}
