package com.lanmero.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanmero.application.BaseApplication;

import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.HomeSettings;

/**
 * The pro state of the app, read from Google Play Billing through BillingClientLifecycle. A user is
 * pro only while the store reports a purchased pro subscription; nothing else (no setting, no
 * stored flag) makes the user pro. Feature checks, ads and the pro pages ask here.
 */
public class PurchaseManager {

    public enum PURCHASE_STATES {
        SUBSCRIBED,
        SUBSCRIBED_NEW,
        CANCELLED,
        VERIFICATION_FAILED,
        SERVER_ERROR,
        NETWORK_ERROR
    }

    /**
     * onPurchaseStarted when the store flow is launched, then one onPurchaseResult.
     */
    public interface PurchaseCallback {
        void onPurchaseStarted();

        void onPurchaseResult(PURCHASE_STATES state, String message);
    }

    private static final String PRO_MONTHLY_SKU = "lanmero_pro_monthly_subs";
    private static final String PRO_YEARLY_SKU = "lanmero_pro_yearly_subs";
    private static final String AI_MONTHLY_SKU = "lanmero_aiart_monthly_subs";

    private static PurchaseManager instance;

    private final Context context;
    private final BillingClientLifecycle billingLifecycle;
    private final MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> subscriptionStatus = new MutableLiveData<>(false);
    /** Purchased items of this app's products, as the store last reported them. */
    private final List<Purchase> ownedPurchases = new ArrayList<>();
    private String purchaseSource;
    private PurchaseCallback pendingCallback;

    private PurchaseManager(Context context) {
        this.context = context;
        this.billingLifecycle = new BillingClientLifecycle(context, this);
    }

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager(BaseApplication.getBaseApplication());
        }
        return instance;
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return billingLifecycle;
    }

    // ---- pro checks ------------------------------------------------------------------------

    /**
     * True while the store reports a purchased pro subscription.
     */
    public boolean isPremium() {
        for (Purchase purchase : ownedPurchases) {
            for (String sku : purchase.getSkus()) {
                if (getSubscriptionSkus().contains(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAllowed() {
        return isPremium();
    }

    public boolean isProUser() {
        return isPremium();
    }

    public boolean isPremiumUser() {
        return isPremium();
    }

    public boolean isSubscribed() {
        return isPremium();
    }

    /**
     * Blocked features (and ads) apply to everyone who is not pro.
     */
    public boolean isFeatureBlocked() {
        return !isAllowed();
    }

    public boolean shouldShowAds() {
        return !isAllowed();
    }

    /**
     * Asks the store for the owned purchases again (the answer arrives later) and returns the pro
     * state known now.
     */
    public boolean refreshPurchases() {
        if (billingLifecycle.isReady()) {
            billingLifecycle.queryPurchases();
        }
        return isPremium();
    }

    /**
     * Pro time earned by referrals is granted by the referral server only; this build reaches no
     * such server, so no referral time is active.
     */
    public boolean isReferralActive() {
        return false;
    }

    public int getReferralDaysLeft() {
        return 0;
    }

    // ---- subscriptions and trials -----------------------------------------------------------

    public List<String> getSubscriptionSkus() {
        return Arrays.asList(PRO_MONTHLY_SKU, PRO_YEARLY_SKU);
    }

    public boolean hasFreeTrial(SkuDetails skuDetails) {
        return skuDetails != null && !TextUtils.isEmpty(skuDetails.getFreeTrialPeriod());
    }

    /**
     * Days of the ISO-8601 trial period: "P3D" gives 3, "P1W" gives 7; 0 when there is none.
     */
    public int getFreeTrialDays(SkuDetails skuDetails) {
        if (!hasFreeTrial(skuDetails)) {
            return 0;
        }
        try {
            Period period = Period.parse(skuDetails.getFreeTrialPeriod());
            return period.getDays() + period.getMonths() * 30 + period.getYears() * 365;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * A trial is on offer to a user who is not pro when a loaded pro SKU has a free trial.
     */
    public boolean isPromotionAvailable() {
        if (isPremium()) {
            return false;
        }
        Map<String, SkuDetails> details = skuDetailsLiveData.getValue();
        if (details != null) {
            for (SkuDetails skuDetails : details.values()) {
                if (hasFreeTrial(skuDetails)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPromotionActive() {
        return isPromotionAvailable();
    }

    public boolean hasTrialOffer() {
        return isPromotionAvailable();
    }

    public boolean isFreeTrialAvailable() {
        return isPromotionAvailable();
    }

    /**
     * True while the user's pro subscription is one that starts with a free trial.
     */
    public boolean isTrialEnabled() {
        Map<String, SkuDetails> details = skuDetailsLiveData.getValue();
        if (details == null) {
            return false;
        }
        for (Purchase purchase : ownedPurchases) {
            for (String sku : purchase.getSkus()) {
                if (getSubscriptionSkus().contains(sku) && hasFreeTrial(details.get(sku))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- live data ---------------------------------------------------------------------------

    public LiveData<List<Purchase>> getPurchasesLiveData() {
        return purchasesLiveData;
    }

    public LiveData<Map<String, SkuDetails>> getSkuDetailsLiveData() {
        return skuDetailsLiveData;
    }

    public LiveData<Map<String, ProductDetails>> getProductDetailsLiveData() {
        return productDetailsLiveData;
    }

    /**
     * Emits the pro state each time the owned purchases change.
     */
    public LiveData<Boolean> getSubscriptionStatus() {
        return subscriptionStatus;
    }

    // ---- purchase flow ---------------------------------------------------------------------

    /**
     * Records where the purchase was started from (the pro page opens next).
     */
    public void startPurchase(String source) {
        purchaseSource = source;
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params, String source,
                                  PurchaseCallback callback) {
        purchaseSource = source;
        pendingCallback = callback;
        if (callback != null) {
            callback.onPurchaseStarted();
        }
        BillingResult result = billingLifecycle.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            finishPurchase(stateFor(result.getResponseCode()), result.getDebugMessage());
        }
    }

    /**
     * Buys a product (AI credits) with its first subscription offer.
     */
    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails, String source,
                                   PurchaseCallback callback) {
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            productParams.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();
        launchBillingFlow(activity, params, source, callback);
    }

    /**
     * Play Billing returns no activity results, so none is handled here.
     */
    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Asks the store for the owned purchases; purchases found reach getPurchasesLiveData().
     */
    public void restorePurchases(Activity activity) {
        billingLifecycle.queryPurchases();
    }

    /**
     * Connects to the store, which loads the SKU details and the owned purchases that every pro
     * check is made against.
     */
    public void loadVerificationData() {
        billingLifecycle.create();
    }

    /**
     * Forgets the owned purchases until the store reports them again.
     */
    public void resetPurchases() {
        ownedPurchases.clear();
        publishPurchases();
    }

    // ---- AI credits --------------------------------------------------------------------------

    public List<String> getProductIds() {
        return Collections.singletonList(AI_MONTHLY_SKU);
    }

    public void refreshProductDetails() {
        billingLifecycle.queryProductDetails();
    }

    public ProductDetails getCachedProductDetails() {
        Map<String, ProductDetails> details = productDetailsLiveData.getValue();
        return details != null ? details.get(AI_MONTHLY_SKU) : null;
    }

    public String getFormattedPrice(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return "";
        }
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? "" : phases.get(0).getFormattedPrice();
    }

    public String getDefaultPrice() {
        return getFormattedPrice(getCachedProductDetails());
    }

    public boolean canPurchaseCredits() {
        return getCachedProductDetails() != null;
    }

    // ---- results from BillingClientLifecycle -------------------------------------------------

    /**
     * Result of a billing flow. Purchased items of this app's products are kept (and acknowledged
     * when new); pending ones wait for the next update.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingLifecycle.queryPurchases();
            finishPurchase(PURCHASE_STATES.SUBSCRIBED, billingResult.getDebugMessage());
            return;
        }
        if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            finishPurchase(stateFor(code), billingResult.getDebugMessage());
            return;
        }
        boolean verified = false;
        boolean isNew = false;
        boolean pending = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                pending = true;
            } else if (isOwnProduct(purchase)) {
                verified = true;
                addOwned(purchase);
                if (!purchase.isAcknowledged()) {
                    isNew = true;
                    billingLifecycle.acknowledgePurchase(purchase, result -> { });
                }
            }
        }
        publishPurchases();
        if (verified) {
            finishPurchase(isNew ? PURCHASE_STATES.SUBSCRIBED_NEW : PURCHASE_STATES.SUBSCRIBED, "");
        } else if (!pending) {
            finishPurchase(PURCHASE_STATES.VERIFICATION_FAILED, "");
        }
    }

    /**
     * The owned purchases the store reported; a failed query keeps what is known.
     */
    void onPurchasesLoaded(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        ownedPurchases.clear();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isOwnProduct(purchase)) {
                ownedPurchases.add(purchase);
            }
        }
        publishPurchases();
    }

    /**
     * Keeps the SKU details and stores whether a trial is on offer, and for how many days, for the
     * screens that read those preferences.
     */
    void onSkuDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            return;
        }
        Map<String, SkuDetails> details = new HashMap<>();
        int trialDays = 0;
        for (SkuDetails skuDetails : skuDetailsList) {
            details.put(skuDetails.getSku(), skuDetails);
            trialDays = Math.max(trialDays, getFreeTrialDays(skuDetails));
        }
        skuDetailsLiveData.setValue(details);
        HomeSettings.putBoolean(context, "PREFF_IS_PROMOTION_AVAILABLE", isPromotionAvailable());
        HomeSettings.putString(context, "PREF_PURCHASE_FREE_TRIAL_DAYS", String.valueOf(trialDays));
    }

    void onProductDetailsLoaded(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null) {
            return;
        }
        Map<String, ProductDetails> details = new HashMap<>();
        for (ProductDetails productDetails : productDetailsList) {
            details.put(productDetails.getProductId(), productDetails);
        }
        productDetailsLiveData.setValue(details);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private boolean isOwnProduct(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            if (getSubscriptionSkus().contains(sku) || getProductIds().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    private void addOwned(Purchase purchase) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                ownedPurchases.set(i, purchase);
                return;
            }
        }
        ownedPurchases.add(purchase);
    }

    private void publishPurchases() {
        purchasesLiveData.setValue(new ArrayList<>(ownedPurchases));
        subscriptionStatus.setValue(isPremium());
    }

    private void finishPurchase(PURCHASE_STATES state, String message) {
        PurchaseCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPurchaseResult(state, message);
        }
    }

    private static PURCHASE_STATES stateFor(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return PURCHASE_STATES.CANCELLED;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return PURCHASE_STATES.NETWORK_ERROR;
            default:
                return PURCHASE_STATES.SERVER_ERROR;
        }
    }
}
