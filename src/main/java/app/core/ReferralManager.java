/*
 * Reports a fresh install's referral data to the server and follows up with the referral
 * subscription history. sendReferralRequest posts the install data as JSON; on a non-null reply it
 * clears the captured install unless the server reported an internal error. It then fetches the
 * history and, if that arrives, stores it and pushes the reply's referral-earned flag to
 * referralEarnedObservable. Both fetch methods enqueue Volley requests through the shared feed
 * loader, and errors from these requests are ignored here.
 */
package app.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.UrlConstants;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.BranchFreshInstallData;
import com.lanmero.models.GenerateReferralCodeResponseModel;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.template.observables.LightxObservableBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.HistoryCallback;

public class ReferralManager {
    private static ReferralManager instance;
    private BranchFreshInstallData installData;
    private ReferralSubscriptionHistory subscriptionHistory;
    private int requestCount = 0;
    private boolean fetching = false;
    private HistoryCallback callback = null;
    private LightxObservableBoolean referralEarnedObservable = new LightxObservableBoolean(null);
    private LightxObservableBoolean subscriptionObservable = new LightxObservableBoolean(null);

    private ReferralManager() {
    }

    public static ReferralManager getInstance() {
        if (instance == null) {
            instance = new ReferralManager();
        }
        return instance;
    }

    /**
     * Stores the install data first, so it is held even if the request fails; the body is built
     * after the listeners but before the request is enqueued.
     */
    public void sendReferralRequest(BranchFreshInstallData installData) {
        setInstallData(installData);
        final FeedConfig<GenerateReferralCodeResponseModel> feedConfig = new FeedConfig<GenerateReferralCodeResponseModel>(UrlConstants.REFERRAL_INSTALL_URL,
                GenerateReferralCodeResponseModel.class, new Response.Listener<GenerateReferralCodeResponseModel>() {
            @Override
            public void onResponse(final GenerateReferralCodeResponseModel response) {
                if (response != null) {
                    // On a server internal error the captured install is left in place.
                    if (!response.isServerInternalError()) clearInstallCapture();
                    final boolean referralEarned = response.isReferralEarned();
                    // referralEarned is captured as final so the nested history listener can
                    // publish it; history is requested with fromCache true.
                    fetchSubscriptionHistory(new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            ReferralSubscriptionHistory response = (ReferralSubscriptionHistory) o;
                            if (response != null) {
                                ReferralManager.getInstance().setSubscriptionHistory(response);
                                // The flag is published only after the history arrives non-null; a
                                // failed history fetch leaves the observable untouched.
                                if (referralEarnedObservable != null) {
                                    referralEarnedObservable.setValue(referralEarned);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, true);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        feedConfig.setFromCache(true);
        feedConfig.setRetryCount(1);
        // Body shape: {"data": {current_user_channel, current_branch_user_name,
        // current_device_id}, "referralLink": ...}; a JSONException stops filling partway and the
        // partly filled body is still sent.
        JSONObject data = new JSONObject();
        JSONObject dataList = new JSONObject();
        try {
            data.put("current_user_channel", installData.getCurrentUserChannel());
            data.put("current_branch_user_name", installData.getCurrentBranchUserName());
            data.put("current_device_id", installData.getCurrentDeviceId());
            dataList.put("data", data);
            dataList.put("referralLink", installData.getReferringLink());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FeedImageLoader.getInstance().enqueueTextRequest(feedConfig, dataList.toString());
    }

    /**
     * Drops both the in-memory data and the stored capture preference by writing null.
     */
    public void clearInstallCapture() {
        installData = null;
        HomeSettings.putString(LanmeroApplication.getInstance(),
                "PREFERENCE_REFERRAL_INSTALL_CAPTURED", null);
    }

    /**
     * The shouldCache argument is passed to setFromCache, while setShouldCache is always false for
     * this request.
     */
    public void fetchSubscriptionHistory(Response.Listener<ReferralSubscriptionHistory> callback,
                                         Response.ErrorListener errorListener, boolean shouldCache) {
        String url = UrlConstants.REFERRAL_HISTORY_URL;
        final FeedConfig<ReferralSubscriptionHistory> feedConfig = new FeedConfig<>(url,
                ReferralSubscriptionHistory.class, callback, errorListener);
        feedConfig.setShouldCache(false);
        feedConfig.setFromCache(shouldCache);
        FeedImageLoader.getInstance().enqueueRequest(feedConfig);
    }

    /**
     * Same request pattern as fetchSubscriptionHistory, aimed at the referral code endpoint.
     */
    public void fetchReferralCode(Response.Listener<GenerateReferralCodeResponseModel> callback,
                                  Response.ErrorListener errorListener, boolean shouldCache) {
        String url = UrlConstants.REFERRAL_CODE_URL;
        final FeedConfig<GenerateReferralCodeResponseModel> feedConfig = new FeedConfig<>(url,
                GenerateReferralCodeResponseModel.class, callback, errorListener);
        feedConfig.setShouldCache(false);
        feedConfig.setFromCache(shouldCache);
        FeedImageLoader.getInstance().enqueueRequest(feedConfig);
    }

    public LightxObservableBoolean getReferralEarnedObservable() {
        return referralEarnedObservable;
    }

    public LightxObservableBoolean getSubscriptionObservable() {
        return subscriptionObservable;
    }

    public HistoryCallback getCallback() {
        return callback;
    }

    public void setCallback(HistoryCallback callback) {
        this.callback = callback;
    }

    public void setInstallData(BranchFreshInstallData installData) {
        this.installData = installData;
    }

    public ReferralSubscriptionHistory getSubscriptionHistory() {
        return subscriptionHistory;
    }

    public void setSubscriptionHistory(ReferralSubscriptionHistory subscriptionHistory) {
        this.subscriptionHistory = subscriptionHistory;
    }
}
