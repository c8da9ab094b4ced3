/*
 * Binds a popup layout whose ConstraintLayout root holds a single text view with the id
 * tv_font_type. inflate adds the root to a parent itself when attachToParent is true, then calls
 * bind. bind wraps the view and throws a NullPointerException with the id's resource name if it is
 * absent.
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

public final class ViewPopupTemplateTextToolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fontTypeText;

  private ViewPopupTemplateTextToolBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fontTypeText) {
    this.rootView = rootView;
    this.fontTypeText = fontTypeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopupTemplateTextToolBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPopupTemplateTextToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_popup_template_text_tool, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPopupTemplateTextToolBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_font_type;
      TextView fontTypeText = ViewBindings.findChildViewById(rootView, id);
      if (fontTypeText == null) {
        break missingId;
      }

      // The cast fails if the root is not a ConstraintLayout.
      return new ViewPopupTemplateTextToolBinding((ConstraintLayout) rootView, fontTypeText);
    }
    // Only one id is checked, so a failure here always names tv_font_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
