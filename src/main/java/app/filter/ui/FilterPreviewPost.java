package app.filter.ui;

import android.graphics.Bitmap;
import android.view.View;

class FilterPreviewPost implements Runnable {

    final FilterPreviewTask task;
    final Bitmap bitmap;

    @Override
    public void run() {
        // Shows the bitmap only while the row still holds this type (bindViewHolder tags the row
        // with its type; a recycled row has another), then caches it so later binds skip rendering.
        if (((View) task.imageView.getParent()).getTag() == task.type)
            task.panel.applyPreview(task.imageView, bitmap);
        task.panel.bitmapCache.put(task.type, bitmap);
    }

    FilterPreviewPost(FilterPreviewTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }
}
