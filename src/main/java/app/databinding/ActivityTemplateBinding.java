/*
 * Holds direct references to the views of the activity_template layout so callers avoid repeated
 * lookups. Either inflate method builds the view tree and hands its root to bind. bind looks up
 * twenty-six views by ID in a fixed order and passes them, with the root cast to ConstraintLayout,
 * to the private constructor. Each bind call creates a new binding object whose fields never
 * change afterwards. If any view is absent, bind stops at the first one and throws with that ID's
 * resource name rather than returning a partial object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.template.view.RepositionableView;

/**
 * Every public field is final and set once by the constructor, so a binding stays tied to the view
 * tree it was built from; a re-inflated layout needs a new binding.
 */
public final class ActivityTemplateBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBarEdit;

  @NonNull
  public final ConstraintLayout actionBarToolbar;

  @NonNull
  public final FrameLayout backgroundOptionToolbarMenu;

  /**
   * Barriers are ConstraintLayout helpers that position other views; they are still required
   * lookups here, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrierRight;

  @NonNull
  public final Barrier bottomBarBarrier;

  @NonNull
  public final FrameLayout colorOptionToolbarMenu;

  @NonNull
  public final Toolbar globalOptionToolbar;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgDuplicate;

  @NonNull
  public final ImageView imgExport;

  @NonNull
  public final ImageView imgExportPro;

  @NonNull
  public final ImageView imgFloatingLock;

  @NonNull
  public final ImageView imgLayer;

  @NonNull
  public final ImageView imgLock;

  @NonNull
  public final ImageView imgRedo;

  @NonNull
  public final ImageView imgThreeDot;

  @NonNull
  public final ImageView imgUndo;

  @NonNull
  public final ImageView imgUngroup;

  @NonNull
  public final FrameLayout mainBottomContainer;

  @NonNull
  public final FrameLayout optionToolbarMenu;

  @NonNull
  public final FrameLayout optionToolbarMenuColor;

  @NonNull
  public final LinearLayout renderingLayout;

  /**
   * The lookup result is cast to this type in bind, so the layout element with this ID must be a
   * RepositionableView or a subclass, otherwise bind throws ClassCastException.
   */
  @NonNull
  public final RepositionableView repositionView;

  /**
   * Looked up by R.id.resize_adjust; tickIcon is likewise looked up by R.id.tick_icon, so renaming
   * either ID in the layout must be mirrored in bind.
   */
  @NonNull
  public final TextView resizeAdjust;

  @NonNull
  public final AppCompatImageView tickIcon;

  /**
   * Private, so bind is the only way to get an instance and every argument has already been found
   * in the tree. Arguments are positional; swapping two of the same type, such as two ImageViews,
   * would compile but wire the wrong view to a field.
   */
  private ActivityTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBarEdit, @NonNull ConstraintLayout actionBarToolbar,
      @NonNull FrameLayout backgroundOptionToolbarMenu, @NonNull Barrier barrierRight,
      @NonNull Barrier bottomBarBarrier, @NonNull FrameLayout colorOptionToolbarMenu,
      @NonNull Toolbar globalOptionToolbar, @NonNull ImageView imgBack,
      @NonNull ImageView imgDelete, @NonNull ImageView imgDuplicate, @NonNull ImageView imgExport,
      @NonNull ImageView imgExportPro, @NonNull ImageView imgFloatingLock,
      @NonNull ImageView imgLayer, @NonNull ImageView imgLock, @NonNull ImageView imgRedo,
      @NonNull ImageView imgThreeDot, @NonNull ImageView imgUndo, @NonNull ImageView imgUngroup,
      @NonNull FrameLayout mainBottomContainer, @NonNull FrameLayout optionToolbarMenu,
      @NonNull FrameLayout optionToolbarMenuColor, @NonNull LinearLayout renderingLayout,
      @NonNull RepositionableView repositionView, @NonNull TextView resizeAdjust,
      @NonNull AppCompatImageView tickIcon) {
    this.rootView = rootView;
    this.actionBarEdit = actionBarEdit;
    this.actionBarToolbar = actionBarToolbar;
    this.backgroundOptionToolbarMenu = backgroundOptionToolbarMenu;
    this.barrierRight = barrierRight;
    this.bottomBarBarrier = bottomBarBarrier;
    this.colorOptionToolbarMenu = colorOptionToolbarMenu;
    this.globalOptionToolbar = globalOptionToolbar;
    this.imgBack = imgBack;
    this.imgDelete = imgDelete;
    this.imgDuplicate = imgDuplicate;
    this.imgExport = imgExport;
    this.imgExportPro = imgExportPro;
    this.imgFloatingLock = imgFloatingLock;
    this.imgLayer = imgLayer;
    this.imgLock = imgLock;
    this.imgRedo = imgRedo;
    this.imgThreeDot = imgThreeDot;
    this.imgUndo = imgUndo;
    this.imgUngroup = imgUngroup;
    this.mainBottomContainer = mainBottomContainer;
    this.optionToolbarMenu = optionToolbarMenu;
    this.optionToolbarMenuColor = optionToolbarMenuColor;
    this.renderingLayout = renderingLayout;
    this.repositionView = repositionView;
    this.resizeAdjust = resizeAdjust;
    this.tickIcon = tickIcon;
  }

  /**
   * Returns the view handed to bind, which after inflate is the freshly inflated layout root,
   * never the parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater builds no LayoutParams from the root element's layout_
   * attributes, so whichever container later receives the root decides its size.
   */
  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching: the parent is still used to build
    // LayoutParams, while inflate(..., true) would return the parent instead of the layout root,
    // and bind needs the root.
    View root = inflater.inflate(R.layout.activity_template, parent, false);
    // When attachToParent is true the parent must be non-null; with a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; a failed lookup breaks out with this value
    // unchanged, so the error below names the first missing view in lookup order.
    int id;
    // Labelled block used as a single exit for every failed lookup: each break skips to the
    // exception after the block, while full success returns from inside it.
    missingId: {
      id = R.id.actionBarEdit;
      // findChildViewById searches the root's descendants and returns null when no view carries
      // the ID; the result is cast to the declared type at this assignment.
      ConstraintLayout actionBarEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionBarEdit == null) {
        break missingId;
      }

      id = R.id.actionBarToolbar;
      ConstraintLayout actionBarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (actionBarToolbar == null) {
        break missingId;
      }

      id = R.id.backgroundOptionToolbarMenu;
      FrameLayout backgroundOptionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOptionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.barrierRight;
      Barrier barrierRight = ViewBindings.findChildViewById(rootView, id);
      if (barrierRight == null) {
        break missingId;
      }

      id = R.id.bottomBarBarrier;
      Barrier bottomBarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarBarrier == null) {
        break missingId;
      }

      id = R.id.colorOptionToolbarMenu;
      FrameLayout colorOptionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (colorOptionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.globalOptionToolbar;
      Toolbar globalOptionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalOptionToolbar == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgDuplicate;
      ImageView imgDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (imgDuplicate == null) {
        break missingId;
      }

      id = R.id.imgExport;
      ImageView imgExport = ViewBindings.findChildViewById(rootView, id);
      if (imgExport == null) {
        break missingId;
      }

      id = R.id.imgExportPro;
      ImageView imgExportPro = ViewBindings.findChildViewById(rootView, id);
      if (imgExportPro == null) {
        break missingId;
      }

      id = R.id.imgFloatingLock;
      ImageView imgFloatingLock = ViewBindings.findChildViewById(rootView, id);
      if (imgFloatingLock == null) {
        break missingId;
      }

      id = R.id.imgLayer;
      ImageView imgLayer = ViewBindings.findChildViewById(rootView, id);
      if (imgLayer == null) {
        break missingId;
      }

      id = R.id.imgLock;
      ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
      if (imgLock == null) {
        break missingId;
      }

      id = R.id.imgRedo;
      ImageView imgRedo = ViewBindings.findChildViewById(rootView, id);
      if (imgRedo == null) {
        break missingId;
      }

      id = R.id.imgThreeDot;
      ImageView imgThreeDot = ViewBindings.findChildViewById(rootView, id);
      if (imgThreeDot == null) {
        break missingId;
      }

      id = R.id.imgUndo;
      ImageView imgUndo = ViewBindings.findChildViewById(rootView, id);
      if (imgUndo == null) {
        break missingId;
      }

      id = R.id.imgUngroup;
      ImageView imgUngroup = ViewBindings.findChildViewById(rootView, id);
      if (imgUngroup == null) {
        break missingId;
      }

      id = R.id.mainBottomContainer;
      FrameLayout mainBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomContainer == null) {
        break missingId;
      }

      id = R.id.optionToolbarMenu;
      FrameLayout optionToolbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionToolbarMenu == null) {
        break missingId;
      }

      id = R.id.optionToolbarMenuColor;
      FrameLayout optionToolbarMenuColor = ViewBindings.findChildViewById(rootView, id);
      if (optionToolbarMenuColor == null) {
        break missingId;
      }

      id = R.id.renderingLayout;
      LinearLayout renderingLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderingLayout == null) {
        break missingId;
      }

      id = R.id.repositionView;
      RepositionableView repositionView = ViewBindings.findChildViewById(rootView, id);
      if (repositionView == null) {
        break missingId;
      }

      id = R.id.resize_adjust;
      TextView resizeAdjust = ViewBindings.findChildViewById(rootView, id);
      if (resizeAdjust == null) {
        break missingId;
      }

      id = R.id.tick_icon;
      AppCompatImageView tickIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickIcon == null) {
        break missingId;
      }

      // The cast of rootView makes bind throw ClassCastException when the tree's root is not a
      // ConstraintLayout, even if every child is present.
      return new ActivityTemplateBinding((ConstraintLayout) rootView, actionBarEdit,
          actionBarToolbar, backgroundOptionToolbarMenu, barrierRight, bottomBarBarrier,
          colorOptionToolbarMenu, globalOptionToolbar, imgBack, imgDelete, imgDuplicate, imgExport,
          imgExportPro, imgFloatingLock, imgLayer, imgLock, imgRedo, imgThreeDot, imgUndo,
          imgUngroup, mainBottomContainer, optionToolbarMenu, optionToolbarMenuColor,
          renderingLayout, repositionView, resizeAdjust, tickIcon);
    }
    // getResourceName returns the form package:type/entry. For example, a missing imgBack gives a
    // message ending in "com.lanmero:id/imgBack".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null so the @NonNull contract of bind holds. Example: if only
    // imgUndo is absent, lookups succeed through imgThreeDot, id holds R.id.imgUndo at the break,
    // and the message names that ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
