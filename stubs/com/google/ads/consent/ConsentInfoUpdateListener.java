// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (the Google Mobile Ads Consent SDK),
// which the registry does not serve.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
