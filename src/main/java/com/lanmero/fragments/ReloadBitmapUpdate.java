/*
 * Main-thread step of a reload. It installs a plain GPUImageFilter to drop any filter, fits the
 * view to the reloaded bitmap, closes the tool and sets PREFF_EDIT_STATUS to true. It then stores
 * the bitmap as current before refreshing the buttons.
 */
package com.lanmero.fragments;

import app.core.HomeSettings;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class ReloadBitmapUpdate implements Runnable {
    final ReloadCurrentBitmapTask task;

    ReloadBitmapUpdate(ReloadCurrentBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.gpuImageView.setFilter(new GPUImageFilter());
        // Ratio is width over height in floats, so an 800x1200 bitmap gives about 0.667.
        this.task.fragment.gpuImageView.setRatio(((float) this.task.currentBitmap.getWidth()) / ((float) this.task.currentBitmap.getHeight()));
        this.task.fragment.gpuImageView.resetImage(this.task.currentBitmap);
        this.task.fragment.currentTool = null;
        HomeSettings.putBoolean(this.task.fragment.lanmeroActivity, "PREFF_EDIT_STATUS", true);
        this.task.fragment.appInstance.setCurrentBitmap(this.task.currentBitmap);
        // The image is reset again from appInstance after storing, so the view shows whatever
        // getCurrentBitmap now returns.
        this.task.fragment.gpuImageView.resetImage(this.task.fragment.appInstance.getCurrentBitmap());
        this.task.fragment.onEditsApplied(false);
        this.task.fragment.updateButtonStates();
    }
}
