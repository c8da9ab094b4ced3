/*
 * Runs on the main thread to hide the progress dialog and hand the filter that FilterCreateTask
 * built to the task's callback; with no callback it does nothing.
 */
package com.lanmero.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterApplyTask implements Runnable{
    final FilterCreateTask createTask;
    final GPUImageFilter filter;

    FilterApplyTask(FilterCreateTask task, GPUImageFilter filter){
        createTask = task;
        this.filter = filter;
    }

    @Override
    public void run(){
        if (createTask.callback != null){
            createTask.filterView.hostActivity.hideProgress();
            createTask.callback.onFilterReady(filter);
        }
    }
}
