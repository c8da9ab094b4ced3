/*
 * Holds a fragment, an optional row holder and a row index for one template row. When a bitmap
 * index is reported, it posts an ApplyTemplateRunnable carrying that index to the main thread.
 */
package com.lanmero.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.callback.BitmapIndexCallback;

class BitmapReadyCallback implements BitmapIndexCallback {
    final BatchTemplateFragment fragment;
    final BatchTemplateFragment.BatchTemplateViewHolder holder;
    final int index;

    @Override
    public void onBitmapIndex(Bitmap bitmap, int index) {
        // The bitmap itself is ignored; only the reported index is passed on.
        new Handler(Looper.getMainLooper()).post(new ApplyTemplateRunnable(this, index));
    }

    BitmapReadyCallback(BatchTemplateFragment batchTemplateFragment, BatchTemplateFragment.BatchTemplateViewHolder batchTemplateViewHolder, int index) {
        this.fragment = batchTemplateFragment;
        this.holder = batchTemplateViewHolder;
        this.index = index;
    }
}
