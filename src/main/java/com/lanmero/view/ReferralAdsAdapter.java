/*
 * Shows ads inside RecyclerView rows. bindAdViewHolder creates one AdSlot per adapter position on
 * first bind and requests an ad from the network named by the config's ad server, AdMob or
 * Facebook. Each request's listener records the outcome in the slot, and on failure tries the
 * other network once; excludePrimary stops a second bounce. A loaded view is attached only if the
 * row's tag still equals the slot's position; otherwise a later bind attaches it when it finds the
 * slot in state 1. When PurchaseManager says no ads should be shown, requests are skipped and rows
 * are cleared.
 */
package com.lanmero.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.lanmero.R;
import com.lanmero.appupdate.Constants;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.AdsConfig;
import com.lanmero.models.BusinessObject;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;
import app.ui.template.BaseItemView;

import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class ReferralAdsAdapter extends BaseItemView {

    /**
     * Single ad configuration shared by every slot, set through setBusinessObject; while it is
     * null, bindAdViewHolder creates no slots.
     */
    private AdsConfig.Ads adsConfig;
    /**
     * Ad state keyed by adapter position. bindAdViewHolder starts a request only for positions
     * without an entry, so rebinding a position never issues a new request, and a failed slot
     * (state 2) stays failed.
     */
    private ConcurrentHashMap<Integer, AdSlot> slots = new ConcurrentHashMap<>();
    /**
     * When set, showAdInSlot hands a loaded ad to it through onScrolled instead of attaching the
     * view directly.
     */
    private ActivityFragment host;

    /**
     * Passes null to BaseItemView; the activity and inflater fields used below are inherited from
     * that base class.
     */
    protected ReferralAdsAdapter() {
        super(null);
    }

    /**
     * Moves the slot's ad view into the row container, wrapped in layout_nativead_parent with the
     * semibold custom font applied to the whole tree.
     */
    private void attachAdView(AdSlot adSlot, ViewGroup nativeAdContainer) {
        // Returns early when the ad view is already the container's first child; otherwise the
        // row's old content is cleared and the container made visible.
        if (nativeAdContainer.getChildAt(0) == adSlot.adView) {
            return;
        } else {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.VISIBLE);
        }
        // A view can have only one parent, and addView throws if the ad view is still inside a
        // previously bound row, so it is detached from there first.
        if (adSlot.adView.getParent() != null){
            ((ViewGroup)adSlot.adView.getParent()).removeAllViews();
        }
        // Adds a bottom margin of activity_horizontal_margin only when the container is a
        // RecyclerView item, whose layout params carry margins.
        ViewGroup.LayoutParams lp = nativeAdContainer.getLayoutParams();
        if(lp instanceof RecyclerView.LayoutParams){
            RecyclerView.LayoutParams mlp = (RecyclerView.LayoutParams) lp;
            mlp.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        }
        View baseView = LayoutInflater.from(activity).inflate(R.layout.layout_nativead_parent, null);
        ViewGroup parentLayout = baseView.findViewById(R.id.parentAdLayout);
        parentLayout.addView(adSlot.adView);
        FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, baseView);
        nativeAdContainer.addView(baseView);
    }

    /**
     * Acts only for a slot not yet marked shown; with a host, the host decides what happens at
     * that position, otherwise the view goes straight into the container.
     */
    private void showAdInSlot(ViewGroup baseView, ReferralAdsAdapter.AdSlot slot, int position){
        if(slot != null && !slot.shown) {
            if (host != null){
                host.onScrolled(position);
            }
            else {
                attachAdView(slot, baseView);
            }
        }
    }

    /**
     * Requests an AdMob banner for position using the config's AdMob code; excludePrimary is true
     * when this call is itself the fallback after a Facebook failure.
     */
    private void loadAdMobBanner(ViewGroup parent, final int position, AdsConfig.Ads secondaryAd, boolean excludePrimary){

        if(PurchaseManager.getInstance().shouldShowAds()) {
            String adId = secondaryAd.getAdMobCode();
            AdView adview = new AdView(activity);
            adview.setAdUnitId(adId);
            // The configured height picks the size: 100 or 120 gives LARGE_BANNER (320x100), while
            // 250 gives MEDIUM_RECTANGLE (300x250).
            if(secondaryAd.getHeight() <= 120){
                adview.setAdSize(AdSize.LARGE_BANNER);
            }else {
                adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            adview.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Marks the slot failed and, unless this request was already a fallback,
                    // retries the position with Facebook, passing true so that path cannot fall
                    // back to AdMob again. Exceptions, such as a missing slot, are printed and
                    // swallowed.
                    try {
                        ReferralAdsAdapter.AdSlot slot = slots.get(position);
                        slot.state = 2;
                        slots.put(position, slot);
                        if(!excludePrimary)
                            loadFacebookNative(parent, position, secondaryAd, true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // Stores the loaded view in the slot so a later bind that finds state 1
                        // can attach it.
                        ReferralAdsAdapter.AdSlot slot = slots.get(position);
                        slot.state = 1;
                        slot.adView = adview;
                        slots.put(position, slot);
                        if (PurchaseManager.getInstance().shouldShowAds()){
                            // bindAdViewHolder tags each row with its current position; a mismatch
                            // means the row now shows another position, so the ad waits for its
                            // own row to be bound.
                            if(parent != null && ((Integer) parent.getTag()) == position ){
                                showAdInSlot(parent, slot, position);
                            }
                        }else{
                            // Ads were turned off during the load, so the row is emptied rather
                            // than filled.
                            parent.removeAllViews();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adview.loadAd(adRequest);
        }
    }

    /**
     * Binds an ad row: on first sight of a position it creates a slot and starts a request, on
     * later binds it attaches a loaded view, and while a request is pending or after a failure it
     * does nothing.
     */
    public View bindAdViewHolder(int position, RecyclerView.ViewHolder holder, ViewGroup parent) {
        ViewGroup baseView = (ViewGroup) holder.itemView;
        // Both PurchaseManager and Constants.enabled must allow ads; otherwise the row's children
        // are removed so a recycled row shows no stale ad.
        if(PurchaseManager.getInstance().shouldShowAds() && Constants.enabled) {
            AdSlot adSlot = slots.get(position);
            AdViewHolder adHolder = (AdViewHolder) holder;

            // Records which position this row currently shows; the ad listeners compare against it
            // before attaching.
            adHolder.itemView.setTag(position);
            if(adSlot == null){
                AdsConfig.Ads secondaryAd = adsConfig;
                if (secondaryAd != null) {
                    adSlot = new AdSlot();
                    // The slot is stored before the request starts, so listeners find it by
                    // position and a rebind before the response does not request again.
                    slots.put(position, adSlot);
                    String secondaryHost = secondaryAd.getAdServer();
                    // Only "admob" and "fb" start a request; any other value leaves the slot at
                    // state -1, so nothing is shown at that position.
                    if (secondaryHost.equals("admob")) {
                        loadAdMobBanner((ViewGroup) adHolder.itemView, position, secondaryAd, false);
                    } else if (secondaryHost.equals("fb")) {
                        loadFacebookNative((ViewGroup) adHolder.itemView, position, secondaryAd, false);
                    }
                }
            }else if(adSlot.state == 1){
                attachAdView(adSlot, baseView);
            }

        }else {
            baseView.removeAllViews();
        }
        return holder.itemView;
    }

    /**
     * An AdsConfig.Ads object becomes the ad configuration instead of reaching the base class; any
     * other business object goes to BaseItemView.
     */
    @Override
    public void setBusinessObject(BusinessObject bo) {
        if(bo instanceof AdsConfig.Ads)
            this.adsConfig = (AdsConfig.Ads) bo;
        else
            super.setBusinessObject(bo);
    }

    /**
     * RecyclerView attaches item views itself, so the inflated row is not added to parent here.
     */
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        return new ReferralAdsAdapter.AdViewHolder(inflater.inflate(R.layout.layout_ads, parent, false));
    }

    /**
     * Facebook path for a position: configured heights up to 120 go to loadFacebookBanner, while
     * larger ones build a NativeAd rendered with the HEIGHT_300 template. excludePrimary is true
     * when this is the fallback after an AdMob failure.
     */
    public void loadFacebookNative(ViewGroup nativeAdContainer, final int position, AdsConfig.Ads primaryAd, boolean excludePrimary){
        if(primaryAd.getHeight() <= 120){
            loadFacebookBanner(nativeAdContainer, position, primaryAd, excludePrimary);
            return;
        }
        if(PurchaseManager.getInstance().shouldShowAds()) {
            String adId = primaryAd.getAdCode();
            final NativeAd nativeAd = new NativeAd(activity, adId);
            nativeAd.buildLoadAdConfig()
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Native ad finished downloading all assets
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Same rule as the AdMob listener: mark the slot failed, and fall back
                            // to AdMob only if this was the first attempt.
                            try {
                                AdSlot slot = slots.get(position);
                                slot.state = 2;
                                slots.put(position, slot);
                                if(!excludePrimary)
                                    loadAdMobBanner(nativeAdContainer, position, primaryAd, true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Unlike the error path, exceptions while rendering or attaching are
                            // discarded without being printed.
                            try {
                                AdSlot slot = slots.get(position);
                                slot.state = 1;
                                slot.adView = com.facebook.ads.NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300);
                                slots.put(position, slot);
                                if (PurchaseManager.getInstance().shouldShowAds()){
                                    // Same tag guard as in loadAdMobBanner.
                                    if(nativeAdContainer != null && ((Integer) nativeAdContainer.getTag()) == position){
                                        showAdInSlot(nativeAdContainer, slot, position);
                                    }
                                }else{
                                    nativeAdContainer.removeAllViews();
                                }
                            }catch (Exception e){

                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Native ad clicked
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Native ad impression
                        }
                    })
                    .build();

        }
    }

    /**
     * Native banner variant for configured heights up to 120, using the config's Facebook ad code
     * rather than the AdMob code.
     */
    public void loadFacebookBanner(ViewGroup nativeAdContainer, final int position, AdsConfig.Ads primaryAd, boolean excludePrimary){
        if(PurchaseManager.getInstance().shouldShowAds()) {
            String adId = primaryAd.getAdCode();
            final NativeBannerAd nativeAd = new NativeBannerAd(activity, adId);
            nativeAd.buildLoadAdConfig()
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Native ad finished downloading all assets
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            try {
                                AdSlot slot = slots.get(position);
                                slot.state = 2;
                                slots.put(position, slot);
                                if(!excludePrimary)
                                    loadAdMobBanner(nativeAdContainer, position, primaryAd, true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            try {
                                AdSlot slot = slots.get(position);
                                slot.state = 1;
                                // Template height: exactly 100 keeps HEIGHT_100, and any other
                                // value, such as 120 or 90, uses HEIGHT_120.
                                NativeBannerAdView.Type type = NativeBannerAdView.Type.HEIGHT_100;

                                if(primaryAd.getHeight() != 100){
                                    type = NativeBannerAdView.Type.HEIGHT_120;
                                }
                                slot.adView = NativeBannerAdView.render(activity, nativeAd, type);
                                slots.put(position, slot);
                                if (PurchaseManager.getInstance().shouldShowAds()){
                                    if(nativeAdContainer != null && ((Integer) nativeAdContainer.getTag()) == position){
                                        showAdInSlot(nativeAdContainer, slot, position);
                                    }
                                }else{
                                    nativeAdContainer.removeAllViews();
                                }
                            }catch (Exception e){

                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Native ad clicked
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Native ad impression
                        }
                    })
                    .build();

        }
    }


    /**
     * Bare holder; all ad content lives in itemView, which attachAdView fills.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Record of one position's ad request: its state as in the field comment, plus the rendered
     * view once loaded.
     */
    class AdSlot{

        // -1 not requested, 1 loaded, 2 failed
        private int state = -1;
        /**
         * showAdInSlot acts only while this is false.
         */
        private boolean shown;
        private View adView;
    }
}
