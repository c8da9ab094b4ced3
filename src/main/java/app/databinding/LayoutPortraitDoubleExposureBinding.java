/*
 * Binds the layout_portrait_double_exposure layout: a ConstraintLayout root, two RecyclerViews, a
 * ProgressBar, a TextView, a LinearLayout, and an included slider exposed as a nested
 * NormalSliderBinding. The inflate overloads build the tree and pass its root to bind. bind
 * resolves and binds the included slider first, then looks up the remaining five ids in order. It
 * calls the private constructor only when every lookup succeeds; a missing id ends in an exception
 * that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutPortraitDoubleExposureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view with id layoutSlider, rather than that view itself.
   */
  @NonNull
  public final NormalSliderBinding layoutSlider;

  @NonNull
  public final LinearLayout llSeekBar;

  @NonNull
  public final ProgressBar progressBarDe;

  @NonNull
  public final RecyclerView recyOverlayItems;

  @NonNull
  public final RecyclerView recyOverlayTitle;

  @NonNull
  public final TextView tvOverlay;

  private LayoutPortraitDoubleExposureBinding(@NonNull ConstraintLayout rootView,
      @NonNull NormalSliderBinding layoutSlider, @NonNull LinearLayout llSeekBar,
      @NonNull ProgressBar progressBarDe, @NonNull RecyclerView recyOverlayItems,
      @NonNull RecyclerView recyOverlayTitle, @NonNull TextView tvOverlay) {
    this.rootView = rootView;
    this.layoutSlider = layoutSlider;
    this.llSeekBar = llSeekBar;
    this.progressBarDe = progressBarDe;
    this.recyOverlayItems = recyOverlayItems;
    this.recyOverlayTitle = recyOverlayTitle;
    this.tvOverlay = tvOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitDoubleExposureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitDoubleExposureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root; with true it would return parent,
    // and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.layout_portrait_double_exposure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitDoubleExposureBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.layoutSlider;
      View layoutSlider = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlider == null) {
        break missingId;
      }
      // The nested bind runs before llSeekBar and the later ids are checked, so a failure inside
      // NormalSliderBinding.bind surfaces even if one of those later ids is also absent.
      NormalSliderBinding binding_layoutSlider = NormalSliderBinding.bind(layoutSlider);

      id = R.id.llSeekBar;
      LinearLayout llSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (llSeekBar == null) {
        break missingId;
      }

      // Lookups go by resource id, so renaming progressBar_de in the layout sends bind to the
      // error path, whatever the field is called.
      id = R.id.progressBar_de;
      ProgressBar progressBarDe = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDe == null) {
        break missingId;
      }

      id = R.id.recy_overlay_items;
      RecyclerView recyOverlayItems = ViewBindings.findChildViewById(rootView, id);
      if (recyOverlayItems == null) {
        break missingId;
      }

      id = R.id.recy_overlay_title;
      RecyclerView recyOverlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (recyOverlayTitle == null) {
        break missingId;
      }

      id = R.id.tv_overlay;
      TextView tvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlay == null) {
        break missingId;
      }

      // Reached only after the nested bind and all five lookups succeed.
      return new LayoutPortraitDoubleExposureBinding((ConstraintLayout) rootView,
          binding_layoutSlider, llSeekBar, progressBarDe, recyOverlayItems, recyOverlayTitle,
          tvOverlay);
    }
    // Entered only through a break; id still holds the resource that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
