/*
 * Wraps the batch main screen layout: inflate builds the view tree from its layout resource and
 * hands the root to bind, which finds eight required child views and stores them in public final
 * fields. The lookups run in a fixed order inside the labelled block, and the first absent view
 * breaks out of it. The code after the block turns that view's ID into a NullPointerException, so
 * a returned binding has every field non-null. The root itself must be a RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class BatchMainViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout optionToolbarMenu;

  @NonNull
  public final ProgressBar progressBarChangeBg;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final RecyclerView recyChangeBgItem;

  @NonNull
  public final RecyclerView recyChangeBgTitle;

  @NonNull
  public final RecyclerView recyChangeTempItem;

  @NonNull
  public final View topDivider;

  private BatchMainViewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout container,
      @NonNull FrameLayout optionToolbarMenu, @NonNull ProgressBar progressBarChangeBg,
      @NonNull LinearLayout progressContainer, @NonNull RecyclerView recyChangeBgItem,
      @NonNull RecyclerView recyChangeBgTitle, @NonNull RecyclerView recyChangeTempItem,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.container = container;
    this.optionToolbarMenu = optionToolbarMenu;
    this.progressBarChangeBg = progressBarChangeBg;
    this.progressContainer = progressContainer;
    this.recyChangeBgItem = recyChangeBgItem;
    this.recyChangeBgTitle = recyChangeBgTitle;
    this.recyChangeTempItem = recyChangeTempItem;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatchMainViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout parameters from,
    // and the caller must add the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatchMainViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true; attaching is done by
    // hand below so that the root, not the parent, is what gets bound. With attachToParent true
    // and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_batch_main_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatchMainViewBinding bind(@NonNull View rootView) {
    int id;
    // missingId is a labelled block: each failed lookup breaks to the throw below, while success
    // returns from inside it.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.optionToolbarMenu;
      FrameLayout optionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.progressBar_changeBG;
      ProgressBar progressBarChangeBg = ViewBindings.findChildViewById(rootView, id);
      if (progressBarChangeBg == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.recy_change_bg_item;
      RecyclerView recyChangeBgItem = ViewBindings.findChildViewById(rootView, id);
      if (recyChangeBgItem == null) {
        break missingId;
      }

      id = R.id.recy_change_bg_title;
      RecyclerView recyChangeBgTitle = ViewBindings.findChildViewById(rootView, id);
      if (recyChangeBgTitle == null) {
        break missingId;
      }

      id = R.id.recy_change_temp_item;
      RecyclerView recyChangeTempItem = ViewBindings.findChildViewById(rootView, id);
      if (recyChangeTempItem == null) {
        break missingId;
      }

      // The topDivider field is filled from the view with ID view1, so renaming either the field
      // or the layout ID means changing this line to match.
      id = R.id.view1;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a RelativeLayout throws
      // ClassCastException here, only after all eight lookups succeeded.
      return new BatchMainViewBinding((RelativeLayout) rootView, container, optionToolbarMenu,
          progressBarChangeBg, progressContainer, recyChangeBgItem, recyChangeBgTitle,
          recyChangeTempItem, topDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
