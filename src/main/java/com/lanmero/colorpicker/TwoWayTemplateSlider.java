/*
 * A two-way slider whose range runs from -180 to 180 and which starts at 0.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmero.view.TwoWaySlider;

/**
 * Two-way slider of the template editor: angles from -180 to 180 around zero.
 */
public class TwoWayTemplateSlider extends TwoWaySlider {

    public TwoWayTemplateSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayTemplateSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = -180;
        maxValue = 180;
        // The starting value is 0, which is the centre of the -180..180 range.
        normalizedValue = valueToNormalized(0);
    }
}
