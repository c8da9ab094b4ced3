/*
 * Asks the current tool to export its bitmap; the cast throws unless the tool is a
 * LayerEditorView, and the result comes back through RenderBitmapCallback into this task.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

import com.lanmero.view.LayerEditorView;

class RenderBitmapTask implements Runnable {
    final LanmeroFragment fragment;    
    Bitmap bitmap;

    RenderBitmapTask(LanmeroFragment fragment) {
        this.fragment = fragment;
        this.bitmap = null;
    }

    @Override
    public void run() {
        ((LayerEditorView) fragment.currentTool).exportBitmap(new RenderBitmapCallback(this));
    }
}
