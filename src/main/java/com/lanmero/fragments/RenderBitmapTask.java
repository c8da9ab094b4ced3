package com.lanmero.fragments;

import android.graphics.Bitmap;

class RenderBitmapTask implements Runnable {
    final LanmeroFragment fragment;    
    Bitmap bitmap;

    RenderBitmapTask(LanmeroFragment fragment) {
        this.fragment = fragment;
        this.bitmap = null;
    }

    @Override
    public void run() {
        // The result arrives in RenderBitmapCallback, not as a return value.
        fragment.currentTool.render(new RenderBitmapCallback(this));
    }
}
