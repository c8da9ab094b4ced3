/*
 * A PortraitMask that adds one integer intensity, serialized under intensity and read and written
 * through plain accessors.
 */
package com.lanmero.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Blur extends PortraitMask {

    @SerializedName("intensity")
    private int intensity;

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
