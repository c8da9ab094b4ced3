/*
 * Declares the data-binding holder for the templatizer store fragment. It exposes final view
 * fields, among them cutoutExhausted, which is the nested binding of an included layout rather
 * than a view. It also declares three variables: an empty-state flag, a title and a subtitle, with
 * abstract setters. inflate always inflates without a parent and without attaching, so the caller
 * must add the root itself. TemplatizerStoreBindingImpl fills these fields from its mapped views
 * and writes the variables into the included layout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public abstract class FragmentTemplatizerStoreBinding extends ViewDataBinding {
  @NonNull
  public static FragmentTemplatizerStoreBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes the default component, which is null unless one was registered with DataBindingUtil.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTemplatizerStoreBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The null parent and false flag mean the root is never attached here, and its XML layout
    // params are not resolved against a container.
    return (FragmentTemplatizerStoreBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_templatizer_store,
      null, false, component);
  }

  public abstract void setShowEmptyState(@Nullable Boolean showEmptyState);

  public abstract void setTitle(@Nullable String title);

  public abstract void setSubtitle(@Nullable String subtitle);

  /**
   * In the Impl's executeBindings, null unboxes to false, which sets the included layout to GONE.
   */
  @Nullable
  protected Boolean showEmptyState;

  /**
   * Written into cutoutExhausted as its primary text whenever the title bit or the invalidate-all
   * bit is dirty.
   */
  @Nullable
  protected String title;

  /**
   * Written into cutoutExhausted as its secondary text under the subtitle bit or the
   * invalidate-all bit.
   */
  @Nullable
  protected String subtitle;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final AppCompatTextView actionButton;

  @NonNull
  public final ImageView closeIcon;

  /**
   * A nested binding rather than a View; its root's visibility follows showEmptyState.
   */
  @NonNull
  public final TextPairBinding cutoutExhausted;

  @NonNull
  public final LinearLayout emptyContent;

  @NonNull
  public final AppCompatImageView errorIcon;

  @NonNull
  public final AppCompatTextView errorMessage;

  @NonNull
  public final AppCompatTextView errorHeader;

  @NonNull
  public final LinearLayout noContentContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshRecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView titleText;

  /**
   * The parameter order differs from the field declaration order, so subclasses must pass views in
   * this constructor's order.
   */
  protected FragmentTemplatizerStoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomDivider, AppCompatTextView actionButton, ImageView closeIcon,
      AppCompatImageView errorIcon, LinearLayout emptyContent, TextPairBinding cutoutExhausted,
      LinearLayout noContentContainer, ProgressBar progressBar, SwipeRefreshRecyclerView recyclerView,
      ConstraintLayout toolbar, AppCompatTextView errorHeader, AppCompatTextView errorMessage,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDivider = bottomDivider;
    this.actionButton = actionButton;
    this.closeIcon = closeIcon;
    this.errorIcon = errorIcon;
    this.emptyContent = emptyContent;
    this.cutoutExhausted = cutoutExhausted;
    this.noContentContainer = noContentContainer;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.errorHeader = errorHeader;
    this.errorMessage = errorMessage;
    this.titleText = titleText;
  }
}
