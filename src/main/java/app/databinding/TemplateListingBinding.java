/*
 * Binds a listing layout with a ConstraintLayout root, a swipe-refresh list, a progress bar, a
 * container, an error icon, two text views and an action button, and exposes each as a typed
 * field. inflate creates the root and passes it to bind, or bind can take one obtained elsewhere.
 * bind resolves the seven child IDs in order and either returns a binding with every field
 * non-null or throws a NullPointerException naming the first absent ID, so callers need no null
 * checks on these fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

public final class TemplateListingBinding implements ViewBinding {
  /**
   * bind casts the given view to ConstraintLayout, so passing a parent or a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnAction;

  @NonNull
  public final AppCompatImageView imgErrorIcon;

  @NonNull
  public final LinearLayout noContentContainer;

  @NonNull
  public final SwipeRefreshRecyclerView photosList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView tvErrorHeader;

  @NonNull
  public final AppCompatTextView tvErrorMessage;

  private TemplateListingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnAction, @NonNull AppCompatImageView imgErrorIcon,
      @NonNull LinearLayout noContentContainer, @NonNull SwipeRefreshRecyclerView photosList,
      @NonNull ProgressBar progressBar, @NonNull AppCompatTextView tvErrorHeader,
      @NonNull AppCompatTextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.imgErrorIcon = imgErrorIcon;
    this.noContentContainer = noContentContainer;
    this.photosList = photosList;
    this.progressBar = progressBar;
    this.tvErrorHeader = tvErrorHeader;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateListingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left unattached and its XML layout_ params are not
    // applied; the caller adds getRoot where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own view and not the parent;
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_template_listing_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListingBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAction;
      AppCompatTextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.imgErrorIcon;
      AppCompatImageView imgErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgErrorIcon == null) {
        break missingId;
      }

      id = R.id.no_content_container;
      LinearLayout noContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (noContentContainer == null) {
        break missingId;
      }

      id = R.id.photosList;
      // The lookup returns whatever view has this ID, and a view of a different type surfaces as a
      // ClassCastException at this assignment.
      SwipeRefreshRecyclerView photosList = ViewBindings.findChildViewById(rootView, id);
      if (photosList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvErrorHeader;
      AppCompatTextView tvErrorHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorHeader == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      AppCompatTextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      return new TemplateListingBinding((ConstraintLayout) rootView, btnAction, imgErrorIcon,
          noContentContainer, photosList, progressBar, tvErrorHeader, tvErrorMessage);
    }
    // id still names the lookup that broke out of the block, which gives the message the first
    // missing view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
