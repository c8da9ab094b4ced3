package app.filter.ui;

import android.graphics.Bitmap;

class FilterPreviewPost implements Runnable {

    final FilterPreviewTask task;
    final Bitmap bitmap;

    @Override
    public void run() {
        // Shows the bitmap first, then caches it so later binds of this type skip rendering.
        task.panel.applyPreview(task.imageView, bitmap);
        task.panel.bitmapCache.put(task.type, bitmap);
    }

    FilterPreviewPost(FilterPreviewTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }
}
