/*
 * Binds one SVG mask option item: a RelativeLayout root holding an SVGImageView for the mask, an
 * ImageView under R.id.none and a background View. inflate builds the layout and hands it to bind.
 * bind finds the three children in order and throws a NullPointerException naming the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.svg.SVGImageView;

public final class SvgMaskOptionItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * SVGImageView is the app's own view class; looked up under R.id.imgFilter.
   */
  @NonNull
  public final SVGImageView filterImage;

  @NonNull
  public final ImageView noneImage;

  /**
   * Looked up under R.id.viewBg and typed only as View, so no particular widget class is required.
   */
  @NonNull
  public final View backgroundView;

  private SvgMaskOptionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull SVGImageView filterImage, @NonNull ImageView noneImage,
      @NonNull View backgroundView) {
    this.rootView = rootView;
    this.filterImage = filterImage;
    this.noneImage = noneImage;
    this.backgroundView = backgroundView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvgMaskOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvgMaskOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the layout root; attaching is done by hand and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_svg_mask_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvgMaskOptionItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by resource name.
    int id;
    missingId: {
      id = R.id.imgFilter;
      SVGImageView filterImage = ViewBindings.findChildViewById(rootView, id);
      if (filterImage == null) {
        break missingId;
      }

      id = R.id.none;
      ImageView noneImage = ViewBindings.findChildViewById(rootView, id);
      if (noneImage == null) {
        break missingId;
      }

      id = R.id.viewBg;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root must be a RelativeLayout for the
      // cast.
      return new SvgMaskOptionItemBinding((RelativeLayout) rootView, filterImage, noneImage,
          backgroundView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
