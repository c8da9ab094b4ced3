/*
 * Binds a resize item layout whose root is a RelativeLayout holding a ConstraintLayout container,
 * an icon and two text views. inflate needs a parent argument, which may be null when not
 * attaching. It adds the root itself when attachToParent is true, then calls bind. bind looks up
 * four ids in order and throws a NullPointerException naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ResizeItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The inner container, distinct from the RelativeLayout root.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * Found under the id iconResize.
   */
  @NonNull
  public final ImageView resizeIcon;

  @NonNull
  public final AppCompatTextView ratioTitle;

  @NonNull
  public final AppCompatTextView title;

  private ResizeItemLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull ImageView resizeIcon,
      @NonNull AppCompatTextView ratioTitle, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.resizeIcon = resizeIcon;
    this.ratioTitle = ratioTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResizeItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only shapes the layout params.
    View root = inflater.inflate(R.layout.resize_item_layout, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizeItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.containerLayout;
      ConstraintLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.iconResize;
      ImageView resizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (resizeIcon == null) {
        break missingId;
      }

      id = R.id.ratioTitle;
      AppCompatTextView ratioTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratioTitle == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast.
      return new ResizeItemLayoutBinding((RelativeLayout) rootView, containerLayout, resizeIcon,
          ratioTitle, title);
    }
    // id holds whichever of the four ids failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
