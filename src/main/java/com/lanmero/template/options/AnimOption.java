/*
 * Describes one animation choice as Gson reads and writes it, with JSON keys equal to the field
 * names; only the type and the pro state can be read back out.
 */
package com.lanmero.template.options;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class AnimOption implements Serializable {
    @SerializedName("animationType")
    private int animationType;
    @SerializedName("animationName")
    private String animationName;
    @SerializedName("drawable")
    private int drawable;
    @SerializedName("icon")
    private String icon;

    @SerializedName("pro")
    private int pro = 0;

    public AnimOption(int animationType, String animationName, int drawable) {
        this.animationType = animationType;
        this.animationName = animationName;
        this.drawable = drawable;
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

    /**
     * Only the value 1 counts as pro; 0 or any other number reads as false.
     */
    public boolean isPro() {
        return pro == 1;
    }
}
