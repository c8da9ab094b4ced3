// Stand-in for com.google.ads.consent.ConsentStatus (the Google Mobile Ads Consent SDK), which the
// registry does not serve.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
