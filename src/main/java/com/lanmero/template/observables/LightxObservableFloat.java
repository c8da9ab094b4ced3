/*
 * Float observable that passes its change notification through a Handler when one is supplied at
 * construction.
 */
package com.lanmero.template.observables;

import android.os.Handler;

import com.lanmero.databinding.ObservableFloat;

public class LightxObservableFloat extends ObservableFloat {
    private Handler handler;

    public LightxObservableFloat(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        if (handler == null) {
            super.notifyChange();
        } else {
            // Posting queues the notification on the handler's looper thread, so listeners run
            // there and after the caller returns; a null handler keeps it synchronous.
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    LightxObservableFloat.super.notifyChange();
                }
            });
        }
    }
}
