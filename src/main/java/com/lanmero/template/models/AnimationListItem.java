/*
 * Holds one entry of an animation list: timing values (speed, delay, order, easing type) and an
 * AnimationMap that keeps a separate AnimationData for each kind of element, namely illustration,
 * image, text, sticker and shape. The getImage-style accessors read straight through the map, so
 * they need animationMap to be set. copy duplicates the timing values and asks the map to copy
 * itself, which in turn copies each AnimationData.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnimationListItem implements Serializable {

    @SerializedName(value = "speed")
    private double speed;

    @SerializedName(value = "delay")
    private double delay;

    @SerializedName(value = "order")
    private int order;

    @SerializedName(value = "easingType")
    private int easingType;

    @SerializedName(value = "animationMap")
    private AnimationMap animationMap;

    public double getSpeed() {
        return speed;
    }

    public double getDelay() {
        return delay;
    }

    public int getOrder() {
        return order;
    }

    public int getEasingType() {
        return easingType;
    }

    public AnimationMap getAnimationMap() {
        return animationMap;
    }

    /**
     * Like the four getters below it, this reads animationMap without a check, so it throws when
     * the map is absent.
     */
    public AnimationData getImage() {
        return animationMap.image;
    }

    public AnimationData getText() {
        return animationMap.text;
    }

    public AnimationData getShape() {
        return animationMap.shape;
    }

    public AnimationData getSticker() {
        return animationMap.sticker;
    }

    public AnimationData getIllustration() {
        return animationMap.illustration;
    }

    public void setAnimationMap(AnimationMap animationMap) {
        this.animationMap = animationMap;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setEasingType(int easingType) {
        this.easingType = easingType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public AnimationListItem copy() {
        AnimationListItem themeAnimationListItem = new AnimationListItem();
        themeAnimationListItem.setSpeed(getSpeed());
        themeAnimationListItem.setDelay(getDelay());
        themeAnimationListItem.setOrder(getOrder());
        themeAnimationListItem.setEasingType(getEasingType());
        // The map is copied rather than shared, so editing the copy's per-element animations does
        // not touch this item; a null map makes this line throw.
        themeAnimationListItem.setAnimationMap(getAnimationMap().copy());
        return themeAnimationListItem;
    }

    public static class AnimationMap implements Serializable {
        @SerializedName(value = "illustration")
        private AnimationData illustration;

        @SerializedName(value = "image")
        private AnimationData image;

        @SerializedName(value = "text")
        private AnimationData text;

        @SerializedName(value = "sticker")
        private AnimationData sticker;

        @SerializedName(value = "shape")
        private AnimationData shape;

        /**
         * Calls copy on each of the five entries, so all five must be non-null; each resulting
         * AnimationData gets its own effect list but shares the effect objects.
         */
        public AnimationMap copy() {
            AnimationMap map = new AnimationMap();
            map.illustration = illustration.copy();
            map.image = image.copy();
            map.text = text.copy();
            map.sticker = sticker.copy();
            map.shape = shape.copy();
            return map;
        }
    }
}
