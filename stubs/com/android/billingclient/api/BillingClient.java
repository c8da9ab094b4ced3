// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing), which the registry
// does not serve. There is no Play Store on this machine: setup finishes with BILLING_UNAVAILABLE,
// the client is never ready, every query and purchase flow answers BILLING_UNAVAILABLE, and no
// product, SKU or purchase is ever returned. Results arrive on the main looper, as the real
// client's do. So the app always sees the user as unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The context is ignored here, while Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params,
                                                  ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build never checks it, while Play Billing's build throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new UnavailableBillingClient();
        }
    }

    /** The only client this stand-in makes: no store, so billing is unavailable. */
    private static final class UnavailableBillingClient extends BillingClient {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private static BillingResult unavailable() {
            return BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage("Google Play In-app Billing is not available on this device.")
                    .build();
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(unavailable());
                }
            });
        }

        /**
         * Does nothing here, since no service connection is ever opened, so
         * onBillingServiceDisconnected is never called.
         */
        @Override
        public void endConnection() {
        }

        /**
         * Returns at once without opening any purchase screen, and the PurchasesUpdatedListener
         * given to the builder is never called.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return unavailable();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(unavailable(), null);
                }
            });
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                             final ProductDetailsResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(unavailable(), Collections.<ProductDetails>emptyList());
                }
            });
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryPurchasesResponse(unavailable(), Collections.<Purchase>emptyList());
                }
            });
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                        final AcknowledgePurchaseResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAcknowledgePurchaseResponse(unavailable());
                }
            });
        }
    }
}
