/*
 * Gson wrapper for an object whose animationList array holds AnimOption entries; the getter and
 * setter hand the same list reference through.
 */
package com.lanmero.template.options;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AnimOptionList implements Serializable{

    @SerializedName("animationList")
    private List<AnimOption> animationList;

    public List<AnimOption> getAnimationList() {
        return animationList;
    }

    public void setAnimationList(List<AnimOption> animationList) {
        this.animationList = animationList;
    }
}
