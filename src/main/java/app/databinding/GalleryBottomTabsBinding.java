/*
 * Binds the gallery bottom tabs layout. Its root LinearLayout is itself exposed as tabsLayout and
 * must contain a RecyclerView under R.id.recyclerView. inflate builds the layout and passes the
 * root to bind, which raises a NullPointerException naming the id if the list is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class GalleryBottomTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root, set from the cast in bind rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout tabsLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private GalleryBottomTabsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout tabsLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.tabsLayout = tabsLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBottomTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so the binding always wraps the layout root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallery_bottom_tabs_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryBottomTabsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by resource name.
    int id;
    missingId: {
      // No lookup is done for the root itself, and a root that is not a LinearLayout throws
      // ClassCastException here, before any id is searched.
      LinearLayout tabsLayout = (LinearLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new GalleryBottomTabsBinding((LinearLayout) rootView, tabsLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
