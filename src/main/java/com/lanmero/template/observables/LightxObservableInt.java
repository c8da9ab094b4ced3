/*
 * Int observable whose notifyChange either runs directly or is queued to a given Handler's thread.
 */
package com.lanmero.template.observables;

import android.os.Handler;

import com.lanmero.databinding.ObservableInt;

public class LightxObservableInt extends ObservableInt {
    private Handler handler;

    public LightxObservableInt(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        if (handler == null) {
            super.notifyChange();
        } else {
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    // The qualified super call reaches the parent's notifyChange from inside the
                    // Runnable; calling notifyChange here would post again and never notify.
                    LightxObservableInt.super.notifyChange();
                }
            });
        }
    }
}
