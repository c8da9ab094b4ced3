package com.lanmero.template.options;

import java.io.Serializable;

import serialization.JsonName;

public class AnimOption implements Serializable {
    @JsonName("animationType")
    private int animationType;
    @JsonName("animationName")
    private String animationName;
    @JsonName("drawable")
    private int drawable;
    @JsonName("icon")
    private String icon;

    /**
     * Stays 0 when the three-argument constructor is used; isPro treats only exactly 1 as pro and
     * any other number as free.
     */
    @JsonName("pro")
    private int pro = 0;

    public AnimOption(int animation, String s, int draw) {
        this.animationType = animation;
        this.animationName = s;
        this.drawable = draw;
    }

    public AnimOption(int animationType, String animationName, int drawable, int pro) {
        this.animationType = animationType;
        this.animationName = animationName;
        this.drawable = drawable;
        this.pro = pro;
    }

    public int getAnimationType() {
        return animationType;
    }

    public boolean isPro() {
        return pro == 1;
    }
}
