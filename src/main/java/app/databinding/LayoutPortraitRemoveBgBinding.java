/*
 * Binds the remove-background layout, whose root must be a ConstraintLayout. bind looks up a
 * progress bar and two recycler views by id, in that order. It stops at the first one missing and
 * throws a NullPointerException naming it. inflate never lets the inflater attach the root; it
 * adds the root to the parent itself when attachToParent is true, then calls bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LayoutPortraitRemoveBgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView backgroundItems;

  @NonNull
  public final RecyclerView backgroundTitles;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * progressBar comes second here, ahead of the two recyclers, unlike the field order; bind passes
   * its arguments in this order.
   */
  private LayoutPortraitRemoveBgBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView backgroundItems,
      @NonNull RecyclerView backgroundTitles) {
    this.rootView = rootView;
    this.backgroundItems = backgroundItems;
    this.backgroundTitles = backgroundTitles;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitRemoveBgBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller places the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitRemoveBgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_remove_bg, parent, false);
    if (attachToParent) {
      // parent must be non-null here, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitRemoveBgBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Only the first failing lookup is reported. If both the progress bar and the item list were
    // missing, the message would name progressBar_changeBG alone.
    missingId: {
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

      return new LayoutPortraitRemoveBgBinding((ConstraintLayout) rootView, progressBar,
          backgroundItems, backgroundTitles);
    }
    // id still holds the failed lookup's id here, and it is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
