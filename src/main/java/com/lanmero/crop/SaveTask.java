/*
 * Runs on the activity's executor and only posts a SaveResultTask to the main looper, so the crop
 * and the activity calls run on the main thread.
 */
package com.lanmero.crop;

import android.os.Handler;
import android.os.Looper;

class SaveTask implements Runnable {

    final VideoCropActivity activity;
    final Crop crop;

    SaveTask(VideoCropActivity activity, Crop crop) {
        this.activity = activity;
        this.crop = crop;
    }

    @Override
    public void run() {
       new Handler(Looper.getMainLooper()).post(new SaveResultTask(this));
    }
}
