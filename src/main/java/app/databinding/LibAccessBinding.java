/*
 * Binds a layout with a ConstraintLayout root, an icon, two text labels and a text button, and
 * exposes them as typed fields. Only bind is offered, so the caller must inflate or otherwise
 * obtain the root view first and pass it in. bind checks the four IDs in order and throws, naming
 * the first one not found; otherwise it returns a binding whose fields are all non-null.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LibAccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnEnableLibAccess;

  @NonNull
  public final AppCompatTextView enableLibAccess;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView requireStorageAccess;

  private LibAccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnEnableLibAccess, @NonNull AppCompatTextView enableLibAccess,
      @NonNull AppCompatImageView icon, @NonNull AppCompatTextView requireStorageAccess) {
    this.rootView = rootView;
    this.btnEnableLibAccess = btnEnableLibAccess;
    this.enableLibAccess = enableLibAccess;
    this.icon = icon;
    this.requireStorageAccess = requireStorageAccess;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the layout's ConstraintLayout root and not a parent holding it, because the
   * same view is both searched and cast.
   */
  @NonNull
  public static LibAccessBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_enable_lib_access;
      AppCompatTextView btnEnableLibAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableLibAccess == null) {
        break missingId;
      }

      id = R.id.enable_lib_access;
      AppCompatTextView enableLibAccess = ViewBindings.findChildViewById(rootView, id);
      if (enableLibAccess == null) {
        break missingId;
      }

      // The icon and enable_lib_access IDs are also read by the font listing binding; the lookups
      // stay scoped to rootView, so the two layouts do not clash.
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.require_storage_access;
      AppCompatTextView requireStorageAccess = ViewBindings.findChildViewById(rootView, id);
      if (requireStorageAccess == null) {
        break missingId;
      }

      return new LibAccessBinding((ConstraintLayout) rootView, btnEnableLibAccess, enableLibAccess,
          icon, requireStorageAccess);
    }
    // id still holds the ID of the lookup that broke out, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
