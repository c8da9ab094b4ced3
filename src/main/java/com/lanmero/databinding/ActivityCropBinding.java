/*
 * Inflates activity_crop and binds its eight required views. Construction goes only through bind,
 * which fails with a NullPointerException naming the first view it cannot find. It also casts the
 * root to ConstraintLayout, so the layout's root must be one.
 */
package com.lanmero.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.view.TwoWaySlider;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the eight required children of activity_crop that CropActivity reads.
 */
public final class ActivityCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is found under R.id.img_cancel_crop_export. The reset and save buttons likewise use
   * the img_*_crop_export ids.
   */
  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final LinearLayout cropContainer;

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView resetButton;

  @NonNull
  public final ImageView saveButton;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final TwoWaySlider slider;

  private ActivityCropBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cancelButton,
      @NonNull LinearLayout cropContainer, @NonNull RecyclerView filterList,
      @NonNull ImageView previewImage, @NonNull ImageView resetButton,
      @NonNull ImageView saveButton, @NonNull TextView sizeText, @NonNull TwoWaySlider slider) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cropContainer = cropContainer;
    this.filterList = filterList;
    this.previewImage = previewImage;
    this.resetButton = resetButton;
    this.saveButton = saveButton;
    this.sizeText = sizeText;
    this.slider = slider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added to the parent by hand. A caller passing
    // attachToParent = true must therefore pass a non-null parent.
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    // Lookups run in field order; the first missing view is named in the error below.
    int id;
    // Each step sets id before its lookup. When a break leaves the block, id still holds the view
    // that was missing.
    missingId: {
      id = R.id.img_cancel_crop_export;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cropContainer;
      LinearLayout cropContainer = ViewBindings.findChildViewById(rootView, id);
      if (cropContainer == null) {
        break missingId;
      }

      id = R.id.filterList;
      RecyclerView filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.img_reset_crop_export;
      ImageView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.img_save_crop_export;
      ImageView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sizeText;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.slider;
      TwoWaySlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups succeeded.
      return new ActivityCropBinding((ConstraintLayout) rootView, cancelButton, cropContainer,
          filterList, previewImage, resetButton, saveButton, sizeText, slider);
    }
    // Gives the full resource name of the missing view, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
