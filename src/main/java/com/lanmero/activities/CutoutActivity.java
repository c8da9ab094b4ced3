/*
 * Runs a two-step cutout editor over the processed bitmap held by the application singleton. In
 * the crop step, a crop view sits inside the overlay frame; Next crops the image into
 * originalBitmap and replaces the crop view with a sticker showing it. In the compose step, the
 * sticker is placed over a solid colour, a checkerboard or a picked image, and single GPU
 * adjustments are previewed on it. The slider, radio group and toolbar callbacks write progress
 * fields, rebuild currentGpuFilter and re-render the preview. A second Next renders the overlay,
 * stores the result as the application's current bitmap, and finishes with RESULT_OK.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.actionbar.EditActionBar;
import app.ads2.AdManager;
import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;
import app.callback.UriTextCallback;
import app.core.BitmapHelper;
import org.greenrobot.eventbus.Subscribe;
import app.filter2.FilterRenderer;
import app.filter2.HueColorMatrixFilter;
import app.filter3.BrightnessFilter;
import app.filter3.ContrastFilter;
import filter3.WhiteBalanceFilter;
import app.history.TemplatizerHelper;
import app.tools.EventBusHelper;
import app.tools.ScreenClosedEvent;
import app.tools.ToolRegistry;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.colorpicker.HueSaturationPicker;
import com.lanmero.view.TwoWaySlider;
import com.lanmero.constants.Constants;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.Filters;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FilterPresets;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.CropImageView;
import com.lanmero.view.CustomImageView;
import com.lanmero.view.LanmeroStickerView;
import com.lanmero.view.ReferralBottomSheet;
import com.lanmero.view.ScalingFrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class CutoutActivity extends AppBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
  View.OnTouchListener, ProgressCallback, SliderCallback, UriTextCallback {
    /**
     * Length of the middle tone-curve point's shift per unit of slider value: at a value of 1.0
     * the point moves 0.3 along the 45° direction given by CURVE_ANGLE.
     */
    private static final float CURVE_RADIUS = .3f;
    private static final double CURVE_ANGLE = Math.PI / 4;

    static {
        // Runs once when the class loads, so vector drawables referenced from resources can be
        // loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Maps gammaProgress to a gamma centred on 1 and writes it into the shared computedValue. For
     * example, 50 gives 0.5 and then 1.5, and the default -25 gives -0.25 and then 1 - 0.25 =
     * 0.75.
     */
    private float calcGammaValue() {
        computedValue = scaleProgress(gammaProgress);
        if (computedValue > 0) {
            computedValue += 1;
        } else {
            computedValue = 1 - Math.abs(computedValue);
        }
        return computedValue;
    }

    /**
     * sourceBitmap is the full image read in onCreate; every crop starts from it. originalBitmap
     * is the cropped result, used as the unfiltered base for the sticker preview and for every
     * filter render.
     */
    private Bitmap sourceBitmap, originalBitmap;

    /**
     * Each render starts from originalBitmap, not from the last preview, so only the current
     * adjustment shows. Nothing happens before the first crop, while originalBitmap is still null.
     */
    private void refreshPreview() {
        if (originalBitmap != null) {
            Bitmap result = FilterRenderer.getInstance().renderFilter(currentGpuFilter, originalBitmap);
            previewImageView.setImageBitmap(result);
        }
    }

    /**
     * The picked image loads asynchronously. Once it arrives, the filter is reset to a plain
     * pass-through and the view ratio is set to the image's, and only then is the overlay resized.
     * A null bitmap reaches layoutOverlayAfterLoad, which shows the error toast.
     */
    private void loadImage(Uri imageUri) {
        gpuImageView.setVisibility(View.VISIBLE);

        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(imageUri, new GPUImage.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    gpuImageView.setFilter(new GPUImageFilter());
                    // Width over height; a 1200×800 image gives a ratio of 1.5.
                    gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    gpuImageView.refreshLayout();
                }
                layoutOverlayAfterLoad(bitmap);
            }
        });
    }

    /**
     * Called when leaving an adjustment panel, the colour picker or the compose step. It
     * re-expands the top toolbar only when it has collapsed to zero height, then slides the slider
     * toolbar away.
     */
    private void updateToolbarVisibility() {
        if (toolbar.getHeight() == 0) {
            ViewTransitions.expandActionBar(toolbar);
        }
        ViewTransitions.slideOutDefault(bottomSliderToolbar);
    }

    // Bends each channel's tone curve along the diagonal according to its slider value.
    private void computeCurvePoints() {
        // Each channel gets three control points: the fixed ends (0,0) and (1,1), plus a middle
        // point moved off (0.5,0.5). A positive value moves it up-left, above the diagonal; a
        // negative value moves it down-right. A value of 0 takes the else branch with a zero
        // offset, which keeps the straight line.
        float centerX, centerY;

        // Red's default progress of 50 gives a value of 0.5 and an offset of 0.3 × 0.5 × 0.707 ≈
        // 0.106, so the point is (0.394, 0.606).
        if (redCurveValue() > 0) {
            centerX = 0.5f - CURVE_RADIUS * redCurveValue() * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f + CURVE_RADIUS * redCurveValue() * (float) Math.sin(CURVE_ANGLE);

            redCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};
        } else {
            centerX = 0.5f + CURVE_RADIUS * Math.abs(redCurveValue()) * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f - CURVE_RADIUS * Math.abs(redCurveValue()) * (float) Math.sin(CURVE_ANGLE);

            redCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};

        }

        // Green starts at progress 0, so it starts as the identity line.
        if (greenCurveValue() > 0) {
            centerX = 0.5f - CURVE_RADIUS * greenCurveValue() * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f + CURVE_RADIUS * greenCurveValue() * (float) Math.sin(CURVE_ANGLE);

            greenCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};
        } else {
            centerX = 0.5f + CURVE_RADIUS * Math.abs(greenCurveValue()) * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f - CURVE_RADIUS * Math.abs(greenCurveValue()) * (float) Math.sin(CURVE_ANGLE);

            greenCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};

        }

        // Blue also starts at progress 0, giving the identity line until it is moved.
        if (blueCurveValue() > 0) {
            centerX = 0.5f - CURVE_RADIUS * blueCurveValue() * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f + CURVE_RADIUS * blueCurveValue() * (float) Math.sin(CURVE_ANGLE);

            blueCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};
        } else {
            centerX = 0.5f + CURVE_RADIUS * Math.abs(blueCurveValue()) * (float) Math.cos(CURVE_ANGLE);
            centerY = 0.5f - CURVE_RADIUS * Math.abs(blueCurveValue()) * (float) Math.sin(CURVE_ANGLE);

            blueCurvePoints = new PointF[]{
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(centerX, centerY)};

        }
    }

    /**
     * Stores the background image in workingBitmap, which selects the image export path in
     * onClick. The 100 ms delay lets the GPU view lay out with its new ratio first. Then the
     * overlay frame is given the GPU view's measured size and centred, so sticker coordinates
     * match the image area.
     */
    private void layoutOverlayAfterLoad(final Bitmap image) {
        if (image != null) {
            workingBitmap = image;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int height = gpuImageView.getHeight();
                    int width = gpuImageView.getWidth();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    overlapFrame.setLayoutParams(params);
                    // Removing and re-adding each tagged sticker moves it to the end of the child
                    // list, so it draws above the frame's other children.
                    for (Integer tag : stickerViewTags) {
                        View v = overlapFrame.findViewWithTag(tag);
                        if (v != null) {
                            overlapFrame.removeView(v);
                            overlapFrame.addView(v);
                        }
                    }
                    // Gives the sticker the same forced size as the GPU view, matching the frame
                    // it now lives in.
                    if (stickerView != null && gpuImageView != null) {
                        stickerView.setForcedSize(gpuImageView.getWidth(), gpuImageView.getHeight());
                    }
                }
            }, 100);
        } else {
            Toast.makeText(this, getString(R.string.error_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after a purchase event. The ad container is cleared only when the feature is no longer
     * blocked. The bottom toolbar is always rebuilt, so the pro badge on the transparent option
     * reflects the new purchase state.
     */
    private void refreshPremiumBanner() {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }
        bottomToolbar.removeAllViews();
        View filterToolBar = createFilterToolbar();
        bottomToolbar.addView(filterToolBar);
    }

    /**
     * Hides the GPU view so the solid background shows through. The activity is passed to the
     * picker as its callback, and onProgress applies each colour the picker reports.
     */
    private void showColorPicker() {
        gpuImageView.setVisibility(View.GONE);
        HueSaturationPicker picker = new HueSaturationPicker(this, backgroundColor, this);
        View bgColorView = picker.getPickerView();
        picker.getAcceptButton().setOnClickListener(this);
        bottomSliderToolbar.removeAllViews();
        bottomSliderToolbar.addView(bgColorView);
        bottomSliderToolbar.setVisibility(View.VISIBLE);

    }

    /**
     * triggerAction is false when the compose step opens; this applies the mode without opening
     * the colour picker.
     */
    private void selectFilter(FilterCreater.FilterType filterType, boolean triggerAction) {
        // Leaving an image background for colour or transparency: the frame returns to full parent
        // size, and the stickers are re-added so they stay on top.
        if (gpuImageView != null && gpuImageView.getVisibility() == View.VISIBLE
          && (filterType == FilterCreater.FilterType.CUTOUT_BGCOLOR ||
          filterType == FilterCreater.FilterType.CUTOUT_TRANSPARENT)) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            overlapFrame.setLayoutParams(params);
            for (Integer tag : stickerViewTags) {
                View v = overlapFrame.findViewWithTag(tag);
                if (v != null) {
                    overlapFrame.removeView(v);
                    overlapFrame.addView(v);
                }
            }
        }
        // Export reads this mode to choose which background to paint.
        this.filterType = filterType;

        switch (filterType) {
            case CUTOUT_BGCOLOR:
                if (stickerView != null) {
                    stickerView.setForcedSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                if (parentLayout != null) {
                    parentLayout.setBackgroundColor(backgroundColor);
                }
                currentBackgroundColor = backgroundColor;
                if (triggerAction) {
                    showColorPicker();
                }
                break;

            // Only opens the gallery; the chosen image arrives later through onUriSelected and
            // then loadImage.
            case CUTOUT_BGIMAGE:
                openImagePicker();
                break;

            case CUTOUT_TRANSPARENT:
                gpuImageView.setVisibility(View.GONE);
                // The checkerboard is sized from parentLayout's current dimensions, so the layout
                // must already be measured. Bitmap.createBitmap throws on a zero width or height.
                createCheckerboardBackground();

                if (parentLayout != null) {
                    parentLayout.setBackgroundDrawable(new BitmapDrawable(checkerboardBitmap));
                }

                if (stickerView != null) {
                    stickerView.setForcedSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // A transparent fill means export paints no background colour in this mode.
                currentBackgroundColor = Color.TRANSPARENT;
                break;

            // Builds the adjustment panel: a header, accept and cancel buttons, the shared slider
            // and the radio options. Its buttons route to onClick.
            case CUTOUT_FILTER:
                bottomSliderToolbar.removeAllViews();
                View sliderView = LayoutInflater.from(this).inflate(R.layout.cutout_horiz_scroll, null);
                TextView headerText = sliderView.findViewById(R.id.tvHeader);
                headerText.setText(getString(R.string.adjust));
                sliderView.findViewById(R.id.btnAccept).setOnClickListener(this);
                sliderView.findViewById(R.id.btnCancel).setOnClickListener(this);

                adjustSlider = (TwoWaySlider) sliderView.findViewById(R.id.seekBar);
                // With its update listener set to this activity, slider movement reaches
                // onSliderRange.
                adjustSlider.setProgressRunTime(false);
                adjustSlider.setOnProgressUpdateListener(this);
                FontUtils.applyFontRecursively(this, FontUtils.Fonts.LANMERO_FONT_REGULAR, sliderView.findViewById(R.id.tvHeader));
                setupFilterOptions((LinearLayout) sliderView.findViewById(R.id.horizScrollLayout));

                bottomSliderToolbar.addView(sliderView);

                // Exposure is the first adjustment shown. applySelectedFilter moves the slider to
                // its stored progress and renders the preview.
                selectedFilterId = R.id.flipExposure;
                applySelectedFilter();

                bottomSliderToolbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Moves the shared slider to the stored progress of the selected adjustment, then rebuilds
     * that filter. Warmth and tint share one white-balance filter, and red, green and blue share
     * one tone-curve filter, so those values apply together. Switching adjustments replaces
     * currentGpuFilter, so the previous effect leaves the preview while its progress value is
     * kept.
     */
    private void applySelectedFilter() {
        int filterId = selectedFilterId;
        if (filterId == R.id.flipExposure) {
            adjustSlider.setProgress(exposureProgress);
            applyExposureFilter();
        } else if (filterId == R.id.flipSaturation) {
            adjustSlider.setProgress(saturationProgress);
            applySaturationFilter();
        } else if (filterId == R.id.flipHue) {
            adjustSlider.setProgress(hueProgress);
            applyHueFilter();
        } else if (filterId == R.id.flipBrightness) {
            adjustSlider.setProgress(brightnessProgress);
            applyBrightnessFilter();
        } else if (filterId == R.id.flipContrast) {
            adjustSlider.setProgress(contrastProgress);
            applyContrastFilter();
        } else if (filterId == R.id.flipWarmth) {
            adjustSlider.setProgress(warmthProgress);
            applyWhiteBalanceFilter();
        } else if (filterId == R.id.flipTint) {
            adjustSlider.setProgress(tintProgress);
            applyWhiteBalanceFilter();
        } else if (filterId == R.id.flipGaama) {
            adjustSlider.setProgress(gammaProgress);
            applyLevelsFilter();
        } else if (filterId == R.id.flipRed) {
            adjustSlider.setProgress(redProgress);
            applyToneCurveFilter();
        } else if (filterId == R.id.flipGreen) {
            adjustSlider.setProgress(greenProgress);
            applyToneCurveFilter();
        } else if (filterId == R.id.flipBlue) {
            adjustSlider.setProgress(blueProgress);
            applyToneCurveFilter();
        }
    }

    /**
     * A single slider serves every adjustment; selectedFilterId decides which progress field its
     * updates write to.
     */
    private TwoWaySlider adjustSlider;
    private int brightnessProgress;
    private int contrastProgress;

    /**
     * Only gamma varies; the input and output ranges stay fixed at 0 to 1.
     */
    private void applyLevelsFilter() {
        GPUImageLevelsFilter gpuImageLevelsFilter = new GPUImageLevelsFilter();
        gpuImageLevelsFilter.setMin(inputMin, calcGammaValue(), inputMax, outputMin, outputMax);
        currentGpuFilter = gpuImageLevelsFilter;
        refreshPreview();
    }

    private void applyToneCurveFilter() {
        // The points are recomputed from all three progress fields, so a change to one channel
        // keeps the other two.
        computeCurvePoints();
        GPUImageToneCurveFilter gpuImageToneCurveFilter = new GPUImageToneCurveFilter();
        gpuImageToneCurveFilter.setRedControlPoints(redCurvePoints);
        gpuImageToneCurveFilter.setGreenControlPoints(greenCurvePoints);
        gpuImageToneCurveFilter.setBlueControlPoints(blueCurvePoints);
        currentGpuFilter = gpuImageToneCurveFilter;
        refreshPreview();
    }

    /**
     * Combines the current warmth and tint values in one filter, whichever of the two was moved.
     */
    private void applyWhiteBalanceFilter() {
        WhiteBalanceFilter whiteBalanceFilter = new WhiteBalanceFilter();
        whiteBalanceFilter.setTemperature(temperatureValue());
        whiteBalanceFilter.setTint(tintValue());
        currentGpuFilter = whiteBalanceFilter;
        refreshPreview();
    }

    private void applyHueFilter() {
        HueColorMatrixFilter hueColorMatrixFilter = new HueColorMatrixFilter();
        hueColorMatrixFilter.setHue2(hueValue());
        currentGpuFilter = hueColorMatrixFilter;
        refreshPreview();
    }

    private void applySaturationFilter() {
        HueColorMatrixFilter saturationColorMatrixFilter = new HueColorMatrixFilter();
        saturationColorMatrixFilter.setSaturation2(saturationValue());
        currentGpuFilter = saturationColorMatrixFilter;
        refreshPreview();
    }

    /**
     * Negative progress is halved, so contrast spans 0.5 to 2: -100 gives 0.5, 0 gives 1 and 100
     * gives 2. The result also goes into computedValue.
     */
    private float computeContrastValue() {
        computedValue = scaleProgress(contrastProgress);
        if (computedValue < 0) {
            computedValue = 1 + computedValue * 0.5f;
        } else {
            computedValue = 1 + computedValue;
        }
        return computedValue;
    }

    private void applyContrastFilter() {
        ContrastFilter contrastFilter = new ContrastFilter();
        contrastFilter.setContrast(computeContrastValue());
        currentGpuFilter = contrastFilter;
        refreshPreview();
    }

    private void applyBrightnessFilter() {
        BrightnessFilter brightnessFilter = new BrightnessFilter();
        brightnessFilter.setBrightness(computeBrightnessValue());
        currentGpuFilter = brightnessFilter;
        refreshPreview();
    }

    private void applyExposureFilter() {
        GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
        exposureFilter.setExposure(exposureValue());
        currentGpuFilter = exposureFilter;
        refreshPreview();
    }

    /**
     * The background mode last chosen with selectFilter; it stays null until the compose step
     * starts.
     */
    private FilterCreater.FilterType filterType;

    /**
     * Inflating with attachToRoot set to true returns the parent layout itself, so the lookups
     * below search the options just attached. The radio IDs must match those handled in
     * applySelectedFilter and onSliderRange.
     */
    private void setupFilterOptions(LinearLayout optionRadioGroup) {
        View radioLayout = (LayoutInflater.from(this).inflate(R.layout.view_cutout_filter_options, optionRadioGroup, true));
        RadioGroup radioGroup = radioLayout.findViewById(R.id.radioGroup);

        RadioButton exposure = radioLayout.findViewById(R.id.flipExposure);
        RadioButton contrast = radioLayout.findViewById(R.id.flipContrast);
        RadioButton brightness = radioLayout.findViewById(R.id.flipBrightness);
        RadioButton saturation = radioLayout.findViewById(R.id.flipSaturation);
        RadioButton red = radioLayout.findViewById(R.id.flipRed);
        RadioButton green = radioLayout.findViewById(R.id.flipGreen);
        RadioButton blue = radioLayout.findViewById(R.id.flipBlue);
        RadioButton hue = radioLayout.findViewById(R.id.flipHue);
        RadioButton warmth = radioLayout.findViewById(R.id.flipWarmth);
        RadioButton tint = radioLayout.findViewById(R.id.flipTint);
        RadioButton gamma = radioLayout.findViewById(R.id.flipGaama);
        exposure.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_exposure, 0, 0);
        contrast.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_contrast, 0, 0);
        brightness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_brightness, 0, 0);
        saturation.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_saturation, 0, 0);
        red.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_color_red, 0, 0);
        green.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_color_green, 0, 0);
        blue.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_color_blue, 0, 0);
        hue.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_hue, 0, 0);
        warmth.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_warmth, 0, 0);
        tint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_tint, 0, 0);
        gamma.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_gaama, 0, 0);

        // The checked-change listener is this activity, whose onCheckedChanged records the ID and
        // re-renders.
        FontUtils.applyFontRecursively(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);

        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Converts slider progress to a fraction: 50 gives 0.5 and -100 gives -1.
     */
    public float scaleProgress(int progress) {
        return progress / 100.0f;
    }

    /**
     * A scratch value shared by the gamma, contrast and brightness calculations; it holds
     * whichever of them ran last.
     */
    private float computedValue;

    /**
     * Halves the fraction; progress 50 gives 0.25 and 100 gives 0.5.
     */
    private float computeBrightnessValue() {
        computedValue = scaleProgress(brightnessProgress) * 0.5f;
        return computedValue;
    }

    private float exposureValue() {
        return scaleProgress(exposureProgress);
    }


    private float greenCurveValue() {
        return scaleProgress(greenProgress);
    }

    private float redCurveValue() {
        return scaleProgress(redProgress);
    }

    private float blueCurveValue() {
        return scaleProgress(blueProgress);
    }

    /**
     * For progress of -100 or more, this equals (progress + 100) × 1.8, truncated to a whole
     * number. So -100 gives 0, 0 gives 180, the default 50 gives 270, 100 gives 360 and 1 gives
     * 181.
     */
    public float hueValue() {
        return (int) (Math.abs(-100.0f - hueProgress) * 1.8f);
    }

    /**
     * Equals (100 + progress) / 100: -100 gives 0, 0 gives 1, the default 50 gives 1.5 and 100
     * gives 2.
     */
    private float saturationValue() {
        return ((100.0f + saturationProgress) * 2.0f / 200.0f);
    }

    /**
     * Centred on 5000. Cooling is scaled by 1000 and warming by 2000, so -100 gives 4000, the
     * default 50 gives 6000 and 100 gives 7000.
     */
    private float temperatureValue() {
        float value = warmthProgress / 100.0f;
        return value * (value < 0 ? 1000.0f : 2000.0f) + 5000.0f;
    }

    /**
     * Doubles the progress; the default -50 gives -100.
     */
    private float tintValue() {
        return tintProgress / 100.0f * 200.0f;
    }


    /**
     * Used when there is no image background. Each sticker first prepares its content for capture.
     * Then the background is set: a transparent parent in transparent mode, or the frame filled
     * with currentBackgroundColor when no image is showing. The frame's drawing cache is returned;
     * it belongs to the view, and the caller copies it into its own bitmap.
     */
    private Bitmap captureOverlayBitmap() {
        for (Integer tag : stickerViewTags) {
            View mainView = overlapFrame.findViewWithTag(tag);
            if (mainView != null) {
                LanmeroStickerView view = (LanmeroStickerView) mainView.findViewById(R.id.singleFingerView);
                view.prepareContent();
            }
        }

        if (filterType == FilterCreater.FilterType.CUTOUT_TRANSPARENT) {
            parentLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (gpuImageView.getVisibility() != View.VISIBLE) {
                overlapFrame.setBackgroundColor(currentBackgroundColor);
            }
        }

        overlapFrame.setDrawingCacheEnabled(true);
        overlapFrame.buildDrawingCache();

        return overlapFrame.getDrawingCache();
    }

    /**
     * Re-enters the crop step from the uncropped sourceBitmap. Used from onCreate, and from Back
     * in the compose step.
     */
    private void resetToCropStep() {
        // Show bitmap view
        isCropStep = true;

        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomToolbar.removeAllViews();


        // Caps the image at 1,228,800 pixels, which is 1280 × 960 exactly, before it is shown and
        // cropped.
        Bitmap bitmap = BitmapHelper.limitToPixels(sourceBitmap, 1228800);
        CustomImageView bitmapImageView = findViewById(R.id.imageView);
        bitmapImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
        bitmapImageView.setImageBitmap(bitmap);
        bitmapImageView.setVisibility(View.VISIBLE);

        gpuImageView.setVisibility(View.GONE);

        // Cleanup Cropping&Stickers
        overlapFrame.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlapFrame.setLayoutParams(params);

        // Create Crop View
        cropView = new CropImageView(this, null);

        // Set Bitmap
        cropView.setBitmap(bitmap);
        // The crop ratio comes from the application's current bitmap and falls back to 1, a
        // square, when there is none.
        Bitmap bitm = LanmeroApplication.getInstance().getCurrentBitmap();
        float scale = 1;
        if (bitm != null) {
            scale = (float) bitm.getWidth() / bitm.getHeight();
        }
        cropView.setRatio(scale);

        FrameLayout.LayoutParams cropParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cropParams.gravity = Gravity.CENTER;
        overlapFrame.addView(cropView, cropParams);
        cropView.requestLayout();

        final float fscale = scale;
        // The transform is applied 200 ms later, after the newly added crop view has had a chance
        // to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.applyTransform(fscale, true, -1,-1);
                cropView.invalidate();
            }
        }, 200);

    }

    /**
     * Also fills the bottom toolbar with the background options. The sticker's base size is the
     * scaled crop size set in onClick. previewImageView points at the inner ImageView, so
     * refreshPreview and Cancel update the sticker.
     */
    private View createStickerView() {
        headerView.setTitle(screenTitle);

        View filterToolBar = createFilterToolbar();
        bottomToolbar.addView(filterToolBar);

        View v = LayoutInflater.from(this).inflate(R.layout.lanmero_imageview, null);
        stickerView = (LanmeroStickerView) v.findViewById(R.id.singleFingerView);
        stickerView.setBaseSize(true, stickerWidth, stickerHeight);
        stickerView.setOnClickListener(this);

        ImageView iv = (ImageView) v.findViewById(R.id.imgView);
        previewImageView = iv;
        iv.setImageBitmap(originalBitmap);
        iv.setVisibility(View.VISIBLE);

        // Each sticker gets the next integer tag, which is recorded so layout, touch and export
        // code can find it with findViewWithTag.
        v.setTag(nextStickerId);
        stickerViewTags.add(nextStickerId);
        nextStickerId += 1;
        return v;
    }

    private LanmeroStickerView stickerView;

    // state
    private float stickerWidth;
    private float stickerHeight;

    private ScalingFrameLayout overlapFrame;
    private GPUImageView gpuImageView;
    private ImageView previewImageView;
    private RelativeLayout parentLayout;

    /**
     * backgroundColor is the user's chosen colour and survives mode changes.
     * currentBackgroundColor is what export paints, and is transparent in transparent mode.
     */
    private int backgroundColor = Color.BLACK;
    private int currentBackgroundColor = Color.BLACK;
    private Bitmap checkerboardBitmap;
    private Paint lightPaint, darkPaint;

    /**
     * The colour picker's progress is treated as an ARGB colour and applied at once to both colour
     * fields and the parent background.
     */
    @Override
    public void onProgress(int currentProgress) {
        backgroundColor = currentProgress;
        currentBackgroundColor = backgroundColor;
        parentLayout.setBackgroundColor(backgroundColor);
    }

    @Override
    public void refreshFragment() {
        super.refreshFragment();
        if (headerView != null) {
            headerView.updatePlusVisibility();
        }
    }

    private LinearLayout adContainer;
    /**
     * Read from the "param1" extra; when it is true, each export also counts a cutout use.
     */
    private boolean launchedFromEditor;

    /**
     * The order matters. Views are found first. The premium banner is added only when the feature
     * is blocked and the session counter is positive. If there is no source bitmap, setup stops
     * there. resetToCropStep needs gpuImageView, overlapFrame and sourceBitmap set beforehand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cutout);

        toolbar = findViewById(R.id.toolbar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        bottomSliderToolbar = findViewById(R.id.bottomToolbarSlider);
        parentLayout = (RelativeLayout) findViewById(R.id.rlParentLayout);
        parentLayout.setOnTouchListener(this);
        stickerViewTags = new ArrayList<>();

        adContainer = findViewById(R.id.llAdView);
        if (getIntent() != null) {
            launchedFromEditor = getIntent().getBooleanExtra("param1", false);
        }

        if (PurchaseManager.getInstance().isFeatureBlocked()) {
            if (BaseApplication.sessionValue > 0) {
                View adContainerView = LayoutInflater.from(this).inflate(R.layout.layout_premium, null);
                ViewGroup.LayoutParams adLauyout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.margin_50dp));
                adContainerView.setLayoutParams(adLauyout);
                TextView premiumTextView = (TextView) adContainerView.findViewById(R.id.text);
                FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, premiumTextView);
                adContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNetworkConnected()) {
                            AnalyticsTracker.getInstance().
                              logTypedEvent("Cutout", "Click Action", "UPGRADE_PREMIUM_CUTOUT");
                            Intent intent = new Intent(CutoutActivity.this, LanmeroFragmentActivity.class);
                            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
                            startActivity(intent);
                        } else {
                            // Without a network connection, tapping the banner opens the gallery
                            // instead of the pro page.
                            openGalleryDefault(CutoutActivity.this);
                        }
                    }
                });
                adContainer.addView(adContainerView);
                AdManager.getInstance().loadBannerById(this, adContainer, getClass().getName(), "edit");
            }
        }

        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImageView.setOnTouchListener(this);
        gpuImageView.enableCompleteView(false);

        sourceBitmap = LanmeroApplication.getInstance().getProcessedBitmap2();
        // The activity closes at once, and the rest of the setup is skipped.
        if (sourceBitmap == null) {
            finish();
            return;
        }
        overlapFrame = (ScalingFrameLayout) findViewById(R.id.overlap_frame);

        resetToCropStep();

        toolbar.setContentInsetsAbsolute(0, 0);
        bottomToolbar.setContentInsetsAbsolute(0, 0);
        bottomSliderToolbar.setContentInsetsAbsolute(0, 0);

        // The "title" extra overrides the default title; it is shown once the compose step starts.
        screenTitle = getResources().getString(R.string.tool_select);
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            screenTitle = getIntent().getStringExtra("title");
        }
        toolId = getIntent().getIntExtra("param4", R.id.drawer_creative_cutout);

        headerView = new EditActionBar(this, screenTitle, this);
        headerView.setIsFinalScreen(false);
        // The header first shows the crop title; createStickerView switches it to screenTitle.
        headerView.setTitle(getString(R.string.string_crop));
        toolbar.addView(headerView);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        // Records this screen's name in the application before the superclass resumes.
        LanmeroApplication.getInstance().setPreviousTag(getLocalClassName());
        super.onResume();
    }

    private int selectedFilterId;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterSafely in onStop, so purchase events are received only while the
        // screen is started.
        EventBusHelper.getInstance().registerSafely(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * The background image being edited over. When it is null, Next exports the screen-sized
     * overlay snapshot instead of compositing at image resolution.
     */
    private Bitmap workingBitmap = null;

    /**
     * Does the same as loadImage, but with a bitmap already in hand, so the layout step follows
     * immediately.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
        gpuImageView.setImage(bitmap);
        gpuImageView.setFilter(new GPUImageFilter());

        gpuImageView.refreshLayout();

        layoutOverlayAfterLoad(bitmap);
    }

    @Override
    public void onTextChanged(String text) {

    }

    /**
     * Defaults give an exposure of 0.5 and a gamma of 0.75.
     */
    private int exposureProgress = 50;
    private int gammaProgress = -25;

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int currentProgress) {
    }

    /**
     * The slider type and index are ignored; selectedFilterId alone decides which progress field
     * is written and which filter is rebuilt.
     */
    @Override
    public void onSliderRange(Enums.SliderType sliderType, int index, int currentProgress) {
        switch (selectedFilterId) {
            case R.id.flipBlue:
                blueProgress = currentProgress;
                applyToneCurveFilter();
                break;
            case R.id.flipBrightness:
                brightnessProgress = currentProgress;
                applyBrightnessFilter();
                break;
            case R.id.flipContrast:
                contrastProgress = currentProgress;
                applyContrastFilter();
                break;
            case R.id.flipExposure:
                exposureProgress = currentProgress;
                applyExposureFilter();
                break;
            case R.id.flipGaama:
                gammaProgress = currentProgress;
                applyLevelsFilter();
                break;
            case R.id.flipGreen:
                greenProgress = currentProgress;
                applyToneCurveFilter();
                break;
            case R.id.flipHue:
                hueProgress = currentProgress;
                applyHueFilter();
                break;
            case R.id.flipRed:
                redProgress = currentProgress;
                applyToneCurveFilter();
                break;
            case R.id.flipSaturation:
                saturationProgress = currentProgress;
                applySaturationFilter();
                break;
            case R.id.flipTint:
                tintProgress = currentProgress;
                applyWhiteBalanceFilter();
                break;
            case R.id.flipWarmth:
                warmthProgress = currentProgress;
                applyWhiteBalanceFilter();
                break;
            default:
                break;
        }
    }

    /**
     * Defaults give a temperature of 6000, a tint of -100, a hue of 270, a saturation of 1.5 and a
     * raised red curve; green and blue stay neutral.
     */
    private int warmthProgress = 50;
    private int tintProgress = -50;
    private int hueProgress = 50;
    private int saturationProgress = 50;
    private int greenProgress;
    private int redProgress = 50;
    private int blueProgress;

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int currentProgress) {

    }

    /**
     * Fixed levels range passed with the gamma in applyLevelsFilter.
     */
    private float inputMin = 0.0f, inputMax = 1.0f;
    private float outputMin = 0.0f, outputMax = 1.0f;
    private PointF[] redCurvePoints;
    private PointF[] greenCurvePoints;
    private PointF[] blueCurvePoints;

    /**
     * Holds only the latest single adjustment; refreshPreview renders it over originalBitmap.
     */
    private GPUImageFilter currentGpuFilter;
    private int nextStickerId = 0;

    /**
     * i is the ID of the newly checked radio button, which must be one of the flip IDs for
     * anything to render.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        selectedFilterId = i;
        applySelectedFilter();
    }

    private CropImageView cropView;


    /**
     * Decides whether Next crops or exports, and whether Back returns to the crop step or closes
     * the screen.
     */
    private boolean isCropStep = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a sticker shows its controls; onTouch hides them again on a touch to the
            // background.
            case R.id.singleFingerView:
                LanmeroStickerView singleFingerView = (LanmeroStickerView) v;
                singleFingerView.setControlsVisibility(View.VISIBLE);
                break;
            case R.id.btnNext:
                if (!isCropStep) {
                    try {
                        // Logs the tool's title when ToolRegistry finds toolId, and "None"
                        // otherwise.
                        AnalyticsTracker.getInstance().logEditPhotoEvent(ToolRegistry.findItem(CutoutActivity.this, toolId) != null
                          ? getResources().getString(ToolRegistry.findItem(CutoutActivity.this, toolId).titleRes)
                          : "None", getResources().getString(R.string.ga_photo_editor), getResources().getString(R.string.ga_applied));

                        Bitmap bitmap;

                        // Without an image background, export copies the screen-sized
                        // drawing-cache snapshot of the overlay into a new bitmap of the same
                        // size.
                        if (gpuImageView.getVisibility() != View.VISIBLE || workingBitmap == null) {
                            Bitmap scaledBackgroundBitmap = captureOverlayBitmap();
                            bitmap = Bitmap.createBitmap(overlapFrame.getWidth(), overlapFrame.getHeight(), Utils.getConfigOrDefault(scaledBackgroundBitmap));
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(scaledBackgroundBitmap, 0, 0, null);

                            if (launchedFromEditor)
                                TemplatizerHelper.countCutoutUsage();
                            LanmeroApplication.getInstance().setCurrentBitmap(bitmap);
                        } else {

                            // With an image background, the overlay is scaled by the image width
                            // over the view width and drawn over the full image. For example, a
                            // 3000-pixel-wide image in a 1000-pixel view gives a ratio of 3, so
                            // stickers keep their on-screen placement at full resolution.
                            int width = gpuImageView.getWidth();
                            float ratio = (float) workingBitmap.getWidth() / width;
                            for (Integer tag : stickerViewTags) {
                                View singleView = overlapFrame.findViewWithTag(tag);
                                if (singleView != null) {
                                    LanmeroStickerView view = (LanmeroStickerView) singleView.findViewById(R.id.singleFingerView);
                                    view.prepareContent();
                                }
                            }

                            if (filterType == FilterCreater.FilterType.CUTOUT_BGCOLOR) {
                                if (gpuImageView.getVisibility() != View.VISIBLE) {
                                    overlapFrame.setBackgroundColor(backgroundColor);
                                }
                            } else if (filterType == FilterCreater.FilterType.CUTOUT_TRANSPARENT) {
                                parentLayout.setBackgroundColor(Color.TRANSPARENT);
                            }

                            // The frame is hidden on screen while it is scaled up for the export
                            // draw below.
                            overlapFrame.setVisibility(View.INVISIBLE);
                            overlapFrame.setScale(ratio);
                            overlapFrame.invalidate();
                            bitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), Utils.getConfigOrDefault(workingBitmap));
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(workingBitmap, new Matrix(), null);
                            overlapFrame.draw(canvas);

                            if (launchedFromEditor)
                                TemplatizerHelper.countCutoutUsage();
                            LanmeroApplication.getInstance().setCurrentBitmap(bitmap);
                        }
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    findViewById(R.id.parentLayout).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    View imageView = findViewById(R.id.imageView);
                    Bitmap origBitmap = sourceBitmap;
                    // Height over width; an 800×600 source gives 0.75, so the crop is requested at
                    // the image view's width × 0.75.
                    float heightFactor = (float) origBitmap.getHeight() / origBitmap.getWidth();

                    cropView.setBitmap(origBitmap);
                    originalBitmap = cropView.cropBitmap(imageView.getWidth(), heightFactor * imageView.getWidth());

                    Bitmap scaledBitmap = cropView.scaleBitmapToBox(originalBitmap);
                    stickerHeight = scaledBitmap.getHeight();
                    stickerWidth = scaledBitmap.getWidth();

                    // The application now holds the cropped image as its processed bitmap. The
                    // sourceBitmap field keeps the uncropped one for a later return to cropping.
                    LanmeroApplication.getInstance().setProcessedBitmap2(originalBitmap);
                    findViewById(R.id.imageView).setVisibility(View.GONE);

                    if (headerView != null) {
                        headerView.setIsFinalScreen(true);
                    }

                    isCropStep = false;
                    overlapFrame.removeAllViews();
                    View mainContent = createStickerView();
                    overlapFrame.addView(mainContent);

                    // The transparent background is the default only when the user is allowed to
                    // use it; otherwise black is used. Neither choice opens the picker here.
                    FilterCreater.FilterType selectFilter = PurchaseManager.getInstance().isAllowed() ? FilterCreater.FilterType.CUTOUT_TRANSPARENT : FilterCreater.FilterType.CUTOUT_BGCOLOR;
                    selectFilter(selectFilter, false);
                }
                break;

            // In the compose step, Back rebuilds the crop step from sourceBitmap and discards the
            // stickers. In the crop step, it closes the screen with RESULT_CANCELED.
            case R.id.btnBack:
                if (headerView != null) {
                    headerView.setIsFinalScreen(false);
                }
                updateToolbarVisibility();
                if (isCropStep) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    headerView.setTitle(getString(R.string.string_crop));
                    resetToCropStep();
                }
                break;

            // Accept keeps the filtered preview and closes the panel.
            case R.id.btnAccept:
                updateToolbarVisibility();
                break;
            case R.id.btnCancel:
                updateToolbarVisibility();
                // Cancel puts the unfiltered crop back into the preview, but the stored progress
                // values remain.
                previewImageView.setImageBitmap(originalBitmap);
                break;
        }

    }

    private EditActionBar headerView = null;
    private String screenTitle;

    @Override
    public void showFragment(ActivityFragment fragment) {

    }

    private Toolbar toolbar;

    private Toolbar bottomToolbar;
    private Toolbar bottomSliderToolbar;

    private ArrayList<Integer> stickerViewTags;
    private int toolId = -1;

    /**
     * A touch-down on the background or GPU view hides every sticker's controls. Returning false
     * lets the touch continue to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Integer tag : stickerViewTags) {
                View singleView = overlapFrame.findViewWithTag(tag);
                if (singleView != null) {
                    LanmeroStickerView view = (LanmeroStickerView) singleView.findViewById(R.id.singleFingerView);
                    view.setControlsVisibility(View.INVISIBLE);
                }
            }

        }
        return false;
    }

    /**
     * Builds one weighted item per cutout preset. With a weight sum of 3 and a weight of 1 each,
     * three items share the width evenly. Each item's tag is its filter type, which the click
     * handler reads back.
     */
    protected View createFilterToolbar() {
        ArrayList<Filters.Filter> filterList = FilterPresets.getCutoutFilters(this).getFilters();
        LinearLayout filterListLayout = new LinearLayout(this);

        LinearLayout.LayoutParams rootLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_toolbar_height));
        filterListLayout.setLayoutParams(rootLayout);

        filterListLayout.setWeightSum(3f);
        filterListLayout.setGravity(Gravity.CENTER_VERTICAL);
        filterListLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        for (Filters.Filter filter : filterList) {
            View toolView = (LayoutInflater.from(this).inflate(R.layout.view_item_adjustment_filter_pro, null));
            // The preset's position value is used as the drawable resource ID for its icon.
            Drawable drawable = ContextCompat.getDrawable(this, filter.getPosition());

            ImageView drawableImage = (ImageView) toolView.findViewById(R.id.toolImage);
            drawableImage.setImageDrawable(drawable);
            toolView.setTag(filter.getType());

            TextView title = (TextView) toolView.findViewById(R.id.toolTitle);
            ImageView freeImage = (ImageView) toolView.findViewById(R.id.imgPro);

            // The pro badge appears only on the transparent option, and only when the user is not
            // allowed to use it.
            if (filter.getType() == FilterCreater.FilterType.CUTOUT_TRANSPARENT && !PurchaseManager.getInstance().isAllowed()) {
                freeImage.setVisibility(View.VISIBLE);
            } else {
                freeImage.setVisibility(View.GONE);
            }
            title.setText(filter.getLabel());

            FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);

            toolView.setLayoutParams(layoutParams);
            toolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterCreater.FilterType filter = (FilterCreater.FilterType) v.getTag();
                    // A locked transparent option shows the purchase sheet instead of switching
                    // backgrounds.
                    if (filter == FilterCreater.FilterType.CUTOUT_TRANSPARENT) {
                        if (PurchaseManager.getInstance().isAllowed()) {
                            selectFilter(filter, true);
                        } else {
                            new ReferralBottomSheet(CutoutActivity.this).showDefaultPurchaseSheet(Constants.PurchaseIntentType.CUTOUT_TRANSPARENT);
                        }
                    } else {
                        selectFilter(filter, true);
                    }
                }
            });
            filterListLayout.addView(toolView);
        }
        return filterListLayout;
    }

    /**
     * Fills a bitmap the size of the parent with 8 dp squares in two greys. Edge squares that
     * overrun the width or height are clipped by the bitmap.
     */
    public void createCheckerboardBackground() {
        checkerboardBitmap = Bitmap.createBitmap(parentLayout.getWidth(), parentLayout.getHeight(), Utils.getConfigOrDefault(originalBitmap));

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(Color.argb(255, 60, 60, 60));
        lightPaint.setStyle(Paint.Style.FILL);

        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkPaint.setColor(Color.argb(255, 40, 40, 40));
        darkPaint.setStyle(Paint.Style.FILL);

        Paint rowPaint = darkPaint;
        int dimension = Utils.dpToPxFor(getApplicationContext(), 8);

        Canvas canvas = new Canvas(checkerboardBitmap);

        for (int i = 0; i < parentLayout.getHeight(); i += dimension) {
            // The row paint flips before use, so the first row starts light and each following row
            // starts with the other grey.
            rowPaint = rowPaint == darkPaint ? lightPaint : darkPaint;
            Paint currentPaint = rowPaint;
            for (int j = 0; j < parentLayout.getWidth(); j += dimension) {
                canvas.drawRect(j, i, j + dimension, i + dimension, currentPaint);
                // Alternates within the row, so neighbouring squares always differ.
                currentPaint = currentPaint == lightPaint ? darkPaint : lightPaint;
            }
        }
    }

    private void openImagePicker() {
        openGalleryDefault(this);
    }

    /**
     * The parent background is cleared so the picked image, loaded into the GPU view, becomes the
     * visible background.
     */
    @Override
    public void onUriSelected(Uri selectedImage, String imagePath) {
        parentLayout.setBackgroundColor(Color.TRANSPARENT);
        loadImage(selectedImage);
    }

    /**
     * Delivered on the main thread, so refreshPremiumBanner can rebuild views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(ScreenClosedEvent event) {
        refreshPremiumBanner();
    }

}
