/*
 * Holds typed references to two text views and a TwoWaySlider from a root view that has already
 * been inflated; no inflate method is provided here. bind looks up tvProgress, tvTitle and
 * twoWaySlider in that order and throws NullPointerException with the resource name of the first
 * one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.TwoWaySlider;

public final class TwoWaySliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TwoWaySlider twoWaySlider;

  private TwoWaySliderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvProgress,
      @NonNull TextView tvTitle, @NonNull TwoWaySlider twoWaySlider) {
    this.rootView = rootView;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
    this.twoWaySlider = twoWaySlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoWaySliderBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Once one lookup fails, the block is left with id naming that view, so only the first missing
    // id appears in the error.
    missingId: {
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

      id = R.id.twoWaySlider;
      // The result is cast to the custom TwoWaySlider class on assignment; a different view class
      // under this id throws ClassCastException.
      TwoWaySlider twoWaySlider = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySlider == null) {
        break missingId;
      }

      // All three views were found. The root cast requires the layout's top view to be a
      // ConstraintLayout.
      return new TwoWaySliderBinding((ConstraintLayout) rootView, tvProgress, tvTitle,
          twoWaySlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
