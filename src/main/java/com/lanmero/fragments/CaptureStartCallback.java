/*
 * When ready, starts a CaptureTask on a new background thread, but only while the fragment still
 * has a current tool; otherwise nothing happens.
 */
package com.lanmero.fragments;

import app.callback.ReadyCallback;

class CaptureStartCallback implements ReadyCallback {
    final LanmeroFragment fragment;

    CaptureStartCallback(LanmeroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReady() {
        if (this.fragment.currentTool != null) {
            new Thread(new CaptureTask(this)).start();
        }
    }
}
