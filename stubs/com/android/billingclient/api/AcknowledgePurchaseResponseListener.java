// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing), which the
// registry does not serve.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
