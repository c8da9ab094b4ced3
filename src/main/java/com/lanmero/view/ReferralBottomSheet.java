/*
 * Bottom sheet that offers a pro upgrade and, to eligible users, a refer-and-earn flow.
 * showPurchaseSheet fills the upgrade layout. Its refer container either loads referral history
 * through the activity and switches to a referral layout (fresh, or with history when past
 * subscriptions exist), or acts as cancel when referral is not eligible. The referral layouts'
 * share button uses the link cached in ReferralManager, fetching a code first when none is cached,
 * then opens a share chooser. Dismissal is reported to the optional ReferralCallback through
 * onDismiss.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.constants.Constants;
import com.lanmero.models.GenerateReferralCodeResponseModel;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.Utils;
import app.analytics.AnalyticsTracker;
import app.callback.ActionCallback;
import app.core.HomeSettings;
import app.core.ReferralManager;

import java.util.Calendar;
import java.util.Date;

public class ReferralBottomSheet extends BottomSheetDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Fallback benefit days for every text when the history or its device config is missing; it is
     * public static, so a change applies to all sheets.
     */
    public static int defaultDays = 5;
    /**
     * The constructor's context cast to this type; used for resources, network requests, progress
     * dialogs and the liveness checks before dismiss.
     */
    private LanmeroBaseActivity activity;
    private LayoutInflater inflater;
    private ReferralCallback callback;
    /**
     * Set by showPurchaseSheet; decides whether the refer container starts the referral flow or
     * acts as cancel.
     */
    private boolean referralEligible;
    /**
     * When non-null, these replace the purchase sheet's title and subtitle, so they must be set
     * before showPurchaseSheet runs.
     */
    private String title, subtitle;
    /**
     * Called after closing through the cancel button, or through the refer container when referral
     * is not eligible.
     */
    private ActionCallback cancelListener;

    /**
     * Fills the layout used when there is no subscription history: the share button gets this
     * sheet as listener, and both texts get the referrer's benefit days (7 when the config says 7,
     * else defaultDays, 5).
     */
    private void bindFreshContent(View baseview, ReferralSubscriptionHistory history) {
        LinearLayout shareLink = baseview.findViewById(R.id.share_referral_link);
        shareLink.setOnClickListener(this);

        TextView bottomText = baseview.findViewById(R.id.bottom_text);

        // history can be null here, because showReferralSheet routes a null history to this
        // method.
        if (history != null && history.body != null && history.body.deviceReferralConfig != null) {
            TextView tv = (TextView) baseview.findViewById(R.id.txtView);
            tv.setText(String.format(activity.getResources().getString(R.string.string_5_day_plus_subscription), history.body.deviceReferralConfig.maxDaysBenefitsForReferrer));

            bottomText.setText(String.format(activity.getResources().getString(R.string.string_refer_earn_subscription_for_both), history.body.deviceReferralConfig.maxDaysBenefitsForReferrer));
        } else {
            TextView tv = (TextView) baseview.findViewById(R.id.txtView);
            tv.setText(String.format(activity.getResources().getString(R.string.string_5_day_plus_subscription), defaultDays));

            bottomText.setText(String.format(activity.getResources().getString(R.string.string_refer_earn_subscription_for_both), defaultDays));
        }
    }

    /**
     * Caller must ensure history.body is non-null; a missing deviceReferralConfig falls back to defaultDays.
     * showReferralSheet routes here only when body has at least one subscription; it does not look
     * at the config.
     */
    private void bindHistoryContent(View baseView,  ReferralSubscriptionHistory history) {
        TextView countTextView = baseView.findViewById(R.id.count_referrals);
        TextView expiryTextView = baseView.findViewById(R.id.expiry_text);
        TextView expiryDateView = baseView.findViewById(R.id.expiry_date);
        TextView bottomText = baseView.findViewById(R.id.bottom_text);
        countTextView.setText(String.valueOf(history.body.successfulReferrals));

        LinearLayout shareLink = baseView.findViewById(R.id.share_referral_link);
        shareLink.setOnClickListener(this);

        TextView tv = (TextView) baseView.findViewById(R.id.txtView);
        tv.setText(String.format(activity.getResources().getString(R.string.string_5_day_plus_subscription), history.body.deviceReferralConfig != null ? history.body.deviceReferralConfig.maxDaysBenefitsForReferrer : defaultDays));

        bottomText.setText(String.format(activity.getResources().getString(R.string.string_refer_earn_subscription_for_both), history.body.deviceReferralConfig != null ? history.body.deviceReferralConfig.maxDaysBenefitsForReferrer : defaultDays));

        // Formats endDate, in epoch milliseconds, in the default time zone as dd-Mon-yyyy: day 5
        // of month index 2 gives "05-Mar-" followed by the four-digit year. Calendar.MONTH is
        // zero-based, so it indexes monthNames directly.
        long endDate = history.body.endDate;
        String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endDate);
        expiryDateView.setText(String.format("%02d", calendar.get(Calendar.DATE)) + "-"
                + monthNames[calendar.get(Calendar.MONTH)]
                + "-" + calendar.get(Calendar.YEAR));
        // Only when now is strictly before endDate does the sheet say the rewards expire on that
        // date; an end time equal to or before now shows the expired text.
        if (java.util.Calendar.getInstance().getTime().compareTo(new Date(endDate)) < 0)
            expiryTextView.setText(activity.getResources().
                    getString(R.string.string_rewards_expire_on));
        else
            expiryTextView.setText(activity.getResources().
                    getString(R.string.string_rewards_expired));
    }

    /**
     * Builds and shows the referral layout from the cached history; does nothing once the activity
     * is no longer alive.
     */
    private void showReferralSheet() {

        if(!activity.isActivityAlive()){
            return;
        }

        ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
        View baseView = inflater.inflate(R.layout.layout_refer_earn_fresh, null);
        // A null history, a null body, or a null or empty subscription list all mean the fresh
        // layout; otherwise the fresh view is replaced by the history layout.
        if (history == null || (history.body == null || (history.body.subscriptions == null || history.body.subscriptions.size() <= 0))) {
            bindFreshContent(baseView, history);

        } else {
            baseView = inflater.inflate(R.layout.layout_refer_earn_with_history, null);
            bindHistoryContent(baseView, history);
        }
        // Replaces the content of this same dialog and shows it again after loadReferralHistory
        // has dismissed it.
        setContentView(baseView);
        show();
    }

    /**
     * Requests referral history through the activity and shows the referral layout, with the
     * timing chosen by BaseApplication.sessionValue.
     */
    public void loadReferralHistory() {

        activity.loadReferralHistory(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Caches the response in ReferralManager so showReferralSheet, the share button
                // and other listeners read the same history.
                ReferralManager.getInstance().setSubscriptionHistory((ReferralSubscriptionHistory) response);
                // With sessionValue 0 the sheet waits for fresh history; with a positive value it
                // was already shown from the cache, and the response only updates the cache and
                // the listener.
                if (BaseApplication.sessionValue == 0) {
                    showReferralSheet();
                }
                if (ReferralManager.getInstance().getCallback() != null) {
                    ReferralManager.getInstance().getCallback().onHistoryUpdated(
                            (ReferralSubscriptionHistory) response);
                }
            }
        });
        // Runs as soon as the request is sent, before any response; dismiss triggers onDismiss and
        // with it callback.onClose.
        if (isShowing() && activity.isActivityAlive())
            dismiss();
        // A positive sessionValue shows the sheet at once from the previously cached history; a
        // negative value shows it in neither path.
        if (BaseApplication.sessionValue > 0) {
            showReferralSheet();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // When not eligible this container is labelled cancel (see showPurchaseSheet), so it
            // closes the sheet and notifies both listeners.
            case R.id.refer_earn_container:
                if (referralEligible) {
                    loadReferralHistory();
                } else {
                    if (isShowing() && activity.isActivityAlive()) {
                        dismiss();
                    }
                    if (callback != null) {
                        callback.onClose();
                    }

                    if (null != cancelListener) {
                        cancelListener.onAction();
                    }
                }
                break;
            // Closes the sheet and, when online, opens a purchase screen in the host activity;
            // offline, the activity shows its network error instead.
            case R.id.btnGoPro:
                if (isShowing() && activity.isActivityAlive()) {
                    dismiss();
                }

                if (callback != null) {
                    callback.onClose();
                }

                if (Utils.isNetworkConnected()) {
                    // Only these two activity types open a purchase screen; any other
                    // LanmeroBaseActivity gets no navigation here.
                    if (activity instanceof AppBaseActivity) {
                        ((AppBaseActivity) activity).openProPage();
                    }else if (activity instanceof CutoutOrOriginalActivity){
                        ((CutoutOrOriginalActivity)activity).openPurchaseByType(Constants.PurchaseIntentType.UPGRADE_TO_PRO);
                    }
                } else {
                    activity.showNetworkError();
                }
                break;
            // Closes the sheet and hands control back to the caller through onTryForNow.
            case R.id.btnTryForNow:
                if (isShowing() && activity.isActivityAlive()) {
                    dismiss();
                }
                if (callback != null) {
                    callback.onTryForNow();
                }
                break;
            // While the sheet is showing, dismiss reaches callback.onClose through onDismiss;
            // otherwise onClose is called directly, so it runs once either way.
            case R.id.imgCancel:
                if (isShowing() && activity.isActivityAlive()) {
                    dismiss();
                } else if (callback != null) {
                    callback.onClose();
                }
                if (null != cancelListener) {
                    cancelListener.onAction();
                }
                break;
            // Without a cached link a code is fetched from the server first, and fetchReferralCode
            // shares the link when it arrives.
            case R.id.share_referral_link: //Share referral link
                ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
                if (history == null || (history.body == null || TextUtils.isEmpty(history.body.referralLink))) {
                    fetchReferralCode();
                } else {
                    shareReferralLink(history.body.referralLink);
                }


                break;
        }
    }

    public ReferralBottomSheet(Context context) {
        this(context, null);
    }

    /**
     * context must be a LanmeroBaseActivity, or the cast throws ClassCastException.
     */
    public ReferralBottomSheet(Context context, ReferralCallback callback) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        this.activity = (LanmeroBaseActivity) context;
        this.inflater = LayoutInflater.from(activity);
        this.callback = callback;
        // Window features must be requested before content is added; content is set only later, in
        // the show methods.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The sheet listens to its own dismissal to forward onClose.
        setOnDismissListener(this);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Referral is offered only when the caller asked for it, analytics is enabled and the user is
     * not pro.
     */
    private boolean isReferralAvailable(boolean isRequested) {
        if (!isRequested)
            return false;
        return Constants.analyticsEnabled && !PurchaseManager.getInstance().isProUser();
    }

    /**
     * Keeps the activity's processing dialog up until the server answers; a successful response
     * with a non-empty link is passed to shareReferralLink.
     */
    public void fetchReferralCode() {
        activity.showProcessingDialog(true);
        ReferralManager.getInstance().fetchReferralCode(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Any other response type, or an empty link, only hides the progress: nothing is
                // shared and no error is shown.
                if (response instanceof GenerateReferralCodeResponseModel) {
                    GenerateReferralCodeResponseModel model = (GenerateReferralCodeResponseModel) response;
                    if (model != null && model.body != null && !TextUtils.isEmpty(model.body.referralLink)) {
                        shareReferralLink(model.body.referralLink);
                    }
                }
                activity.hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the progress is hidden and a generic retry message is shown.
                activity.hideProgress();
                activity.showErrorResId(R.string.something_went_wrong_please_try_again);
            }
        }, true);
    }

    /**
     * Builds the share intent on the UI thread, so it can be called from network callbacks.
     */
    private void shareReferralLink(String referralLink) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "";
                ReferralSubscriptionHistory history = ReferralManager.getInstance().getSubscriptionHistory();
                // Uses the invitee's benefit days, unlike the sheet texts, which use the
                // referrer's; falls back to defaultDays when the config is missing.
                if (history == null || (history.body == null || history.body.deviceReferralConfig == null)) {
                    shareBody = String.format(activity.getResources().getString(R.string.string_share_refer_earn), defaultDays);
                } else {
                    shareBody = String.format(activity.getResources().getString(R.string.string_share_refer_earn), history.body.deviceReferralConfig.maxDaysBenefitsForInvitee);
                }


                // The subject carries the formatted invitation text, and the body carries the link
                // itself.
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, referralLink);
                activity.startActivity(Intent.createChooser(sharingIntent, "Insert export chooser title here"));
                // The share event is logged once the chooser starts, whether or not the user
                // completes the share.
                AnalyticsTracker.getInstance().logTypedEvent(getContext().getResources().getString(R.string.ga_action_referral), getContext().getResources().getString(R.string.ga_share_link), getContext().getResources().getString(R.string.ga_referral));
            }
        });
    }

    /**
     * Builds and shows the upgrade sheet; each label switches between the referral and
     * plain-upgrade variant according to eligibility.
     */
    public void showPurchaseSheet(Constants.PurchaseIntentType type, boolean isRequested) {
        referralEligible = isReferralAvailable(isRequested);

        View baseView = inflater.inflate(R.layout.layout_bottom_sheet_referral, null);
        ((TextView)baseView.findViewById(R.id.refer_earn)).setText(getContext().getString(referralEligible ? R.string.string_refer_and_earn_free_cutouts : R.string.cancel));
        ((TextView)baseView.findViewById(R.id.tvLanmeroPro)).setText(getContext().getString(referralEligible ? R.string.string_out_of_cutout : R.string.lanmero_plus));
        ((TextView)baseView.findViewById(R.id.txtView)).setText(getContext().getString(referralEligible ? R.string.string_upgrade_to_unlimited_bg_removals : R.string.string_access_all_features));

        if(referralEligible) {
            ((TextView) baseView.findViewById(R.id.refer_earn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_refer_earn, 0, 0, 0);
        }

        // A non-null custom title or subtitle overwrites the text chosen just above.
        if (getTitle() != null) {
            TextView title = (TextView) baseView.findViewById(R.id.tvLanmeroPro);
            title.setText(getTitle());
        }
        if (getSubtitle() != null) {
            TextView subTitle = (TextView) baseView.findViewById(R.id.txtView);
            subTitle.setText(getSubtitle());
        }

        baseView.findViewById(R.id.refer_earn_container).setOnClickListener(this);

        // Turns outside-touch cancel on each time, overriding an earlier
        // setCancelableOnTouchOutside(false).
        setCanceledOnTouchOutside(true);
        baseView.findViewById(R.id.btnGoPro).setOnClickListener(this);
        TextView goPro = (TextView) baseView.findViewById(R.id.btnGoPro);

        // With a free trial available the button uses the continue-with text; otherwise it says
        // upgrade.
        if (PurchaseManager.getInstance().isFreeTrialAvailable()) {
            HomeSettings.getString(activity, "PREF_PURCHASE_FREE_TRIAL_DAYS");

            goPro.setText(activity.getResources().
                    getString(R.string.string_continue_with));
        } else {
            goPro.setText(R.string.upgrade);
        }
        setContentView(baseView);
        show();
    }

    /**
     * Returns this for chaining; showPurchaseSheet sets the flag back to true, so a value set here
     * before that call does not last.
     */
    public ReferralBottomSheet setCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Returns this for chaining; the listener is used by the cancel paths in onClick.
     */
    public ReferralBottomSheet setCancelListener(ActionCallback cancelListener) {
        this.cancelListener = cancelListener;

        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This String overload only stores the value for showPurchaseSheet and does not change the
     * dialog's window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Optional caller hooks; onClose is reached through dismissal as well as from direct calls in
     * onClick.
     */
    public interface ReferralCallback {
        void onTryForNow();

        void onClose();
    }

    /**
     * Always shows the non-referral variant, because isRequested is false.
     */
    public void showDefaultPurchaseSheet(Constants.PurchaseIntentType type) {
        showPurchaseSheet(type, false);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * Only delegates to BottomSheetDialog; the constructor registers this sheet through it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    public interface ReferralMarker {
    }
}
