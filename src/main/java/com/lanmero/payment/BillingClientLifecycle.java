package com.lanmero.payment;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the Play Billing client of the process. It follows the lifecycle it observes: create() on
 * ON_CREATE connects, destroy() on ON_DESTROY disconnects. Once connected it loads the SKU
 * details, product details and owned purchases; every result goes to PurchaseManager.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener {

    private final Context context;
    private final PurchaseManager purchaseManager;
    private BillingClient billingClient;

    BillingClientLifecycle(Context context, PurchaseManager purchaseManager) {
        this.context = context;
        this.purchaseManager = purchaseManager;
    }

    /**
     * Builds the client on first use and connects it unless it is already connected.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryProductDetails();
            queryPurchases();
        }
    }

    /**
     * The next create() connects again.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Purchases from a billing flow, or the update the store pushes.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        purchaseManager.onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Owned subscriptions. While not connected this connects first; the query then runs once the
     * setup succeeds.
     */
    public void queryPurchases() {
        if (!isReady()) {
            create();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, purchaseManager::onPurchasesLoaded);
    }

    public void querySkuDetails() {
        if (!isReady()) {
            create();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(purchaseManager.getSubscriptionSkus())
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, purchaseManager::onSkuDetailsLoaded);
    }

    public void queryProductDetails() {
        if (!isReady()) {
            create();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : purchaseManager.getProductIds()) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, purchaseManager::onProductDetailsLoaded);
    }

    /**
     * Without a client the flow cannot start; the result says the service is disconnected.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (billingClient == null) {
            return BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .build();
        }
        return billingClient.launchBillingFlow(activity, params);
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, listener);
    }
}
