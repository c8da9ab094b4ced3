package editor;

import android.graphics.Bitmap;

import app.core.ShareHelper;
import com.lanmero.activities.AppBaseActivity;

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
        ShareHelper instance = ShareHelper.getInstance();
        AppBaseActivity appBaseActivity = this.callback.fragment.getLanmeroActivity();
        final Bitmap bitmap = this.bitmap;
        final ExportCallback exportCallback = this.callback;
        instance.prepareAndShare(appBaseActivity, bitmap, exportCallback.isPng, exportCallback.targetWidth, exportCallback.targetHeight);

        new Thread(new EmptyWorkerRunnable(this)).run();
    }
}
