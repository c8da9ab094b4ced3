/*
 * An Overlay that adds a background color string, serialized as bgColor, and an integer clip mode,
 * serialized as clipMode, each with a plain getter and setter.
 */
package com.lanmero.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Blend extends Overlay {

    @SerializedName("bgColor")
    private String backgroundColor;
    @SerializedName("clipMode")
    private int clipMode;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getClipMode() {
        return clipMode;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setClipMode(int clip_mode) {
        this.clipMode = clip_mode;
    }
}
