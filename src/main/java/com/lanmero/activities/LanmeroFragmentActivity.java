/*
 * Reads a deeplink type from the launching intent and shows the fragment that type selects. When
 * the intent asks, an EditActionBar titled from the intent goes into the toolbar. Activity results
 * are offered first to the current fragment, and purchase refreshes also update the action bar's
 * plus button. The back button in that bar reaches onBackPressed through onClick.
 */
package com.lanmero.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.actionbar.EditActionBar;
import app.onboarding.OnboardFragment;
import app.web.WebFragment;

import com.lanmero.R;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.ProTrialFragment;
import com.lanmero.fragments.SettingsFragment;
import com.lanmero.fragments.SubscriptionListFragment;
import com.lanmero.payment.PurchaseManager;

/**
 * Hosts one fragment chosen by a deeplink type. Back presses are counted against the fragments
 * added through showFragment.
 */
public class LanmeroFragmentActivity extends AppBaseActivity implements View.OnClickListener {

    private EditActionBar actionBarView;
    private int deeplinkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lanmero_fragment);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        deeplinkType = getIntent().getIntExtra("bundle_key_deeplink", 0);
        // The toolbar shows only when the flag is set and a non-empty title is given; in every
        // other case it is hidden entirely.
        if (getIntent().getBooleanExtra("bundle_show_actionbar", false)) {
            String actionBarTitle = getIntent().getStringExtra("bundle_actionbar_title");
            if (!TextUtils.isEmpty(actionBarTitle)) {
                // This activity is the bar's click listener, so the bar's back button arrives in
                // onClick.
                actionBarView = new EditActionBar(this, actionBarTitle, this);
                // INVISIBLE hides the next button but keeps its space in the bar.
                actionBarView.setNextVisibility(View.INVISIBLE);
                toolbar.removeAllViews();
                toolbar.addView(actionBarView);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        showDeeplinkFragment(deeplinkType);
    }


    private void showDeeplinkFragment(int deeplinkType) {

        BaseFragment fragment = null;
        // An unknown type, including the default 0 when the extra is absent, selects no fragment,
        // so nothing is shown.
        switch (deeplinkType) {

            case R.id.ProPage:
                fragment = new SubscriptionListFragment();
                break;
            case R.id.ProPageTrial:
                // The trial page is shown only while a promotion is active; otherwise the regular
                // subscription list is shown.
                if (PurchaseManager.getInstance().isPromotionActive()) {
                    fragment = new ProTrialFragment();
                } else {
                    fragment = new SubscriptionListFragment();
                }
                break;
            case R.id.SettingsPage:
                fragment = new SettingsFragment();
                break;
            case R.id.WebPage:
                WebFragment webFragment = new WebFragment();
                // The url comes from the first extra parameter and is null if that extra is
                // absent.
                webFragment.setUrl(getIntent().getStringExtra("bundle_key_deeplink_extraparam1"));
                fragment = webFragment;
                break;
            case R.id.WalkThrough:
                fragment = new OnboardFragment();
                break;
        }
        if (fragment != null) {
            showFragment(fragment);
        }
    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // currentFragment2 is set by showFragment. That fragment gets the first chance at the
        // result, and anything it does not handle goes to the base handling.
        boolean handled = currentFragment2.onActivityResultHandled(requestCode, resultCode, data);
        if (!handled) {
            super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refreshFragment() {
        super.refreshFragment();
        if (actionBarView != null) {
            actionBarView.updatePlusVisibility();
        }
    }

    private int backStackDepth;
    @Override
    public void showFragment(ActivityFragment fragment) {

        // Example: after the deeplink fragment is shown the depth is 1, so one back press brings
        // it to 0 and finishes.
        this.backStackDepth++;
        currentFragment2 = fragment;
        String tag = "";
        if (TextUtils.isEmpty(tag)) {
            // The class name serves as both the fragment tag and the back stack entry name.
            tag = fragment.getClass().getName();
        }
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment, tag);
            // commitAllowingStateLoss lets the transaction run even after state was saved, but
            // then the change is not part of that saved state.
            fragmentTransaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }
    @Override
    public void onBackPressed() {

        // Decremented before the check. Example: depth 2 becomes 1 and one fragment is popped;
        // depth 1 becomes 0 and the activity finishes instead of leaving an empty frame.
        this.backStackDepth--;
        if (this.backStackDepth > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnBack) {
            onBackPressed();
        }
    }
}
