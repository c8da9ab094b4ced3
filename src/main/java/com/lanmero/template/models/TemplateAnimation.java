/*
 * Carries a template's animation settings as Gson reads them: global type and direction, easing,
 * order, speed, delay, a combined flag and a list of per-item animations. The global type and
 * direction default to -1 when omitted, and Template.applyAnimation treats a global type of -1 as
 * no animation. Per-item entries are identified by their design entity id alone.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TemplateAnimation implements Serializable {
    @SerializedName("delay")
    private double delay;
    @SerializedName("globalDirection")
    private int globalDirection = -1;
    @SerializedName("easingType")
    private int easingType;
    /**
     * Null when the JSON has no itemAnimation array; setItemAnimations stores whatever list it is
     * given.
     */
    @SerializedName("itemAnimation")
    private List<ItemAnimation> itemAnimations;
    @SerializedName("globalAnimationType")
    private int globalAnimationType = -1;
    @SerializedName("order")
    private int order;
    @SerializedName("speed")
    private double speed;
    @SerializedName("isCombined")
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

    /**
     * Has no setters, so an entry's type, direction and id are fixed when it is constructed.
     */
    public static class ItemAnimation {
        @SerializedName("animationType")
        private int animationType;
        @SerializedName("direction")
        private int direction;
        @SerializedName("designEntityId")
        private int designEntityId;

        public ItemAnimation(int animationType, int direction, int designEntityId) {
            this.animationType = animationType;
            this.direction = direction;
            this.designEntityId = designEntityId;
        }

        /**
         * Compares only designEntityId, so two entries for the same item with different type or
         * direction are equal, and a list's contains or remove finds an item's entry by id alone;
         * any other kind of object falls back to the inherited identity comparison.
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

        @Override
        public int hashCode() {
            // The cube of the id, so equal ids hash alike, for example id 3 gives 27; int
            // multiplication wraps for large ids, which still keeps it consistent with equals.
            return designEntityId * designEntityId * designEntityId;
        }

    }
}
