package app.adevents;

import com.google.android.gms.ads.AdListener;

/**
 * An ad listener told when an interstitial is shown (opened) and when it has finished (closed).
 */
public abstract class AdEventListener extends AdListener {

    public void onAdShown() {
    }

    public void onAdFinished() {
    }

    @Override
    public void onAdOpened() {
        onAdShown();
    }

    @Override
    public void onAdClosed() {
        onAdFinished();
    }
}
