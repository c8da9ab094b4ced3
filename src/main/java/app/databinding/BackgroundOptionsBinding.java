/*
 * Wraps an inflated template_background_options layout and keeps typed references to its drawer
 * icon, background-items list and title, so callers do not repeat view lookups. Both inflate
 * methods end in bind, and bind can also wrap a view inflated elsewhere; it checks every required
 * child before the object is built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class BackgroundOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icSingleDrawer;

  @NonNull
  public final RecyclerView recyBacgrounditems;

  @NonNull
  public final TextView toolTitle;

  private BackgroundOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icSingleDrawer, @NonNull RecyclerView recyBacgrounditems,
      @NonNull TextView toolTitle) {
    this.rootView = rootView;
    this.icSingleDrawer = icSingleDrawer;
    this.recyBacgrounditems = recyBacgrounditems;
    this.toolTitle = toolTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attachment, so the parent only supplies layout parameters;
    // the view is added by hand afterwards when attachToParent is true. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.template_background_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so a null result breaks out with id
    // naming the first missing view. The message after the block reports only that view, and later
    // views are not checked.
    missingId: {
      id = R.id.ic_singleDrawer;
      ImageView icSingleDrawer = ViewBindings.findChildViewById(rootView, id);
      if (icSingleDrawer == null) {
        break missingId;
      }

      id = R.id.recy_bacgrounditems;
      RecyclerView recyBacgrounditems = ViewBindings.findChildViewById(rootView, id);
      if (recyBacgrounditems == null) {
        break missingId;
      }

      id = R.id.tool_title;
      TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolTitle == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new BackgroundOptionsBinding((ConstraintLayout) rootView, icSingleDrawer,
          recyBacgrounditems, toolTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
