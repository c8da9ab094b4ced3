/*
 * Wraps an already inflated intensity row and gives typed access to its label, slider and value
 * views. The constructor is private, so bind is the only way to build one. bind looks up the three
 * children under the given root and either returns a binding that holds all of them or throws.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;

/**
 * Binding with no inflate method for the intensity row (label, slider, value) that
 * LayoutPortraitBlurBinding holds as layoutIntensity. The root must be a ConstraintLayout.
 */
public final class LayoutIntensityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView intensityLabel;

  @NonNull
  public final BaseSeekBar intensitySlider;

  @NonNull
  public final TextView intensityValue;

  private LayoutIntensityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView intensityLabel, @NonNull BaseSeekBar intensitySlider,
      @NonNull TextView intensityValue) {
    this.rootView = rootView;
    this.intensityLabel = intensityLabel;
    this.intensitySlider = intensitySlider;
    this.intensityValue = intensityValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIntensityBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up. When a lookup fails, the labelled break leaves the
    // block with that view's id, so the first missing view (checked as label, slider, value) is
    // the one named in the exception.
    int id;
    missingId: {
      id = R.id.intensityLabel;
      TextView intensityLabel = ViewBindings.findChildViewById(rootView, id);
      if (intensityLabel == null) {
        break missingId;
      }

      id = R.id.intensitySlider;
      BaseSeekBar intensitySlider = ViewBindings.findChildViewById(rootView, id);
      if (intensitySlider == null) {
        break missingId;
      }

      id = R.id.intensityValue;
      TextView intensityValue = ViewBindings.findChildViewById(rootView, id);
      if (intensityValue == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after all three children were found.
      return new LayoutIntensityBinding((ConstraintLayout) rootView, intensityLabel,
          intensitySlider, intensityValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
