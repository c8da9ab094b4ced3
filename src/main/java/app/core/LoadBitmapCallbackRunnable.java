/*
 * Delivers the task's decoded bitmap, which may be null, to its callback; LoadBitmapTask posts it
 * to the main thread after decoding.
 */
package app.core;

class LoadBitmapCallbackRunnable implements Runnable {
        final LoadBitmapTask task;

        LoadBitmapCallbackRunnable(LoadBitmapTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (this.task.callback != null) {
                this.task.callback.onBitmapResult(this.task.loadedBitmap);
            }
        }
    }
