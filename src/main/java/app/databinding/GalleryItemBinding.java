/*
 * Wraps an inflated gallery_item_layout with typed references to its duration text, image, video
 * marker and selection icon. Both inflate methods end in bind, which looks up each required child
 * in a fixed order and throws on the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.DynamicHeightImageView;

public final class GalleryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final DynamicHeightImageView image;

  @NonNull
  public final ImageView imgVideo;

  @NonNull
  public final AppCompatImageView isSelected;

  private GalleryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationTextView, @NonNull DynamicHeightImageView image,
      @NonNull ImageView imgVideo, @NonNull AppCompatImageView isSelected) {
    this.rootView = rootView;
    this.durationTextView = durationTextView;
    this.image = image;
    this.imgVideo = imgVideo;
    this.isSelected = isSelected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachment is done afterwards through
    // addView, which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.gallery_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it naming the first missing view and no
    // later views are searched.
    missingId: {
      id = R.id.durationTextView;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.image;
      DynamicHeightImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imgVideo;
      ImageView imgVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgVideo == null) {
        break missingId;
      }

      // The resource ID is is_selected while the field is isSelected; the error message reports
      // is_selected.
      id = R.id.is_selected;
      AppCompatImageView isSelected = ViewBindings.findChildViewById(rootView, id);
      if (isSelected == null) {
        break missingId;
      }

      // This cast succeeds only if the root is a ConstraintLayout.
      return new GalleryItemBinding((ConstraintLayout) rootView, durationTextView, image, imgVideo,
          isSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
