/*
 * Worker-side half of completeAction. When recreate is set, it swaps any cached paper-texture or
 * light-leak group for a fresh one built from selectedFilterType, then posts FilterRefreshDone to
 * the main looper to finish the work on the UI thread.
 */
package com.lanmero.view;

import android.os.Handler;

import app.callback.ReadyCallback;

class FilterRefreshTask implements Runnable{
    final boolean    recreate;
    final FilterView filterView;
    final ReadyCallback callback;

    FilterRefreshTask(FilterView view, boolean recreate, ReadyCallback callback){
        filterView      = view;
        this.recreate   = recreate;
        this.callback   = callback;
    }

    @Override
    public void run(){
        if (recreate){
            // Only caches already in use are rebuilt, because a null field marks that group as
            // inactive. A fresh non-null paper texture also means createFilter skips drawing a new
            // random tint.
            if (filterView.paperTextureFilter != null){
                filterView.paperTextureFilter = filterView.createPaperTexture
                        (filterView.selectedFilterType);
            }

            if (filterView.lightLeakFilter != null){
                filterView.lightLeakFilter =
                        filterView.createLightLeak(filterView.selectedFilterType);
            }
        }
        Handler handler = new Handler(filterView.hostActivity.getMainLooper());
        handler.post(new FilterRefreshDone(this));
    }
}
