/*
 * Loads filter bitmaps off the main thread and keeps them in an LRU cache keyed by filter type.
 * initCache must run before loadFilter, because the cache field starts null and loadFilter reads
 * it without a check. On a miss, a FilterTask calls the callback's createBitmap on a new thread.
 * It then posts the result to the main looper, where the bitmap is cached and handed to
 * onFilterReady.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;

import androidx.collection.LruCache;

public class FilterLoader {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LruCache<String, Bitmap> cache;

    public void loadFilter(Filters.Filter filter,FilterCallback filterCallback) {
        // A hit calls back at once on the caller's thread. The key is the type's enum name, so
        // every filter of one type shares one entry.
        if (cache.get(filter.getType().name()) != null) {
            filterCallback.onFilterReady(filter.getType(),cache.get(filter.getType().name()));
        } else {
            FilterTask filterTask = new FilterTask(filter.getType(),filterCallback);
            Thread thread;
            thread = new Thread(filterTask);
            thread.start();
        }
    }

    public void initCache() {
        cache = Utils.createBitmapCache(100);
    }

    private class FilterTask implements Runnable {
        private FilterCallback callback;
        private FilterCreater.FilterType filterType;

        public void run() {
            final Bitmap bitmap = callback.createBitmap();
            mainHandler.post(new Runnable() {
                public void run() {
                    // A null bitmap, or a cache that is null, ends the task with no callback at
                    // all.
                    if (bitmap == null || cache == null) {
                        return;
                    }

                    cache.put(filterType.name(), bitmap);
                    callback.onFilterReady(filterType,bitmap);
                }
            });
        }

        private FilterTask(FilterCreater.FilterType filterType, FilterCallback filterCallback) {
            this.filterType = filterType;
            this.callback = filterCallback;
        }
    }

    public interface FilterCallback {
        void onFilterReady(FilterCreater.FilterType filterType,Bitmap bitmap);
        Bitmap createBitmap();
    }
}
