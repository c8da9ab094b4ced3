/*
 * Gives typed, final references to the activity_crop_bottom layout's root and its ten child views,
 * so callers avoid repeated id lookups. Both inflate overloads inflate the layout and pass its
 * root to bind, and callers can also call bind directly on a root inflated elsewhere. bind looks
 * up the ten child ids in a fixed order and calls the private constructor only after every one is
 * found, so a returned binding never holds a null field. If any id is absent, bind throws instead
 * of returning a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityCropBottomBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts it to ConstraintLayout, so the layout's top element
   * must be that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clActionBar;

  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final RelativeLayout cropItemLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView gpuimage;

  @NonNull
  public final ImageView imgCancelCropExport;

  @NonNull
  public final ImageView imgSaveCropExport;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final RecyclerView recyCropExport;

  @NonNull
  public final TextView tvCropSize;

  /**
   * Private, so bind is the only way to build an instance, and bind reaches it only after every
   * lookup has succeeded.
   */
  private ActivityCropBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clActionBar, @NonNull ConstraintLayout clBottomBar,
      @NonNull RelativeLayout cropItemLayout, @NonNull View dividerView,
      @NonNull ImageView gpuimage, @NonNull ImageView imgCancelCropExport,
      @NonNull ImageView imgSaveCropExport, @NonNull LinearLayout overlapFrame,
      @NonNull RecyclerView recyCropExport, @NonNull TextView tvCropSize) {
    this.rootView = rootView;
    this.clActionBar = clActionBar;
    this.clBottomBar = clBottomBar;
    this.cropItemLayout = cropItemLayout;
    this.dividerView = dividerView;
    this.gpuimage = gpuimage;
    this.imgCancelCropExport = imgCancelCropExport;
    this.imgSaveCropExport = imgSaveCropExport;
    this.overlapFrame = overlapFrame;
    this.recyCropExport = recyCropExport;
    this.tvCropSize = tvCropSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout_ attributes are not applied until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because with true the inflater would return parent instead of
    // the layout root, and bind would then search the wrong view; a non-null parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_crop_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBottomBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    // Each step writes id before searching, so when a lookup returns null and control breaks out,
    // id holds the first missing id in this order and later ids go unchecked.
    missingId: {
      id = R.id.cl_actionBar;
      // findChildViewById searches the views beneath rootView, not rootView itself.
      ConstraintLayout clActionBar = ViewBindings.findChildViewById(rootView, id);
      if (clActionBar == null) {
        break missingId;
      }

      id = R.id.cl_BottomBar;
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = R.id.crop_item_layout;
      RelativeLayout cropItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropItemLayout == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.gpuimage;
      ImageView gpuimage = ViewBindings.findChildViewById(rootView, id);
      if (gpuimage == null) {
        break missingId;
      }

      id = R.id.img_cancel_crop_export;
      ImageView imgCancelCropExport = ViewBindings.findChildViewById(rootView, id);
      if (imgCancelCropExport == null) {
        break missingId;
      }

      id = R.id.img_save_crop_export;
      ImageView imgSaveCropExport = ViewBindings.findChildViewById(rootView, id);
      if (imgSaveCropExport == null) {
        break missingId;
      }

      id = R.id.overlap_frame;
      LinearLayout overlapFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlapFrame == null) {
        break missingId;
      }

      id = R.id.recy_crop_export;
      RecyclerView recyCropExport = ViewBindings.findChildViewById(rootView, id);
      if (recyCropExport == null) {
        break missingId;
      }

      id = R.id.tvCropSize;
      TextView tvCropSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCropSize == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; a root of a type other than ConstraintLayout
      // fails this cast with ClassCastException rather than the missing-view message.
      return new ActivityCropBottomBinding((ConstraintLayout) rootView, clActionBar, clBottomBar,
          cropItemLayout, dividerView, gpuimage, imgCancelCropExport, imgSaveCropExport,
          overlapFrame, recyCropExport, tvCropSize);
    }
    // getResourceName turns the stored numeric id into a package:type/entry name, so a missing
    // tvCropSize yields a message ending in id/tvCropSize.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
