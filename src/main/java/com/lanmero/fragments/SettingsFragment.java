/*
 * Builds a settings screen inside a fragment: a vertical list of rows, with a looping video banner
 * above it that opens the premium page. onCreateView inflates the layout and calls populateItems,
 * which builds the rows through createSettingItem and createRadioItem, and then starts the video.
 * Each clickable row carries its Type constant as its view tag, and onClick passes that tag to
 * handleItemAction, which turns it into an intent, a purchase call or a bottom sheet. Which rows
 * appear depends on purchase state, build flags, a stored notification and whether an update is
 * available, and refreshData rebuilds the list when these change.
 */
package com.lanmero.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.activities.VideoPlayerActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.constants.UrlConstants;
import com.lanmero.managers.InAppUpdateManager;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.scalablevideo.ScalableType;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.ReferralBottomSheet;
import app.actionbar.EditActionBar;
import app.analytics.AnalyticsTracker;
import app.core.HomeSettings;

import java.io.IOException;

/**
 * Row clicks and the back image both arrive at this class's onClick; rows are told apart from the
 * back button by view id, and from each other by their Type tag.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Container that holds the rows; it is looked up again on every populateItems call.
     */
    private LinearLayout parentLayout = null;
    /**
     * Null until onRefreshState creates it, which is why refreshData checks it before use.
     */
    private EditActionBar toolbar;
    private Resources resources2 = null;
    /**
     * When non-null, onCreateView dispatches this action once the rows are built.
     */
    private Type pendingType = null;
    /**
     * Assigned in setupVideoBackground; the pause and resume hooks skip it while it is still null.
     */
    private ScalableVideoView bgVideoView = null;

    /**
     * Tag values stored on each row view and switched on in handleItemAction. Constants that have
     * no case there, such as VERSION and HIGHRES_OPTIONS, do nothing when dispatched.
     */
    private enum Type {
        GO_PREMIUM,
        RATE_APP,
        SHARE_APP,
        FEEDBACK,
        WALK_THROUGH,
        TERMS_OF_USE,
        PRIVACY_POLICY,
        VERSION,
        HIGHRES_OPTIONS,
        CONSUME_ASYNC,
        FIREBASE_TOCKEN,
        NOTIFICATIONS,
        UPDATE_APP,
        REFER_EARN
    }

    /**
     * Syncs the resolution radio group with the stored preference, where 0 means standard and 1
     * means high, and writes user changes back to it.
     */
    private void bindResolutionRadio(RadioGroup radioGroup) {
        int index;
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // The fallback used when no value is stored depends on purchase state: 1 (high) for
        // allowed users and 0 (standard) for everyone else.
        if (purchaseManager.isAllowed()) {
            index = HomeSettings.getInt(lanmeroActivity, "pref_key_high_resolution_options", 1);
        } else {
            index = HomeSettings.getInt(lanmeroActivity, "pref_key_high_resolution_options", 0);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing high is checked against refreshPurchases. If that returns false, the
                // group is switched back to standard, which runs this listener again and stores 0.
                if (checkedId == R.id.radioButtonHigh) {
                    if (PurchaseManager.getInstance().refreshPurchases()) {
                        HomeSettings.putInt(lanmeroActivity, "pref_key_high_resolution_options",
                                1);
                    } else {
                        radioGroup.check(R.id.radioButtonStandard);
                        resetActivityState();
                    }
                } else if (checkedId == R.id.radioButtonStandard) {
                    HomeSettings.putInt(lanmeroActivity, "pref_key_high_resolution_options", 0);
                }
            }
        });

        // Applies the regular font to every button inside the group, not only the group view
        // itself.
        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);

        int id = R.id.radioButtonStandard;
        if (index != 0) {
            id = R.id.radioButtonHigh;
        }
        // The listener is attached before this call, so if the selection changes here the listener
        // runs. A stored high value is then checked against purchases again and may be set back to
        // standard.
        radioGroup.check(id);
    }

    /**
     * Reads the cached "what's new" JSON and parses it with Gson. Only data that reports
     * notifications is handed to the application as pending; an empty string does nothing.
     */
    private void showWhatsNew() {
        String whatsnewJson = HomeSettings.getString(getHostActivity(), "PREFERENCE_WHATS_NEW_JSON");
        if (!TextUtils.isEmpty(whatsnewJson)) {
            Gson gson = new Gson();
            InAppNotificationData inAppNotificationData = gson.fromJson(whatsnewJson, InAppNotificationData.class);
            if (inAppNotificationData.hasNotifications()) {
                LanmeroApplication.getInstance().setPendingNotification(inAppNotificationData);
            }
        }
    }

    /**
     * Inflates one settings row without attaching it to parent, so parent only supplies layout
     * params and may be null. Passing -1 as icon hides the icon, and a null or empty rightText
     * hides the right-hand label. Callers must add the returned view themselves.
     */
    private View createSettingItem(ViewGroup parent, String name, String rightText, int icon, Type type,
            boolean isTopDivider, boolean isBottomDivider) {
        Drawable drawable;
        View settingsListItemView = layoutInflater.inflate(R.layout.view_item_settings, parent, false);
        TextView textView = settingsListItemView.findViewById(R.id.text);
        if (icon != -1) {
            settingsListItemView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            drawable = androidx.core.content.ContextCompat.getDrawable(lanmeroActivity, icon);
            ImageView imgView = settingsListItemView.findViewById(R.id.icon);
            imgView.setImageDrawable(drawable);
        } else {
            settingsListItemView.findViewById(R.id.icon).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText)) {
            settingsListItemView.findViewById(R.id.rightText).setVisibility(View.VISIBLE);
            TextView rightTextview = settingsListItemView.findViewById(R.id.rightText);
            rightTextview.setText(rightText);
        } else {
            settingsListItemView.findViewById(R.id.rightText).setVisibility(View.GONE);
        }
        // The divider is hidden when isBottomDivider is set
        int isVisible;
        if (isBottomDivider) {
            isVisible = View.GONE;
        } else {
            isVisible = View.VISIBLE;
        }
        settingsListItemView.findViewById(R.id.dividerView).setVisibility(isVisible);
        textView.setText(name);

        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);

        // The Type tag is what onClick casts back, so every row that uses this class as its
        // listener must have one.
        settingsListItemView.setTag(type);

        settingsListItemView.setOnClickListener(this);
        return settingsListItemView;
    }

    /**
     * Builds the resolution row. Its radio group saves changes directly through
     * bindResolutionRadio, so the row gets a tag but no click listener of its own. The icon must
     * be a real drawable id, because -1 is not handled here.
     */
    private View createRadioItem(ViewGroup parent, String name, int icon, Type type) {
        Drawable drawable;
        View rootView = layoutInflater.inflate(R.layout.view_item_settings_radiobutton, parent, false);
        TextView textView = rootView.findViewById(R.id.text);
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        // The pro badge is visible only while refreshPurchases returns false.
        rootView.findViewById(R.id.imgPro).setVisibility(
                PurchaseManager.getInstance().refreshPurchases() ? View.GONE : View.VISIBLE);
        bindResolutionRadio(radioGroup);
        drawable = androidx.core.content.ContextCompat.getDrawable(lanmeroActivity, icon);
        ImageView imgView = rootView.findViewById(R.id.icon);
        imgView.setImageDrawable(drawable);
        textView.setText(name);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        rootView.setTag(type);
        return rootView;
    }

    /**
     * Runs the action for one row type. Cases that open a browser, an email app or the store page
     * catch ActivityNotFoundException, so on a device with no matching app the tap does nothing.
     */
    private void handleItemAction(Type type) {
        switch (type) {
            case GO_PREMIUM:
                if (!Utils.isNetworkConnected()) {
                    lanmeroActivity.showNetworkError();
                } else if (!PurchaseManager.getInstance().isAllowed()) {
                    Intent proIntent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);
                    proIntent.putExtra("bundle_key_deeplink", R.id.ProPage);
                    lanmeroActivity.startActivity(proIntent);
                }
                break;
            case RATE_APP:
                try {
                    Intent rateIntent = new Intent("android.intent.action.VIEW", Uri
                            .parse("market://details?id=com.lanmero"));
                    lanmeroActivity.startActivity(rateIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case SHARE_APP:
                Resources resources = LanmeroApplication.getInstance().getResources();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        resources.getString(R.string.share_subject));
                String shareApp = resources.getString(R.string.share_app_subject);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareApp
                        + "\nhttps://play.google.com/store/apps/details?id=com.lanmero&utm_source=lanmero_android&utm_medium=app&utm_campaign=share_app");

                // Wrapping the intent in a chooser makes the system show an app picker on each
                // share instead of using a saved default.
                lanmeroActivity.startActivity(Intent.createChooser(shareIntent,
                        resources.getString(R.string.share_app)));
                break;
            case FEEDBACK:
                Uri emailData = Uri.parse("mailto:support@vendor.example");
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, emailData);
                // To provide temporary permissions to the receiving app
                feedbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "LanmeRo Feedback - Android");
                // Puts the model, OS version and app version in parentheses at the start of the
                // email body, followed by a blank line for the user's text.
                String deviceAndOSInfo = "(" + com.lanmero.util.Utils.getDeviceModel(lanmeroActivity) + "/ "
                        + com.lanmero.util.Utils.getOsVersion(lanmeroActivity) + "/ "
                        + com.lanmero.util.Utils.getVersionName(lanmeroActivity) + ")" + "\n\n";
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, deviceAndOSInfo);
                try {
                    lanmeroActivity.startActivity(feedbackIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                break;
            case WALK_THROUGH:
                Intent walkThroughIntent = new Intent(lanmeroActivity, VideoPlayerActivity.class);
                lanmeroActivity.startActivity(walkThroughIntent);
                break;
            case TERMS_OF_USE:
                Intent termsIntent;
                // Both web pages open inside LanmeroFragmentActivity with the URL passed as the
                // first extra parameter. Without a network connection only the error is shown.
                if (Utils.isNetworkConnected()) {
                    termsIntent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);
                    termsIntent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    termsIntent.putExtra("bundle_actionbar_title", lanmeroActivity
                            .getString(R.string.tnc));
                    termsIntent.putExtra("bundle_show_actionbar", true);
                    termsIntent.putExtra("bundle_key_deeplink_extraparam1",
                            "https://vendor.example/terms.html");
                    lanmeroActivity.startActivity(termsIntent);
                } else {
                    lanmeroActivity.showNetworkError();
                }
                break;
            case PRIVACY_POLICY:
                Intent privacyPolicyIntent;
                if (Utils.isNetworkConnected()) {
                    privacyPolicyIntent = new Intent(lanmeroActivity, LanmeroFragmentActivity.class);
                    privacyPolicyIntent.putExtra("bundle_key_deeplink", R.id.WebPage);
                    privacyPolicyIntent.putExtra("bundle_actionbar_title",
                            lanmeroActivity.getString(R.string.privacy_policy));
                    privacyPolicyIntent.putExtra("bundle_show_actionbar", true);
                    privacyPolicyIntent.putExtra("bundle_key_deeplink_extraparam1",
                            "https://vendor.example/privacy_policy.html");
                    lanmeroActivity.startActivity(privacyPolicyIntent);
                } else {
                    lanmeroActivity.showNetworkError();
                }
                break;
            // Resets purchase state through PurchaseManager; its row is added only when
            // UrlConstants.isNotStaging is true.
            case CONSUME_ASYNC:
                PurchaseManager.getInstance().resetPurchases();
                break;
            case FIREBASE_TOCKEN:
                FirebaseMessaging.getInstance().subscribeToTopic("test");
                break;
            // Returns RESULT_OK with the "inAppFromCache" extra to whoever started the host
            // activity, then closes it, so the caller handles the cached notification.
            case NOTIFICATIONS:
                Intent intent = new Intent();
                intent.putExtra("inAppFromCache", true);
                lanmeroActivity.setResultSafe(Activity.RESULT_OK, intent);
                lanmeroActivity.finish();
                break;
            case UPDATE_APP:
                InAppUpdateManager.getInstance(lanmeroActivity).checkForUpdate(true);
                break;
            case REFER_EARN:
                // The sheet is created and loadReferralHistory is called; the event is logged with
                // the referral string used as both category and label.
                ReferralBottomSheet bottomSheet = new ReferralBottomSheet(lanmeroActivity);
                bottomSheet.loadReferralHistory();
                AnalyticsTracker.getInstance().logTypedEvent(getContext().getResources().getString(R.string.ga_action_settings), getContext().getResources().getString(R.string.ga_referral), getContext().getResources().getString(R.string.ga_referral));
                break;
        }
    }

    /**
     * Sizes the banner and plays the bundled video in a loop with center crop. Playback starts in
     * the prepare callback, because the player cannot start before it is prepared. An IOException
     * from loading is printed and the banner is left without video.
     */
    private void setupVideoBackground() {
        bgVideoView = rootView.findViewById(R.id.bgVideoView);
        try {
            // The height is the screen width divided by 1.47. For example, a width of 1080 gives
            // 1080 / 1.47 = 734.69, which the int cast truncates to 734.
            int width = (int) (Utils.getScreenWidth(lanmeroActivity) / 1.47f);
            ViewGroup.LayoutParams layoutParams = bgVideoView.getLayoutParams();
            layoutParams.height = width;
            bgVideoView.setLayoutParams(layoutParams);

            bgVideoView.setRawData(R.raw.video_propage);
            bgVideoView.setScalableType(ScalableType.CENTER_CROP);
            bgVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    bgVideoView.setLooping(true);
                    bgVideoView.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tapping the banner opens the premium flow only for users who are not yet allowed; for
        // everyone else it does nothing.
        rootView.findViewById(R.id.cardBgVideoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PurchaseManager.getInstance().isAllowed()) {
                    Type type = Type.GO_PREMIUM;
                    handleItemAction(type);
                }
            }
        });
    }

    /**
     * Clears and rebuilds every row, so calling it again from refreshData does not add duplicates.
     * The order of the addView calls is the order shown on screen. It needs rootView to be
     * inflated first.
     */
    private void populateItems(ViewGroup parent) {
        parentLayout = rootView.findViewById(R.id.llParent);
        resources2 = lanmeroActivity.getResources();
        parentLayout.removeAllViews();
        View resolutionItem = createRadioItem(
                parent, resources2.getString(R.string.string_resolution),
                R.drawable.ic_high_quality_24px, Type.HIGHRES_OPTIONS);
        parentLayout.addView(resolutionItem);

        View rateApp = createSettingItem(
                parent, resources2.getString(R.string.rate_app), null, R.drawable.ic_rate_star,
                Type.RATE_APP, true, true);
        parentLayout.addView(rateApp);
        // Build-flag gated row; it is shown only when UrlConstants.isNotStaging is true.
        if (UrlConstants.isNotStaging) {
            View rateApp2 = createSettingItem(
                    parent, "Consume Async", null, R.drawable.ic_rate_star,
                    Type.CONSUME_ASYNC, true, true);
            parentLayout.addView(rateApp2);
        }
        // The refer-and-earn row needs analytics to be enabled and is hidden for pro users.
        if (Constants.analyticsEnabled && !PurchaseManager.getInstance().isProUser()) {
            View referEarn = createSettingItem(parent,
                    resources2.getString(R.string.string_refer_earn),
                    null, R.drawable.ic_refer_earn_settings,
                    Type.REFER_EARN, true, true);
            parentLayout.addView(referEarn);
        }
        View shareApp = createSettingItem(parent,
                resources2.getString(R.string.share_app),
                null, R.drawable.ic_action_share,
                Type.SHARE_APP, true, true);
        parentLayout.addView(shareApp);
        View support = createSettingItem(parent,
                resources2.getString(R.string.string_support),
                null, R.drawable.ic_feedback,
                Type.FEEDBACK, true, true);
        parentLayout.addView(support);
        // Runs before the active-notification check below, so the notifications row reflects the
        // freshest cached data.
        showWhatsNew();
        if (LanmeroApplication.getInstance().getActiveNotification() != null) {
            View notification = createSettingItem(parent,
                    resources2.getString(R.string.string_notification),
                    null, R.drawable.ic_notifications,
                    Type.NOTIFICATIONS, true, true);
            parentLayout.addView(notification);
        }
        // The update row appears only when InAppUpdateManager reports an available update at the
        // moment the list is built.
        if (InAppUpdateManager.getInstance(getHostActivity())
                .getUpdateState().isUpdateAvailable()) {
            View updateapp = createSettingItem(parent,
                    resources2.getString(R.string.update_app),
                    null, R.drawable.ic_app_update,
                    Type.UPDATE_APP, true, true);
            parentLayout.addView(updateapp);
        }
        View termsOfUse = createSettingItem(parent,
                resources2.getString(R.string.tnc),
                null, R.drawable.ic_term,
                Type.TERMS_OF_USE, true, true);
        parentLayout.addView(termsOfUse);

        View privacyPolicy = createSettingItem(parent,
                resources2.getString(R.string.privacy_policy),
                null, R.drawable.ic_privacy,
                Type.PRIVACY_POLICY, true, true);
        parentLayout.addView(privacyPolicy);

        TextView textView = rootView.findViewById(R.id.tvVersion);
        String versionText = resources2.getString(R.string.version) + ": " +
                com.lanmero.util.Utils.getVersionName(LanmeroApplication.getInstance());
        textView.setText(versionText);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);

    }

    /**
     * Refreshes the toolbar's plus button if the toolbar exists, then rebuilds the rows with a
     * null parent, which createSettingItem accepts because it only inflates without attaching.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (toolbar != null) {
            toolbar.updatePlusVisibility();
        }
        populateItems(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack || v.getId() == R.id.imgBack) {
            onBackClicked(rootView);
        } else {
            // The cast works because createSettingItem stores a Type on every row that uses this
            // listener.
            final Type type = (Type) v.getTag();
            handleItemAction(type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView must be assigned before populateItems and setupVideoBackground, since both look
        // up views through it.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        rootView.findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.actionBarTitle)).setText(lanmeroActivity
                .getString(R.string.settings));

        TextView proTextView = rootView.findViewById(R.id.tvLanmeroPro);
        TextView actionBarTitle = rootView.findViewById(R.id.actionBarTitle);

        // The pro label is hidden for allowed users; otherwise it keeps the visibility set in the
        // layout.
        if (PurchaseManager.getInstance().isAllowed()) {
            proTextView.setVisibility(View.GONE);
        }

        populateItems(container);

        if (pendingType != null) {
            handleItemAction(pendingType);
        }
        AnalyticsTracker.getInstance().logSimpleEvent(lanmeroActivity.getResources().getString(R.string.ga_action_home_menu), lanmeroActivity.getResources().getString(R.string.ga_left_menu));
        setupVideoBackground();

        // The recursive regular font is applied first so that the two calls after it can override
        // the title and pro label; reversing the order would undo those overrides.
        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.LANMERO_FONT_REGULAR, actionBarTitle);
        FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, proTextView);

        return rootView;
    }

    @Override
    public void onFragmentReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner video while the fragment is not visible; the null check covers a pause
        // that arrives before the view has been created.
        if (bgVideoView != null) {
            bgVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bgVideoView != null) {
            bgVideoView.resume();
        }
    }

    @Override
    public void onRefreshState() {
        toolbar = new EditActionBar(lanmeroActivity, lanmeroActivity
                .getString(R.string.settings), this);
        // INVISIBLE hides the next button but keeps its space, so the toolbar layout does not
        // shift.
        toolbar.setNextVisibility(View.INVISIBLE);
        setToolbarLayout(toolbar);
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
    }
}
