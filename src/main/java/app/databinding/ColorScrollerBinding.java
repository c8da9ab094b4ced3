/*
 * Wraps an inflated template_color_scroller layout with typed references to a placeholder view and
 * two RecyclerViews, one for color tabs and one for items. Both inflate methods end in bind, which
 * looks up each required child in a fixed order and throws on the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ColorScrollerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dummyView;

  @NonNull
  public final RecyclerView llColorTabs;

  @NonNull
  public final RecyclerView recyclerView;

  private ColorScrollerBinding(@NonNull ConstraintLayout rootView, @NonNull View dummyView,
      @NonNull RecyclerView llColorTabs, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dummyView = dummyView;
    this.llColorTabs = llColorTabs;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorScrollerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorScrollerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the root is added afterwards, which
    // throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.template_color_scroller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorScrollerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup being tried, so a null result breaks out with id naming
    // the first missing view.
    missingId: {
      id = R.id.dummyView;
      View dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.llColorTabs;
      RecyclerView llColorTabs = ViewBindings.findChildViewById(rootView, id);
      if (llColorTabs == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new ColorScrollerBinding((ConstraintLayout) rootView, dummyView, llColorTabs,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
