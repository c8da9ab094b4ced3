/*
 * Embeds an HSV color picker into a caller-supplied container, using one of several layouts chosen
 * by DialogType. The current color lives in the hsv array plus an alpha byte. The saturation
 * square's touches, the hue slider's callbacks and the hex text field each write into hsv and then
 * go through updateViews, which rewrites the hex field and the preview card and reports the ARGB
 * value to the change listener. The touch listener is told when a square touch begins and ends.
 * The tick or done button hides the container and sends the final color to the select listener,
 * and clear drops the view references once the picker is finished.
 */
package com.lanmero.template.view;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.colorpicker.HueColorPickerProSlider;
import com.lanmero.colorpicker.SatPickerSquareUiRevmp;
import com.lanmero.feed.Enums;
import app.convert.ColorUtils;
import app.callback.ColorChangeListener;
import app.callback.PairCallback;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;

/**
 * Registers itself with the hue slider as its SliderCallback, and as the click handler for the
 * tick and done buttons.
 */
public class TemplateColorDialog implements SliderCallback, View.OnClickListener {
    private SatPickerSquareUiRevmp satPicker;
    private HueColorPickerProSlider huePicker;
    private ImageView satCursor;
    private FrameLayout scrollerContainer;
    private View dialogView;
    private PairCallback touchListener;
    private ColorChangeListener selectListener;
    private ProgressCallback changeListener;
    /**
     * Uses the layout of Color.colorToHSV: index 0 is hue in degrees, index 1 is saturation and
     * index 2 is value, both from 0 to 1.
     */
    private float[] hsv = new float[3];
    /**
     * Becomes the top byte of every color reported by getArgbColor.
     */
    private int alpha = 255;
    private LanmeroBaseActivity activity;

    private ViewGroup container;
    private boolean scrollerVisible = false;
    /**
     * Lists the characters the input filter keeps; it includes '#', and the text watcher moves
     * that character to the front.
     */
    private String hexChars = "#1234567890ABCDEFabcdef";
    /**
     * Set while updateViews writes the hex field, so the watcher does not re-apply that text.
     */
    private boolean updatingText = false;

    /**
     * Requires the inflated layout to contain satPickerSquare, view_sat_cursor, huePickerSquare
     * and edtNew, because they are used without null checks; the scroller container, tick, done
     * and preview card are optional.
     */
    public TemplateColorDialog(LanmeroBaseActivity activity, final ViewGroup container, TemplateColorDialog.DialogType dialogType) {

        this.activity = activity;
        this.container = container;
        if (dialogType == DialogType.Template) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.template_hue_sat_dialog_revamp, null);
        } else if (dialogType == DialogType.Default) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.lightx_color_picker_dialog, null);
        } else if (dialogType == DialogType.Portrait) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.lightx_color_picker_dialog_portrait, null);
        } else if (dialogType == DialogType.FreeHand) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.lightx_color_picker_dialog_freehand, null);
        } else if (dialogType == DialogType.ScrollerEnabled) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.lightx_color_picker_dialog_with_scroller, null);
        } if (dialogType == DialogType.ScrollerOnly) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.lightx_color_picker_dialog_only_scroller, null);
        }

        this.satPicker = dialogView.findViewById(R.id.satPickerSquare);
        this.satCursor = dialogView.findViewById(R.id.view_sat_cursor);
        this.huePicker = dialogView.findViewById(R.id.huePickerSquare);
        huePicker.setOnProgressUpdateListener(this);
        if (dialogView.findViewById(R.id.colorScrollerContainer) != null) {
            this.scrollerContainer = dialogView.findViewById(R.id.colorScrollerContainer);
        }
        if (scrollerVisible) scrollerContainer.setVisibility(View.VISIBLE);
        
        satPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Consumes only down, move and up events; any other action returns false so it is
                // not consumed.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        huePicker.requestFocus();
                        // On down it calls onPairFirst and on up it calls onPairSecond, so the
                        // listener sees the start and end of each drag.
                        if (touchListener != null) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchListener.onPairFirst();
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchListener.onPairSecond();
                            }
                        }
                    float x = event.getX();
                    float y = event.getY();
                    // Clamps the touch point to the square so that saturation and value stay
                    // between 0 and 1 even when the finger leaves the view.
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

                    // Maps x to saturation and inverted y to value; for example, on a 200 by 200
                    // square a touch at x=50, y=50 gives saturation 0.25 and value 0.75, because
                    // the top edge is full brightness.
                    setSaturation((1 / (float) satPicker.getMeasuredWidth())
                            * x);
                    setValue(1 - ((1 / (float) satPicker.getMeasuredHeight()) * y));
                    updateSatCursorPosition();
                    refreshColor();
                    updateViews();
                    return true;
                }
                return false;
            }
        });

        // Cursor placement needs measured sizes, so it runs once after the first layout pass and
        // then unregisters itself.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                updateSatCursorPosition();
                dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
        if (dialogView.findViewById(R.id.imgColorTick) != null) {
            dialogView.findViewById(R.id.imgColorTick).setOnClickListener(this);
        }
        if (dialogView.findViewById(R.id.tvDone) != null) {
            dialogView.findViewById(R.id.tvDone).setOnClickListener(this);
        }
        dialogView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                huePicker.requestFocus();
            }
        });
        final EditText et = dialogView.findViewById(R.id.edtNew);
        final CardView selectedColorPicker = dialogView.findViewById(R.id.selected_color_card);
        et.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString().trim();
                if (TextUtils.isEmpty(string)) return;
                // keep a leading '#' in front of the typed hex digits
                if (!s.toString().startsWith("#")) {
                    // Strips every '#' and puts one at the front, so "A1#B2" becomes "#A1B2";
                    // setText then re-enters this watcher with text that starts with '#'.
                    string = "#" + s.toString().replaceAll("#", "");

                    final EditText et = dialogView.findViewById(R.id.edtNew);
                    et.setText(string);
                    // Puts the caret at the end after the rewrite, because setText would otherwise
                    // move it.
                    et.setSelection(string.length());
                } else {
                    // Applies only at full length ('#' plus six digits) and when the text did not
                    // come from updateViews, so the color is not re-applied from its own output.
                    if (s.length() == 7 && !updatingText) {
                        if (touchListener != null) {
                            touchListener.onPairFirst();
                        }
                        applyHexColor(string);
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Lets the keyboard resize the window while the hex field is in use; the done handler sets
        // the mode back to ADJUST_NOTHING.
        if (activity instanceof LanmeroActivity)
            ((LanmeroActivity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        else if (activity instanceof TemplateActivity)
            ((TemplateActivity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // The first filter keeps only hex digits and '#', and the length filter caps the field at
        // 7 characters, which is '#' plus six digits.
        et.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Uppercases the input so that typed letters appear as capitals.
                        CharSequence filteredSource = source.toString().toUpperCase();
                        if (filteredSource instanceof SpannableStringBuilder) {
                            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)filteredSource;
                            for (int i = end-1; i >= start; i--) {
                                char currentChar = filteredSource.charAt(i);
                                if (!hexChars.contains(String.valueOf(filteredSource.charAt(i)))) {
                                    sourceAsSpannableBuilder.delete(i, i+1);
                                }
                            }
                            return filteredSource;
                        } else {
                            // Copies each character between start and end that appears in
                            // hexChars; for example, typing "g5" becomes "G5" and then "5".
                            StringBuilder filteredStringBuilder = new StringBuilder();
                            for (int i = start; i < end; i++) {
                                char currentChar = filteredSource.charAt(i);
                                if (hexChars.contains(String.valueOf(filteredSource.charAt(i)))) {
                                    filteredStringBuilder.append(currentChar);
                                }
                            }
                            return filteredStringBuilder.toString();
                        }
                    }
                },
                new InputFilter.LengthFilter(7)
        });
        container.addView(dialogView);
    }

    /**
     * Needs a leading '#' and at least two characters. It parses the string, then updates the
     * preview card, hsv, the cursor and the hue slider in that order; an IllegalArgumentException
     * at any step skips the steps after it.
     */
    private void applyHexColor(String str) {
        try {
            if (str.startsWith("#") && str.length() > 2) {
                int finalColor = ColorUtils.parseHexColor(str);
                if (dialogView.findViewById(R.id.selected_color_card) != null)
                    ((CardView) dialogView.findViewById(R.id.selected_color_card)).setCardBackgroundColor(Color.parseColor(str));
                setArgb(finalColor);
                updateSatCursorPosition();
                // The slider takes whole degrees, so the hue is truncated, for example 212.7
                // becomes 212.
                huePicker.setHue((int) getHue());
            }
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Builds "#RRGGBB" from hsv; each channel is left-padded to two hex digits, so a red of 10
     * gives "a", then "0a".
     */
    private void updateViews() {
        int newColor = Color.HSVToColor(hsv);
        String hexColorR = Integer.toHexString(Color.red(newColor));
        String hexColorG = Integer.toHexString(Color.green(newColor));
        String hexColorB = Integer.toHexString(Color.blue(newColor));

        hexColorR = (hexColorR.length() == 1) ? "0" + hexColorR : hexColorR;
        hexColorG = (hexColorG.length() == 1) ? "0" + hexColorG : hexColorG;
        hexColorB = (hexColorB.length() == 1) ? "0" + hexColorB : hexColorB;

        final EditText et = dialogView.findViewById(R.id.edtNew);
        // This passes through the field's watcher, see the length and updatingText check there.
        updatingText = true;
        et.setText("#" + hexColorR + hexColorG + hexColorB);
        updatingText = false;
        if (dialogView.findViewById(R.id.selected_color_card) != null)
            ((CardView) dialogView.findViewById(R.id.selected_color_card)).setCardBackgroundColor(Color.parseColor("#" + hexColorR + hexColorG + hexColorB));
        // Reports the color on every update with the stored alpha, not only when the picker is
        // confirmed.
        if (changeListener != null) {
            changeListener.onProgress(getArgbColor());
        }
    }

    /**
     * Keeps the RGB bits and replaces the top byte; for example, pure red with alpha 255 gives
     * (0xFFFF0000 & 0x00FFFFFF) | 0xFF000000 = 0xFFFF0000.
     */
    private int getArgbColor() {
        return (Color.HSVToColor(hsv) & 0x00ffffff) | (alpha << 24);
    }

    /**
     * Hides the keyboard using the window token of the clicked view.
     */
    public void hideKeyboard(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reverses the touch mapping and centers the cursor on the point. For example, with saturation
     * 0.25, a picker 200 wide placed at left 16, and a cursor 20 wide, the left margin is 16 + 50
     * - 10 = 56; this relies on the cursor and the square sharing a FrameLayout parent.
     */
    protected void updateSatCursorPosition() {

        float x = getSaturation() * satPicker.getMeasuredWidth();
        float y = (1 - getValue()) * satPicker.getMeasuredHeight();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) satCursor
                .getLayoutParams();

        lp.leftMargin = (int) (satPicker.getLeft() + x - Math.floor(satCursor
                .getMeasuredWidth() / 2));
        lp.topMargin = (int) (satPicker.getTop() + y - Math.floor(satCursor
                .getMeasuredHeight() / 2));

        satCursor.setLayoutParams(lp);

    }

    /**
     * ORs in 0xff000000 before converting, so the alpha field ends up 255 whatever alpha the
     * argument carried. It also passes the new hue to the square's background.
     */
    public void setArgb(int color) {
        color = color | 0xff000000;
        Color.colorToHSV(color, hsv);

        this.alpha = Color.alpha(color);

        satPicker.setHue(getHue());

        int newColor = Color.HSVToColor(hsv);
    }

    /**
     * Ignores empty input and "#######". Otherwise colorStr must be accepted by Color.parseColor,
     * because the preview call below sits outside the try block in applyHexColor. Setting the text
     * also passes through the watcher, which applies full-length values as well.
     */
    public void setHexColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr) || colorStr.equalsIgnoreCase("#######"))
            return;
        EditText et = dialogView.findViewById(R.id.edtNew);
        et.setText(colorStr);
        if (dialogView.findViewById(R.id.selected_color_card) != null)
            ((CardView) dialogView.findViewById(R.id.selected_color_card)).setCardBackgroundColor(Color.parseColor(colorStr));
        applyHexColor(colorStr);
    }

    /**
     * The slider's change event triggers onPairSecond and its stop event triggers onPairFirst.
     */
    @Override
    public void onSliderChanged(Enums.SliderType whichSlider, int value) {
        if (touchListener != null) {
            touchListener.onPairSecond();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reports the final color to the change listener, hides the keyboard and the container,
        // reports the color to the select listener, and then resets the soft input mode.
        if (id == R.id.imgColorTick || id == R.id.tvDone) {
                if (changeListener != null) {
                    changeListener.onProgress(getArgbColor());
                }
                hideKeyboard(v, activity);
                container.setVisibility(View.GONE);

                if (selectListener != null) {
                    selectListener.onColorChanged(getArgbColor());
                }
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onSliderStop(Enums.SliderType whichSlider, int value) {
        if (touchListener != null)
            touchListener.onPairFirst();
    }

    /**
     * Call this only once the picker is finished. Touch, slider and setter paths use these fields,
     * while dialogView and the listeners are kept.
     */
    public void clear() {
        this.activity = null;
        this.satCursor = null;
        this.scrollerContainer = null;
        this.container = null;
        this.satPicker = null;
        this.huePicker = null;
    }


    @Override

    public void onSliderRange(Enums.SliderType whichSlider, int min, int value) {
        // Takes the slider's value as the hue in degrees. Saturation and value are unchanged, so
        // the cursor does not move; only the square's hue and the outputs are refreshed.
        setHue(value);
        satPicker.setHue(getHue());
        refreshColor();
        huePicker.requestFocus();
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

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    /**
     * Gives callers a public way to push the current hsv to the hex field, the preview card and
     * the change listener.
     */
    public void refreshColor() {
        updateViews();
    }

    public void setTouchListener(PairCallback touchListener) {
        this.touchListener = touchListener;
    }

    public void setChangeListener(ProgressCallback progressChange) {
        this.changeListener = progressChange;
    }

    public void setSelectListener(ColorChangeListener colorChange) {
        this.selectListener = colorChange;
    }

    /**
     * Chooses which layout the constructor inflates; each constant maps to its own layout
     * resource.
     */
    public enum DialogType {
        Default,
        Template,
        ScrollerEnabled,
        FreeHand,
        ScrollerOnly,
        Portrait
    }
}
