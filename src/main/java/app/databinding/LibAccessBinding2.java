/*
 * Gives typed access to the children of a library access prompt: three text views and one image
 * view under a ConstraintLayout root. There is no inflate method here. bind takes a root that was
 * inflated elsewhere, looks up the four ids in a fixed order, and throws NullPointerException
 * naming the first id it does not find.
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

public final class LibAccessBinding2 implements ViewBinding {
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

  private LibAccessBinding2(@NonNull ConstraintLayout rootView,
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

  @NonNull
  public static LibAccessBinding2 bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // Lookups run in field order. If several ids are missing, the error names
    // btn_enable_lib_access before the others, and any later ids are never searched.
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

      id = R.id.icon;
      // The result is cast to AppCompatImageView on assignment, so a view of another class under
      // this id fails with ClassCastException.
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.require_storage_access;
      AppCompatTextView requireStorageAccess = ViewBindings.findChildViewById(rootView, id);
      if (requireStorageAccess == null) {
        break missingId;
      }

      // Every reference is non-null here, which matches the @NonNull fields. The root must be a
      // ConstraintLayout for the cast to pass.
      return new LibAccessBinding2((ConstraintLayout) rootView, btnEnableLibAccess,
          enableLibAccess, icon, requireStorageAccess);
    }
    // getResourceName turns the numeric id into its resource name for the message, and throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
