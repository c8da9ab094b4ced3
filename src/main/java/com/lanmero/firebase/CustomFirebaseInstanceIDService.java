/*
 * Firebase instance ID service whose token-refresh callback takes no action when invoked.
 */
package com.lanmero.firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
    }

}
