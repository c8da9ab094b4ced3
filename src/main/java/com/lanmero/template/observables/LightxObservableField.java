/*
 * Generic observable field whose change notification runs on a supplied Handler's thread when one
 * is set.
 */
package com.lanmero.template.observables;

import android.os.Handler;

import com.lanmero.databinding.ObservableField;

public class LightxObservableField<T> extends ObservableField<T> {
    private Handler handler;

    public LightxObservableField(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void notifyChange() {
        // With no handler the parent notifies at once on the calling thread; otherwise the
        // notification is posted and runs after this call returns.
        if (handler == null) {
            super.notifyChange();
        } else {
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    LightxObservableField.super.notifyChange();
                }
            });
        }
    }
}
