/*
 * Declares view references and the visibilityFlag variable for the search_photo_fragment_layout
 * layout, and leaves the variable setter to a subclass. Inflation goes through
 * ViewDataBinding.inflateInternal, which inflates the layout without a parent and returns the
 * binding the data binding library creates for it. Subclasses pass every view to the protected
 * constructor. That constructor forwards the component, root and local field count to
 * ViewDataBinding before storing the views.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

public abstract class SearchPhotoFragmentBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final LinearLayout permissionPanel;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView photoRecycler;

  @NonNull
  public final ConstraintLayout topPanel;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final ConstraintLayout resultsPanel;

  @NonNull
  public final AppCompatEditText searchInput;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatImageView rightIcon;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final ConstraintLayout searchBar;

  @NonNull
  public final AppCompatImageView searchIcon;

  /**
   * Protected so a subclass's setVisibilityFlag can store the value where its binding logic reads
   * it; it is null until set.
   */
  protected Boolean visibilityFlag;

  /**
   * Parameters are positional and ordered differently from the fields, so a subclass must follow
   * this parameter order; two same-typed views passed in swapped order would compile but land in
   * the wrong fields.
   */
  protected SearchPhotoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView closeIcon, AppCompatImageView leftIcon, AppCompatTextView subtitleText,
      AppCompatTextView titleText, ConstraintLayout bottomPanel, ConstraintLayout topPanel,
      ImageView deleteIcon, LinearLayout footerLayout, ImageView shareIcon,
      ImageView thumbnailView, TextView captionText, LinearLayout permissionPanel,
      RecyclerView photoRecycler, AppCompatImageView rightIcon, ProgressBar loadingProgress,
      AppCompatImageView searchIcon, ConstraintLayout resultsPanel, AppCompatEditText searchInput,
      ConstraintLayout searchBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeIcon = closeIcon;
    this.captionText = captionText;
    this.deleteIcon = deleteIcon;
    this.footerLayout = footerLayout;
    this.shareIcon = shareIcon;
    this.bottomPanel = bottomPanel;
    this.thumbnailView = thumbnailView;
    this.permissionPanel = permissionPanel;
    this.loadingProgress = loadingProgress;
    this.photoRecycler = photoRecycler;
    this.topPanel = topPanel;
    this.leftIcon = leftIcon;
    this.resultsPanel = resultsPanel;
    this.searchInput = searchInput;
    this.subtitleText = subtitleText;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.searchBar = searchBar;
    this.searchIcon = searchIcon;
  }

  /**
   * Subclasses store the value in visibilityFlag and schedule a rebind.
   */
  public abstract void setVisibilityFlag(@Nullable Boolean visibilityFlag);

  @NonNull
  public static SearchPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the application-wide default component from DataBindingUtil, which is null when none
    // has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SearchPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull Object component) {
    // A null parent and no attach mean the root's layout_ attributes produce no LayoutParams until
    // a container adds it; the caller must attach the returned root itself.
    return ViewDataBinding.<SearchPhotoFragmentBinding>inflateInternal(inflater, R.layout.search_photo_fragment_layout, null, false, component);
  }
}
