/*
 * Renders one filter thumbnail off the main thread: a new GPU filter is set to the type and run
 * over the panel's preview bitmap, and the result is posted to the panel's handler, which shows it
 * if the row still matches and caches it.
 */
package app.filter.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanmero.util.FilterCreater;

import app.filter4.OptionGpuFilter;
import app.filter2.FilterRenderer;

class FilterPreviewTask implements Runnable {

    final FilterPanel panel;
    final FilterCreater.OptionType type;
    final ImageView imageView;

    @Override
    public void run() {
        OptionGpuFilter filter = new OptionGpuFilter();
        filter.setOption(this.type);
        Bitmap filtered = FilterRenderer.getInstance().renderFilter(filter, this.panel.previewBitmap);
        this.panel.handler.post(new FilterPreviewPost(this, filtered));
    }

    FilterPreviewTask(FilterPanel panel, FilterCreater.OptionType type, ImageView imageView) {
        this.panel = panel;
        this.type = type;
        this.imageView = imageView;
    }
}
