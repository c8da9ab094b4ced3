/*
 * Wraps an already inflated color slider view with typed references to its color frame,
 * BaseSeekBar slider, progress text and title. Only bind is offered, so the view must come from
 * elsewhere; bind checks each required child in order and throws on the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;

public final class ColorSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout colorlayout;

  @NonNull
  public final BaseSeekBar singleSlider;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTitle;

  private ColorSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout colorlayout, @NonNull BaseSeekBar singleSlider,
      @NonNull TextView tvProgress, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.colorlayout = colorlayout;
    this.singleSlider = singleSlider;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorSliderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so the break leaves id set to the first view that
    // could not be found and later views are not checked.
    missingId: {
      id = R.id.colorlayout;
      FrameLayout colorlayout = ViewBindings.findChildViewById(rootView, id);
      if (colorlayout == null) {
        break missingId;
      }

      id = R.id.singleSlider;
      BaseSeekBar singleSlider = ViewBindings.findChildViewById(rootView, id);
      if (singleSlider == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout.
      return new ColorSliderBinding((ConstraintLayout) rootView, colorlayout, singleSlider,
          tvProgress, tvTitle);
    }
    // The exception message uses the resource name of the ID rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
