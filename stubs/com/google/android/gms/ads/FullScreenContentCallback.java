// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (play-services-ads), which the
// registry does not serve. Only the members the code calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
