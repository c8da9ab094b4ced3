package com.lanmero.observables;

import android.os.Handler;

import com.lanmero.databinding.ObservableLong;

/**
 * Carries an int and a long with each change and reports the change under the given property id,
 * posted through the handler when one is given.
 */
public class LightxObservableLong extends ObservableLong {
    private Handler handler;
    private int extraInt;
    private long extraLong;

    public LightxObservableLong(Handler handler) {
        super();
        this.handler = handler;
    }

    public void setValueWithExtras(int extraInt, long extraLong, final int propertyId) {
        this.extraInt = extraInt;
        this.extraLong = extraLong;
        if (handler == null) {
            notifyPropertyChanged(propertyId);
        } else {
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    notifyPropertyChanged(propertyId);
                }
            });
        }
    }

    public int getExtraInt() {
        return extraInt;
    }

    public long getExtraLong() {
        return extraLong;
    }

    public void clear() {
        extraInt = 0;
        extraLong = 0;
    }
}
