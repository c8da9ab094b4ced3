/*
 * The preview counterpart of BitmapReadyCallback keeps the fragment, an optional holder and a row
 * index. On each reported bitmap index, it posts a PreviewApplyRunnable to the main thread and
 * ignores the bitmap itself.
 */
package com.lanmero.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.callback.BitmapIndexCallback;

class PreviewReadyCallback implements BitmapIndexCallback {
    final BatchTemplateFragment fragment;
    final BatchTemplateFragment.BatchTemplateViewHolder holder;
    final int index;

    @Override
    public void onBitmapIndex(Bitmap bitmap, int index) {
        new Handler(Looper.getMainLooper()).post(new PreviewApplyRunnable(this, index));
    }

    PreviewReadyCallback(BatchTemplateFragment batchTemplateFragment, BatchTemplateFragment.BatchTemplateViewHolder batchTemplateViewHolder, int index) {
        this.fragment = batchTemplateFragment;
        this.holder = batchTemplateViewHolder;
        this.index = index;
    }
}
