/*
 * Shows a subscription offer screen that lists the app's subscription plans, preselects one with a
 * free trial, shows its discount and trial text, and starts the Play Billing purchase for it.
 * onCreateView inflates the layout once and then wires the billing LiveData observers and the
 * click listeners. The SKU observer rebuilds skuDetailsList and selectedIndex and then calls
 * updatePriceViews, so both fields must be set before any price text or purchase uses them. The
 * Continue button runs startPurchase, purchaseAt and launchPurchaseFlow, whose PurchaseManager
 * callback drives the progress dialog and the result dialogs. Any non-empty purchase list reported
 * by PurchaseManager closes the activity through onRestoreResult.
 */
package com.lanmero.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.callback.ActionCallback3;
import app.tools.EventBusHelper;
import app.tools.ScreenClosedEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanmero.R;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProTrialFragment extends BaseFragment implements View.OnClickListener, ActionCallback3 {

    /**
     * Position in skuDetailsList of the plan that Continue buys. It starts at 0 and is moved only
     * when a SKU with a free trial is found; otherwise it keeps its earlier value.
     */
    private int selectedIndex;

    public ProTrialFragment() {
        skuDetailsList = new ArrayList<SkuDetails>();
    }

    /**
     * Source label passed to PurchaseManager.launchBillingFlow with every purchase; nothing in
     * this class changes it.
     */
    private String purchaseSource = "Trial";
    /**
     * Plans in the order given by getSubscriptionSkus, refilled on each SKU update; selectedIndex
     * indexes into this list.
     */
    private final ArrayList<SkuDetails> skuDetailsList;

    /**
     * Hides Continue until prices arrive; updatePriceViews makes it visible again once a selected
     * plan exists. Both observers are bound to the view lifecycle, so they stop delivering when
     * the view is destroyed.
     */
    private void observeBillingState() {
        rootView.findViewById(R.id.btnContinue).setVisibility(View.GONE);
        PurchaseManager.getInstance().getPurchasesLiveData().observe(getViewLifecycleOwner(), new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // A null or empty list is ignored; any purchase at all counts as a successful
                // restore. LiveData hands an already stored value to a new observer, so a user who
                // already owns a purchase leaves the screen as soon as it opens.
                if (purchases != null) {
                    if (purchases.size() > 0) {
                        onRestoreResult(0);
                    }
                }
            }
        });
        PurchaseManager.getInstance().getSkuDetailsLiveData().observe(getViewLifecycleOwner(), new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> skuDetails) {
                // Cleared first so that repeated SKU emissions do not append duplicates.
                skuDetailsList.clear();
                ArrayList<String> arrLstSkuId = new ArrayList<>();
                arrLstSkuId.addAll(PurchaseManager.getInstance().getSubscriptionSkus());
                // IDs missing from the map are skipped. Example: SKUs [monthly, yearly] where only
                // yearly has a trial give the list [monthly, yearly] and selectedIndex 1. If
                // several plans have trials, the last one wins.
                for (String skuId : arrLstSkuId) {
                    if (skuDetails.containsKey(skuId)) {
                        SkuDetails skuDetail = skuDetails.get(skuId);
                        skuDetailsList.add(skuDetail);
                        if (PurchaseManager.getInstance().hasFreeTrial(skuDetail)) {
                            selectedIndex = skuDetailsList.indexOf(skuDetail);
                        }
                    }
                }
                // Runs after every emission, even when no SKU matched and the list is empty;
                // updatePriceViews then returns early.
                updatePriceViews();
            }
        });
    }


    /**
     * Also sets the inherited layoutInflater field and swaps the header image. Cancel and Continue
     * go to onClick(View); the other views get their own listeners.
     */
    private void setupClickListeners() {
        layoutInflater = LayoutInflater.from(lanmeroActivity);
        rootView.findViewById(R.id.imgCancel).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.jumpingGirlImg)).setImageResource(R.drawable.pro_trail_background);

        rootView.findViewById(R.id.restorePurchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected()) {
                    // A restore is only requested while PurchaseManager reports the user as not
                    // allowed. Its outcome comes back through the purchases observer, not here; an
                    // allowed user gets a toast and is sent back.
                    if (!PurchaseManager.getInstance().isAllowed()) {
                        PurchaseManager.getInstance().restorePurchases(getLanmeroActivity());
                    } else {
                        Toast.makeText(lanmeroActivity, lanmeroActivity.getString(R.string.ALREADY_SUBSCRIBED), Toast.LENGTH_SHORT).show();
                        lanmeroActivity.onBackPressed();
                    }
                } else {
                    lanmeroActivity.showNetworkError();
                }
            }
        });
        rootView.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected()) {
                    // Opens the in-app web page screen, passing its destination ID, page address,
                    // action bar title and action bar flag as extras. The privacy link below uses
                    // the same extras.
                    Intent intent = new Intent(lanmeroActivity,
                            LanmeroFragmentActivity.class);
                    intent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    intent.putExtra("bundle_key_deeplink_extraparam1",
                            "https://app.example/terms.html");
                    intent.putExtra("bundle_actionbar_title", lanmeroActivity.getString(R.string.tnc));
                    intent.putExtra("bundle_show_actionbar", true);
                    lanmeroActivity.startActivity(intent);
                } else {
                    lanmeroActivity.showNetworkError();
                }
            }
        });

        rootView.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkConnected()) {
                    Intent intent = new Intent(lanmeroActivity,
                            LanmeroFragmentActivity.class);
                    intent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    intent.putExtra("bundle_key_deeplink_extraparam1",
                            "https://app.example/privacy_policy.html");
                    intent.putExtra("bundle_actionbar_title", lanmeroActivity.getString(R.string.privacy_policy));
                    intent.putExtra("bundle_show_actionbar", true);
                    lanmeroActivity.startActivity(intent);
                } else {
                    lanmeroActivity.showNetworkError();
                }

            }
        });

        rootView.findViewById(R.id.viewAllPlans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the full plan list screen to the activity in place of this offer.
                lanmeroActivity.onFragmentChanged(new SubscriptionListFragment(), "", true);
            }
        });


        rootView.findViewById(R.id.btnContinue).setOnClickListener(this);
    }

    /**
     * Starts a purchase of the selected plan, or shows a network error when offline.
     */
    private void startPurchase() {
        if (Utils.isNetworkConnected()) {
            // selectedIndex was chosen by the SKU observer; the network is checked again inside
            // launchPurchaseFlow.
            purchaseAt(selectedIndex);
        } else {
            lanmeroActivity.showNetworkError();
        }
    }

    /**
     * Validates the index, builds BillingFlowParams from the chosen SkuDetails, and starts the
     * flow through PurchaseManager. The callback shows a processing dialog when the flow starts
     * and hides it before acting on the result.
     */
    private void launchPurchaseFlow(int index) {
        if (Utils.isNetworkConnected()) {
            // An out-of-range index, a null entry or an empty SKU id returns without any
            // feedback to the user.
            if (index >= skuDetailsList.size()) {
                return;
            }
            if (skuDetailsList.get(index) == null) {
                return;
            }
            if (TextUtils.isEmpty(skuDetailsList.get(index).getSku())) {
                return;
            }
            com.android.billingclient.api.BillingFlowParams purchaseParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(index))
                    .build();
            // A billing lifecycle that exists but is not ready is created again before launching.
            // A null lifecycle skips this step and the launch still goes ahead.
            if (PurchaseManager.getInstance().getBillingLifecycle() != null && !PurchaseManager.getInstance().getBillingLifecycle().isReady()) {
                PurchaseManager.getInstance().getBillingLifecycle().create();
            }

            PurchaseManager.getInstance()
                    .launchBillingFlow(lanmeroActivity, purchaseParams, purchaseSource, new PurchaseManager.PurchaseCallback() {
                        @Override
                        public void onPurchaseStarted() {
                            // Every UI call in this callback is skipped when isActivityReady is
                            // false, because the result can arrive after the screen has gone.
                            if (isActivityReady()) {
                                lanmeroActivity.showProcessingDialog(false);
                            }
                        }

                        @Override
                        public void onPurchaseResult(PurchaseManager.PURCHASE_STATES state, String message) {
                            if (isActivityReady()) {
                                lanmeroActivity.hideProgress();
                                // States without a case below only hide the progress dialog.
                                switch (state) {
                                    case SUBSCRIBED:
                                    case SUBSCRIBED_NEW:
                                        lanmeroActivity.onBackPressed();
                                        break;
                                    case VERIFICATION_FAILED:
                                    case SERVER_ERROR:
                                        if (isFragmentActive()) {
                                            // An empty message falls back to a generic retry text;
                                            // otherwise the server's message is shown through the
                                            // settings dialog.
                                            if (TextUtils.isEmpty(message)) {
                                                lanmeroActivity.showErrorDialog(lanmeroActivity.getString(R.string.something_went_wrong_please_try_again));
                                            } else {
                                                lanmeroActivity.showSettingsDialog(message);
                                            }
                                        }
                                        break;
                                    case NETWORK_ERROR:
                                        if (isFragmentActive()) {
                                            // The positive button retries a restore when online,
                                            // and its result again arrives through the purchases
                                            // observer. The negative button leaves the screen.
                                            lanmeroActivity.showConfirmDialog(
                                                    lanmeroActivity.getString(R.string.string_pro_validation_fail),
                                                    getString(R.string.restore),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (Utils.isNetworkConnected()) {
                                                                PurchaseManager.getInstance().restorePurchases(getLanmeroActivity());
                                                            } else {
                                                                lanmeroActivity.showNetworkError();
                                                            }
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            lanmeroActivity.onBackPressed();
                                                        }
                                                    }
                                            );

                                        }
                                        break;
                                }
                            }
                        }
                    });
        } else {
            lanmeroActivity.showNetworkError();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updatePriceViews() {
        if (skuDetailsList.size() <= selectedIndex) {
            return;
        }
        SkuDetails selectedItem = skuDetailsList.get(selectedIndex);
        SkuDetails monthItem = null;
        SkuDetails yearItem = null;
        // Plans are classified by their ISO 8601 period, so P1M counts as monthly and P1Y as
        // yearly. When two plans share a period, the later one wins.
        for (SkuDetails skuDetail : skuDetailsList) {
            if (skuDetail.getSubscriptionPeriod().toLowerCase().contains("1m")) {
                monthItem = skuDetail;
            } else if (skuDetail.getSubscriptionPeriod().toLowerCase().contains("1y")) {
                yearItem = skuDetail;
            }
        }
        // Percentage saved by the selected plan against twelve monthly payments
        long discount = 0;
        // Both prices are truncated to whole units before the math. Example: a monthly price of
        // 4.99 becomes 4 and a selected price of 29.99 becomes 29, so the saving is 12*4-29=19 and
        // the discount is 1900/48=39%. A monthly price under one unit truncates to 0, which the
        // check below catches, leaving 0%.
        if (selectedItem != null && monthItem != null) {
            long monthlyPrice = monthItem.getPriceAmountMicros() / 1000000; //monthly price in whole currency units
            long yearlyPrice = selectedItem.getPriceAmountMicros() / 1000000; //selected plan price in whole currency units
            long discountPrice = 12 * monthlyPrice - yearlyPrice;
            if (monthlyPrice != 0) {
                discount = discountPrice * 100 / (monthlyPrice * 12);
            }
        }
        // The number and its percent sign are formatted into the localized percent_off string.
        String discountTxt = ((int) discount) + "% ";
        discountTxt = lanmeroActivity.getString(R.string.percent_off, discountTxt);
        ((TextView) rootView.findViewById(R.id.tvDiscount)).setText(discountTxt);
        ((TextView) rootView.findViewById(R.id.btnContinue)).setText(selectedItem != null && hasFreeTrial(selectedItem) ?
                String.format(getString(R.string.string_continue_with), PurchaseManager.getInstance().getFreeTrialDays(selectedItem))
                : getString(R.string.string_continue));
        // The trial line shows the plan price and "month" only for an uppercase "1M" period,
        // otherwise "yr". INVISIBLE keeps its layout space when there is no trial.
        if (selectedItem != null) {
            ((TextView) rootView.findViewById(R.id.trialEnds)).
                    setText(String.format(getString(R.string.string_trial_ends),
                            selectedItem.getPrice(),
                            skuDetailsList.get(selectedIndex).getSubscriptionPeriod().contains("1M") ? "month" : "yr"));
            rootView.findViewById(R.id.trialEnds).setVisibility(hasFreeTrial(selectedItem) ? View.VISIBLE : View.INVISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.btnContinue)).setVisibility(selectedItem == null ? View.GONE : View.VISIBLE);

        TextView tvActualPrice = rootView.findViewById(R.id.tvActualPrice);
        TextView tvDiscountedPrice = rootView.findViewById(R.id.tvDiscountPrice);
        // The layout may lack the actual price view, in which case the price row is left alone.
        if (tvActualPrice != null) {
            try {
                // With both a monthly and a yearly plan, the yearly price is shown as the offer
                // and twelve monthly payments as the struck-through price.
                if (monthItem != null && yearItem != null) {
                    tvDiscountedPrice.setText(yearItem.getPrice() + "/" + lanmeroActivity.getString(R.string.year));
                    tvActualPrice.setPaintFlags(tvActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // The currency text is whatever remains after removing digits, dots and commas
                    // from the formatted monthly price. Example: "$4.99" gives "$", which the
                    // price starts with, so 4990000*12/1000000f formats as "$59.88". "%,.2f" uses
                    // the default locale's separators.
                    String currencyUnit = monthItem.getPrice().replaceAll("[0-9.,]", "");
                    boolean currencyFirst = monthItem.getPrice().startsWith(currencyUnit);
                    String strPrice = String.format("%,.2f", monthItem.getPriceAmountMicros() * 12 / 1000000f);
                    if (currencyFirst) {
                        strPrice = currencyUnit + strPrice;
                    } else {
                        strPrice = strPrice + currencyUnit;
                    }
                    tvActualPrice.setText(strPrice + "/" + lanmeroActivity.getString(R.string.year));
                }
                // Both views are shown even without a monthly and yearly pair, keeping whatever
                // text the layout already had.
                tvActualPrice.setVisibility(View.VISIBLE);
                tvDiscountedPrice.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
                tvActualPrice.setVisibility(View.GONE);
                tvDiscountedPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Code 0 applies the high-resolution option and finishes the whole activity, not just this
     * fragment. Code 10 reports that there are no products to restore. Any other code only hides
     * the progress dialog.
     */
    public void onRestoreResult(int resultCode) {
        lanmeroActivity.hideProgress();
        if (resultCode == 0) {
            getLanmeroActivity().applyHighResolutionOption();
            lanmeroActivity.finish();
        } else if (resultCode == 10) {
            lanmeroActivity.showErrorResId(R.string.PRODUCT_RESTORE_NO_PRODUCTS);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the Continue button and the start-trial row lead to the same purchase.
        switch (v.getId()) {
            case R.id.btnContinue:
            case R.id.ll_start_trial:
                startPurchase();
                break;
            case R.id.imgCancel:
                lanmeroActivity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // rootView outlives view recreation. The layout, observers and listeners are set up only
        // on the first inflate; later calls detach the kept view from its old parent so the
        // container can add it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_promotion_page, container,
                    false);
            observeBillingState();
            setupClickListeners();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        Window window = lanmeroActivity.getWindow();
        // The window must draw system bar backgrounds for the status and navigation bar colors set
        // below to take effect; this runs on every view creation.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(lanmeroActivity.getColor(R.color.app_background));
        window.setNavigationBarColor(lanmeroActivity.getColor(R.color.app_background));

        return rootView;
    }


    @Override
    public String getScreenName() {
        return "ProTrialPageScreen";
    }

    /**
     * Nothing to do on this screen.
     */
    @Override
    public void recreateActivity() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A ScreenClosedEvent is posted each time the view is destroyed, including when the view
        // is recreated.
        EventBusHelper.getInstance().postEvent(new ScreenClosedEvent());
    }

    /**
     * Nothing to do on this screen.
     */
    @Override
    public void onFragmentReady() {

    }

    /**
     * Nothing to do on this screen.
     */
    @Override
    public void onRefreshState() {

    }


    /**
     * Delegates straight to launchPurchaseFlow.
     */
    private void purchaseAt(int index) {
        launchPurchaseFlow(index);
    }


    /**
     * A plan has a trial when its free trial period is non-empty. The button and trial texts use
     * this check, while the preselection in the SKU observer uses PurchaseManager.hasFreeTrial.
     */
    public boolean hasFreeTrial(SkuDetails skuDetailsItem) {
        return !TextUtils.isEmpty(skuDetailsItem.getFreeTrialPeriod());
    }
}
