package com.lanmero.template.models;

/**
 * Adds trim, loop, overlay and replacement settings to Image. Only the overlay colour and alpha
 * have accessors in this class.
 */
public class BGImage extends Image {
    @k8.c_2(value = "isEditingFlow")
    private boolean editingFlow;
    @k8.c_2(value = "trimStart")
    private int trimStart;
    @k8.c_2(value = "trimEnd")
    private int trimEnd;
    @k8.c_2(value = "loop")
    private int loop;
    @k8.c_2(value = "active")
    private int active;
    @k8.c_2(value = "overlayAlpha")
    private double overlayAlpha;
    @k8.c_2(value = "overlayColor")
    private String overlayColor;
    @k8.c_2(value = "volumeFactor")
    private int volumeFactor;
    @k8.c_2(value = "defaultReplaced")
    private boolean defaultReplaced;
    @k8.c_2(value = "defaultPosOnce")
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
