/*
 * Binds the layout_position_batch layout: a RecyclerView, a seek bar and a text label, all
 * required. The inflate methods create the tree and delegate to bind. bind checks the three IDs in
 * order and reports the first absent one by resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LayoutPositionBatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found through R.id.recy_add_position_item, not an ID matching the field name, so renaming that
   * ID in the layout must be mirrored in bind.
   */
  @NonNull
  public final RecyclerView positionRecycler;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView sliderText;

  private LayoutPositionBatchBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView positionRecycler, @NonNull AppCompatSeekBar seekBar,
      @NonNull TextView sliderText) {
    this.rootView = rootView;
    this.positionRecycler = positionRecycler;
    this.seekBar = seekBar;
    this.sliderText = sliderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPositionBatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPositionBatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; addView below does the attaching, so bind
    // receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.layout_position_batch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPositionBatchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recy_add_position_item;
      RecyclerView positionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (positionRecycler == null) {
        break missingId;
      }

      id = R.id.seekBar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.sliderText;
      TextView sliderText = ViewBindings.findChildViewById(rootView, id);
      if (sliderText == null) {
        break missingId;
      }

      // Arguments follow the constructor's positional order, and the root must be a
      // ConstraintLayout or the cast throws.
      return new LayoutPositionBatchBinding((ConstraintLayout) rootView, positionRecycler, seekBar,
          sliderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
