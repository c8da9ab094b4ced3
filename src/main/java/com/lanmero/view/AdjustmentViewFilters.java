/*
 * Builds the photo editor's adjustment panel. A horizontal radio menu picks which value the shared
 * two-way slider edits. The slider's range callback stores the value for that adjustment, maps it
 * into a parameter of a color-adjust duo mask filter, and requests a render. Each adjustment keeps
 * its own integer progress, so switching type restores the slider to that type's value.
 * getPopulatedView must run first: it loads the preset list, inflates the content view and wires
 * the slider and the two tab buttons. The duoMaskFilter field must be set through createMaskFilter
 * or applyDuoMode(true) before any slider change, because applyProgress uses it without a null
 * check.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.view.TwoWaySlider;
import com.lanmero.customfilter.duomaskfilter.ColorAdjustDuoMaskFilter;
import com.lanmero.customfilter.duomaskfilter.GPUImageDuoMaskFilter;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.models.Filters;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FilterPresets;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.UiControlButtons;
import com.lanmero.view.duo.DuoMaskBaseView;

import java.util.ArrayList;

import app.analytics.AnalyticsTracker;
import app.callback.ReadyCallback;
import app.callback.SliderCallback;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AdjustmentViewFilters extends DuoMaskBaseView implements
    SliderCallback {

  private Filters filters;
  private ArrayList<Filters.Filter> filterList;
  /**
   * Index of the selected tab from the control buttons: 0 shows the adjustment menu and the
   * slider, 1 hands the options area to the mask menu.
   */
  private int controlMode = 0;

  private TwoWaySlider slider;
  private ColorAdjustDuoMaskFilter duoMaskFilter;
  private View menuView;

  /**
   * The adjustment the slider currently edits; its ordinal is also the id of the checked radio
   * button.
   */
  private AdjustmentType adjustmentType = AdjustmentType.BRIGHTNESS;
  /**
   * Scratch value shared by several getters; each call overwrites it, so it only holds the last
   * mapped result.
   */
  private float mappedValue;
  /**
   * Read only by getGrayScaleVal, where the starting value of 50 maps to 1.5.
   */
  private int grayScale = 50;

  /**
   * Three-point tone curves, rebuilt together by updateCurveControlPoints and sent to the filter
   * as a set.
   */
  private PointF[] redCurve;
  private PointF[] greenCurve;
  private PointF[] blueCurve;

  /**
   * Fixed input and output ranges for the levels call in the GAMMA case; only the gamma argument
   * between them changes.
   */
  private float outputMin = 0;
  private float outputMax = 1;
  private float inputMin = 0;
  private float inputMax = 1;

  /**
   * Largest distance the curve midpoint moves along the anti-diagonal at a channel value of ±100,
   * which is about 0.212 on each axis.
   */
  private float curveStrength = 0.3f;

  /**
   * Raw slider values per adjustment, all starting at 0. At 0 the mappings below give brightness
   * 0, contrast 1, gamma 1, temperature 5000, tint 0 and saturation 1.
   */
  private int exposureProgress;
  private int brightnessProgress;
  private int contrastProgress;
  private int warmthProgress;
  private int gammaProgress;
  private int tintProgress;
  private int hueProgress;
  private int saturationProgress;
  private int greenProgress;
  private int redProgress;
  private int blueProgress;

  /**
   * Scales a slider value by 1/100, e.g. 50 gives 0.5 and -100 gives -1.
   */
  public float toNormalized(int progress) {
    return (float) (progress) / 100.0f;
  }

  private float getExposure() {
    return toNormalized(exposureProgress);
  }

  /**
   * Halves the normalized value, so 60 gives 0.3.
   */
  private float getBrightness() {
    mappedValue = toNormalized(brightnessProgress);
    mappedValue *= 0.5;
    return mappedValue;
  }

  /**
   * The negative side is compressed by half: -100 gives 0.5, 0 gives 1, 100 gives 2.
   */
  private float getContrast() {
    mappedValue = toNormalized(contrastProgress);
    if (mappedValue < 0) {
      mappedValue = 1 + mappedValue * 0.5f;
    } else {
      mappedValue = 1 + mappedValue;
    }
    return mappedValue;
  }

  /**
   * Starts from 5000 and moves 1000 per unit below zero but 2000 per unit above it, so -50 gives
   * 4500 and 50 gives 6000.
   */
  private float getTemperatureVal() {
    float range = (float) warmthProgress / 100.0f;
    return 5000 + range * (range < 0 ? 1000 : 2000);
  }

  /**
   * Doubles the raw value, so 25 gives a tint of 50.
   */
  private float getTintVal() {
    return (float) tintProgress / 100f * 200f;
  }

  private float getGrayScaleVal() {
    return 1 + (float) grayScale / 100f;
  }

  /**
   * Shifts gamma around 1, so -40 gives 0.6 and 40 gives 1.4; 0 takes the else branch and gives 1.
   */
  private float getGamma() {
    mappedValue = toNormalized(gammaProgress);

    if (mappedValue > 0.0) {
      mappedValue = 1 + mappedValue;
    } else {
      mappedValue = 1 - Math.abs(mappedValue);
    }

    return mappedValue;
  }

  /**
   * Returns the raw progress with no scaling, unlike the other getters.
   */
  public float getHue() {
    return hueProgress;
  }

  /**
   * Works out to (progress + 100) / 100, so -100 gives 0, 0 gives 1 and 100 gives 2.
   */
  private float getSat() {
    return ((saturationProgress + SAT_RANGE) * 2.0f /
            (SAT_RANGE * 2.0f));
  }

  /**
   * Normalized channel values that only drive the curve midpoints in updateCurveControlPoints.
   */
  private float getR() {
    return toNormalized(redProgress);
  }

  private float getG() {
    return toNormalized(greenProgress);
  }

  private float getB() {
    return toNormalized(blueProgress);
  }

  public AdjustmentViewFilters(Context context, BaseFragment baseFragment) {
    super(context, baseFragment);
  }

  /**
   * The declaration order matters: a radio button's id is its position in filterList, and the
   * listener turns that id back into a constant by ordinal, so both lists must line up.
   */
  private enum AdjustmentType {
    BRIGHTNESS,
    CONTRAST,
    EXPOSURE,
    SATURATION,
    HUE,
    WARMTH,
    TINT,
    GAMMA,
    RED,
    GREEN,
    BLUE
  }

  /**
   * Maps the checked button id straight to an AdjustmentType by index. It then copies that type's
   * stored value into the slider and re-renders.
   */
  private RadioGroup.OnCheckedChangeListener adjustmentTypeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      adjustmentType = AdjustmentType.values()[checkedId];
      syncProgressWithType();

      if (slider != null) {
        slider.setProgress(progress);
      }
      applyDuoMode(false);
    }
  };

  /**
   * Slider value of the current type. Only syncProgressWithType writes it, so getProgress reports
   * the value from the last type switch or menu build, not from later slider moves.
   */
  private int progress = 0;

  private void syncProgressWithType() {
    switch (adjustmentType) {
      case EXPOSURE:
        progress = exposureProgress;
        break;
      case BRIGHTNESS:
        progress = brightnessProgress;
        break;
      case CONTRAST:
        progress = contrastProgress;
        break;
      case WARMTH:
        progress = warmthProgress;
        break;
      case GAMMA:
        progress = gammaProgress;
        break;
      case TINT:
        progress = tintProgress;
        break;
      case HUE:
        progress = hueProgress;
        break;
      case SATURATION:
        progress = saturationProgress;
        break;
      case RED:
        progress = redProgress;
        break;
      case GREEN:
        progress = greenProgress;
        break;
      case BLUE:
        progress = blueProgress;
        break;
    }
  }

  /**
   * Builds the radio menu once and caches it in menuView. Later calls reuse it after detaching it
   * from its old parent, since a View that already has a parent cannot be added again.
   */
  private void populateAdjustmentMenu(ViewGroup parent) {
    if (menuView == null) {
      menuView = inflater.inflate(R.layout.view_adjustment_filter_menu, parent,
              false);
      final ViewGroup holder = (LinearLayout) menuView.findViewById(R.id.horizScrollLayout);
      HorizontalScrollView horizontalScrollView = new HorizontalScrollView(
              hostActivity);
      horizontalScrollView.setHorizontalScrollBarEnabled(false);
      RadioGroup radioGroup = new RadioGroup(hostActivity);
      radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hostActivity.getResources().getDimensionPixelSize(R.dimen.dimen_70dp)));
      // One unit of weight per preset, matching the number of buttons added below.
      radioGroup.setWeightSum(filterList.size());
      radioGroup.setOrientation(RadioGroup.HORIZONTAL);
      radioGroup.setPadding(0, 0, 0, Utils.dpToPxFor(hostActivity, 8));

      // Every item shares these params: 90 wide and vertically centered.
      RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(Utils.dpToPxValue(90),
              RadioGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_VERTICAL;

      for (int i = 0; i < filterList.size(); i++) {
        Filters.Filter filter = filterList.get(i);

        View editingView = inflater.inflate(R.layout.view_radio_item,
          radioGroup, false);

        // The preset's position value is used as the drawable resource id for the button icon.
        Drawable drawable = ContextCompat.getDrawable(hostActivity, (filter.getPosition()));
        RadioButton radioButton = (RadioButton) editingView.findViewById(R.id.radioItem);
        radioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        radioButton.setText(filter.getLabel());
        FontUtils.applyFontRecursively(hostActivity,
                FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioButton);
        // The id equals the loop index; adjustmentTypeListener depends on this to find the
        // AdjustmentType.
        radioButton.setId(i);

        editingView.setTag(filter);
        editingView.setLayoutParams(params);

        radioGroup.addView(editingView);
      }

      // The type is checked before the listener is attached, so the first check does not trigger a
      // re-render through the listener.
      radioGroup.check(adjustmentType.ordinal());
      radioGroup.setOnCheckedChangeListener(adjustmentTypeListener);
      horizontalScrollView.addView(radioGroup);
      holder.addView(horizontalScrollView);

    } else {
      // Detaches the cached menu so the addView below does not throw.
      if (menuView.getParent() != null) {
        ((ViewGroup) menuView.getParent()).removeView(menuView);
      }
    }

    // With a null parent the menu is still built and the slider still synced, but nothing is
    // shown.
    if (parent != null) {
      parent.removeAllViews();
      parent.addView(menuView);
    }
    syncProgressWithType();

    if (slider != null) {
      slider.setProgress(progress);
    }

    applyDuoMode(false);
  }

  // Each channel's tone curve passes through a midpoint moved along the
  // anti-diagonal by the channel's value.
  private void updateCurveControlPoints() {
    // A positive value moves the midpoint up-left, which lifts the channel; zero or below moves it
    // down-right. For example, R = 100 gives the midpoint (0.288, 0.712), R = -50 gives (0.606,
    // 0.394), and 0 leaves it at (0.5, 0.5). The endpoints stay at (0,0) and (1,1).
    if (getR() > 0) {
      float cp1x = 0.5f - curveStrength * getR() * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f + curveStrength * getR() * (float) Math.sin(Math.PI / 4);
      redCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    } else {
      float cp1x = 0.5f + curveStrength * Math.abs(getR()) * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f - curveStrength * Math.abs(getR()) * (float) Math.sin(Math.PI / 4);
      redCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    }

    if (getG() > 0) {
      float cp1x = 0.5f - curveStrength * getG() * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f + curveStrength * getG() * (float) Math.sin(Math.PI / 4);
      greenCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    } else {
      float cp1x = 0.5f + curveStrength * Math.abs(getG()) * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f - curveStrength * Math.abs(getG()) * (float) Math.sin(Math.PI / 4);
      greenCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    }

    if (getB() > 0) {
      float cp1x = 0.5f - curveStrength * getB() * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f + curveStrength * getB() * (float) Math.sin(Math.PI / 4);
      blueCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    } else {
      float cp1x = 0.5f + curveStrength * Math.abs(getB()) * (float) Math.cos(Math.PI / 4);
      float cp1y = 0.5f - curveStrength * Math.abs(getB()) * (float) Math.sin(Math.PI / 4);
      blueCurve = new PointF[] {
              new PointF(0.0f, 0.0f),
              new PointF(1.0f, 1.0f),
              new PointF(cp1x, cp1y)
      };
    }
  }

  private static final int SAT_RANGE = 100;
  /**
   * Cleared on the first slider change.
   */
  private boolean autoApply = true;

  /**
   * Move and stop events are ignored; only onSliderRange applies values.
   */
  @Override
  public void onSliderChanged(Enums.SliderType slider, int progress) {

  }

  @Override
  public void onSliderStop(Enums.SliderType slider, int progress) {

  }

  /**
   * The lower bound is ignored; only the end value is applied to the current type.
   */
  @Override
  public void onSliderRange(Enums.SliderType slider, int min, int progress) {
    applyProgress(progress);
  }


  /**
   * Stores the value under the current type, then pushes only the filter parameter(s) derived from
   * it, and finally requests a render.
   */
  private void applyProgress(int progress) {
    autoApply = false;
    switch (adjustmentType) {
      case BRIGHTNESS:
        brightnessProgress = progress;
        duoMaskFilter.setBrightness(getBrightness());
        break;

      case CONTRAST:
        contrastProgress = progress;
        duoMaskFilter.setContrast(getContrast());
        break;

      case EXPOSURE:
        exposureProgress = progress;
        duoMaskFilter.setExposure(getExposure());
        break;

      case SATURATION:
        saturationProgress = progress;
        duoMaskFilter.setSaturation(getSat());
        break;

      // All three curves are sent back because updateCurveControlPoints rebuilds each of them,
      // even for a one-channel change.
      case RED:
        redProgress = progress;
        updateCurveControlPoints();
        duoMaskFilter.setRedControlPoints(redCurve);
        duoMaskFilter.setGreenControlPoints(greenCurve);
        duoMaskFilter.setBlueControlPoints(blueCurve);
        break;

      case GREEN:
        greenProgress = progress;
        updateCurveControlPoints();
        duoMaskFilter.setRedControlPoints(redCurve);
        duoMaskFilter.setGreenControlPoints(greenCurve);
        duoMaskFilter.setBlueControlPoints(blueCurve);
        break;

      case BLUE:
        blueProgress = progress;
        updateCurveControlPoints();
        duoMaskFilter.setRedControlPoints(redCurve);
        duoMaskFilter.setGreenControlPoints(greenCurve);
        duoMaskFilter.setBlueControlPoints(blueCurve);
        break;

      case HUE:
        hueProgress = progress;
        duoMaskFilter.setHue(getHue());
        break;

      // Tint and warmth are always set together, so changing either re-sends the other's current
      // value.
      case TINT:
        tintProgress = progress;
        duoMaskFilter.setTemperature(getTemperatureVal());
        duoMaskFilter.setTint(getTintVal());
        break;

      case WARMTH:
        warmthProgress = progress;
        duoMaskFilter.setTemperature(getTemperatureVal());
        duoMaskFilter.setTint(getTintVal());
        break;

      // Gamma goes in as the middle argument of the levels call; the input and output ranges stay
      // at their 0..1 fields.
      case GAMMA:
        gammaProgress = progress;
        duoMaskFilter.setMin(inputMin, getGamma(), inputMax, outputMin, outputMax);
        break;
    }

    applyDuoMode(false);
  }

  /**
   * Each call reloads the presets and inflates a fresh content view through loadFilters, then logs
   * a tools analytics event.
   */
  @Override
  public View getPopulatedView() {
    loadFilters();

    AnalyticsTracker.getInstance().logTypedEvent(
            hostActivity.getResources().getString(R.string.ga_action_tools_photo),
            hostActivity.getResources().getString(R.string.ga_tools_adjustment),
            hostActivity.getResources().getString(R.string.ga_photo_editor));
    return contentView;
  }

  /**
   * With true, fetches the base class's mask filter, casts it to ColorAdjustDuoMaskFilter (the
   * cast throws for any other type) and installs it. With false, it only re-renders using the
   * parameters already set.
   */
  @Override
  public boolean applyDuoMode(boolean convertToBW) {
    if (convertToBW) {
      duoMaskFilter = (ColorAdjustDuoMaskFilter) getDuoMaskFilter();
      gpuImageView.setFilter(duoMaskFilter);
    } else {
      gpuImageView.requestRender();
    }
    return true;
  }

  /**
   * Swaps in a plain GPUImageFilter and hides the overlay controls; a null view is ignored.
   */
  @Override
  public void resetFilter(GPUImageView imageView) {
    if (imageView != null) {
      imageView.setFilter(new GPUImageFilter());

      if (overlayView != null) {
        overlayView.hideControls();
      }
    }
  }

  // Control mode 1 is the duo mask tab, 0 the adjustment menu.
  private boolean isDuoMode() {
    return controlMode == 1;
  }

  /**
   * Lets the base class finish entering, then has the overlay apply its filter.
   */
  @Override
  public void onEnter() {
    super.onEnter();
    if (overlayView != null) {
      overlayView.applyFilter();
    }

  }

  /**
   * After the base cancel, launches the adjustment tutorial.
   */
  @Override
  public void onCancel() {
    super.onCancel();
    TutorialsManager.getInstance()
      .launchTutorial(hostActivity, TutorialsManager.Type.ADJUSTMENT);
  }

  @Override
  public String getScreenName() {
    return hostActivity.getResources().getString(R.string.ga_tools_adjustment);
  }

  /**
   * Replaces the filter the slider writes to. Stored progress values are not re-sent to the new
   * instance, so it starts from its own defaults.
   */
  @Override
  public GPUImageFilter createMaskFilter() {
    duoMaskFilter = new ColorAdjustDuoMaskFilter();
    return duoMaskFilter;
  }

  /**
   * Always restores the original bitmap first. When changes are kept, the overlay's applied filter
   * becomes the save filter, and overlayView must then be non-null. The callback runs in both
   * cases.
   */
  @Override
  public void completeAction(boolean keepChanges,
                             ReadyCallback readyCallback) {
    gpuImageView.resetImage(originalBitmap);
    if (keepChanges) {
      GPUImageDuoMaskFilter filter = (GPUImageDuoMaskFilter)
          overlayView.getAppliedFilter();
      gpuImageView.updateSaveFilter(filter);
    }

    if (readyCallback != null) {
      readyCallback.onReady();
    }
  }

  /**
   * Used by the fragment's invert button; a click only refreshes the overlay.
   */
  private View.OnClickListener optionsClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      refreshOverlay();
    }
  };

  /**
   * The presets must be loaded before setupControls, because the menu builder reads filterList.
   */
  private void loadFilters() {
    filters = FilterPresets.getAdjustmentFilters(hostActivity);
    filterList = filters.getFilters();
    setupControls();
  }

  /**
   * Inflates with no parent and takes the slider from the fragment. It wires this class as the
   * slider listener and sets up the tab switch between the adjustment menu and the mask menu.
   */
  private void setupControls() {
    contentView = inflater.inflate(R.layout.adjustment_filter_menu, null);
    final LinearLayout optionsLayout = (LinearLayout) contentView
            .findViewById(R.id.imageOptions);
    // The fragment must be a LanmeroFragment, or this cast throws.
    slider = ((LanmeroFragment) fragment).getTwoWaySlider();

    // These three buttons from the shared layout are not used by this panel.
    contentView.findViewById(R.id.compare_button).setVisibility(View.GONE);
    contentView.findViewById(R.id.reset_button).setVisibility(View.GONE);
    contentView.findViewById(R.id.invert_button).setVisibility(View.GONE);

    slider.setVisibility(View.VISIBLE);
    // Routes slider range events into onSliderRange and so into applyProgress.
    slider.setOnProgressUpdateListener(this);
    final UiControlButtons controlsBtnOption = (UiControlButtons) contentView
            .findViewById(R.id.controlButtons);
    controlsBtnOption
            .setOnCheckedChangeListener(new UiControlButtons.CheckedChangeListener() {
              @Override
              public void onCheckedChanged(int buttonIndex) {
                // Stores the tab first, because isDuoMode below reads controlMode.
                controlMode = buttonIndex;
                switch (controlMode) {
                  case 0: {
                    populateAdjustmentMenu(optionsLayout);
                    slider.setVisibility(View.VISIBLE);
                    break;
                  }
                  case 1: {
                    slider.setVisibility(View.GONE);
                    attachMaskMenu(optionsLayout);
                    break;
                  }
                }

                setDuoModeTab(isDuoMode());
                updateMenuVisibility(isDuoMode());
              }
            });

    // Sets the starting tab and the mask tab and menu visibility without waiting for a click.
    controlsBtnOption.setSelectedIndex(controlMode);
    setDuoModeTab(isDuoMode());
    ((LanmeroFragment) fragment).getInvertButton()
            .setOnClickListener(optionsClickListener);

    updateMenuVisibility(isDuoMode());
  }

  /**
   * Returns the raw brightness progress, not the halved value sent to the filter.
   */
  public int getFlipBrightness() {
    return brightnessProgress;
  }

  public int getProgress() {
    return progress;
  }
}
