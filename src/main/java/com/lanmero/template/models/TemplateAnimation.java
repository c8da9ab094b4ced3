package com.lanmero.template.models;

import java.io.Serializable;
import java.util.List;

/**
 * Animation settings for a template. -1 in globalAnimationType or globalDirection means unset.
 * Template.applyAnimation treats any other type as animated.
 */
public class TemplateAnimation implements Serializable {
    @k8.c_2("delay")
    private double delay;
    @k8.c_2("globalDirection")
    private int globalDirection = -1;
    @k8.c_2("easingType")
    private int easingType;
    @k8.c_2("itemAnimation")
    private List<ItemAnimation> itemAnimations;
    @k8.c_2("globalAnimationType")
    private int globalAnimationType = -1;
    @k8.c_2("order")
    private int order;
    @k8.c_2("speed")
    private double speed;
    @k8.c_2("isCombined")
    private boolean combined;

    public int getGlobalAnimationType() {
        return globalAnimationType;
    }

    public double getDelay() {
        return delay;
    }

    public int getGlobalDirection() {
        return globalDirection;
    }

    public int getEasingType() {
        return easingType;
    }

    public List<ItemAnimation> getItemAnimations() {
        return itemAnimations;
    }

    public int getOrder() {
        return order;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isCombined() {
        return combined;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setEasingType(int easingType) {
        this.easingType = easingType;
    }

    public void setItemAnimations(List<ItemAnimation> animations) {
        this.itemAnimations = animations;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public static class ItemAnimation {
        @k8.c_2("animationType")
        private int animationType;
        @k8.c_2("direction")
        private int direction;
        @k8.c_2("designEntityId")
        private int designEntityId;

        public ItemAnimation(int animationType, int direction, int designEntityId) {
            this.animationType = animationType;
            this.direction = direction;
            this.designEntityId = designEntityId;
        }

        /**
         * Equality uses only designEntityId. Two entries for the same entity with different types
         * or directions compare equal, so collections keep one entry per entity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ItemAnimation) {
                return designEntityId == ((ItemAnimation) obj).getDesignEntityId();
            } else
                return super.equals(obj);
        }

        public int getAnimationType() {
            return animationType;
        }

        public int getDesignEntityId() {
            return designEntityId;
        }

        public int getDirection() {
            return direction;
        }

        /**
         * Depends only on designEntityId, which keeps it consistent with equals. For example, id 3
         * gives 27.
         */
        @Override
        public int hashCode() {
            return designEntityId * designEntityId * designEntityId;
        }

    }
}
