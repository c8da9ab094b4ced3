/*
 * Shows a subscription offer screen: a looping background video, a list of plans, a continue
 * button and legal and restore links. Plans arrive through PurchaseManager's SKU LiveData, which
 * rebuilds skuList, reorders it, picks selectedIndex and then draws the list through an
 * AnimatedAdapter that calls back into this fragment for each row. skuList, selectedIndex and
 * monthlySku are shared by the observer, the row binder, the discount maths and the continue
 * button. A tap on the selected row or on continue starts a billing flow whose callback closes the
 * screen or shows a dialog. A non-empty purchases emission is treated as a successful restore and
 * also closes the screen.
 */
package com.lanmero.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.models.Base;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.scalablevideo.ScalableType;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import app.callback.ActionCallback3;
import app.callback.AdapterCallback;
import app.tools.EventBusHelper;
import app.tools.ScreenClosedEvent;
import ui.pager.AnimatedAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, adapter callback (item type, holder creation and binding) and
 * Volley response and error listener, so those callers reach this instance directly.
 */
public class SubscriptionListFragment extends BaseFragment implements
        View.OnClickListener, ActionCallback3,
        Response.ErrorListener, Response.Listener<Object>, AdapterCallback {

    private AnimatedAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Position in skuList of the highlighted plan. The SKU observer, sortSkuList and row taps set
     * it, and updateContinueButton resets it to 0 when it falls past the end of the list.
     */
    private int selectedIndex;
    private TextView continueButton;
    private ScalableVideoView videoView;
    private ProgressBar progressBar;
    private TextView priceText;
    /**
     * Baseline for the yearly discount. It stays null until an emission contains a period with
     * "m", and until then no discount is shown.
     */
    private SkuDetails monthlySku = null;
    /**
     * Row positions in the adapter equal indexes in this list. After sortSkuList, a slot that no
     * entry landed in holds null.
     */
    private ArrayList<SkuDetails> skuList = new ArrayList<>();

    public SubscriptionListFragment() {
        videoView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView outlives the view, so the layout is inflated and wired only once. On a later
        // call it is detached from its old parent first, because a View with a parent cannot be
        // added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_subscription_list,
                    container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts a ScreenClosedEvent every time the view is destroyed, including when the fragment
        // is only recreating its view.
        EventBusHelper.getInstance().postEvent(new ScreenClosedEvent());
    }

    /**
     * Inner rather than static because it reads the outer lanmeroActivity to apply fonts when the
     * holder is built.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView discountView;
        private ImageView checkView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.discountView = itemView.findViewById(R.id.tvDiscount);
            this.checkView = itemView.findViewById(R.id.imageView);
            FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
            FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, discountView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single product layout, so one view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_carousal_item_list, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewholder) {
        // The cast holds because createViewHolder only ever returns ProductViewHolder.
        bindProductItem((ProductViewHolder) viewholder, position);
    }


    /*===================================================*/
    /* Bind data for product and plans items
     * */

    private void bindProductItem(ProductViewHolder productViewHolder, int position) {
        SkuDetails skuDetails = (skuList.get(position));
        // A null slot shows the literal "Null". A real entry gets its SKU title here, which the
        // price label below replaces.
        productViewHolder.titleView.setText(skuList.get(position) != null ? skuList.get(position).getTitle() : "Null");
        int discountPercent = calculateDiscountPercent(skuDetails);
        // Only a positive percentage shows the label. Zero, or the negative result of a yearly
        // price above twelve monthly prices, hides it.
        if (discountPercent > 0) {
            String save = getLanmeroActivity().getResources().getString(R.string.save) + " " +
                    discountPercent + "% ";
            productViewHolder.discountView.setVisibility(View.VISIBLE);
            save += getLanmeroActivity().getResources().getString(R.string.per) + " " +
                    getLanmeroActivity().getResources().getString(R.string.year);
            productViewHolder.discountView.setText(save);
            productViewHolder.discountView.setVisibility(View.VISIBLE);
        } else
            productViewHolder.discountView.setVisibility(View.GONE);

        // One comparison drives the selected state, the bold or semibold font and the checked
        // icon, so exactly the row at selectedIndex looks chosen.
        productViewHolder.itemView.setSelected(selectedIndex == position);
        FontUtils.applyFont(getLanmeroActivity(), selectedIndex == position ? FontUtils.Fonts.CUSTOM_FONT_BOLD : FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, productViewHolder.titleView);
        productViewHolder.checkView.setImageResource(selectedIndex == position ? R.drawable.checked : R.drawable.un_checked);
        // The position is stored as a tag so the shared listener below can read which row was
        // tapped without capturing a stale position.
        productViewHolder.itemView.setTag(position);

        if (skuDetails != null) {
            String period = skuDetails.getSubscriptionPeriod();
            String price = (skuList.get(position) != null ? skuList.get(position).getPrice() : "1");
            String priceString = formatPriceLabel(period, price);
            // Example: period "P1Y" and price "$29.99" give "$29.99  /  " followed by the year
            // string.
            productViewHolder.titleView.setText(priceString);
        }
        productViewHolder.titleView.setSelected(selectedIndex == position);
        productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();

                if (selectedIndex == index) {
                    // Tapping the already selected plan starts the purchase flow
                    startPurchase();
                } else {
                    // Select the tapped plan, refresh the list and the continue button
                    selectedIndex = index;
                    // The whole list is redrawn so the old row loses its highlight as the new one
                    // gains it.
                    adapter.notifyDataSetChanged();
                    updateContinueButton();
                }
            }
        });
    }

    /**
     * A discount is only computed for an entry whose period contains "y", that has a free trial, and
     * only once monthlySku is known. Otherwise the result is 0.
     */
    private int calculateDiscountPercent(SkuDetails skuDetails) {
        if (skuDetails != null && skuDetails.getSubscriptionPeriod().toLowerCase().contains("y") && monthlySku != null) {
            if (PurchaseManager.getInstance().hasFreeTrial(skuDetails)) {
                long yearlyPrice = skuDetails.getPriceAmountMicros();
                long monthlyPrice = monthlySku.getPriceAmountMicros() * 12;
                // Example: with a price of 30,000,000 micros for this entry and 5,000,000 for monthly, the
                // twelve-month total is 60,000,000, giving (60,000,000 - 30,000,000) * 100 /
                // 60,000,000 = 50. The int cast truncates, so 49.9 becomes 49. A yearly value
                // above twelve months gives a negative result, which hides the label.
                return (int) ((monthlyPrice - yearlyPrice) * 100.0F / monthlyPrice);
            }
        }
        return 0;
    }

    private void observePurchases() {
        // Both observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        PurchaseManager.getInstance().getPurchasesLiveData().observe(getViewLifecycleOwner(), new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                if (purchases!=null && purchases.size()>0) {
                    // Any non-empty purchase list is handled as restore result code 0, which
                    // closes this screen.
                    handleRestoreResult(0);
                }
            }
        });

        PurchaseManager.getInstance().getSkuDetailsLiveData().observe(getViewLifecycleOwner(), new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> skuDetailsList) {
                // Each emission rebuilds skuList from scratch. monthlySku ends up as the last
                // entry whose period contains "m". It is never cleared, so it keeps an earlier value
                // if no entry matches.
                skuList.clear();
                for (String product : skuDetailsList.keySet()) {
                    if (skuDetailsList.containsKey(product)) {
                        SkuDetails skuDetails = skuDetailsList.get(product);
                        skuList.add(skuDetails);
                        // Entries are read in the map's iteration order, so with several "m"
                        // periods the last one visited becomes monthlySku.
                        if (skuDetails.getSubscriptionPeriod().toLowerCase().contains("m")) {
                            monthlySku = skuDetails;
                        }
                        if (skuDetails.getSubscriptionPeriod().toLowerCase().contains("y")) {
                            // This index is provisional: sortSkuList reassigns selectedIndex once
                            // the list is reordered.
                            selectedIndex = skuList.indexOf(skuDetails);
                        }
                    }
                }
                // Sorting must run before the adapter is created or refreshed, so row positions
                // match the final order.
                sortSkuList();
                updateProductList();

            }
        });

    }

    /**
     * Picks the unit suffix from the subscription period. "1M" and "1Y" are matched
     * case-sensitively, an empty period counts as lifetime, and any other period, such as "P3M",
     * gets the plural months string. Example: "P1M" with "$4.99" gives "$4.99  /  " plus the month
     * string.
     */
    private String formatPriceLabel(String period, String price) {
        if (period.contains("1M")) {
            price += "  /  " + getLanmeroActivity().getResources().getString(R.string.month);
        } else if (period.contains("1Y")) {
            price += "  /  " + getLanmeroActivity().getResources().getString(R.string.year);
        } else if (period.equalsIgnoreCase("")) {
            price += "  /  " + getLanmeroActivity().getResources().getString(R.string.string_lifetime);
        } else {
            price += "  /  " + getLanmeroActivity().getResources().getString(R.string.months);
        }
        return price;
    }

    private void onTermsClick(View view) {
        // The page opens only with a network connection. Otherwise the activity's network error is
        // shown.
        if (Utils.isNetworkConnected()) {
            // Opens the terms page as a WebPage deeplink in LanmeroFragmentActivity, with its own
            // titled action bar.
            Intent intent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.WebPage);
            intent.putExtra("bundle_key_deeplink_extraparam1", "https://legal.example/terms.html");
            intent.putExtra("bundle_actionbar_title", lanmeroActivity.getString(R.string.tnc));
            intent.putExtra("bundle_show_actionbar", true);
            lanmeroActivity.startActivity(intent);
        } else
            lanmeroActivity.showNetworkError();
    }

    private void onPrivacyClick(View view) {
        if (Utils.isNetworkConnected()) {
            // Same deeplink pattern as the terms link, pointing at the privacy page with its own
            // title.
            Intent intent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.WebPage);
            intent.putExtra("bundle_key_deeplink_extraparam1", "https://legal.example/privacy_policy.html");
            intent.putExtra("bundle_actionbar_title", lanmeroActivity.getString(R.string.privacy_policy));
            intent.putExtra("bundle_show_actionbar", true);
            lanmeroActivity.startActivity(intent);
        } else
            lanmeroActivity.showNetworkError();
    }

    private void onRestoreClick(View view) {
        if (Utils.isNetworkConnected()) {
            // Restore is started only with a network connection. A success that surfaces as a
            // purchases emission closes this screen through handleRestoreResult.
            PurchaseManager.getInstance().restorePurchases(getLanmeroActivity());
        } else
            lanmeroActivity.showNetworkError();

    }

    private void setupVideoBackground() {
        videoView = rootView.findViewById(R.id.bgVideoView);
        // The video is sized to 90% of the screen height. For example, a 2000-pixel screen gives a
        // height of 1800.
        int height = (int) (Utils.getScreenHeight(lanmeroActivity) * 0.90f);
        ViewGroup.LayoutParams videoLayotuParams = videoView.getLayoutParams();
        videoLayotuParams.height = height;
        videoView.setLayoutParams(videoLayotuParams);

        try {
            videoView.setRawData(R.raw.video_propage);
            videoView.setScalableType(ScalableType.CENTER_CROP);
            // Preparation completes asynchronously, so looping and playback are only started in
            // the prepared callback.
            videoView.prepare(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.setLooping(true);
                    videoView.start();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Initializes View references and set click listeners
     */
    private void initViews() {
        layoutInflater = LayoutInflater.from(lanmeroActivity);
        rootView.findViewById(R.id.imgCancel).setOnClickListener(this);
        String tnc = lanmeroActivity.getResources().getString(R.string.terms_of_use) + "  |  ";
        String privacy = lanmeroActivity.getResources().getString(R.string.privacy_policy);
        tnc += privacy;
        SpannableString tncSpan = new SpannableString(tnc);
        rootView.findViewById(R.id.terms).setOnClickListener(clickedView -> onTermsClick(clickedView));
        rootView.findViewById(R.id.privacy).setOnClickListener(clickedView -> onPrivacyClick(clickedView));
        rootView.findViewById(R.id.restorePurchase).setOnClickListener(clickedView -> onRestoreClick(clickedView));

        recyclerView = rootView.findViewById(R.id.product_plan_recycler);
        continueButton = rootView.findViewById(R.id.btnContinue);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Needs rootView already inflated, since it looks up the video view there.
        setupVideoBackground();
        TextView title = rootView.findViewById(R.id.tvLanmeroPro);
        TextView adFree = rootView.findViewById(R.id.tvAdsFree);
        TextView renewCanceled = rootView.findViewById(R.id.tvTransparent);
        TextView magicWand = rootView.findViewById(R.id.tvMagicBrush);
        TextView filters = rootView.findViewById(R.id.tvPremiumFilters);
        TextView resolution = rootView.findViewById(R.id.tvHighRes);
        TextView tvPremiumSticker = rootView.findViewById(R.id.premiumSticker);
        TextView heading = rootView.findViewById(R.id.tvHeader);

        // Each feature line gets the same bullet drawable on its left side.
        adFree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);
        renewCanceled.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);
        magicWand.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);
        filters.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);
        resolution.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);
        tvPremiumSticker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0);


        priceText = rootView.findViewById(R.id.tvPrice);
        continueButton.setOnClickListener(this);
        // Must run after recyclerView, continueButton and progressBar are looked up, because the
        // observers' callbacks use them.
        observePurchases();

        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, renewCanceled, adFree, magicWand, resolution, filters, tvPremiumSticker);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, heading, priceText);
    }

    /**
     * Create or reuse adapter for recycler view to draw products and plan
     * items
     */
    private void updateProductList() {
        // The spinner is hidden as soon as any plan list has been drawn.
        progressBar.setVisibility(View.GONE);
        // The first emission builds the adapter with the row count and this fragment as its
        // callback. Later emissions only update the count and redraw.
        if (adapter == null) {
            adapter = new AnimatedAdapter();
            adapter.setData(skuList.size(), this);
            recyclerView.setLayoutManager(new LinearLayoutManager(lanmeroActivity));
            recyclerView.setAdapter(adapter);
            continueButton.setOnClickListener(this);
        } else {
            adapter.updateCount(skuList.size());
            adapter.notifyDataSetChanged();
        }
        recyclerView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    /**
     * Orders the plans as monthly, yearly, then any other plan and selects the yearly one
     */
    private void sortSkuList() {
        // Slots are fixed by period: "m" goes to 0, "y" goes to 1, and anything else goes to 2,
        // each falling back to slot 0 when the list is too short. Example: entries P1Y, P1M and ""
        // become [P1M, P1Y, ""], with selectedIndex 1.
        SkuDetails containerTemp[] = new SkuDetails[skuList.size()];
        for (SkuDetails skuDetails : skuList) {
            if (skuDetails.getSubscriptionPeriod().toLowerCase().contains("m")) {
                containerTemp[0] = skuDetails;
            } else if (skuDetails.getSubscriptionPeriod().toLowerCase().contains("y")) {
                // With a single entry the yearly plan takes slot 0 and is also the selected one.
                containerTemp[containerTemp.length > 1 ? 1 : 0] = skuDetails;
                selectedIndex = containerTemp.length > 1 ? 1 : 0;
            } else {
                containerTemp[containerTemp.length > 2 ? 2 : 0] = skuDetails;
            }
        }
        skuList.clear();
        for (int i = 0; i < containerTemp.length; i++) {
            SkuDetails skuDetails = containerTemp[i];
            skuList.add(skuDetails);
        }

        // Runs after reordering so the button text reflects the newly selected plan, or closes the
        // screen when no plans came back.
        updateContinueButton();
    }


    private void startPurchase() {
        if (Utils.isNetworkConnected()) {
            // A selectedIndex past the end of the list starts no purchase at all.
            if (skuList.size() > selectedIndex) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuList.get(selectedIndex));
                if (builder != null) {
                    BillingFlowParams params = builder.build();
                    // The billing lifecycle is recreated if it exists but is not ready, before the
                    // flow is launched.
                    if (PurchaseManager.getInstance().getBillingLifecycle() != null && !PurchaseManager.getInstance().getBillingLifecycle().isReady()) {
                        PurchaseManager.getInstance().getBillingLifecycle().create();
                    }
                    PurchaseManager.getInstance().launchBillingFlow(getActivity(), params, "proPageFragment", new PurchaseManager.PurchaseCallback() {
                        @Override
                        public void onPurchaseResult(PurchaseManager.PURCHASE_STATES resultState, String desc) {
                            // Results can arrive after the screen is gone, so every UI action
                            // first checks that the activity is still usable.
                            if (isActivityReady()) {
                                // The result callback hides progress first, closing what
                                // onPurchaseStarted opened.
                                lanmeroActivity.hideProgress();
                                switch (resultState) {
                                    case SUBSCRIBED:
                                    case SUBSCRIBED_NEW:
                                        // Both subscription states close this screen.
                                        lanmeroActivity.onBackPressed();
                                        break;
                                    case VERIFICATION_FAILED:
                                    case SERVER_ERROR:
                                        if (isFragmentActive()) {
                                            // A server-provided description is shown in a settings
                                            // dialog. Without one, a generic retry message is
                                            // shown instead.
                                            if (!TextUtils.isEmpty(desc))
                                                lanmeroActivity.showSettingsDialog(desc);
                                            else
                                                lanmeroActivity.showErrorDialog(lanmeroActivity.getString(R.string.something_went_wrong_please_try_again));
                                        }
                                        break;
                                    case NETWORK_ERROR:
                                        if (isFragmentActive()) {
                                            // Offers a restore: the first listener retries it when
                                            // online, and the second simply closes the screen.
                                            lanmeroActivity.showConfirmDialog(lanmeroActivity.getString(R.string.string_pro_validation_fail), getString(R.string.restore),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (Utils.isNetworkConnected()) {
                                                                PurchaseManager.getInstance().restorePurchases(lanmeroActivity);
                                                            } else
                                                                lanmeroActivity.showNetworkError();
                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            lanmeroActivity.onBackPressed();
                                                        }
                                                    });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onPurchaseStarted() {
                            if (isActivityReady()) {
                                // Shows a processing dialog while the billing flow runs.
                                lanmeroActivity.showProcessingDialog(false);
                            }
                        }
                    });
                }
            }
        } else
            lanmeroActivity.showNetworkError();
    }

    private void updateContinueButton() {
        // An empty plan list closes the screen rather than showing an empty offer.
        if (skuList.size() == 0) {
            getLanmeroActivity().onBackPressed();
            return;
        }
        if (selectedIndex >= skuList.size()) {
            selectedIndex = 0;
        }
        if (skuList.size() > selectedIndex) {
            SkuDetails skuDetails = skuList.get(selectedIndex);
            // A null slot leaves the button and trial texts unchanged.
            if (skuDetails == null) {
                return;
            }
            String period = skuDetails.getSubscriptionPeriod();
            period = !TextUtils.isEmpty(period) ? period : "";
            String price = skuDetails.getPrice();
            price = !TextUtils.isEmpty(price) ? price : "";
            TextView btnContinue = rootView.findViewById(R.id.btnContinue);
            // With a free trial the button text includes the trial days. Otherwise the plain
            // continue text is used.
            btnContinue.setText(PurchaseManager.getInstance().hasFreeTrial(skuDetails) ?
                    String.format(getString(R.string.string_continue_with_new), PurchaseManager.getInstance().getFreeTrialDays(skuDetails)) :
                    getString(R.string.string_continue));
            // Any period containing "m" reads as "month", and every other period, including an
            // empty lifetime one, reads as "yr". Example: "$29.99" and "P1Y" format the trial
            // string with "$29.99" and "yr".
            String trialText = String.format(getString(R.string.string_trial_ends), price, period.toLowerCase().contains("m") ? "month" : "yr");
            ((TextView) rootView.findViewById(R.id.trialEnds)).setText(trialText);
            // INVISIBLE rather than GONE keeps the trial line's space, so the layout does not
            // shift between plans.
            rootView.findViewById(R.id.trialEnds).setVisibility(!PurchaseManager.getInstance().hasFreeTrial(skuDetails) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Code 0 closes this screen and recreates the activity, unless closing the screen finished it
     * (the page alone in LanmeroFragmentActivity). Code 10 shows the no-products message. Any other
     * code is ignored.
     */
    public void handleRestoreResult(int responseCode) {
        switch (responseCode) {
            case 0:
                lanmeroActivity.onBackPressed();
                // Recreate is skipped when closing the screen has already finished the activity.
                if (!lanmeroActivity.isFinishing())
                    lanmeroActivity.recreate();
                break;
            case 10:
                lanmeroActivity.showErrorResId(R.string.PRODUCT_RESTORE_NO_PRODUCTS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error message is shown as-is in a short toast after progress is hidden.
        lanmeroActivity.hideProgress();
        Toast.makeText(lanmeroActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Only the continue button and the cancel image register this listener. The legal links
        // and restore use their own lambdas.
        int ID = view.getId();
        if (ID == R.id.btnContinue) {
            startPurchase();
        } else if (ID == R.id.imgCancel) {
            lanmeroActivity.onBackPressed();
        }
    }

    /**
     * Left empty: these callback hooks require no action on this screen.
     */
    @Override
    public void onFragmentReady() {

    }

    @Override
    public void recreateActivity() {

    }

    @Override
    public void onRefreshState() {

    }

    @Override
    public AppBaseActivity getLanmeroActivity() {
        return lanmeroActivity;
    }

    @Override
    public void onResponse(Object response) {
        // The response is expected to be a Base. Status 2000 closes the screen with an activation
        // toast, and any other status shows the server's description.
        Base base = (Base) response;
        if (base.getStatusCode() == 2000) {
            lanmeroActivity.hideProgress();
            lanmeroActivity.onBackPressed();
            Toast.makeText(lanmeroActivity, lanmeroActivity.getResources().getString(R.string.SUBSCRIPTION_ACTIVATED), Toast.LENGTH_SHORT).show();
        } else {
            lanmeroActivity.hideProgress();
            lanmeroActivity.showErrorDialog(base.getDescription());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback follows the fragment: paused here and resumed in onResume. The null check
        // covers a fragment whose view was never built.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }
}
