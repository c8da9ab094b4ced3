/*
 * Declares the views and variables shared by bindings of the template browse screen: a toolbar, an
 * album list, a photo pager, a progress bar, an error panel, a cutout card and an included
 * text-pair binding. The three variables are protected fields written by the abstract setters of a
 * subclass such as CutoutFragmentBinding, whose constructor passes in the views it mapped. inflate
 * creates the concrete instance through ViewDataBinding.inflateInternal without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;

public abstract class TemplateBrowseBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView albumList;

  @NonNull
  public final AppCompatTextView btnAction;

  @NonNull
  public final CardView changeCutoutCard;

  @NonNull
  public final LinearLayout changeCutoutLayout;

  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final AppCompatImageView imgErrorIcon;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final LinearLayout llAdView;

  /**
   * An included layout is exposed as its own binding rather than as a view; its root view is
   * reached through getRoot().
   */
  @NonNull
  public final TextPairBinding cutoutExhaustedLayout;

  @NonNull
  public final LinearLayout noContentContainer;

  @NonNull
  public final ViewPager photosListLager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textCutout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvErrorHeader;

  @NonNull
  public final AppCompatTextView tvErrorMessage;

  protected String actionText;

  protected String titleText;

  /**
   * Boxed, so null is allowed; CutoutFragmentBinding unboxes null as false.
   */
  protected Boolean exhaustedVisible;

  /**
   * Arguments follow field order here, which differs from the slot order of the array a subclass
   * builds.
   */
  protected TemplateBrowseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView albumList, AppCompatTextView btnAction, CardView changeCutoutCard,
      LinearLayout changeCutoutLayout, ImageView imgAdd, AppCompatImageView imgErrorIcon,
      ImageView imgView, LinearLayout llAdView, TextPairBinding cutoutExhaustedLayout,
      LinearLayout noContentContainer, ViewPager photosListLager, ProgressBar progressBar,
      TextView textCutout, Toolbar toolbar, AppCompatTextView tvErrorHeader,
      AppCompatTextView tvErrorMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumList = albumList;
    this.btnAction = btnAction;
    this.changeCutoutCard = changeCutoutCard;
    this.changeCutoutLayout = changeCutoutLayout;
    this.imgAdd = imgAdd;
    this.imgErrorIcon = imgErrorIcon;
    this.imgView = imgView;
    this.llAdView = llAdView;
    this.cutoutExhaustedLayout = cutoutExhaustedLayout;
    this.noContentContainer = noContentContainer;
    this.photosListLager = photosListLager;
    this.progressBar = progressBar;
    this.textCutout = textCutout;
    this.toolbar = toolbar;
    this.tvErrorHeader = tvErrorHeader;
    this.tvErrorMessage = tvErrorMessage;
  }

  /**
   * Abstract so each subclass can set its own dirty bit and request a rebind when the value
   * changes.
   */
  public abstract void setActionText(@Nullable String actionText);

  public abstract void setExhaustedVisible(@Nullable Boolean exhaustedVisible);

  public abstract void setTitleText(@Nullable String titleText);

  @NonNull
  public static TemplateBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component may be null; the deprecated overload accepts an explicit one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TemplateBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated detached with a null parent, so the caller must add getRoot() to a container
    // itself.
    return ViewDataBinding.<TemplateBrowseBinding>inflateInternal(inflater, R.layout.layout_template_browse_fragment, null, false, component);
  }
}
