/*
 * Binds the project more option bottom sheet layout under a ConstraintLayout root. Its children
 * are three text views, an inner ConstraintLayout and one plain View. inflate builds the sheet,
 * adds it to a parent if asked, and calls bind. bind searches the five ids in a fixed order and
 * throws NullPointerException naming the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ProjectMoreOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView downArrow;

  /**
   * This ConstraintLayout is a child looked up by R.id.layout, separate from the private root.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView menuDelete;

  @NonNull
  public final TextView rename;

  @NonNull
  public final View viewCenter;

  private ProjectMoreOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView downArrow, @NonNull ConstraintLayout layout, @NonNull TextView menuDelete,
      @NonNull TextView rename, @NonNull View viewCenter) {
    this.rootView = rootView;
    this.downArrow = downArrow;
    this.layout = layout;
    this.menuDelete = menuDelete;
    this.rename = rename;
    this.viewCenter = viewCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectMoreOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectMoreOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the manual addView below runs only when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.project_more_option_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectMoreOptionBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Lookups follow field order: downArrow, layout, menuDelete, rename, view_center. The first
    // null ends the search and its id is reported.
    missingId: {
      id = R.id.downArrow;
      TextView downArrow = ViewBindings.findChildViewById(rootView, id);
      if (downArrow == null) {
        break missingId;
      }

      id = R.id.layout;
      // The result must be a ConstraintLayout, otherwise the assignment fails with
      // ClassCastException instead of the missing-view error.
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.menuDelete;
      TextView menuDelete = ViewBindings.findChildViewById(rootView, id);
      if (menuDelete == null) {
        break missingId;
      }

      id = R.id.rename;
      TextView rename = ViewBindings.findChildViewById(rootView, id);
      if (rename == null) {
        break missingId;
      }

      id = R.id.view_center;
      // Typed only as View, so any view class under view_center passes this lookup.
      View viewCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewCenter == null) {
        break missingId;
      }

      // All five children are non-null here. The root cast requires a ConstraintLayout at the top
      // of the layout.
      return new ProjectMoreOptionBinding((ConstraintLayout) rootView, downArrow, layout,
          menuDelete, rename, viewCenter);
    }
    // The message uses the resource name of the single id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
