/*
 * Keeps one shared ad configuration and uses it to build, load and show interstitials and to fill
 * banner containers from AdMob or Facebook Audience Network. The configuration comes from JSON
 * cached in HomeSettings or from the ads_config raw resource. Interstitial entries are looked up
 * by type and banner entries by page. Showing an interstitial is gated by a timer built from
 * prevTime and intervalA, which markShown moves to intervalB after a show. Banner loads register
 * their id in a static pending set, and a loaded banner is placed only while its id is still
 * pending.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.AdsConfig;
import com.lanmero.payment.PurchaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.callback.ViewClickCallback;

import app.core.HomeSettings;

public class AdManager {

    private static final String TAG = "ea.b";

    /**
     * Created lazily on the first getInstance call and then returned on every later call.
     */
    private static AdManager instance;
    /**
     * Stays null until a JSON parse succeeds, and findAds and getAdsConfig return null while it is
     * null.
     */
    private AdsConfig config;

    /**
     * Milliseconds that must pass after prevTime before tryShowInterstitial shows anything. The
     * default of 30 s is replaced by the configured delay times 1000.
     */
    private long intervalA = 30 * 1000;
    /**
     * Gap used after a show: markShown copies it into intervalA. The default of 150 s is replaced
     * by the configured time gap times 1000.
     */
    private long intervalB = 150 * 1000;
    /**
     * Counts tryShowInterstitial calls that pass the purchase check, including calls with a null
     * ad. resetTimer sets it back to 0.
     */
    private int showInterval = 0;
    /**
     * The value -1 means no reference moment, so the elapsed time is current time plus one and the
     * first check passes at once.
     */
    private long prevTime = -1;

    /**
     * Ids of banner loads still waiting for a result. The set is static and shared across all
     * containers.
     */
    private static Set<String> pendingAdIds = new HashSet<String>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * Prefers the cached JSON and falls back to the raw resource. It then asks the consent SDK to
     * refresh consent for the configured AdMob publisher codes.
     */
    private void loadAdConfig() {
        String json = HomeSettings.getString(
                LanmeroApplication.getInstance(), "PREFF_AD_CONFIG_V3");

        if (TextUtils.isEmpty(json)) {
            loadConfigFromRaw();
            ensureConfigLoaded();
        } else {

            // The cached JSON replaces config outright. A parse failure here is not caught.
            config = new Gson().fromJson(json, AdsConfig.class);

            long csum = HomeSettings.getLong(
                    LanmeroApplication.getInstance(), "PREFF_AD_CONFIG_TIMESTAMP_V3", 0);

            long now = System.currentTimeMillis();
            // Expires the cache after 86,400,000 ms (24 h). ensureConfigLoaded re-reads the raw
            // file only when config is null, so a parsed cache stays in use after expiry.
            if (now > csum + 1000 * 60 * 60 * 24) {
                ensureConfigLoaded();
            }
        }

        // request the consent status for the configured publisher ids
        ArrayList<String> ids = config.getAdMobCodes();
        // The ids are copied into an exactly sized array because requestConsentInfoUpdate takes a
        // String array.
        String[] parr = new String[ids.size()];
        ids.toArray(parr);

        ConsentInformation consentInformation
                = ConsentInformation.getInstance(LanmeroApplication.getInstance());
        // Both outcomes are ignored. The refreshed state is read later through
        // isRequestLocationInEeaOrUnknown when a request is built.
        consentInformation.requestConsentInfoUpdate(parr, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
            }
        });
    }

    private void ensureConfigLoaded() {
        if (config == null) {
            loadConfigFromRaw();
        }
    }

    /**
     * Any exception during the read or parse is printed, and config keeps its previous value.
     */
    private void loadConfigFromRaw() {

        String json;
        try (InputStream is =
                    LanmeroApplication.getInstance().
                            getResources().
                            openRawResource(R.raw.ads_config)) {

            json = readStream(is);
            config = new Gson().fromJson(json, AdsConfig.class);

        }catch(Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. The bytes are decoded
     * with the platform default charset.
     */
    private String  readStream(InputStream is) throws IOException {

        int size = is.available();

        byte[] buffer = new byte[size];
        is.read(buffer, 0, size);
        return new String(buffer);
    }

    /**
     * Looks entries up by ad type, such as "inter" for interstitials.
     */
    private AdsConfig.Ads findAds(String type) {
        return config != null ? config.findAdByType(type) : null;
    }

    /**
     * Looks entries up by page or placement id, for banners.
     */
    public AdsConfig.Ads getAdsConfig(String id) {
        return config != null ? config.findAdByPage(id) : null;
    }

    /**
     * Adds the "npa" = "1" extra only when the request location is in the EEA or unknown. Builders
     * that are not AdRequest.Builder are returned unchanged.
     */
    private Object applyNonPersonalizedFlag(Object adRequestBuilder) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(LanmeroApplication.getInstance());
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (adRequestBuilder instanceof AdRequest.Builder) {

                ((AdRequest.Builder) adRequestBuilder).addNetworkExtrasBundle(
                        AdMobAdapter.class, extras);
            }
        }

        return adRequestBuilder;
    }

    /**
     * Builds an unloaded interstitial for the configured server and also resets both timer
     * intervals from the "inter" entry. It returns null when the purchase check fails, when no
     * entry exists, or when the server is neither "admob" nor "fb".
     */
    public Object createInterstitial(Context activity, final com.google.android.gms.ads.AdListener listener) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return null;
        }

        AdsConfig.Ads ads = findAds("inter");
        if (ads == null) {
            return null;
        }

        // A delay of 20 and a time gap of 120 give intervalA 20000 and intervalB 120000.
        intervalA = ads.getDelay() * 1000;
        intervalB = ads.getTimeGap() * 1000;

        String adServer = ads.getAdServer();
        if (adServer.equals("admob")) {

            AdmobInterstitial interstitialAd = new AdmobInterstitial();
            interstitialAd.setAdUnitId(ads.getAdMobCode());
            interstitialAd.setAdListener(listener);

            return interstitialAd;

        } else if (adServer.equals("fb")) {

            InterstitialAd interstitialAd =
                    new InterstitialAd(activity, ads.getAdCode());

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) { }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The Facebook events are routed to the same listener methods used for AdMob:
                    // dismissal to onAdClosed() and load to onAdLoaded().
                    listener.onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) { }

                @Override
                public void onAdLoaded(Ad ad) {
                    listener.onAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) { }

                @Override
                public void onLoggingImpression(Ad ad) { }
            };

            // Attaches the listener to the Facebook load configuration, so its load and dismiss
            // events reach the AdMob-style listener.
            interstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();

            return interstitialAd;
        }

        return null;
    }

    /**
     * Shows the ad only if it has finished loading. Otherwise the call does nothing.
     */
    public void showInterstitial(Activity activity, Object object) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        if (object != null) {

            if (object instanceof AdmobInterstitial) {

                AdmobInterstitial interstitialAd = (AdmobInterstitial) object;
                if (interstitialAd.isLoaded()) {
                    // Records "InterstitialAd" as the previous tag on the application just before
                    // the ad appears.
                    LanmeroApplication.getInstance().setPreviousTag("InterstitialAd");
                    interstitialAd.show(activity);
                }

            } else if (object instanceof InterstitialAd) {

                InterstitialAd interstitialAd = (InterstitialAd) object;
                if (interstitialAd.isAdLoaded()) {
                    LanmeroApplication.getInstance().setPreviousTag("InterstitialAd");
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Starts the timer at the moment of refresh, so the first interstitial waits a full intervalA.
     */
    public void refreshConfig() {
        prevTime = System.currentTimeMillis();
        loadAdConfig();
    }

    /**
     * After a show at time t, the next show needs more than intervalB milliseconds to have passed
     * since t.
     */
    public void markShown() {
        intervalA = intervalB;
        prevTime = System.currentTimeMillis();
    }

    /**
     * Restarts the timer from now and reloads both intervals from config. It does nothing when the
     * purchase check fails or no "inter" entry exists.
     */
    public void resetAdTimer() {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        AdsConfig.Ads ads = findAds("inter");
        if (ads == null) {
            return;
        }

        intervalA = ads.getDelay() * 1000;
        intervalB = ads.getTimeGap() * 1000;

        prevTime = System.currentTimeMillis();
    }

    /**
     * Returns to the start state, in which the next elapsed check passes immediately.
     */
    public void resetTimer() {
        prevTime = -1;
        showInterval = 0;
    }

    /**
     * Starts a load rather than a show. An AdMob interstitial gets a fresh request carrying the
     * non-personalised flag when the consent location is in the EEA or unknown.
     */
    public void showAd(Context context, Object object) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        if (object != null) {

            if (object instanceof AdmobInterstitial) {

                AdmobInterstitial interstitialAd = (AdmobInterstitial) object;
                AdRequest adRequest =
                        ((AdRequest.Builder) applyNonPersonalizedFlag(new AdRequest.Builder())).build();

                interstitialAd.loadAd(context, adRequest);

            } else if (object instanceof InterstitialAd) {

                // Facebook interstitials are not reloaded here
                InterstitialAd interstitialAd = (InterstitialAd) object;
            }
        }
    }

    /**
     * Shows or loads the given interstitial only once more than intervalA has passed since
     * prevTime. The timer is not advanced here, so a caller must call markShown after a show.
     */
    public void tryShowInterstitial(Activity activity, Object object, boolean shouldLoad) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        ++showInterval;

        if (object == null) {
            return;
        }

        // With prevTime 10,000 and intervalA 30,000, a call at 35,000 has an elapsed time of
        // 25,000 and does nothing, while a call at 41,000 proceeds.
        if ((System.currentTimeMillis() - prevTime) > intervalA) {

            if (object instanceof AdmobInterstitial) {

                AdmobInterstitial interstitialAd = (AdmobInterstitial) object;
                // A loaded ad is shown. An unloaded one starts loading only when shouldLoad is set
                // and no load is in progress, so repeated resumes do not stack requests.
                if (interstitialAd.isLoaded()) {

                    showInterstitial(activity, object);

                } else if (!interstitialAd.isLoading() && shouldLoad) {

                    showAd(activity, object);
                }

            } else if (object instanceof InterstitialAd) {

                if(((InterstitialAd)object).isAdLoaded()) {

                    showInterstitial(activity, object);

                } else if (shouldLoad) {

                    // For a Facebook interstitial, showAd performs no load, so this branch changes
                    // nothing.
                    showAd(activity, object);
                }
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        if (activity instanceof LanmeroActivity) {

            LanmeroActivity lanmeroActivity = (LanmeroActivity)activity;
            // Only LanmeroActivity exposes an interstitial through g2(). Other activities are
            // ignored.
            tryShowInterstitial(activity, lanmeroActivity.g2(), true);
        }
    }

    /**
     * Starts loading the interstitial held by a LanmeroActivity (g2()) when it is neither loaded
     * nor loading, so it is ready by the time tryShowInterstitial runs. Nothing is shown here.
     */
    public void preloadAds(Activity activity) {
        // Non-LanmeroActivity activities and non-AdMob objects are left untouched.
        if (activity instanceof LanmeroActivity) {
            Object object = ((LanmeroActivity) activity).g2();
            if (object instanceof AdmobInterstitial) {
                AdmobInterstitial interstitialAd = (AdmobInterstitial) object;
                if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                    showAd(activity, object);
                }
            }
        }
    }

    public void releaseAd(Object object) {
    }

    /**
     * Once the set is emptied, banner loads already in flight are dropped when they finish.
     */
    public void clearPendingAds() {
        if(pendingAdIds != null) {
            pendingAdIds.clear();
        }
    }

    /**
     * Cancels placement for one id, and its later result is discarded.
     */
    public void removePending(String id) {
        pendingAdIds.remove(id);
    }

    /**
     * Resolves the entry by page id and loads it without a callback, so a null container means a
     * loaded ad is discarded.
     */
    public void loadBannerById(Context context, ViewGroup container, String id, String placementId) {
        AdsConfig.Ads ads = getAdsConfig(placementId);
        loadBannerAd(context, container, id, ads, null);
    }

    /**
     * Dispatches on the entry's ad type and ad server. Any combination not listed below does
     * nothing, and so does a null entry.
     */
    public void loadBannerAd(final Context context, final ViewGroup container,
                                      final String id, final AdsConfig.Ads ads, final ViewClickCallback callback) {
        if (ads == null) {
            return;
        }

        String type = ads.getAdType();
        if ("banner".equals(type)) {
            int height = ads.getHeight();
            int width = ads.getWidth();

            // A height of -1 selects the predefined size AdSize.SMART_BANNER instead of width × height.
            AdSize adSize = (height == -1 ? AdSize.SMART_BANNER :
                    new AdSize(width, height));

            String adServer = ads.getAdServer();
            // With height 50 and width 320, an AdMob banner of size 320×50 is requested.
            if ("admob".equals(adServer)) {

                loadAdmobBanner(context, container, ads, adSize, id, callback);
            }

        } else if ("native".equals(type)) {
            String adServer = ads.getAdServer();
            if ("fb".equals(adServer)) {

                loadFacebookNativeBanner(context, container, id, ads, callback);

            } else if ("admob".equals(adServer)) {

                // AdMob native ads are not loaded
            }
        }
    }

    /**
     * Registers the id as pending, builds an AdView on the application context, and places the
     * result only if the id is still pending when the load completes.
     */
    private void loadAdmobBanner(final Context context, final ViewGroup container,
                                 final AdsConfig.Ads ads, AdSize adSize, final String id, final ViewClickCallback callback) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        // Being a set, a second load with the same id shares one entry. The first to finish places
        // its view and removes the id, so the later result is dropped.
        pendingAdIds.add(id);

        final AdView adBannerView =
                new AdView(BaseApplication.getBaseApplication());

        // Sets the unit id only when the view does not already have one.
        if (adBannerView.getAdUnitId() == null) {
            adBannerView.setAdUnitId(ads.getAdMobCode());
        }

        adBannerView.setAdSize(adSize);
        adBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // Removing the id before placing makes each id produce at most one placed
                    // view.
                    if (pendingAdIds.contains(id)) {
                        pendingAdIds.remove(id);
                        if (container != null) {

                            // Detaches and releases any previous AdView banner before the new one
                            // replaces it.
                            removeAdView(container);
                            container.removeAllViews();
                            container.setVisibility(View.VISIBLE);
                            container.addView(adBannerView);

                        } else if (callback != null) {
                            // Without a container, the loaded view is handed to the callback
                            // through onViewLongClick.
                            callback.onViewLongClick(adBannerView);
                        }
                    }

                } catch (Exception ex) { }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load is reported through onViewClick. The id stays in the pending set.
                if (callback != null) {
                    callback.onViewClick();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Passes through applyNonPersonalizedFlag so that consent-dependent extras are added
        // before the request is built.
        AdRequest.Builder adRequestBuilder =
                (AdRequest.Builder)applyNonPersonalizedFlag(new AdRequest.Builder());

        adBannerView.loadAd(adRequestBuilder.build());
    }

    /**
     * Inspects only the first child. Views that are not AdView are left in place.
     */
    public void removeAdView(final ViewGroup container) {
        // A container with no children is left as is.
        if(container != null && container.getChildCount() > 0) {
            View view = container.getChildAt(0);

            if(view instanceof AdView) {
                try {
                    ((AdView) view).setAdListener(null);
                    ((AdView) view).destroy();
                    // Runs only after the listener is cleared and the AdView destroyed, so the old
                    // banner delivers no further callbacks.
                    container.removeAllViews();

                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Follows the same pending-id rule as the AdMob banner. It renders a NativeBannerAdView but
     * does not destroy any previous view in the container.
     */
    public void loadFacebookNativeBanner(final Context context, final ViewGroup container,
                                         final String id, final AdsConfig.Ads ads, final ViewClickCallback callback) {
        if (!PurchaseManager.getInstance().isFeatureBlocked()) {
            return;
        }

        pendingAdIds.add(id);

        final NativeBannerAd nativeBannerAd =
                new NativeBannerAd(context, ads.getAdCode());

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "loadFacebookNativeBannerAd => onError() => placementId = " +
                        ad.getPlacementId() + ", errorCode = " + adError.getErrorCode());
                if (callback != null) {
                    callback.onViewClick();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                try {
                    Log.d(TAG, "loadFacebookNativeBannerAd => onAdLoaded()");
                    if (pendingAdIds.contains(id)) {
                        pendingAdIds.remove(id);
                        NativeBannerAdView.Type adType =
                                NativeBannerAdView.Type.HEIGHT_100;
                        // A configured height of 120 selects the 120 layout, and any other height
                        // uses the 100 layout.
                        if (ads.getHeight() == 120) {
                            adType = NativeBannerAdView.Type.HEIGHT_120;
                        }

                        if (container != null) {

                            container.removeAllViews();
                            container.setVisibility(View.VISIBLE);
                            container.addView(NativeBannerAdView.render(context, nativeBannerAd, adType));

                        } else if (callback != null) {
                            // Without a container, the rendered view goes to the callback through
                            // onViewLongClick.
                            callback.onViewLongClick(NativeBannerAdView.render(context, nativeBannerAd, adType));
                        }
                    }

                } catch (Exception ex) {}
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };

        // Caches all media with the ad, and the listener handles both the load result and errors.
        nativeBannerAd
                .buildLoadAdConfig()
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .withAdListener(nativeAdListener)
                .build();
    }
}
