/*
 * Binds the template_slider layout into final public fields: a ConstraintLayout root holding a
 * BaseSeekBar, an AppCompatSeekBar, a TwoWayTemplateSlider, a TwoWaySlider, an AppCompatImageView,
 * a TextView and a plain View. The inflate overloads create the tree and pass its root to bind.
 * bind looks up the seven child ids in order and builds the object only when all are present. A
 * missing id makes bind throw with that id's resource name instead of returning.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;
import com.lanmero.view.TwoWaySlider;
import com.lanmero.colorpicker.TwoWayTemplateSlider;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BaseSeekBar disableSeekBar;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id.
   */
  @NonNull
  public final View dummyView;

  @NonNull
  public final AppCompatImageView noneSlider;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView tvProgress;

  /**
   * The field named twoWaySlider holds a TwoWayTemplateSlider; the TwoWaySlider class is held by
   * twoWaySliderProtool.
   */
  @NonNull
  public final TwoWayTemplateSlider twoWaySlider;

  @NonNull
  public final TwoWaySlider twoWaySliderProtool;

  private TemplateSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull BaseSeekBar disableSeekBar, @NonNull View dummyView,
      @NonNull AppCompatImageView noneSlider, @NonNull AppCompatSeekBar seekBar,
      @NonNull TextView tvProgress, @NonNull TwoWayTemplateSlider twoWaySlider,
      @NonNull TwoWaySlider twoWaySliderProtool) {
    this.rootView = rootView;
    this.disableSeekBar = disableSeekBar;
    this.dummyView = dummyView;
    this.noneSlider = noneSlider;
    this.seekBar = seekBar;
    this.tvProgress = tvProgress;
    this.twoWaySlider = twoWaySlider;
    this.twoWaySliderProtool = twoWaySliderProtool;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot() into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the layout root, which bind needs; addView below does
    // the attaching when asked.
    View root = inflater.inflate(R.layout.template_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSliderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    // Each assignment to id comes before its lookup, so a break leaves id on the first missing
    // view. For example, if seekBar is absent, the error names seekBar and the three later ids are
    // never searched.
    missingId: {
      id = R.id.disableSeekBar;
      BaseSeekBar disableSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (disableSeekBar == null) {
        break missingId;
      }

      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.noneSlider;
      AppCompatImageView noneSlider = ViewBindings.findChildViewById(rootView, id);
      if (noneSlider == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.twoWaySlider;
      TwoWayTemplateSlider twoWaySlider = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySlider == null) {
        break missingId;
      }

      id = R.id.twoWaySliderProtool;
      TwoWaySlider twoWaySliderProtool = ViewBindings.findChildViewById(rootView, id);
      if (twoWaySliderProtool == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new TemplateSliderBinding((ConstraintLayout) rootView, disableSeekBar, dummyView,
          noneSlider, seekBar, tvProgress, twoWaySlider, twoWaySliderProtool);
    }
    // Reached only by a break; the numeric id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
