/*
 * Background capture for sharing: it snapshots the GPU image view and hands the bitmap and save
 * options to the main thread. If the capture throws, the exception is printed and nothing is
 * posted.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;
import android.os.Handler;

class StorageCaptureTask implements Runnable {
    final LanmeroFragment fragment;
    final LanmeroFragment.StorageParam param;    

    StorageCaptureTask(LanmeroFragment fragment, LanmeroFragment.StorageParam param) {
        this.fragment = fragment;
        this.param = param;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = this.fragment.gpuImageView.capture();            
            // A Handler bound to the activity's main looper makes StorageMainThreadTask run on the
            // UI thread.
            new Handler(this.fragment.lanmeroActivity.getMainLooper()).post(new StorageMainThreadTask(this, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
