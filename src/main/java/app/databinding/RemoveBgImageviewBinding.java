/*
 * Binds the remove_bg_imageview layout: a ConstraintLayout root and fifteen children, including an
 * AspectCardView, three DynamicHeightImageViews and three cutout ImageViews, exposed as final
 * public fields. The single inflate method takes a parent and an attach flag. It inflates
 * detached, adds the root to parent when asked, and passes the root to bind. bind checks the
 * fifteen ids in a fixed order and calls the private constructor only when each one is present;
 * otherwise it throws with the name of the first missing id. No field of a returned binding can
 * therefore be null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.view.DynamicHeightImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RemoveBgImageviewBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object passed to bind, after a cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnEdit;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final AspectCardView cardContainer;

  @NonNull
  public final View frameBorder;

  /**
   * image, imageViewBg and imageViewFg share the DynamicHeightImageView type, so swapping their
   * ids in the layout would still bind without any error.
   */
  @NonNull
  public final DynamicHeightImageView image;

  @NonNull
  public final DynamicHeightImageView imageViewBg;

  @NonNull
  public final ImageView imageViewCutout;

  @NonNull
  public final ImageView imageViewCutoutReflection;

  @NonNull
  public final ImageView imageViewCutoutShadow;

  @NonNull
  public final DynamicHeightImageView imageViewFg;

  @NonNull
  public final ConstraintLayout magicCutoutOptions;

  @NonNull
  public final AppCompatImageView proIcon;

  @NonNull
  public final AppCompatImageView refine;

  @NonNull
  public final LinearLayout templateView;

  /**
   * Typed as ImageView; the lookup in bind fails with ClassCastException if the view under textPro
   * is not one.
   */
  @NonNull
  public final ImageView textPro;

  /**
   * Private; only bind constructs instances, and only after all fifteen lookups have returned
   * non-null.
   */
  private RemoveBgImageviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnEdit,
      @NonNull TextView btnSave, @NonNull AspectCardView cardContainer, @NonNull View frameBorder,
      @NonNull DynamicHeightImageView image, @NonNull DynamicHeightImageView imageViewBg,
      @NonNull ImageView imageViewCutout, @NonNull ImageView imageViewCutoutReflection,
      @NonNull ImageView imageViewCutoutShadow, @NonNull DynamicHeightImageView imageViewFg,
      @NonNull ConstraintLayout magicCutoutOptions, @NonNull AppCompatImageView proIcon,
      @NonNull AppCompatImageView refine, @NonNull LinearLayout templateView,
      @NonNull ImageView textPro) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnSave = btnSave;
    this.cardContainer = cardContainer;
    this.frameBorder = frameBorder;
    this.image = image;
    this.imageViewBg = imageViewBg;
    this.imageViewCutout = imageViewCutout;
    this.imageViewCutoutReflection = imageViewCutoutReflection;
    this.imageViewCutoutShadow = imageViewCutoutShadow;
    this.imageViewFg = imageViewFg;
    this.magicCutoutOptions = magicCutoutOptions;
    this.proIcon = proIcon;
    this.refine = refine;
    this.templateView = templateView;
    this.textPro = textPro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate entry point here; passing a null parent with attachToParent false yields a
   * detached root that the caller adds itself.
   */
  @NonNull
  public static RemoveBgImageviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the next lines so that inflate returns the layout root rather than
    // parent, keeping bind pointed at the right tree.
    View root = inflater.inflate(R.layout.remove_bg_imageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveBgImageviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    // On any null result the break skips the constructor call, and id still holds the value
    // assigned just before the failed lookup.
    missingId: {
      id = R.id.btnEdit;
      TextView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      // Typed lookup: a view with this id that is not an AspectCardView throws ClassCastException
      // here, before the null check runs.
      AspectCardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.frameBorder;
      View frameBorder = ViewBindings.findChildViewById(rootView, id);
      if (frameBorder == null) {
        break missingId;
      }

      id = R.id.image;
      DynamicHeightImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageViewBg;
      DynamicHeightImageView imageViewBg = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBg == null) {
        break missingId;
      }

      id = R.id.imageViewCutout;
      ImageView imageViewCutout = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCutout == null) {
        break missingId;
      }

      id = R.id.imageViewCutoutReflection;
      ImageView imageViewCutoutReflection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCutoutReflection == null) {
        break missingId;
      }

      id = R.id.imageViewCutoutShadow;
      ImageView imageViewCutoutShadow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCutoutShadow == null) {
        break missingId;
      }

      id = R.id.imageViewFg;
      DynamicHeightImageView imageViewFg = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFg == null) {
        break missingId;
      }

      id = R.id.magic_cutout_options;
      ConstraintLayout magicCutoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (magicCutoutOptions == null) {
        break missingId;
      }

      id = R.id.proIcon;
      AppCompatImageView proIcon = ViewBindings.findChildViewById(rootView, id);
      if (proIcon == null) {
        break missingId;
      }

      id = R.id.refine;
      AppCompatImageView refine = ViewBindings.findChildViewById(rootView, id);
      if (refine == null) {
        break missingId;
      }

      id = R.id.templateView;
      LinearLayout templateView = ViewBindings.findChildViewById(rootView, id);
      if (templateView == null) {
        break missingId;
      }

      id = R.id.textPro;
      ImageView textPro = ViewBindings.findChildViewById(rootView, id);
      if (textPro == null) {
        break missingId;
      }

      // Runs once all fifteen views are found; the cast assumes the layout's top element is a
      // ConstraintLayout.
      return new RemoveBgImageviewBinding((ConstraintLayout) rootView, btnEdit, btnSave,
          cardContainer, frameBorder, image, imageViewBg, imageViewCutout, imageViewCutoutReflection,
          imageViewCutoutShadow, imageViewFg, magicCutoutOptions, proIcon, refine, templateView,
          textPro);
    }
    // getResourceName gives a package:id/entry string, so a missing refine view produces a message
    // ending in id/refine.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
