/*
 * Builds one GPUImage filter on the worker thread that createFilterAsync starts, then posts a
 * FilterApplyTask to the host activity's main looper so the callback always runs on the UI thread.
 * Because createFilter may fill FilterView's cached filter fields and read filterParams, this task
 * shares that state with the main thread.
 */
package com.lanmero.view;

import android.os.Handler;

import com.lanmero.util.FilterCreater;

import app.callback.FilterCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterCreateTask implements Runnable
{
    final boolean                preview;
    final FilterView           filterView;
    final FilterCallback   callback;
    final FilterCreater.FilterType  type;

    FilterCreateTask(FilterView filterView,
                     FilterCreater.FilterType type,
                     boolean preview,
                     FilterCallback callback)
    {
        this.filterView = filterView;
        this.type       = type;
        this.preview    = preview;
        this.callback   = callback;
    }

    @Override
    public void run()
    {
        // preview is passed as isThumb, so true gives a scaled-down, uncached filter and false
        // reuses or fills FilterView's full-size cache.
        final GPUImageFilter filter = filterView.createFilter(type, preview);
        Handler handler = new Handler(filterView.hostActivity.getMainLooper());
        handler.post(new FilterApplyTask(this, filter));
    }
}
