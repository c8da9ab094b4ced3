/*
 * Main screen host. onCreate binds the toolbars, ad container, brush preview and tools views, and
 * builds an interstitial through AdManager. It then shows onboarding or home and opens any image
 * handed in by the launching intent. Fragments live in R.id.content_frame, and back presses are
 * routed to the fragment on show. onStart opens a Branch session whose listener stores, sends and
 * logs a referral capture. Later intents go through the same image-opening path and may rebuild
 * home for a deep link.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.ads2.AdManager;
import app.analytics.AnalyticsTracker;
import app.callback.UriTextCallback;
import app.core.AppInitializer;
import app.core.HomeSettings;
import app.core.ReferralManager;
import app.onboarding.OnboardFragment;
import app.screens.HomeFragment2;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.managers.DeeplinkManager;
import com.lanmero.models.BranchFreshInstallData;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.BrushRadiusProgressView;
import com.lanmero.view.customviews.UiControlTools;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import java.lang.reflect.Modifier;

public class LanmeroActivity extends AppBaseActivity implements UriTextCallback {
    private Toolbar mainToolbar;
    private Toolbar secondaryToolbar;
    private Toolbar tertiaryToolbar;
    private Toolbar quaternaryToolbar;
    private LinearLayout adContainer;
    private View contentView;
    /**
     * Package-visible so AdLifecycleListener can release it when the ad finishes; it is assigned
     * in onCreate.
     */
    Object adHolder;
    private ProgressBar loadingBar;
    private UiControlTools uiControls;

    /**
     * Null until onCreate binds it, so the brush preview methods below must only run after
     * onCreate.
     */
    private BrushRadiusProgressView brushRadiusView = null;

    /**
     * Branch calls this after initSession in onStart. A captured link click is stored as raw JSON
     * under PREFERENCE_REFERRAL_INSTALL_CAPTURED, sent to ReferralManager and logged, and then the
     * method returns. A parse failure or a payload with no click falls through to the session
     * check.
     */
    private Branch.BranchReferralInitListener referralListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            // Skipped once the activity is no longer alive, since the branch below reads resources
            // through it.
            if (referringParams != null && isActivityAlive()) {
                try {
                    // The Gson instance is built for this one parse: static and protected fields
                    // are excluded, and ArrayAdapterFactory is registered as a type adapter
                    // factory.
                    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                    BranchFreshInstallData data = gsonBuilder
                            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                            .registerTypeAdapterFactory(new ArrayAdapterFactory())
                            .create()
                            .fromJson(referringParams.toString(), BranchFreshInstallData.class);
                    if (data != null && data.isClickedBranchLink()) {
                        HomeSettings.putString(LanmeroApplication.getInstance(),
                                "PREFERENCE_REFERRAL_INSTALL_CAPTURED", referringParams.toString());
                        ReferralManager.getInstance().sendReferralRequest(data);
                        AnalyticsTracker.getInstance().logTypedEvent(
                                getResources().getString(R.string.ga_action_referral),
                                getResources().getString(R.string.ga_install_capture),
                                getResources().getString(R.string.ga_referral)
                        );
                        // Returning here means a captured install does not also trigger the
                        // referral history load below.
                        return;
                    }
                } catch (Exception e) {
                }

                // Reached when the params show no link click or parsing threw. History loads only
                // when BaseApplication.sessionValue is 0.
                if (BaseApplication.sessionValue == 0) {
                    loadReferralHistory(null);
                }
            }
        }
    };

    protected LinearLayout toolsLayout = null;
    protected UiControlTools toolsControls = null;
    private View eraserToggle;

    /**
     * Toolbar navigation clicks (NavClickListener) leave the current screen.
     */
    final void h2() {
        // goBack in this class ignores the flag, so true only records that the user asked.
        goBack(true);
    }

    private native void i2(Uri uri, Intent intent);

    private native void j2();

    private native void r2();

    /**
     * Purchase state changed: the screen on show reloads its data.
     */
    @Override
    public void refreshFragment() {
        // Looked up in the content frame on each call rather than cached, so it is whatever
        // fragment is on show now.
        ActivityFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.refreshData();
        }
    }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public void openCustomTab(String url, String title) {
        super.openCustomTab(url, title);
    }

    /**
     * Leaves the current screen; with nothing under it, the app closes.
     */
    @Override
    public void goBack(boolean userAction) {
        // Example: with 2 entries one is popped, leaving 1. With 1 entry the activity finishes
        // rather than popping the first screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Uses superBackPressed rather than onBackPressed, because onBackPressed here hands
            // control to the fragment's goBack, which can call back into this method.
            superBackPressed();
        } else {
            finish();
        }
    }

    /**
     * A click on the given layout opens the purchase page for this type.
     */
    @Override
    public void showPurchaseLayout(Constants.PurchaseIntentType type, LinearLayout layout) {
        // A null layout is ignored. Each call installs a new listener, which replaces any earlier
        // one on that layout.
        if (layout != null) {
            layout.setOnClickListener(new PurchaseClickListener(this, type));
        }
    }

    public native void d2();

    public native ViewGroup e2();

    public native View f2();

    @Override
    public void onFragmentChanged(ActivityFragment fragment, String className, boolean isAppend) {
        super.onFragmentChanged(fragment, className, isAppend);
    }

    /**
     * The interstitial ad held for this screen (null when none was made).
     */
    public Object g2() {
        return adHolder;
    }

    public native void init();

    @Override
    public void showFragment(ActivityFragment fragment) {
        super.showFragment(fragment);
    }

    public native void k2();

    public native void l2();

    @Override
    public void onUriSelected(Uri uri, String sourceActivity) {
        // Null uris are dropped. -1 is the edit id when no tool is preselected, the same as the
        // FILTER_ID default in openIncomingImage.
        if (uri != null) {
            openEditorWithUri(uri, -1);
        }
    }

    public native void m2();

    public native void n2();

    public native void o2(int value);

    /**
     * The screen on show decides what back does; screens call goBack(true) to leave.
     */
    @Override
    public void onBackPressed() {
        ActivityFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * First run shows the onboarding pages, later runs the home screen; then deep links and
     * startup notifications are handled and an image sent to the app opens the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanmero);
        // These lookups must follow setContentView. The toolbar and view getters below return
        // these fields.
        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        secondaryToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        tertiaryToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);
        quaternaryToolbar = (Toolbar) findViewById(R.id.toolbar_action);
        adContainer = (LinearLayout) findViewById(R.id.llAdView);
        contentView = findViewById(R.id.header_view);
        loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        brushRadiusView = (BrushRadiusProgressView) findViewById(R.id.brush_radius_view);
        toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
        eraserToggle = findViewById(R.id.eraser_toggle);
        // Navigation taps go through NavClickListener to h2, which calls goBack(true).
        mainToolbar.setNavigationOnClickListener(new NavClickListener(this));
        // Runs on every create, recreation included. The listener keeps a reference to this
        // activity so that adHolder can be released when the ad ends.
        adHolder = AdManager.getInstance().createInterstitial(this, new AdLifecycleListener(this));
        // Once per process: the remote settings (referrals, home version), billing and the models.
        AppInitializer.getInstance();

        // Only on a fresh start. After recreation the fragment manager restores the earlier stack,
        // so adding onboarding or home again, or reopening the launching image, would duplicate
        // it.
        if (savedInstanceState == null) {
            // Read with false as the default, so a missing value means onboarding is shown.
            if (HomeSettings.getBoolean(this, "PREF_ONBORADING_DONE", false)) {
                showHome();
            } else {
                OnboardFragment onboardFragment = new OnboardFragment();
                onboardFragment.setArguments(OnboardFragment.createArguments(true, false));
                showFragment(onboardFragment);
            }
            checkStartupNotifications();
            openIncomingImage(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, whose data onStart passes to Branch.
        setIntent(intent);
        // A link that arrives while the app runs is routed by a fresh home screen, as on start;
        // during onboarding it waits for home like a link that started the app.
        if (DeeplinkManager.getInstance().handleIntent(intent)
                && HomeSettings.getBoolean(this, "PREF_ONBORADING_DONE", false)) {
            showHome();
        }
        // Runs for every new intent, whether or not it was a deep link.
        openIncomingImage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanmeroApplication.getInstance().setPreviousTag(getLocalClassName());
        AdManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning from the background restarts the Branch session with
        // the current intent's data.
        Branch.getAutoInstance(this).initSession(referralListener, getIntent().getData(), this);
    }

    public native void p2();

    public native void q2(boolean visible);

    @Override
    public Toolbar getToolbar() {
        return mainToolbar;
    }

    @Override
    public Toolbar getCompactToolbar() {
        return secondaryToolbar;
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        // -1 means no preselected tool, matching the FILTER_ID default.
        openEditorWithBitmap(bitmap, -1);
    }

    @Override
    public Toolbar getSearchToolbar() {
        return tertiaryToolbar;
    }

    @Override
    public View getHeaderView() {
        return contentView;
    }

    @Override
    public Toolbar getActionToolbar() {
        return quaternaryToolbar;
    }

    /**
     * An image given as the intent's data, as a shared stream or as a file path in "param" opens
     * in the editor, with the tool in "FILTER_ID". Web links are left to DeeplinkManager.
     */
    private void openIncomingImage(Intent intent) {
        // Example: a share with no data but a content uri in EXTRA_STREAM opens that uri. An
        // intent whose data starts with http skips the uri branch and falls through to the "param"
        // path check.
        Uri uri = intent.getData();
        if (uri == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        int editId = intent.getIntExtra("FILTER_ID", -1);
        // startsWith("http") also matches https, so both kinds of web link skip the editor here.
        if (uri != null && !uri.toString().startsWith("http")) {
            openEditorWithUri(uri, editId);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("param"))) {
            openEditorWithPath(intent.getStringExtra("param"), editId);
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Replaces everything on the back stack with the home screen.
     */
    public void showHome() {
        onFragmentChanged(new HomeFragment2(), "", true);
    }

    public ActivityFragment getActiveFragment() {
        // Null when nothing is in content_frame.
        return (ActivityFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void openTemplateStorePage() {
        // The result comes back under request code 1018. The store opens on its home page with the
        // sticker template option.
        Intent intent = new Intent(this, TemplateStoreActivity.class);
        intent.putExtra("param1", FilterCreater.OptionType.TEMPLATE_STICKER);
        intent.putExtra("is_store_home", true);
        launchActivityForResult(intent, 1018);
    }

    public void showBrushPreview() {
        brushRadiusView.setVisibility(View.VISIBLE);
    }

    public void hideBrushPreview() {
        brushRadiusView.setVisibility(View.GONE);
    }

    public void updateBrushPreview(int radius) {
        brushRadiusView.setRadius(radius);
    }

    /**
     * Slider moves show their value as the brush preview.
     */
    public void setSliderProgress(int progress) {
        updateBrushPreview(progress);
    }

    /**
     * Together these make the brush preview visible only between a slider touch and its release.
     */
    public void onSliderTouch() {
        showBrushPreview();
    }

    public void onSliderRelease() {
        hideBrushPreview();
    }

    public View getEraserToggle() {
        return eraserToggle;
    }

    public void setEraserToolbarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden tools give up their layout space.
        toolsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshTopBar() {
        // Asks the framework to rebuild the options menu on its next pass.
        invalidateOptionsMenu();
    }
}
