/*
 * Holds typed references to the views of one batch listing item: progress bar and shade, card
 * container, border, main and cutout images, and a nested binding for an included card layout. The
 * inflate methods inflate batch_listing_item_layout and hand it to bind. bind looks up each
 * required child in a fixed order, wraps the included card as soon as it is found, and throws on
 * the first child it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.view.DynamicHeightImageView;

public final class BatchListingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar batchProgress;

  @NonNull
  public final AspectCardView cardContainer;

  /**
   * Stored as a binding rather than a raw view, so the included layout's own children are reached
   * through this object.
   */
  @NonNull
  public final AspectCardBinding containerTemplateViewItem;

  @NonNull
  public final View frameBorder;

  @NonNull
  public final DynamicHeightImageView image;

  @NonNull
  public final DynamicHeightImageView imageViewCutout;

  @NonNull
  public final View progressShade;

  private BatchListingItemBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar batchProgress, @NonNull AspectCardView cardContainer,
      @NonNull AspectCardBinding containerTemplateViewItem, @NonNull View frameBorder,
      @NonNull DynamicHeightImageView image, @NonNull DynamicHeightImageView imageViewCutout,
      @NonNull View progressShade) {
    this.rootView = rootView;
    this.batchProgress = batchProgress;
    this.cardContainer = cardContainer;
    this.containerTemplateViewItem = containerTemplateViewItem;
    this.frameBorder = frameBorder;
    this.image = image;
    this.imageViewCutout = imageViewCutout;
    this.progressShade = progressShade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatchListingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatchListingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; attachment happens
    // afterwards through addView, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.batch_listing_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatchListingItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a lookup returns null the break leaves id holding the
    // ID of that first missing view for the error message below.
    missingId: {
      id = R.id.batchProgress;
      ProgressBar batchProgress = ViewBindings.findChildViewById(rootView, id);
      if (batchProgress == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      AspectCardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.containerTemplateViewItem;
      View containerTemplateViewItem = ViewBindings.findChildViewById(rootView, id);
      if (containerTemplateViewItem == null) {
        break missingId;
      }
      // The included view is wrapped immediately, before the frameBorder lookup, so if
      // AspectCardBinding.bind throws, the remaining views are never searched and the missing-ID
      // message below is not reached.
      AspectCardBinding binding_containerTemplateViewItem = AspectCardBinding.bind(containerTemplateViewItem);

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

      id = R.id.imageViewCutout;
      DynamicHeightImageView imageViewCutout = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCutout == null) {
        break missingId;
      }

      id = R.id.progressShade;
      View progressShade = ViewBindings.findChildViewById(rootView, id);
      if (progressShade == null) {
        break missingId;
      }

      // This cast succeeds only when the root view is a LinearLayout.
      return new BatchListingItemBinding((LinearLayout) rootView, batchProgress, cardContainer,
          binding_containerTemplateViewItem, frameBorder, image, imageViewCutout, progressShade);
    }
    // getResourceName turns the numeric ID into its resource name so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
