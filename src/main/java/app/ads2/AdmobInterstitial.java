/*
 * Wraps the callback-based InterstitialAd.load so that the loaded ad is held in a field. loadAd
 * sets the loading flag; the load callback clears it and either stores the ad or drops it; show
 * hands the ad over once and empties the field. The single AdListener receives the load outcome
 * and also the full-screen show and dismiss events, passed on as onAdOpened and onAdClosed.
 * setAdUnitId should come before loadAd, since loadAd reads the id at that moment.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * An AdMob interstitial kept under one object, so AdManager can ask whether it is loaded or loading
 * and show it later. Load results go to the AdListener set here.
 */
public class AdmobInterstitial {

    private String adUnitId;
    private AdListener adListener;
    private InterstitialAd interstitialAd;
    /**
     * True from the call to loadAd until either load callback runs; before the first load, and
     * after a show, isLoaded and isLoading are both false.
     */
    private boolean loading;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(Context context, AdRequest adRequest) {
        loading = true;
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                loading = false;
                interstitialAd = ad;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loading = false;
                // A failed load also drops any ad kept from an earlier load, so isLoaded is false
                // afterwards.
                interstitialAd = null;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(loadAdError);
                }
            }
        });
    }

    /**
     * An interstitial is shown once; it must be loaded again before the next show.
     */
    public void show(Activity activity) {
        if (interstitialAd != null) {
            InterstitialAd ad = interstitialAd;
            // The field is cleared before showing, so isLoaded turns false at once and a second
            // show call does nothing until another load succeeds.
            interstitialAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });
            ad.show(activity);
        }
    }
}
