/*
 * Binds the views of the portrait edit layout into typed fields so callers reach them without
 * their own lookups. inflate builds R.layout.layout_protrait_edit and hands the root to bind. bind
 * finds twenty-three required child views by id and passes them, with the root, to the private
 * constructor. A binding is produced only when every lookup succeeds; the first absent id stops
 * the search and raises a NullPointerException naming it. All fields are final, so a binding stays
 * tied to the one view tree it was built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class EditPortraitBinding implements ViewBinding {
  /**
   * The inflated or supplied root, kept private and handed out through getRoot to meet the
   * ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under R.id.actionbarContainer, not under the field's own name.
   */
  @NonNull
  public final ConstraintLayout actionbar;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final AppCompatImageView btnHomeAdjust;

  /**
   * Looked up under R.id.btnHomeBG.
   */
  @NonNull
  public final AppCompatImageView btnHomeBackground;

  @NonNull
  public final AppCompatImageView btnHomeClip;

  @NonNull
  public final ImageView btnHomeCompare;

  @NonNull
  public final AppCompatImageView btnHomeErase;

  @NonNull
  public final AppCompatImageView btnHomeMove;

  @NonNull
  public final AppCompatImageView btnHomePlay;

  @NonNull
  public final ImageView btnHomeRedo;

  @NonNull
  public final ImageView btnHomeUndo;

  @NonNull
  public final View centreView;

  @NonNull
  public final FrameLayout colorPickerContainer;

  /**
   * A GPUImageView from the GPUImage library, looked up under the lower-case R.id.gpuimage.
   */
  @NonNull
  public final GPUImageView gpuImage;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final LinearLayout llAdView;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final AppCompatImageView proFeature;

  @NonNull
  public final AppCompatImageView tickDone;

  @NonNull
  public final TextView tvBottomTitle;

  @NonNull
  public final TextView tvPinchToAdjust;

  private EditPortraitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionbar, @NonNull View bottomDivider,
      @NonNull LinearLayout bottomLayout, @NonNull ImageView btnBack,
      @NonNull AppCompatImageView btnHomeAdjust, @NonNull AppCompatImageView btnHomeBackground,
      @NonNull AppCompatImageView btnHomeClip, @NonNull ImageView btnHomeCompare,
      @NonNull AppCompatImageView btnHomeErase, @NonNull AppCompatImageView btnHomeMove,
      @NonNull AppCompatImageView btnHomePlay, @NonNull ImageView btnHomeRedo,
      @NonNull ImageView btnHomeUndo, @NonNull View centreView,
      @NonNull FrameLayout colorPickerContainer, @NonNull GPUImageView gpuImage,
      @NonNull ImageView imgSave, @NonNull LinearLayout llAdView,
      @NonNull LinearLayout overlapFrame, @NonNull AppCompatImageView proFeature,
      @NonNull AppCompatImageView tickDone, @NonNull TextView tvBottomTitle,
      @NonNull TextView tvPinchToAdjust) {
    this.rootView = rootView;
    this.actionbar = actionbar;
    this.bottomDivider = bottomDivider;
    this.bottomLayout = bottomLayout;
    this.btnBack = btnBack;
    this.btnHomeAdjust = btnHomeAdjust;
    this.btnHomeBackground = btnHomeBackground;
    this.btnHomeClip = btnHomeClip;
    this.btnHomeCompare = btnHomeCompare;
    this.btnHomeErase = btnHomeErase;
    this.btnHomeMove = btnHomeMove;
    this.btnHomePlay = btnHomePlay;
    this.btnHomeRedo = btnHomeRedo;
    this.btnHomeUndo = btnHomeUndo;
    this.centreView = centreView;
    this.colorPickerContainer = colorPickerContainer;
    this.gpuImage = gpuImage;
    this.imgSave = imgSave;
    this.llAdView = llAdView;
    this.overlapFrame = overlapFrame;
    this.proFeature = proFeature;
    this.tickDone = tickDone;
    this.tvBottomTitle = tvBottomTitle;
    this.tvPinchToAdjust = tvPinchToAdjust;
  }

  /**
   * Returns the same root that bind received, typed as ConstraintLayout because bind cast it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static EditPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it.
   */
  @NonNull
  public static EditPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent still supplies layout params for the root.
    // Attaching is done by hand below so the returned view is always the layout root and never the
    // parent.
    View root = inflater.inflate(R.layout.layout_protrait_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does every id check, so inflate and bind fail the same way on a layout that lacks a
    // view.
    return bind(root);
  }

  /**
   * Accepts any root whose descendants hold the required ids, and runs the lookups top to bottom.
   * The final cast needs the root itself to be a ConstraintLayout, or a ClassCastException
   * follows.
   */
  @NonNull
  public static EditPortraitBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by resource name.
    int id;
    // Each break leaves the block with id still holding the failed lookup. Only a full pass
    // reaches the return inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.actionbarContainer;
      // findChildViewById is generic, so a view of the wrong class under an id fails at this
      // assignment with a ClassCastException rather than returning null.
      ConstraintLayout actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnHomeAdjust;
      AppCompatImageView btnHomeAdjust = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeAdjust == null) {
        break missingId;
      }

      // Example: if btnHomeBG is absent, the block exits here, the seventeen later lookups never
      // run, and the message names btnHomeBG.
      id = R.id.btnHomeBG;
      AppCompatImageView btnHomeBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeBackground == null) {
        break missingId;
      }

      id = R.id.btnHomeClip;
      AppCompatImageView btnHomeClip = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeClip == null) {
        break missingId;
      }

      id = R.id.btnHomeCompare;
      ImageView btnHomeCompare = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeCompare == null) {
        break missingId;
      }

      id = R.id.btnHomeErase;
      AppCompatImageView btnHomeErase = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeErase == null) {
        break missingId;
      }

      id = R.id.btnHomeMove;
      AppCompatImageView btnHomeMove = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeMove == null) {
        break missingId;
      }

      id = R.id.btnHomePlay;
      AppCompatImageView btnHomePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnHomePlay == null) {
        break missingId;
      }

      id = R.id.btnHomeRedo;
      ImageView btnHomeRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeRedo == null) {
        break missingId;
      }

      id = R.id.btnHomeUndo;
      ImageView btnHomeUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeUndo == null) {
        break missingId;
      }

      id = R.id.centreView;
      View centreView = ViewBindings.findChildViewById(rootView, id);
      if (centreView == null) {
        break missingId;
      }

      id = R.id.colorPickerContainer;
      FrameLayout colorPickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerContainer == null) {
        break missingId;
      }

      id = R.id.gpuimage;
      GPUImageView gpuImage = ViewBindings.findChildViewById(rootView, id);
      if (gpuImage == null) {
        break missingId;
      }

      id = R.id.img_save;
      ImageView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      id = R.id.llAdView;
      LinearLayout llAdView = ViewBindings.findChildViewById(rootView, id);
      if (llAdView == null) {
        break missingId;
      }

      id = R.id.overlap_frame;
      LinearLayout overlapFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlapFrame == null) {
        break missingId;
      }

      id = R.id.pro_feature;
      AppCompatImageView proFeature = ViewBindings.findChildViewById(rootView, id);
      if (proFeature == null) {
        break missingId;
      }

      id = R.id.tickDone;
      AppCompatImageView tickDone = ViewBindings.findChildViewById(rootView, id);
      if (tickDone == null) {
        break missingId;
      }

      id = R.id.tvBottomTitle;
      TextView tvBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTitle == null) {
        break missingId;
      }

      id = R.id.tv_pinch_to_adjust;
      TextView tvPinchToAdjust = ViewBindings.findChildViewById(rootView, id);
      if (tvPinchToAdjust == null) {
        break missingId;
      }

      // Casting rootView here is what ties getRoot's return type to the layout's root class.
      return new EditPortraitBinding((ConstraintLayout) rootView, actionbar, bottomDivider,
          bottomLayout, btnBack, btnHomeAdjust, btnHomeBackground, btnHomeClip, btnHomeCompare,
          btnHomeErase, btnHomeMove, btnHomePlay, btnHomeRedo, btnHomeUndo, centreView,
          colorPickerContainer, gpuImage, imgSave, llAdView, overlapFrame, proFeature, tickDone,
          tvBottomTitle, tvPinchToAdjust);
    }
    // getResourceName turns the numeric id into a package:type/name string for the message; it
    // runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout mismatch surfaces as this exception at inflate or bind time rather than later, on
    // field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
