/*
 * Declares the data-binding holder for the portrait cutout screen. It exposes that screen's child
 * views as final fields and holds two bindable variables, the activity and a processing flag,
 * whose setters a concrete subclass must implement. Instances come from inflate, which delegates
 * to ViewDataBinding.inflateInternal with this layout resource. The data-binding library then
 * returns the concrete binding registered for that layout. Callers set both variables after
 * inflation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.view.BrushRadiusProgressView;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class ActivityLayoutPortraitCutoutBinding extends ViewDataBinding {
  /**
   * Backing field for the processing flag, left protected so the concrete subclass can assign it;
   * it stays null until something does.
   */
  @Nullable
  protected Boolean mIsProcessing;

  /**
   * Backing field for the activity variable, protected for the same reason; null until assigned.
   */
  @Nullable
  protected PortraitCutoutActivity mActivity;

  @NonNull
  public final BrushRadiusProgressView brushRadiusProgressView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView secondImageView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final ImageView thirdImageView;

  @NonNull
  public final AppCompatImageView secondAppCompatImageView;

  @NonNull
  public final AppCompatImageView thirdAppCompatImageView;

  @NonNull
  public final View view;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View secondView;

  @NonNull
  public final GPUImageView gpuImageView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final AppCompatTextView textView;

  @NonNull
  public final ConstraintLayout secondConstraintLayout;

  @NonNull
  public final UiControlTools uiControlTools;

  /**
   * The subclass locates every view and passes it in here. _localFieldCount goes to the base
   * class, which uses it to size its observer slots.
   */
  protected ActivityLayoutPortraitCutoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BrushRadiusProgressView brushRadiusProgressView, ImageView imageView, ImageView secondImageView,
      AppCompatImageView appCompatImageView, ImageView thirdImageView,
      AppCompatImageView secondAppCompatImageView, AppCompatImageView thirdAppCompatImageView, View view,
      ConstraintLayout constraintLayout, View secondView, GPUImageView gpuImageView,
      RelativeLayout relativeLayout, LinearLayout linearLayout, LinearLayout secondLinearLayout,
      AppCompatSeekBar seekBar, LinearLayout thirdLinearLayout, AppCompatTextView textView,
      ConstraintLayout secondConstraintLayout, UiControlTools uiControlTools) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brushRadiusProgressView = brushRadiusProgressView;
    this.imageView = imageView;
    this.secondImageView = secondImageView;
    this.appCompatImageView = appCompatImageView;
    this.thirdImageView = thirdImageView;
    this.secondAppCompatImageView = secondAppCompatImageView;
    this.thirdAppCompatImageView = thirdAppCompatImageView;
    this.view = view;
    this.constraintLayout = constraintLayout;
    this.secondView = secondView;
    this.gpuImageView = gpuImageView;
    this.relativeLayout = relativeLayout;
    this.linearLayout = linearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.seekBar = seekBar;
    this.thirdLinearLayout = thirdLinearLayout;
    this.textView = textView;
    this.secondConstraintLayout = secondConstraintLayout;
    this.uiControlTools = uiControlTools;
  }

  @NonNull
  public static ActivityLayoutPortraitCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever was registered through DataBindingUtil, and it may be null
    // when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLayoutPortraitCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates through DataBindingUtil and attaches the result to root only when
    // attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, com.lanmero.R.layout.activity_layout_portrait_cutout, root, attachToRoot, component);
  }

  /**
   * Abstract setter for the activity variable; the concrete binding decides what to do with it.
   */
  public abstract void setActivity(@Nullable PortraitCutoutActivity activity);

  /**
   * Null is accepted; how a null flag is treated is left to the implementing class.
   */
  public abstract void setProcessing(@Nullable Boolean isProcessing);
}
