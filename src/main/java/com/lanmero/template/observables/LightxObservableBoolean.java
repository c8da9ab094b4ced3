/*
 * Boolean observable that can hand its change notification to a Handler instead of running it on
 * the caller's thread.
 */
package com.lanmero.template.observables;

import android.os.Handler;

import com.lanmero.databinding.ObservableBoolean;

public class LightxObservableBoolean extends ObservableBoolean {
    private Handler handler;

    public LightxObservableBoolean(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        if (handler == null) {
            super.notifyChange();
        } else {
            // Posting queues the parent's notifyChange to run later on the handler's looper
            // thread; a null handler notifies immediately on the calling thread.
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    LightxObservableBoolean.super.notifyChange();
                }
            });
        }
    }
}
