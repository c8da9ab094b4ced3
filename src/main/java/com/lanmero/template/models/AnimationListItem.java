package com.lanmero.template.models;

import java.io.Serializable;

/**
 * Timing settings, plus one AnimationData per element kind reached through animationMap.
 */
public class AnimationListItem implements Serializable {

    @k8.c_2(value = "speed")
    private double speed;

    @k8.c_2(value = "delay")
    private double delay;

    @k8.c_2(value = "order")
    private int order;

    @k8.c_2(value = "easingType")
    private int easingType;

    @k8.c_2(value = "animationMap")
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
     * These shortcuts read from animationMap and throw if it is null.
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
        // animationMap must be non-null. Each AnimationData in it is copied, but as in
        // AnimationData.copy, the effect objects stay shared.
        themeAnimationListItem.setAnimationMap(getAnimationMap().copy());
        return themeAnimationListItem;
    }

    public static class AnimationMap implements Serializable {
        @k8.c_2(value = "illustration")
        private AnimationData illustration;

        @k8.c_2(value = "image")
        private AnimationData image;

        @k8.c_2(value = "text")
        private AnimationData text;

        @k8.c_2(value = "sticker")
        private AnimationData sticker;

        @k8.c_2(value = "shape")
        private AnimationData shape;

        public AnimationMap copy() {
            AnimationMap map = new AnimationMap();
            // All five entries must be non-null, because a null one throws before the new map is
            // returned.
            map.illustration = illustration.copy();
            map.image = image.copy();
            map.text = text.copy();
            map.sticker = sticker.copy();
            map.shape = shape.copy();
            return map;
        }
    }
}
