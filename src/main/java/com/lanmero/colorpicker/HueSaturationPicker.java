/*
 * Builds a colour picker row in code and keeps the picked colour in one shared hsv array. Touches
 * on the square write saturation and value, reports from the hue slider write hue, and each write
 * sends Color.HSVToColor(hsv) to the ProgressCallback. The host adds getPickerView to its layout
 * and handles the accept button itself, since no click listener is set here.
 */
package com.lanmero.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmero.feed.Enums;
import com.lanmero.util.Utils;

import app.callback.ProgressCallback;
import app.callback.SliderCallback;

/**
 * Colour picker panel: a saturation/value square, a hue slider and an accept button. Every
 * change reports the picked colour int through ProgressCallback.onProgress.
 */
public class HueSaturationPicker implements SliderCallback {

    private final LinearLayout pickerView;
    private final SatPickerSquareUiRevmp satPicker;
    private final HueColorSlider huePicker;
    private final TextView acceptButton;
    private final ProgressCallback callback;
    private final float[] hsv = new float[3];

    public HueSaturationPicker(Context context, int color, ProgressCallback callback) {
        this.callback = callback;
        // Splits the starting colour into hue (0..360) and saturation and value (0..1) for both
        // controls.
        Color.colorToHSV(color, hsv);

        pickerView = new LinearLayout(context);
        pickerView.setOrientation(LinearLayout.HORIZONTAL);
        pickerView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dpToPxFor(context, 8);
        pickerView.setPadding(padding, padding, padding, padding);
        pickerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dpToPxFor(context, 112)));

        satPicker = new SatPickerSquareUiRevmp(context);
        satPicker.setHue(hsv[0]);
        int squareSize = Utils.dpToPxFor(context, 96);
        pickerView.addView(satPicker, new LinearLayout.LayoutParams(squareSize, squareSize));
        satPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the square are clamped to its edge, so dragging past it keeps
                // the extreme value.
                float x = Math.max(0f, Math.min(event.getX(), v.getMeasuredWidth()));
                float y = Math.max(0f, Math.min(event.getY(), v.getMeasuredHeight()));
                // Before it is measured the square has no size, so its touches change nothing.
                if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                    hsv[1] = x / v.getMeasuredWidth();
                    // The top of the square is full brightness: on a 96 px square, x 48 and y 24
                    // give saturation 0.5 and value 0.75.
                    hsv[2] = 1f - y / v.getMeasuredHeight();
                    notifyColor();
                }
                // Returning true keeps the drag's move events coming to this listener.
                return true;
            }
        });

        huePicker = new HueColorSlider(context, null);
        // The slider drops the fractional part of the starting hue; hsv keeps it until the slider
        // is moved.
        huePicker.setHue((int) hsv[0]);
        huePicker.setOnProgressUpdateListener(this);
        // Zero width with weight 1: the slider takes the width of the row that the square and
        // button leave over.
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        pickerView.addView(huePicker, hueParams);

        acceptButton = new TextView(context);
        // the host's click handler tells its Accept by this id (CutoutActivity: slides the panel away)
        acceptButton.setId(com.lanmero.R.id.btnAccept);
        acceptButton.setText(android.R.string.ok);
        acceptButton.setGravity(Gravity.CENTER);
        acceptButton.setPadding(padding, padding, padding, padding);
        pickerView.addView(acceptButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getPickerView() {
        return pickerView;
    }

    public View getAcceptButton() {
        return acceptButton;
    }

    private void notifyColor() {
        if (callback != null) {
            callback.onProgress(Color.HSVToColor(hsv));
        }
    }

    /**
     * Down and up need no action here; the colour follows only onSliderRange, which the slider
     * sends on the down and on each move.
     */
    @Override
    public void onSliderChanged(Enums.SliderType type, int progress) {
    }

    @Override
    public void onSliderStop(Enums.SliderType type, int progress) {
    }

    @Override
    public void onSliderRange(Enums.SliderType type, int position, int progress) {
        hsv[0] = progress;
        satPicker.setHue(hsv[0]);
        notifyColor();
    }
}
