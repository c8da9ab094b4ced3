/*
 * Starts installing a bitmap as the new base image by clearing the image cache; the
 * BitmapSaveCallback handed to the cache does the remaining work once the cache reports ready.
 */
package com.lanmero.fragments;

import android.graphics.Bitmap;

import app.core.ImageCache;

import app.callback.ReadyCallback;

class BitmapSaveTask implements Runnable {
    final LanmeroFragment fragment;
    final Bitmap bitmap;
    final ReadyCallback callback;

    BitmapSaveTask(LanmeroFragment fragment, Bitmap bitmap, ReadyCallback callback) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImageCache.clearCache(false, new BitmapSaveCallback(this));
    }
}
