/*
 * Binds a layout with a FrameLayout root that holds two TwoWayTemplateSlider controls, an icon and
 * two labels, and exposes them as typed final fields. Both inflate methods create the root and
 * pass it to bind, which can also take a root inflated elsewhere. bind resolves the horizontal
 * slider, vertical slider, icon, horizontal label and vertical label in that order, and throws a
 * NullPointerException naming the first missing ID. The field names differ from the layout IDs
 * they are read from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.colorpicker.TwoWayTemplateSlider;

public final class ShadowDirectionBinding implements ViewBinding {
  /**
   * Returned by getRoot with its FrameLayout type; bind casts the passed view to FrameLayout, so
   * any other root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TwoWayTemplateSlider horizSlider;

  @NonNull
  public final TwoWayTemplateSlider vertSlider;

  @NonNull
  public final ImageView noneDirectionIcon;

  @NonNull
  public final TextView horizLabel;

  @NonNull
  public final TextView vertLabel;

  private ShadowDirectionBinding(@NonNull FrameLayout rootView,
      @NonNull TwoWayTemplateSlider horizSlider, @NonNull TwoWayTemplateSlider vertSlider,
      @NonNull ImageView noneDirectionIcon, @NonNull TextView horizLabel,
      @NonNull TextView vertLabel) {
    this.rootView = rootView;
    this.horizSlider = horizSlider;
    this.vertSlider = vertSlider;
    this.noneDirectionIcon = noneDirectionIcon;
    this.horizLabel = horizLabel;
    this.vertLabel = vertLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShadowDirectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShadowDirectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so root is the layout's own FrameLayout, which bind needs for
    // its cast; attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_template_shadow_direction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShadowDirectionBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dir_horiz_slider;
      TwoWayTemplateSlider horizSlider = ViewBindings.findChildViewById(rootView, id);
      if (horizSlider == null) {
        break missingId;
      }

      id = R.id.dir_vert_slider;
      TwoWayTemplateSlider vertSlider = ViewBindings.findChildViewById(rootView, id);
      if (vertSlider == null) {
        break missingId;
      }

      id = R.id.img_none_direction;
      ImageView noneDirectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (noneDirectionIcon == null) {
        break missingId;
      }

      id = R.id.tv_horiz_direction;
      TextView horizLabel = ViewBindings.findChildViewById(rootView, id);
      if (horizLabel == null) {
        break missingId;
      }

      id = R.id.tv_vert_direction;
      TextView vertLabel = ViewBindings.findChildViewById(rootView, id);
      if (vertLabel == null) {
        break missingId;
      }

      return new ShadowDirectionBinding((FrameLayout) rootView, horizSlider, vertSlider,
          noneDirectionIcon, horizLabel, vertLabel);
    }
    // Turns the failing ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
