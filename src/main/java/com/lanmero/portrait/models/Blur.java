package com.lanmero.portrait.models;

import k8.c_2;

/**
 * Portrait mask with a blur intensity. The setter stores any int as given.
 */
public class Blur extends PortraitMask {

    @c_2("intensity")
    private int intensity;

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
