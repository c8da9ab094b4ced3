// Stand-in for com.facebook.ads.NativeAdListener (Facebook Audience Network), which the registry
// does not serve.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
