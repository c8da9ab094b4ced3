/*
 * Main-thread follow-up to FilterRefreshTask. When recreate is set, it puts the full-resolution
 * original bitmap back into the GPU view and gives it a full-size filter for saving, then reports
 * readiness to the callback.
 */
package com.lanmero.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterRefreshDone implements Runnable{
    final FilterRefreshTask refreshTask;

    FilterRefreshDone(FilterRefreshTask task){
        refreshTask = task;
    }

    @Override
    public void run(){
        if (refreshTask.recreate){
            refreshTask.filterView.gpuImageView.resetImage(refreshTask.filterView
                    .originalBitmap);
            // The worker has already replaced the cached paper-texture and light-leak groups, so
            // this createFilter call reuses them and only reapplies the current filterParams.
            GPUImageFilter filter = refreshTask.filterView.createFilter
                    (refreshTask.filterView.selectedFilterType, false);
            refreshTask.filterView.gpuImageView.updateSaveFilter(filter);
        }

        if (refreshTask.callback != null){
            refreshTask.callback.onReady();
        }
    }
}
