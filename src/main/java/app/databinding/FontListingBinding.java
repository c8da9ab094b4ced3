/*
 * Binds the font listing layout and gives typed access to its list, progress bar, container, icon
 * and four text views. inflate creates the ConstraintLayout root and hands it to bind, and bind
 * can also be called with a root inflated elsewhere. bind runs eight lookups in a fixed order and
 * stops at the first ID it cannot find, so the error names only that first gap even if several
 * views are absent, and a returned binding has all eight fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class FontListingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView addFontButton;

  @NonNull
  public final AppCompatTextView addFontButtonMain;

  @NonNull
  public final AppCompatTextView enableLibAccess;

  @NonNull
  public final RecyclerView fontList;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final LinearLayout noFontsContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView requireStorageAccess;

  private FontListingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView addFontButton, @NonNull AppCompatTextView addFontButtonMain,
      @NonNull AppCompatTextView enableLibAccess, @NonNull RecyclerView fontList,
      @NonNull AppCompatImageView icon, @NonNull LinearLayout noFontsContainer,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView requireStorageAccess) {
    this.rootView = rootView;
    this.addFontButton = addFontButton;
    this.addFontButtonMain = addFontButtonMain;
    this.enableLibAccess = enableLibAccess;
    this.fontList = fontList;
    this.icon = icon;
    this.noFontsContainer = noFontsContainer;
    this.progressBar = progressBar;
    this.requireStorageAccess = requireStorageAccess;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontListingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that bind receives the layout's own root and not the
    // parent; when attachToParent is true the root is added afterwards, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_font_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontListingBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.add_font_btn;
      AppCompatTextView addFontButton = ViewBindings.findChildViewById(rootView, id);
      if (addFontButton == null) {
        break missingId;
      }

      id = R.id.add_font_btn_main;
      AppCompatTextView addFontButtonMain = ViewBindings.findChildViewById(rootView, id);
      if (addFontButtonMain == null) {
        break missingId;
      }

      id = R.id.enable_lib_access;
      AppCompatTextView enableLibAccess = ViewBindings.findChildViewById(rootView, id);
      if (enableLibAccess == null) {
        break missingId;
      }

      id = R.id.fontList;
      RecyclerView fontList = ViewBindings.findChildViewById(rootView, id);
      if (fontList == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.no_fontsContainer;
      LinearLayout noFontsContainer = ViewBindings.findChildViewById(rootView, id);
      if (noFontsContainer == null) {
        break missingId;
      }

      // The same generic ID is read by the template listing binding as well, but findChildViewById
      // searches only inside rootView, so a progress bar with this ID elsewhere on screen is not
      // picked up.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.require_storage_access;
      AppCompatTextView requireStorageAccess = ViewBindings.findChildViewById(rootView, id);
      if (requireStorageAccess == null) {
        break missingId;
      }

      return new FontListingBinding((ConstraintLayout) rootView, addFontButton, addFontButtonMain,
          enableLibAccess, fontList, icon, noFontsContainer, progressBar, requireStorageAccess);
    }
    // Only reachable by a break out of the labeled block; id holds the failing lookup's ID, which
    // getResourceName turns into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
