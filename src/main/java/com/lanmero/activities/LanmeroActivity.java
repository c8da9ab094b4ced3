package com.lanmero.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.analytics.AnalyticsTracker;
import app.callback.UriTextCallback;
import app.core.HomeSettings;
import app.core.ReferralManager;
import app.json.BranchError;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.BranchFreshInstallData;
import com.lanmero.view.BrushRadiusProgressView;
import com.lanmero.view.customviews.UiControlTools;

import io.branch.referral.Branch;

import np.dcc.protect.EntryPoint;

import org.json.JSONObject;

/**
 * Main activity; it also receives the URI, text and bitmap callbacks declared by UriTextCallback.
 */
public class LanmeroActivity extends AppBaseActivity implements UriTextCallback {
    private Toolbar mainToolbar;
    private Toolbar secondaryToolbar;
    private Toolbar tertiaryToolbar;
    private Toolbar quaternaryToolbar;
    private LinearLayout adContainer;
    private View contentView;
    /**
     * Package-private so AdLifecycleListener can hand it back to AdManager when an ad finishes.
     */
    Object adHolder;
    private ProgressBar loadingBar;
    private UiControlTools uiControls;

    private BrushRadiusProgressView brushRadiusView = null;

    /**
     * Handles referral parameters. A clicked-link install is recorded and returns early; every
     * other non-null result falls through to the history check.
     */
    private Branch.g_2 referralListener = new Branch.g_2() {
        @Override
        public void a(JSONObject referringParams, BranchError error) {
            // Nothing runs, not even the history load, when the parameters are null or
            // isActivityAlive() is false.
            if (referringParams != null && isActivityAlive()) {
                try {
                    // The raw referral JSON is parsed into BranchFreshInstallData.
                    // ArrayAdapterFactory is registered before create(), so it applies to this
                    // parse.
                    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                    BranchFreshInstallData data = gsonBuilder
                            .c(8, 4)
                            .registerTypeAdapterFactory(new ArrayAdapterFactory())
                            .create()
                            .fromJson(referringParams.toString(), BranchFreshInstallData.class);
                    // Only a clicked link counts. The raw JSON is stored under
                    // PREFERENCE_REFERRAL_INSTALL_CAPTURED, then the referral request is sent,
                    // then the event is logged.
                    if (data != null && data.isClickedBranchLink()) {
                        HomeSettings.putString(LanmeroApplication.getInstance(),
                                "PREFERENCE_REFERRAL_INSTALL_CAPTURED", referringParams.toString());
                        ReferralManager.getInstance().sendReferralRequest(data);
                        AnalyticsTracker.getInstance().logTypedEvent(
                                getResources().getString(R.string.ga_action_referral),
                                getResources().getString(R.string.ga_install_capture),
                                getResources().getString(R.string.ga_referral)
                        );
                        // Returning here skips the history load below. An exception from parsing
                        // or sending ends up at the history check instead.
                        return;
                    }
                } catch (Exception e) {
                }

                // History is loaded only when sessionValue is 0 and no clicked-link install was
                // captured above.
                if (BaseApplication.sessionValue == 0) {
                    loadReferralHistory(null);
                }
            }
        }
    };

    protected LinearLayout toolsLayout = null;
    protected UiControlTools toolsControls = null;

    // The method bodies of this class are provided by the native protection library
    static {
        EntryPoint.stub(20);
    }

    final native void h2();

    private native void i2(Uri uri, Intent intent);

    private native void j2();

    private native void r2();

    @Override
    public native void F0();

    @Override
    public native void H(String text);

    @Override
    public native void I0(String url, String title);

    @Override
    public native void P1(boolean userAction);

    @Override
    public native void Y1(Constants.PurchaseIntentType type, LinearLayout layout);

    public native void d2();

    public native ViewGroup e2();

    public native View f2();

    @Override
    public native void g0(ActivityFragment fragment, String className, boolean isAppend);

    public native Object g2();

    public native void init();

    @Override
    public native void j1(ActivityFragment fragment);

    public native void k2();

    public native void l2();

    @Override
    public native void m(Uri uri, String sourceActivity);

    public native void m2();

    public native void n2();

    public native void o2(int value);

    @Override
    public native void onBackPressed();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    protected native void onNewIntent(Intent intent);

    @Override
    protected native void onResume();

    @Override
    protected native void onStart();

    public native void p2();

    public native void q2(boolean visible);

    @Override
    public native Toolbar u1();

    @Override
    public native Toolbar v1();

    @Override
    public native void w(Bitmap bitmap);

    @Override
    public native Toolbar w1();

    @Override
    public native View y1();

    @Override
    public native Toolbar z1();
}
