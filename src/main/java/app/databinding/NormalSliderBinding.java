/*
 * Wraps a LinearLayout root that holds one BaseSeekBar found by id; only bind is offered, so the
 * caller must inflate or include the layout first.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;

public final class NormalSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BaseSeekBar normalSlider;

  private NormalSliderBinding(@NonNull LinearLayout rootView,
      @NonNull BaseSeekBar normalSlider) {
    this.rootView = rootView;
    this.normalSlider = normalSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalSliderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.normal_slider;
      // The seek bar is searched among the root's children; a null result sends control to the
      // error lines below.
      BaseSeekBar normalSlider = ViewBindings.findChildViewById(rootView, id);
      if (normalSlider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new NormalSliderBinding((LinearLayout) rootView, normalSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
