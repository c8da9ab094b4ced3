/*
 * Wraps an inflated activity_video_crop layout with typed references to its top and bottom bars,
 * crop area, image view, cancel and save buttons, overlap frame, crop list and size text. Both
 * inflate methods end in bind, which looks up all nine required children in a fixed order and
 * throws on the first one missing. The result gives callers direct access to these views without
 * repeated lookups.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class VideoCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Several field names differ from their IDs: actionBar comes from cl_actionBar, bottomBar from
   * cl_BottomBar and gpuImage from gpuimage, so error messages show the IDs, not the field names.
   */
  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final RelativeLayout cropItemLayout;

  @NonNull
  public final ImageView gpuImage;

  @NonNull
  public final ImageView imgCancelCropExport;

  @NonNull
  public final ImageView imgSaveCropExport;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final RecyclerView recyVideoCrop;

  @NonNull
  public final TextView tvCropSize;

  private VideoCropBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout actionBar,
      @NonNull ConstraintLayout bottomBar, @NonNull RelativeLayout cropItemLayout,
      @NonNull ImageView gpuImage, @NonNull ImageView imgCancelCropExport,
      @NonNull ImageView imgSaveCropExport, @NonNull LinearLayout overlapFrame,
      @NonNull RecyclerView recyVideoCrop, @NonNull TextView tvCropSize) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.bottomBar = bottomBar;
    this.cropItemLayout = cropItemLayout;
    this.gpuImage = gpuImage;
    this.imgCancelCropExport = imgCancelCropExport;
    this.imgSaveCropExport = imgSaveCropExport;
    this.overlapFrame = overlapFrame;
    this.recyVideoCrop = recyVideoCrop;
    this.tvCropSize = tvCropSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the root is added afterwards through
    // addView, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_video_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCropBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID being searched, so a break leaves it on the first missing view. For example,
    // if overlap_frame is absent, recy_video_crop and tvCropSize are never searched and the
    // message names overlap_frame.
    missingId: {
      id = R.id.cl_actionBar;
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.cl_BottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.crop_item_layout;
      RelativeLayout cropItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropItemLayout == null) {
        break missingId;
      }

      id = R.id.gpuimage;
      ImageView gpuImage = ViewBindings.findChildViewById(rootView, id);
      if (gpuImage == null) {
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

      id = R.id.recy_video_crop;
      RecyclerView recyVideoCrop = ViewBindings.findChildViewById(rootView, id);
      if (recyVideoCrop == null) {
        break missingId;
      }

      id = R.id.tvCropSize;
      TextView tvCropSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCropSize == null) {
        break missingId;
      }

      // The cast succeeds only when the root itself is a ConstraintLayout.
      return new VideoCropBinding((ConstraintLayout) rootView, actionBar, bottomBar, cropItemLayout,
          gpuImage, imgCancelCropExport, imgSaveCropExport, overlapFrame, recyVideoCrop, tvCropSize);
    }
    // getResourceName converts the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
