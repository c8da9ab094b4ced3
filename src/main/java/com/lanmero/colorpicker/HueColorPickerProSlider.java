/*
 * Hue slider with its parent's 0..360 range, rainbow track and HUE type; both constructors only
 * pass their arguments through.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hue slider of the template colour dialog.
 */
public class HueColorPickerProSlider extends HueColorSlider {

    public HueColorPickerProSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueColorPickerProSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
