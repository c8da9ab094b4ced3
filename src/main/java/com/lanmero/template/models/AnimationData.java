/*
 * Describes how one element animates: a repeat setting and an ordered list of effects, each an
 * animation type and a direction read by Gson from JSON. copy builds a new AnimationData with the
 * same repeat value and a fresh list, so adding or removing effects on the copy leaves the source
 * list alone.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnimationData implements Serializable {

    @SerializedName(value = "repeatType")
    private int repeatType;

    @SerializedName(value = "animationList")
    private List<AnimationEffect> animationList;

    public List<AnimationEffect> getAnimationList() {
        return animationList;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setAnimationList(List<AnimationEffect> animationList) {
        this.animationList = animationList;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public AnimationData copy() {
        AnimationData themeAnimationData = new AnimationData();
        themeAnimationData.setRepeatType(getRepeatType());
        // The new ArrayList copies only the references, so both objects share the same
        // AnimationEffect instances; a null list makes this constructor throw.
        themeAnimationData.setAnimationList(new ArrayList<>(getAnimationList()));
        return themeAnimationData;
    }

    public static class AnimationEffect {
        @SerializedName(value = "animationType")
        private int animationType;

        @SerializedName(value = "direction")
        private int direction;

        public int getAnimationType() {
            return animationType;
        }

        public int getDirection() {
            return direction;
        }
    }
}
