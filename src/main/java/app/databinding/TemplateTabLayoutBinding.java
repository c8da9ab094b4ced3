/*
 * View binding for the template_tab_layout layout, with a ConstraintLayout root and one required
 * TextView, txtOptions; inflate always goes through bind, which throws NullPointerException if
 * that view is absent.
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

public final class TemplateTabLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView txtOptions;

  /**
   * Private, so a binding exists only after bind has found txtOptions.
   */
  private TemplateTabLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView txtOptions) {
    this.rootView = rootView;
    this.txtOptions = txtOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root is returned; a null parent with
    // attachToParent true fails on the addView call below.
    View root = inflater.inflate(R.layout.template_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateTabLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Even with a single view, the labeled block is kept so the missing-view path matches the
      // other bindings.
      id = R.id.txtOptions;
      TextView txtOptions = ViewBindings.findChildViewById(rootView, id);
      if (txtOptions == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, or it throws ClassCastException.
      return new TemplateTabLayoutBinding((ConstraintLayout) rootView, txtOptions);
    }
    // Reports the missing view by its full resource name, for example one ending in
    // ":id/txtOptions".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
