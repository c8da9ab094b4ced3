package com.lanmero.portrait.models;

import k8.c_2;

/**
 * Overlay with a background color and an int clip mode. Neither value is checked here.
 */
public class Blend extends Overlay {

    @c_2("bgColor")
    private String backgroundColor;
    @c_2("clipMode")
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
