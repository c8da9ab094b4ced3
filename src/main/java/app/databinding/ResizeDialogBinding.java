/*
 * Holds the twelve views of the custom resize dialog under a RelativeLayout root: width and height
 * edit fields with their titles, a done button, a cancel icon, and the surrounding containers and
 * labels. Callers get a binding through inflate, which inflates detached and attaches by hand only
 * when asked, or through bind on an existing root. bind checks each ID in the order the fields are
 * declared and returns only when all twelve are found, so a caller may use every field without
 * null checks. Otherwise it throws a NullPointerException carrying the resource name of the first
 * missing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ResizeDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnDoneResize;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final AppCompatTextView customLayout;

  @NonNull
  public final AppCompatImageView directional;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final AppCompatEditText heightEditText;

  @NonNull
  public final AppCompatTextView heightTitle;

  @NonNull
  public final AppCompatTextView inputFormat;

  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final View viewFormat;

  @NonNull
  public final AppCompatEditText widthEditText;

  @NonNull
  public final AppCompatTextView widthTitle;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private ResizeDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnDoneResize, @NonNull ImageView cancelIcon,
      @NonNull AppCompatTextView customLayout, @NonNull AppCompatImageView directional,
      @NonNull FrameLayout frameLayout, @NonNull AppCompatEditText heightEditText,
      @NonNull AppCompatTextView heightTitle, @NonNull AppCompatTextView inputFormat,
      @NonNull ConstraintLayout itemContainer, @NonNull View viewFormat,
      @NonNull AppCompatEditText widthEditText, @NonNull AppCompatTextView widthTitle) {
    this.rootView = rootView;
    this.btnDoneResize = btnDoneResize;
    this.cancelIcon = cancelIcon;
    this.customLayout = customLayout;
    this.directional = directional;
    this.frameLayout = frameLayout;
    this.heightEditText = heightEditText;
    this.heightTitle = heightTitle;
    this.inputFormat = inputFormat;
    this.itemContainer = itemContainer;
    this.viewFormat = viewFormat;
    this.widthEditText = widthEditText;
    this.widthTitle = widthTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout root, the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ResizeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResizeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the dialog root itself rather than the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.template_custom_resize_dialog_fragment, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizeDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a check breaks out, id names the view that
    // failed.
    missingId: {
      id = R.id.btnDoneResize;
      AppCompatButton btnDoneResize = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneResize == null) {
        break missingId;
      }

      id = R.id.cancelIcon;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.customLayout;
      AppCompatTextView customLayout = ViewBindings.findChildViewById(rootView, id);
      if (customLayout == null) {
        break missingId;
      }

      id = R.id.directional;
      AppCompatImageView directional = ViewBindings.findChildViewById(rootView, id);
      if (directional == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.heightEditText;
      AppCompatEditText heightEditText = ViewBindings.findChildViewById(rootView, id);
      if (heightEditText == null) {
        break missingId;
      }

      id = R.id.heightTitle;
      AppCompatTextView heightTitle = ViewBindings.findChildViewById(rootView, id);
      if (heightTitle == null) {
        break missingId;
      }

      id = R.id.inputFormat;
      AppCompatTextView inputFormat = ViewBindings.findChildViewById(rootView, id);
      if (inputFormat == null) {
        break missingId;
      }

      id = R.id.itemContainer;
      // itemContainer is taken as a ConstraintLayout; a view of another class under that ID fails
      // with ClassCastException, not with the missing-ID error.
      ConstraintLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      id = R.id.viewFormat;
      View viewFormat = ViewBindings.findChildViewById(rootView, id);
      if (viewFormat == null) {
        break missingId;
      }

      id = R.id.widthEditText;
      AppCompatEditText widthEditText = ViewBindings.findChildViewById(rootView, id);
      if (widthEditText == null) {
        break missingId;
      }

      id = R.id.widthTitle;
      AppCompatTextView widthTitle = ViewBindings.findChildViewById(rootView, id);
      if (widthTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after all twelve lookups, so a wrong root type is reported
      // only when every child exists.
      return new ResizeDialogBinding((RelativeLayout) rootView, btnDoneResize, cancelIcon,
          customLayout, directional, frameLayout, heightEditText, heightTitle, inputFormat,
          itemContainer, viewFormat, widthEditText, widthTitle);
    }
    // getResourceName gives the full package, type and entry name, so the message identifies the
    // layout ID precisely.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
