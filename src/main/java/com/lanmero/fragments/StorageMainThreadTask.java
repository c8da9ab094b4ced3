/*
 * Main-thread end of a share: it hides progress, then shares the captured bitmap with the chosen
 * format and quality, but only while Utils still reports the activity as valid.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

import com.lanmero.util.Utils;

import app.core.ShareHelper;

class StorageMainThreadTask implements Runnable {
    final StorageCaptureTask task;
    final Bitmap bitmap;

    StorageMainThreadTask(StorageCaptureTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.fragment.lanmeroActivity.hideProgress();
        if (Utils.isActivityValid(this.task.fragment.lanmeroActivity)) {
            ShareHelper.getInstance().shareBitmap(this.task.fragment.lanmeroActivity, this.bitmap, task.param.isPng(), task.param.getQuality());
        }
    }
}
