/*
 * Inflates one of three slider layouts for a SliderType, wires the caller's SliderCallback,
 * position and starting value into the slider widget, then styles or hides the shared title view.
 * The caller receives the detached root view and attaches it itself; a type with no case yields
 * null.
 */
package com.lanmero.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;
import com.lanmero.colorpicker.BaseSliderView;
import com.lanmero.colorpicker.HueColorSlider;
import com.lanmero.view.TwoWaySlider;
import com.lanmero.feed.Enums;

import app.callback.SliderCallback;

/**
 * Factory class create and return slider view according to params passed
 *
 */
public class SliderViewFactory {

    /**
     * Returns null for any type not handled by a case, since view stays null and the title block
     * is skipped. Each layout is inflated with a null parent, so the root's own layout parameters
     * are not applied until the caller adds it to a container.
     */
    public static View createSliderView(Context context, Enums.SliderType type, int sliderPosition, SliderCallback sliderCallback, String title, int initialValue) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;

        switch (type) {
            case NORMAL:
                view = layoutInflater.inflate(R.layout.view_slider_normal, null);
                final BaseSeekBar seekBar = (BaseSeekBar) view.findViewById(R.id.normalSlider);

                seekBar.setOnProgressUpdateListener(sliderCallback);
                seekBar.setPosition(sliderPosition);
                seekBar.setProgress(initialValue);

                break;

            case NORMAL_TOUCHUP:
                view = layoutInflater.inflate(R.layout.view_slider_normal, null);
                final BaseSeekBar touchupSeekBar = (BaseSeekBar) view.findViewById(R.id.normalSlider);

                // Same layout and widget as NORMAL; the only difference is that
                // setProgressRunTime(false) is called before the listener is attached.
                touchupSeekBar.setProgressRunTime(false);
                touchupSeekBar.setOnProgressUpdateListener(sliderCallback);
                touchupSeekBar.setPosition(sliderPosition);
                touchupSeekBar.setProgress(initialValue);

                break;

            case TWOWAY:
                view = layoutInflater.inflate(R.layout.view_slider_twoway, null);
                // The found view is cast to TwoWaySlider and held as its BaseSliderView supertype,
                // so a layout whose twoWaySlider is another class throws ClassCastException here.
                final BaseSliderView seekBarTwoWay = (TwoWaySlider) view.findViewById(R.id.twoWaySlider);

                seekBarTwoWay.setOnProgressUpdateListener(sliderCallback);
                seekBarTwoWay.setProgress(initialValue);
                seekBarTwoWay.setPosition(sliderPosition);

                break;

            case HUE:
                view = layoutInflater.inflate(R.layout.view_slider_colorpicker, null);
                final HueColorSlider colorPicker = (HueColorSlider) view.findViewById(R.id.hueColorPicker);

                colorPicker.setOnProgressUpdateListener(sliderCallback);

                colorPicker.setPosition(sliderPosition);
                // The hue picker takes the initial value through setHue rather than setProgress.
                colorPicker.setHue(initialValue);

                break;

            default:
                break;
        }

        if (null != view) {
            // There is no null check, so every layout inflated above must contain a sliderTitle
            // TextView.
            final TextView titleView = (TextView) view.findViewById(R.id.sliderTitle);

            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);

            // TextUtils.isEmpty treats null and an empty title alike, and either one hides the
            // title with GONE, which also removes the space it would take.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
