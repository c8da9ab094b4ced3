// Stand-in for com.facebook.appevents.AppEventsLogger (the Facebook SDK), which the registry does
// not serve. Activation sends nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
