package editor;

import android.graphics.Bitmap;
import android.net.Uri;

import app.media.PictureSaveListener;

import com.lanmero.R;

/**
 * Save listener used by shareImage. It keeps the PNG flag and target size so the share step uses
 * what the user chose.
 */
class ExportCallback implements PictureSaveListener {
    final PortraitEditFragment fragment;
    final boolean isPng;
    final int targetWidth;
    final int targetHeight;

    ExportCallback(PortraitEditFragment fragment, boolean isPng, int width, int height) {
        this.fragment = fragment;
        this.isPng = isPng;
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    public void onBitmapGenerated(final Bitmap bitmap) {
        // The share step is posted to the fragment's main handler so it runs on the main thread.
        fragment.mainHandler.post(new ExportResultRunnable(this, bitmap));
    }

    @Override
    public Bitmap onPictureSaveStarted() {
        fragment.getLanmeroActivity().showProgressWithTitle(Boolean.TRUE, fragment.getLanmeroActivity().getString(R.string.string_saving));
        // Returns null; this listener supplies no bitmap of its own.
        return null;
    }

    @Override
    public void onPictureSaved(Uri uri) {
        fragment.getLanmeroActivity().hideProgress();
    }
}
