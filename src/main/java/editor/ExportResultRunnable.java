package editor;

import android.graphics.Bitmap;

import app.core.ShareHelper;

/**
 * Hides the progress, then passes the generated bitmap to ShareHelper with the stored PNG flag and
 * size.
 */
class ExportResultRunnable implements Runnable {
    final ExportCallback callback;
    final Bitmap bitmap;

    ExportResultRunnable(ExportCallback exportCallback, Bitmap bitmap) {
        this.callback = exportCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.callback.fragment.getLanmeroActivity().hideProgress();
        ShareHelper.getInstance().prepareAndShare(this.callback.fragment.getLanmeroActivity(), this.bitmap, this.callback.isPng, this.callback.targetWidth, this.callback.targetHeight);

        new Thread(new EmptyWorkerRunnable(this)).run();
    }
}
