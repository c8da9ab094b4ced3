/*
 * Lets the user pick an opaque colour from a hue slider and a saturation/value square, or by
 * typing a #RRGGBB code, and reports it through a ProgressCallback. Every input path writes into
 * one shared hsv array: touches on the square set saturation and value, the slider sets hue, and
 * typed hex replaces all three. After a change, the preview card, the cursor and the hex field are
 * redrawn from that array. setColor seeds the state, and the tick button hands currentColor() to
 * the callback if one was set.
 */
package app.filter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.lanmero.R;
import com.lanmero.colorpicker.SatPickerSquareUiRevmp;
import com.lanmero.feed.Enums;
import com.lanmero.colorpicker.HueColorPickerProSlider;

import app.callback.ProgressCallback;
import app.callback.SliderCallback;

public class HueSatColorDialog extends Dialog implements SliderCallback {

    private View rootView;
    private SatPickerSquareUiRevmp satPicker;
    private ViewGroup satContainer;
    private ImageView satCursor;
    private HueColorPickerProSlider huePicker;
    private CardView selectedColorCard;
    /**
     * Current colour as [hue, saturation, value], the layout used by Color.HSVToColor and
     * Color.colorToHSV; read and written only through the accessors below.
     */
    private float[] hsv = new float[3];
    private ProgressCallback callback;
    /**
     * Alpha packed into currentColor(); setColor sets it to 255, so results are opaque.
     */
    private int alpha = 255;

    /**
     * Characters the hex field accepts; the input filter drops any other typed character.
     */
    private String hexChars = "#1234567890ABCDEFabcdef";

    public HueSatColorDialog(Context context) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_hue_sat_dialog, null);
        setContentView(rootView);

        satPicker = (SatPickerSquareUiRevmp) this.findViewById(R.id.satPickerSquare);
        satCursor = (ImageView) this.findViewById(R.id.view_sat_cursor);
        satContainer = (ViewGroup) this.findViewById(R.id.view_container);

        huePicker = (HueColorPickerProSlider) this.findViewById(R.id.huePickerSquare);
        // The dialog receives the slider's callbacks, but only onSliderRange acts on them.
        huePicker.setOnProgressUpdateListener(this);

        selectedColorCard = (CardView) rootView.findViewById(R.id.viewSelectedColor);

        satPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only down, move and up are handled; returning false for other actions leaves
                // them unconsumed.
                if (!(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
                    return false;
                }

                // Moves focus to the hue slider on touch down, so the hex field does not keep it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    huePicker.requestFocus();
                }

                float x = event.getX();
                float y = event.getY();

                // Clamping pins drags that leave the square to its edge, so saturation and value
                // stay within 0..1.
                if (x < 0) {
                    x = 0;
                }
                if (x > satPicker.getMeasuredWidth()) {
                    x = satPicker.getMeasuredWidth();
                }
                if (y < 0) {
                    y = 0;
                }
                if (y > satPicker.getMeasuredHeight()) {
                    y = satPicker.getMeasuredHeight();
                }

                // Saturation grows left to right and value shrinks top to bottom: on a 200x100
                // square, a touch at (50, 25) gives saturation 0.25 and value 1 - 0.25 = 0.75.
                setSaturation(1f / satPicker.getMeasuredWidth() * x);
                setValue(1f - (1f / satPicker.getMeasuredHeight() * y));
                positionCursor();
                refreshColor();
                updateHexText();
                return true;
            }
        });

        // Measured sizes are zero until the first layout pass, so the cursor is placed once layout
        // completes; the listener then removes itself so later layouts do not reposition it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionCursor();
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        rootView.findViewById(R.id.imgColorTick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, the tick does nothing; the dialog does not dismiss itself
                // here.
                if (callback != null) callback.onProgress(currentColor());
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                huePicker.requestFocus();
            }
        });

        EditText edt = (EditText) rootView.findViewById(R.id.edtNew);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text without a leading '#' is rewritten with every '#' stripped and one
                // prefixed, e.g. "1A2B" becomes "#1A2B"; that setText re-enters this watcher,
                // which then sees the '#'. Only a full 7-character code is applied, and an
                // equal-length replacement (before == count) is skipped, which is the case when
                // updateHexText overwrites one 7-character code with another, so that write does
                // not loop back into applyHexInput.
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    if (!charSequence.toString().startsWith("#")) {
                        String newText = "#" + charSequence.toString().replaceAll("#", "");
                        ((EditText) rootView.findViewById(R.id.edtNew)).setText(newText);
                        ((EditText) rootView.findViewById(R.id.edtNew)).setSelection(newText.length());
                    } else if (charSequence.length() == 7 && before != count) {
                        applyHexInput(charSequence.toString().trim());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The length filter caps the field at 7 characters, a '#' plus six hex digits.
        edt.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The typed text is upper-cased and only characters found in hexChars are kept, so
                // typing "1a-z" yields "1A".
                CharSequence charSequence = source.toString().toUpperCase();
                if (charSequence instanceof SpannableStringBuilder) {
                    SpannableStringBuilder sp = (SpannableStringBuilder) charSequence;
                    for (int i = end - 1; i >= start; i--) {
                        char currentChar = charSequence.charAt(i);
                        if (!hexChars.contains(charSequence.charAt(i) + "")) {
                            sp.delete(i, i + 1);
                        }
                    }
                    return charSequence;
                } else {
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char currentChar = charSequence.charAt(i);
                        if (hexChars.contains(charSequence.charAt(i) + "")) {
                            strBuilder.append(currentChar);
                        }
                    }
                    return strBuilder.toString();
                }
            }
        }, new InputFilter.LengthFilter(7)});
    }

    /**
     * Formats the hsv colour as #rrggbb, padding each channel to two hex digits (red 10 becomes
     * "0a"), and writes it to the hex field; alpha is not included.
     */
    private void updateHexText() {
        int newColor = Color.HSVToColor(hsv);
        String newHexCode = "#";
        int red = Color.red(newColor);
        int green = Color.green(newColor);
        int blue = Color.blue(newColor);
        String redHex = Integer.toHexString(red);
        String greenHex = Integer.toHexString(green);
        String blueHex = Integer.toHexString(blue);

        if (redHex.length() == 1) {
            redHex = "0" + redHex;
        }
        if (greenHex.length() == 1) {
            greenHex = "0" + greenHex;
        }
        if (blueHex.length() == 1) {
            blueHex = "0" + blueHex;
        }
        newHexCode = newHexCode + redHex + greenHex + blueHex;

        ((EditText) rootView.findViewById(R.id.edtNew)).setText(newHexCode);
    }

    /**
     * Combines the stored alpha with the RGB of the hsv colour; with alpha 255 and HSV (0, 1, 1)
     * it returns 0xFFFF0000.
     */
    private int currentColor() {
        int color = Color.HSVToColor(hsv);
        return alpha << 24 | (color & 0x00ffffff);
    }

    private void refreshColor() {
        selectedColorCard.setCardBackgroundColor(currentColor());
        updateHexText();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse; that is caught,
     * so the colour stays as it was. The slider receives the hue truncated to an int.
     */
    private void applyHexInput(String hexCode) {

        try {
            if (hexCode.startsWith("#") && hexCode.length() > 2) {
                setColor(Color.parseColor(hexCode));
                positionCursor();
                huePicker.setHue((int) getHue());
            }

        } catch (IllegalArgumentException e) {
        }

    }


    /**
     * Inverse of the touch mapping: centres the cursor on the current saturation/value point,
     * offset by the square's left/top within the container. E.g. left 16, width 200, saturation
     * 0.25 and cursor width 24 give a left margin of 16 + 50 - 12 = 54. The value named
     * rightMargin is stored as the left margin and bottomMargin as the top margin.
     */
    protected void positionCursor() {
        final float w = getSaturation() * satPicker.getMeasuredWidth();
        final float h = (1 - getValue()) * satPicker.getMeasuredHeight();
        final FrameLayout.LayoutParams relParam = (FrameLayout.LayoutParams) satCursor.getLayoutParams();
        final int rightMargin = (int) (satPicker.getLeft() + w - Math.floor(satCursor.getMeasuredWidth() / 2));
        final int bottomMargin = (int) (satPicker.getTop() + h - Math.floor(satCursor.getMeasuredHeight() / 2));
        relParam.leftMargin = rightMargin;
        relParam.topMargin = bottomMargin;
        satCursor.setLayoutParams(relParam);
    }

    @Override
    public void show() {
        super.show();
        // Copies the current window attributes so only the size changes: full width, with height
        // wrapping the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Forces full opacity before converting, so 0x00336699 is handled as 0xFF336699 and alpha
     * becomes 255; the square's hue and the preview card follow, but the cursor and slider are not
     * moved here.
     */
    public void setColor(int color) {
        int newColor = color | 0xFF000000;
        Color.colorToHSV(newColor, hsv);
        alpha = Color.alpha(newColor);

        satPicker.setHue(getHue());
        selectedColorCard.setCardBackgroundColor(newColor);
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int progress) {

    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int progress) {

    }

    /**
     * The slider value is stored unchanged as the hue, which Color.HSVToColor reads in degrees;
     * the square is redrawn for the new hue while saturation and value stay.
     */
    @Override
    public void onSliderRange(Enums.SliderType sliderType, int progress, int value) {

        setHue(value);
        satPicker.setHue(getHue());
        refreshColor();
        huePicker.requestFocus();
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    private void setValue(float val) {
        hsv[2] = val;
    }

    /**
     * Only the tick button invokes this callback; it may be replaced or left unset.
     */
    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }
}
