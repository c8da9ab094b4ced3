/*
 * Binds the template popup dialog layout, whose root is a RelativeLayout holding two
 * AppCompatImageViews and two AppCompatTextViews. inflate builds the root, optionally adds it to a
 * parent, and calls bind. bind checks the four ids in a fixed order, so a caller either gets every
 * view non-null or a NullPointerException naming the first absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class TemplatePopupDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView cancelPro;

  @NonNull
  public final AppCompatTextView proTemplate;

  @NonNull
  public final AppCompatImageView templateThumb;

  @NonNull
  public final AppCompatTextView upgradeToPro;

  private TemplatePopupDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView cancelPro, @NonNull AppCompatTextView proTemplate,
      @NonNull AppCompatImageView templateThumb, @NonNull AppCompatTextView upgradeToPro) {
    this.rootView = rootView;
    this.cancelPro = cancelPro;
    this.proTemplate = proTemplate;
    this.templateThumb = templateThumb;
    this.upgradeToPro = upgradeToPro;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePopupDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the popup's root detached, with no parent supplying layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePopupDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes only layout params. Adding to it happens below and only on request,
    // so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.template_popup_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePopupDialogBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // The ids are checked in field order: cancelPro, proTemplate, templateThumb, upgradeToPro. A
    // null result skips the remaining lookups.
    missingId: {
      id = R.id.cancelPro;
      // The assignment casts to AppCompatImageView. A plain ImageView under this id therefore
      // throws ClassCastException, because AppCompatImageView is a subclass of ImageView, not the
      // reverse.
      AppCompatImageView cancelPro = ViewBindings.findChildViewById(rootView, id);
      if (cancelPro == null) {
        break missingId;
      }

      id = R.id.proTemplate;
      AppCompatTextView proTemplate = ViewBindings.findChildViewById(rootView, id);
      if (proTemplate == null) {
        break missingId;
      }

      id = R.id.templateThumb;
      AppCompatImageView templateThumb = ViewBindings.findChildViewById(rootView, id);
      if (templateThumb == null) {
        break missingId;
      }

      id = R.id.upgradeToPro;
      AppCompatTextView upgradeToPro = ViewBindings.findChildViewById(rootView, id);
      if (upgradeToPro == null) {
        break missingId;
      }

      // Image and text arguments alternate to match the constructor's parameter order. Swapping
      // the two images or the two texts would compile but bind the wrong views.
      return new TemplatePopupDialogBinding((RelativeLayout) rootView, cancelPro, proTemplate,
          templateThumb, upgradeToPro);
    }
    // getResourceName throws Resources.NotFoundException if the failed id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
