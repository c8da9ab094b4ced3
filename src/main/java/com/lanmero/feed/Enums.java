package com.lanmero.feed;

public final class Enums {

    /**
     * Enum representing different types of sliders.
     *
     * - HUE: Represents a hue slider.
     * - TWOCOLOR: Represents a slider with two colors.
     * - TWOWAY: Represents a two-way slider.
     * - NORMAL: Represents a normal slider.
     * - NORMAL_TOUCHUP: Represents a normal slider with touch-up actions.
     */
    public enum SliderType {
        /**
         * valueOf() accepts only these exact upper-case names.
         */
        HUE, TWOCOLOR, TWOWAY, NORMAL, NORMAL_TOUCHUP
    }
}
