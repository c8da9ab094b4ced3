/*
 * A worker-thread job that decodes one numbered undo state from the ImageCache folder, sized for
 * the activity's screen. It then hides the activity's progress and posts the result to the main
 * thread through LoadBitmapCallbackRunnable.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanmero.activities.LanmeroBaseActivity;

import java.io.File;

import app.callback.BitmapResultCallback;

class LoadBitmapTask implements Runnable {
        final BitmapResultCallback callback;
        final LanmeroBaseActivity activity;
        final int index;
        /**
         * Written on the worker thread and read by the posted runnable; stays null when no state
         * is found.
         */
        Bitmap loadedBitmap;

        LoadBitmapTask(int index, LanmeroBaseActivity activity, BitmapResultCallback callback) {
            this.index = index;
            this.activity = activity;
            this.callback = callback;
            this.loadedBitmap = null;
        }

        @Override
        public void run() {
            // A negative index, an absent folder or an index past the file count each skip
            // decoding and report null.
            if (this.index > -1) {
                File dir = ImageCache.getCacheRoot();

                File cacheDir = new File(dir, ImageCache.cacheFolder);
                if (cacheDir.exists()) {
                    String[] files = cacheDir.list();
                    if (files.length > 0 && index < files.length) {
                        String idx = String.format("%04d", index);
                        this.loadedBitmap = BitmapHelper.decodeFileForScreen(cacheDir.getPath() + '/'
                                + idx, activity);
                    }
                }

            }
            activity.hideProgress();
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new LoadBitmapCallbackRunnable(this));

        }
    }
