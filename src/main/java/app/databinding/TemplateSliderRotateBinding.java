/*
 * View binding for the template_slider_rotate layout, with a LinearLayout root and six required
 * children, among them the two rotate icons, a SeekBar with its progress label, and a
 * TwoWayTemplateSlider. inflate always inflates without attaching and then hands the root to bind.
 * bind looks up each child by id in order and either returns a binding holding all six or throws a
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.colorpicker.TwoWayTemplateSlider;

public final class TemplateSliderRotateBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout, so a root of any other type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dummyView;

  @NonNull
  public final ImageView imgRotateClock;

  @NonNull
  public final ImageView imgRotateCounterClock;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TwoWayTemplateSlider twoWaySlider;

  /**
   * Private; only bind builds instances, and only after all six lookups return non-null views.
   */
  private TemplateSliderRotateBinding(@NonNull LinearLayout rootView, @NonNull View dummyView,
      @NonNull ImageView imgRotateClock, @NonNull ImageView imgRotateCounterClock,
      @NonNull SeekBar seekBar, @NonNull TextView tvProgress,
      @NonNull TwoWayTemplateSlider twoWaySlider) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.imgRotateClock = imgRotateClock;
    this.imgRotateCounterClock = imgRotateCounterClock;
    this.seekBar = seekBar;
    this.tvProgress = tvProgress;
    this.twoWaySlider = twoWaySlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSliderRotateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSliderRotateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout's own root comes back; attaching is handled below
    // so bind always receives that root.
    View root = inflater.inflate(R.layout.template_slider_rotate, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSliderRotateBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, and id still holds the id that failed,
    // so the error names exactly one view.
    missingId: {
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.imgRotateClock;
      ImageView imgRotateClock = ViewBindings.findChildViewById(rootView, id);
      if (imgRotateClock == null) {
        break missingId;
      }

      id = R.id.imgRotateCounterClock;
      ImageView imgRotateCounterClock = ViewBindings.findChildViewById(rootView, id);
      if (imgRotateCounterClock == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.twoWaySlider;
      // The lookup result is assigned to the custom slider type; a view with this id of another
      // class would fail with ClassCastException.
      TwoWayTemplateSlider twoWaySlider = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySlider == null) {
        break missingId;
      }

      return new TemplateSliderRotateBinding((LinearLayout) rootView, dummyView, imgRotateClock,
          imgRotateCounterClock, seekBar, tvProgress, twoWaySlider);
    }
    // Turns the numeric id into its "package:id/name" form for the message, for example one ending
    // in ":id/tvProgress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
