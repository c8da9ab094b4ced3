// Stand-in for FirebaseInstanceIdService (the retired com.google.firebase:firebase-iid), which the
// registry does not serve. No token is ever issued, so onTokenRefresh is never called by it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
