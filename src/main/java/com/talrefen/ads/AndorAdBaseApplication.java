/*
 * An Application subclass that stores itself in a static field when created.
 */
package com.talrefen.ads;

import android.app.Application;

public class AndorAdBaseApplication extends Application {

    protected static AndorAdBaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }
}
