// Stand-in for com.facebook.ads.Ad (Facebook Audience Network), which the registry does not serve.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
