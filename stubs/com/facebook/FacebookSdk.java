// Stand-in for com.facebook.FacebookSdk (the Facebook SDK), which the registry does not serve. It
// only records that it was initialised; nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
