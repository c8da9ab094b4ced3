/*
 * Used when the app has no current bitmap; it only hides progress and leaves the view unchanged.
 */
package com.lanmero.fragments;

class ReloadNoBitmapUpdate implements Runnable {
    final ReloadCurrentBitmapTask task;

    ReloadNoBitmapUpdate(ReloadCurrentBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.lanmeroActivity.hideProgress();
    }
}
