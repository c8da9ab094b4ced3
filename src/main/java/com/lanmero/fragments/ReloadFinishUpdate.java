/*
 * Posted from the reload task's finally block, so progress is hidden even when reading the bitmap
 * throws.
 */
package com.lanmero.fragments;

class ReloadFinishUpdate implements Runnable {
    final ReloadCurrentBitmapTask task;

    ReloadFinishUpdate(ReloadCurrentBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.lanmeroActivity.hideProgress();
    }
}
