/*
 * Finishes a save on the main thread. It crops the activity's preview bitmap, publishes the result
 * through the application, and returns the crop, trim info and video path to the caller.
 */
package com.lanmero.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;

class SaveResultTask implements Runnable {
    final SaveTask task;

    SaveResultTask(SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Without a preview there is nothing to crop, so an error dialog is shown instead; its
        // button cancels the activity.
        if (task.activity.previewBitmap != null) {
            if (task.crop != null) {
                Bitmap bitmap = CropView.cropBitmap(task.activity.previewBitmap, task.crop);
                BaseApplication.getBaseApplication().setCurrentBitmap(bitmap);
            } else {
                BaseApplication.getBaseApplication().setCurrentBitmap(task.activity.previewBitmap);
            }
            BaseApplication.getBaseApplication().setProcessedBitmap(null);
            Intent intent = new Intent();
            intent.putExtra("param", task.crop);
            if(task.activity.trimInfo != null)
                intent.putExtra("param1", task.activity.trimInfo);
            intent.putExtra("param2", task.activity.videoPath);
            task.activity.setResult(Activity.RESULT_OK, intent);
            task.activity.finish();
        } else {
            task.activity.showErrorResId(R.string.generic_error);
        }
        // Cleared on both paths so that another save tap is accepted.
        task.activity.saving = false;
    }
}
