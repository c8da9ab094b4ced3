/*
 * Binds the template store activity layout: a ConstraintLayout root holding a delete button, its
 * LinearLayout container, a FrameLayout container and a CustomTabLayout. inflate builds the layout
 * and passes its root to bind. bind looks the four children up in order and throws a
 * NullPointerException naming the first absent id; a binding exists only when all four are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.CustomTabLayout;

public final class TemplateStoreBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under R.id.btnDelete.
   */
  @NonNull
  public final AppCompatButton deleteButton;

  /**
   * Looked up under R.id.container.
   */
  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final LinearLayout deleteContainer;

  /**
   * CustomTabLayout is the app's own tab view; looked up under R.id.sliding_tabs.
   */
  @NonNull
  public final CustomTabLayout slidingTabs;

  private TemplateStoreBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteButton, @NonNull FrameLayout containerLayout,
      @NonNull LinearLayout deleteContainer, @NonNull CustomTabLayout slidingTabs) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.containerLayout = containerLayout;
    this.deleteContainer = deleteContainer;
    this.slidingTabs = slidingTabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateStoreBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateStoreBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root; attachToParent true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_template_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateStoreBinding2 bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by resource name.
    int id;
    missingId: {
      // Example: if btnDelete is present but container is absent, id holds R.id.container when the
      // block exits, so that name is reported and the last two lookups are skipped.
      id = R.id.btnDelete;
      AppCompatButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.deleteContainer;
      LinearLayout deleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (deleteContainer == null) {
        break missingId;
      }

      id = R.id.sliding_tabs;
      CustomTabLayout slidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new TemplateStoreBinding2((ConstraintLayout) rootView, deleteButton, containerLayout,
          deleteContainer, slidingTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
