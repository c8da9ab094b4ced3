/*
 * Wraps an inflated layout_tab_tools layout with typed references to a barrier, a bottom title, an
 * edit-options row, two drawer images and a tab RecyclerView. Both inflate methods end in bind,
 * which looks up all six required children in a fixed order and throws on the first one missing,
 * so a layout must define every one of these IDs.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class TabToolsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Although a Barrier is a layout helper, it is looked up like any other child, so the layout
   * must give it the barriertop ID or bind fails.
   */
  @NonNull
  public final Barrier barriertop;

  @NonNull
  public final AppCompatTextView bottomTitle;

  @NonNull
  public final LinearLayout editOptions;

  @NonNull
  public final ImageView imgDoubleDrawer;

  @NonNull
  public final ImageView imgDropDown;

  @NonNull
  public final RecyclerView tabLayout;

  private TabToolsBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barriertop,
      @NonNull AppCompatTextView bottomTitle, @NonNull LinearLayout editOptions,
      @NonNull ImageView imgDoubleDrawer, @NonNull ImageView imgDropDown,
      @NonNull RecyclerView tabLayout) {
    this.rootView = rootView;
    this.barriertop = barriertop;
    this.bottomTitle = bottomTitle;
    this.editOptions = editOptions;
    this.imgDoubleDrawer = imgDoubleDrawer;
    this.imgDropDown = imgDropDown;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; the root is added afterwards
    // when attachToParent is true, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.layout_tab_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabToolsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id first, so a null result breaks out with id naming the
    // first missing view; for example, if img_double_drawer is absent, img_drop_down and tabLayout
    // are never searched.
    missingId: {
      id = R.id.barriertop;
      Barrier barriertop = ViewBindings.findChildViewById(rootView, id);
      if (barriertop == null) {
        break missingId;
      }

      id = R.id.bottomTitle;
      AppCompatTextView bottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomTitle == null) {
        break missingId;
      }

      id = R.id.editOptions;
      LinearLayout editOptions = ViewBindings.findChildViewById(rootView, id);
      if (editOptions == null) {
        break missingId;
      }

      id = R.id.img_double_drawer;
      ImageView imgDoubleDrawer = ViewBindings.findChildViewById(rootView, id);
      if (imgDoubleDrawer == null) {
        break missingId;
      }

      id = R.id.img_drop_down;
      ImageView imgDropDown = ViewBindings.findChildViewById(rootView, id);
      if (imgDropDown == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      RecyclerView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast requires the root view to be a ConstraintLayout.
      return new TabToolsBinding((ConstraintLayout) rootView, barriertop, bottomTitle, editOptions,
          imgDoubleDrawer, imgDropDown, tabLayout);
    }
    // The message reports the resource name, so it names the layout ID rather than the Java field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
