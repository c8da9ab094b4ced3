/*
 * Wraps the layout_portrait_blur layout: a ConstraintLayout root, a LinearLayout child, and an
 * included view exposed as a nested LayoutIntensityBinding rather than as a raw view. The inflate
 * overloads create the tree and pass its root to bind. bind resolves contentView first, then hands
 * the included view to LayoutIntensityBinding.bind and stores the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutPortraitBlurBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  /**
   * Holds the binding that LayoutIntensityBinding.bind built from the view found under the
   * layoutIntensity id, not that view itself.
   */
  @NonNull
  public final LayoutIntensityBinding layoutIntensity;

  private LayoutPortraitBlurBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentView, @NonNull LayoutIntensityBinding layoutIntensity) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.layoutIntensity = layoutIntensity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitBlurBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitBlurBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_blur, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitBlurBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.layoutIntensity;
      // Looked up as a plain View because it is only passed on to the nested bind.
      View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntensity == null) {
        break missingId;
      }
      // Anything LayoutIntensityBinding.bind throws passes out of this method unchanged, bypassing
      // the missing-id handling below.
      LayoutIntensityBinding binding_layoutIntensity = LayoutIntensityBinding.bind(layoutIntensity);

      return new LayoutPortraitBlurBinding((ConstraintLayout) rootView, contentView,
          binding_layoutIntensity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
