/*
 * Binds the flip template layout, a LinearLayout root holding two image views, to typed fields.
 * Both inflate methods lead to bind, which finds the horizontal image and then the vertical image
 * by ID and throws on the first one that is absent, so a built instance never holds a null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class FlipLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgHFlip;

  @NonNull
  public final ImageView imgVFlip;

  private FlipLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgHFlip,
      @NonNull ImageView imgVFlip) {
    this.rootView = rootView;
    this.imgHFlip = imgHFlip;
    this.imgVFlip = imgVFlip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params; attaching happens next,
    // and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.template_flip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlipLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.imgHFlip;
      ImageView imgHFlip = ViewBindings.findChildViewById(rootView, id);
      if (imgHFlip == null) {
        break missingId;
      }

      id = R.id.imgVFlip;
      ImageView imgVFlip = ViewBindings.findChildViewById(rootView, id);
      if (imgVFlip == null) {
        break missingId;
      }

      // The cast to LinearLayout means a root of another type throws ClassCastException even when
      // both children were found.
      return new FlipLayoutBinding((LinearLayout) rootView, imgHFlip, imgVFlip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
