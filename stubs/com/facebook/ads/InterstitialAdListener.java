// Stand-in for com.facebook.ads.InterstitialAdListener (Facebook Audience Network), which the
// registry does not serve.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
