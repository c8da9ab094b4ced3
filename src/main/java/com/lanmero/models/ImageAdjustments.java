/*
 * A Gson model of a template image's tone values, all kept as strings. Each getter and setter
 * reads or writes one field with no parsing or checks, so turning the text into numbers is left to
 * whoever reads it.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tone adjustments of a template image, one fraction per value as text (e.g. "0.25"). A template
 * image stores them either as this object or as the pipe-separated "adjust" string.
 */
public class ImageAdjustments implements Serializable {

    /**
     * Every field is a String, and Gson reads a JSON number into a String field as its text. A key
     * absent from the JSON leaves the field null.
     */
    @SerializedName("brightness")
    private String brightness;
    @SerializedName("contrast")
    private String contrast;
    @SerializedName("exposure")
    private String exposure;
    @SerializedName("shadow")
    private String shadow;
    // The logo item's JSON (BatchLogoTool) writes this value as "gaama".
    @SerializedName(value = "gaama", alternate = {"gamma"})
    private String gamma;
    @SerializedName("highlight")
    private String highlight;
    @SerializedName("temperature")
    private String temperature;
    @SerializedName("tint")
    private String tint;

    /**
     * Like the other getters, this returns null when the key was absent, so callers must handle
     * null before parsing.
     */
    public String getBrightness() {
        return brightness;
    }

    /**
     * The setters store the text as given; nothing checks that it is a number or within 0..1.
     */
    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getContrast() {
        return contrast;
    }

    public void setContrast(String contrast) {
        this.contrast = contrast;
    }

    public String getExposure() {
        return exposure;
    }

    public void setExposure(String exposure) {
        this.exposure = exposure;
    }

    public String getShadow() {
        return shadow;
    }

    public void setShadow(String shadow) {
        this.shadow = shadow;
    }

    public String getGamma() {
        return gamma;
    }

    public void setGamma(String gamma) {
        this.gamma = gamma;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTint() {
        return tint;
    }

    public void setTint(String tint) {
        this.tint = tint;
    }
}
