/*
 * Crop screen on a second layout: it inflates its own binding and points the preview, container,
 * size text, save, cancel and list getters at it. The slider and reset getters return null, so the
 * base class never wires them, and straightening stays at 0. With hasFilterList true and
 * shouldExport false, save returns only the Crop and crops no pixels.
 */
package com.lanmero.crop;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ActivityCropBottomBinding;

import com.lanmero.view.TwoWaySlider;

public class CropActivityBottom extends CropActivity {
  private ActivityCropBottomBinding bottomBinding;

  @Override
  protected void setupContentView() {
    LayoutInflater inflater = LayoutInflater.from(this);
    bottomBinding = ActivityCropBottomBinding.inflate(inflater);
    setContentView(bottomBinding.getRoot());
  }

  @Override
  protected ImageView getPreviewImage() {
    return bottomBinding.gpuimage;
  }

  @Override
  protected LinearLayout getContainerLayout() {
    return bottomBinding.overlapFrame;
  }

  @Override
  protected TextView getSizeText() {
    return bottomBinding.tvCropSize;
  }

  @Override
  protected TwoWaySlider getSlider() {
    return null;
  }

  @Override
  protected ImageView getSaveButton() {
    return bottomBinding.imgSaveCropExport;
  }

  @Override
  protected ImageView getResetButton() {
    return null;
  }

  @Override
  protected ImageView getCancelButton() {
    return bottomBinding.imgCancelCropExport;
  }

  @Override
  protected RecyclerView getFilterList() {
    return bottomBinding.recyCropExport;
  }

  @Override
  protected boolean hasFilterList() {
    return true;
  }

  @Override
  protected boolean shouldExport() {
    return false;
  }
}
