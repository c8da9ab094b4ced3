/*
 * Collects the ten views of the logo batch image layout into one object. They are two plain views,
 * three nested ConstraintLayouts, four ImageViews and one RoundedCornerSquareImageView. The
 * one-argument inflate creates a detached root, the three-argument form can add it to a parent,
 * and both end in bind. bind resolves the ids in a fixed order and fails on the first absent one.
 * A caller therefore receives every view non-null or gets an exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;

public final class LogoBatchImageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgReplaceView;

  @NonNull
  public final View bgView;

  @NonNull
  public final ConstraintLayout clOverlayGallery;

  @NonNull
  public final ConstraintLayout imageNone;

  @NonNull
  public final ImageView imageReplace;

  @NonNull
  public final ConstraintLayout imageReplaceLogo;

  @NonNull
  public final ImageView imgAddReplaceOverlay;

  @NonNull
  public final ImageView imgNoneBatch;

  /**
   * Typed as the custom view class, so bind requires the view with id logo_image to be a
   * RoundedCornerSquareImageView or a subclass of it.
   */
  @NonNull
  public final RoundedCornerSquareImageView logoImage;

  @NonNull
  public final ImageView replaceLogoSelection;

  private LogoBatchImageBinding(@NonNull ConstraintLayout rootView, @NonNull View bgReplaceView,
      @NonNull View bgView, @NonNull ConstraintLayout clOverlayGallery,
      @NonNull ConstraintLayout imageNone, @NonNull ImageView imageReplace,
      @NonNull ConstraintLayout imageReplaceLogo, @NonNull ImageView imgAddReplaceOverlay,
      @NonNull ImageView imgNoneBatch, @NonNull RoundedCornerSquareImageView logoImage,
      @NonNull ImageView replaceLogoSelection) {
    this.rootView = rootView;
    this.bgReplaceView = bgReplaceView;
    this.bgView = bgView;
    this.clOverlayGallery = clOverlayGallery;
    this.imageNone = imageNone;
    this.imageReplace = imageReplace;
    this.imageReplaceLogo = imageReplaceLogo;
    this.imgAddReplaceOverlay = imgAddReplaceOverlay;
    this.imgNoneBatch = imgNoneBatch;
    this.logoImage = logoImage;
    this.replaceLogoSelection = replaceLogoSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoBatchImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoBatchImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done manually below. addView throws
    // if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.layout_logo_batch_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoBatchImageBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // There are ten lookups in field order. The first that returns null skips the rest and reaches
    // the throw below with its id.
    missingId: {
      id = R.id.bgReplaceView;
      // findChildViewById's generic result is cast on assignment. A view with the right id but the
      // wrong class therefore fails with ClassCastException, not the missing-view error.
      View bgReplaceView = ViewBindings.findChildViewById(rootView, id);
      if (bgReplaceView == null) {
        break missingId;
      }

      id = R.id.bgView;
      View bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.cl_overlay_gallery;
      // The three ConstraintLayout children, cl_overlay_gallery, image_none and
      // image_replace_logo, are each checked separately, so a layout change to any of their types
      // breaks this step.
      ConstraintLayout clOverlayGallery = ViewBindings.findChildViewById(rootView, id);
      if (clOverlayGallery == null) {
        break missingId;
      }

      id = R.id.image_none;
      ConstraintLayout imageNone = ViewBindings.findChildViewById(rootView, id);
      if (imageNone == null) {
        break missingId;
      }

      id = R.id.image_replace;
      ImageView imageReplace = ViewBindings.findChildViewById(rootView, id);
      if (imageReplace == null) {
        break missingId;
      }

      id = R.id.image_replace_logo;
      ConstraintLayout imageReplaceLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageReplaceLogo == null) {
        break missingId;
      }

      id = R.id.img_add_replace_overlay;
      ImageView imgAddReplaceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imgAddReplaceOverlay == null) {
        break missingId;
      }

      id = R.id.img_none_batch;
      ImageView imgNoneBatch = ViewBindings.findChildViewById(rootView, id);
      if (imgNoneBatch == null) {
        break missingId;
      }

      id = R.id.logo_image;
      // This is the only lookup typed with the custom view class; a plain ImageView under
      // logo_image would fail the cast here.
      RoundedCornerSquareImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.replace_logo_selection;
      ImageView replaceLogoSelection = ViewBindings.findChildViewById(rootView, id);
      if (replaceLogoSelection == null) {
        break missingId;
      }

      // Argument order must match the private constructor's parameters, since several share the
      // types View, ConstraintLayout or ImageView and would compile even if swapped.
      return new LogoBatchImageBinding((ConstraintLayout) rootView, bgReplaceView, bgView,
          clOverlayGallery, imageNone, imageReplace, imageReplaceLogo, imgAddReplaceOverlay,
          imgNoneBatch, logoImage, replaceLogoSelection);
    }
    // The name comes from the id left by the last lookup attempted, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
