/*
 * Holds the three child views of the blend eraser option layout under a ConstraintLayout root.
 * inflate inflates detached, attaches by hand when asked, and binds. bind finds the seek bar row,
 * the option row and the UiControlTools widget, and returns a binding only when all three exist;
 * otherwise it throws a NullPointerException with the missing view's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.customviews.UiControlTools;

public final class BlendEraserOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llSeekBar;

  @NonNull
  public final LinearLayout optionLayout;

  @NonNull
  public final UiControlTools uiControlTools;

  private BlendEraserOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llSeekBar, @NonNull LinearLayout optionLayout,
      @NonNull UiControlTools uiControlTools) {
    this.rootView = rootView;
    this.llSeekBar = llSeekBar;
    this.optionLayout = optionLayout;
    this.uiControlTools = uiControlTools;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload, so callers must pass a parent (or null) and the attach flag
   * explicitly.
   */
  @NonNull
  public static BlendEraserOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent is still used to build the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.blend_eraser_option_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlendEraserOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llSeekBar;
      LinearLayout llSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (llSeekBar == null) {
        break missingId;
      }

      id = R.id.optionLayout;
      LinearLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      id = R.id.uiControlTools;
      UiControlTools uiControlTools = ViewBindings.findChildViewById(rootView, id);
      if (uiControlTools == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a root of another type fails only after all three
      // children were found.
      return new BlendEraserOptionBinding((ConstraintLayout) rootView, llSeekBar, optionLayout,
          uiControlTools);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
