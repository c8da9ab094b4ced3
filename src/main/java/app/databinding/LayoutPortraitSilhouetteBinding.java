/*
 * Binds the silhouette layout, which reuses the progress bar and recycler ids of the
 * remove-background layout and adds a content container and an included slider. bind checks five
 * ids in turn. For the included layout it calls ColorSliderBinding.bind on that layout's root, and
 * the result is exposed as intensityLayout. Any missing id makes bind throw a NullPointerException
 * with that id's resource name. inflate adds the root to the parent only when asked, then calls
 * bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LayoutPortraitSilhouetteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView backgroundItems;

  @NonNull
  public final RecyclerView backgroundTitles;

  @NonNull
  public final LinearLayout contentView;

  /**
   * A nested binding, not a view; the slider's own views are reached through it.
   */
  @NonNull
  public final ColorSliderBinding intensityLayout;

  @NonNull
  public final ProgressBar progressBar;

  private LayoutPortraitSilhouetteBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView backgroundItems, @NonNull RecyclerView backgroundTitles,
      @NonNull LinearLayout contentView, @NonNull ColorSliderBinding intensityLayout,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backgroundItems = backgroundItems;
    this.backgroundTitles = backgroundTitles;
    this.contentView = contentView;
    this.intensityLayout = intensityLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitSilhouetteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitSilhouetteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.layout_portrait_silhouette, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitSilhouetteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.layoutIntensity;
      // Fetched as a plain View, because the included layout's root is handed to
      // ColorSliderBinding.bind rather than stored directly.
      View layoutIntensity = ViewBindings.findChildViewById(rootView, id);
      if (layoutIntensity == null) {
        break missingId;
      }
      // This runs before the progress bar and list lookups, so any exception it throws propagates
      // before those ids are checked.
      ColorSliderBinding intensityLayout = ColorSliderBinding.bind(layoutIntensity);

      id = R.id.progressBar_changeBG;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recy_change_bg_item;
      RecyclerView backgroundItems = ViewBindings.findChildViewById(rootView, id);
      if (backgroundItems == null) {
        break missingId;
      }

      id = R.id.recy_change_bg_title;
      RecyclerView backgroundTitles = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTitles == null) {
        break missingId;
      }

      // Arguments follow the constructor's order (lists, content, slider, progress bar), not the
      // order in which they were looked up.
      return new LayoutPortraitSilhouetteBinding((ConstraintLayout) rootView, backgroundItems,
          backgroundTitles, contentView, intensityLayout, progressBar);
    }
    // Reports whichever of the five ids was being checked when the break happened.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
