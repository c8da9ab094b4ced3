/*
 * Gives typed access to the five child views of the color tabs layout: three views typed only as
 * View, a CardView and an ImageView. Callers either inflate the layout through one of the two
 * inflate methods, which both end in bind, or call bind on a root they already have. bind checks
 * the IDs in declaration order and stops at the first absent one, reporting it by resource name in
 * a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ColorTabsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView1;

  /**
   * imgNone is typed only as View, so code needing image methods must cast it; the binding
   * guarantees nothing beyond View.
   */
  @NonNull
  public final View imgNone;

  @NonNull
  public final CardView imgOptions;

  @NonNull
  public final ImageView imgText;

  @NonNull
  public final View separatorView;

  private ColorTabsBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView1,
      @NonNull View imgNone, @NonNull CardView imgOptions, @NonNull ImageView imgText,
      @NonNull View separatorView) {
    this.rootView = rootView;
    this.dividerView1 = dividerView1;
    this.imgNone = imgNone;
    this.imgOptions = imgOptions;
    this.imgText = imgText;
    this.separatorView = separatorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent only when attachToParent is true; a true flag with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.template_color_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorTabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dividerView1;
      View dividerView1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerView1 == null) {
        break missingId;
      }

      id = R.id.imgNone;
      View imgNone = ViewBindings.findChildViewById(rootView, id);
      if (imgNone == null) {
        break missingId;
      }

      id = R.id.imgOptions;
      CardView imgOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgOptions == null) {
        break missingId;
      }

      id = R.id.imgText;
      ImageView imgText = ViewBindings.findChildViewById(rootView, id);
      if (imgText == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      return new ColorTabsBinding((ConstraintLayout) rootView, dividerView1, imgNone, imgOptions,
          imgText, separatorView);
    }
    // Reached only through a break, with id set to the lookup that failed; for example, a layout
    // lacking imgText makes the message name imgText's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
