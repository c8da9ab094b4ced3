/*
 * Base for settings-style screens. setContentView always inflates activity_base and, unless it is
 * given -1, places the requested layout inside content_frame. It then makes the toolbar the
 * support action bar and finds the ad container. Fragments are shown through onFragmentChanged,
 * back plays a slide exit, and finishOnBack lets a subclass make one back press close the
 * activity. Links open in a Custom Tab with a black toolbar, falling back to a web view with the
 * given title.
 */
package com.lanmero.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.web.CustomTabsHelper;
import app.web.WebViewFallback;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.ToolbarFragment;

public class SettingsBaseActivity extends AppBaseActivity {

    static {
        // Lets vector drawables load from resources through AppCompat; runs once when the class
        // loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set only through setToolbarFragment; subclasses such as SearchActivity read it to choose
     * their back behaviour.
     */
    protected ToolbarFragment currentFragment4;
    private LinearLayout adViewContainer;

    private Toolbar toolbar;
    protected LayoutInflater layoutInflater2;
    /**
     * One-shot: onBackPressed clears it before finishing.
     */
    protected boolean finishOnBack = false;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just run.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void openCustomTab(String url, String title) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, android.R.color.black))
                .build();
        CustomTabsHelper customTabsHelper = new CustomTabsHelper();
        customTabsHelper.prepareUrl(this, url);
        CustomTabsHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new WebViewFallback(title));
    }

    @Override
    public void onBackPressed() {
        // Example: a SettingsActivity opened by deeplink sets the flag, so the first back press
        // finishes at once and skips the exit animation.
        if (finishOnBack) {
            finishOnBack = false;
            finish();
        } else {
            super.onBackPressed();
            applyExitTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnterTransition();
        layoutInflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow counts as back. Other items return false so the default handling runs.
            goBack(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        LanmeroApplication.getInstance().setPreviousTag(this.getLocalClassName());

        super.onResume();
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    protected void applyEnterTransition() {
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(R.layout.activity_base);
        // -1 means the subclass has no layout of its own and uses content_frame as it is, for
        // fragments.
        if (layoutId != -1) {
            getLayoutInflater().inflate(layoutId, (FrameLayout) findViewById(R.id.content_frame), true);
        }
        // The enter animation is applied here as well as in onCreate.
        applyEnterTransition();
        setupToolbar();
        adViewContainer = (LinearLayout) findViewById(R.id.llAdView);

    }

    @Override
    public void superBackPressed() {
        // Bypasses this class's onBackPressed, so neither finishOnBack nor the exit animation
        // applies.
        super.onBackPressed();
    }

    @Override
    public void goBack(boolean closefragment) {
        // The flag is ignored; every goBack behaves like a back press.
        onBackPressed();
    }


    public void setToolbarFragment(ToolbarFragment currentFragment) {
        this.currentFragment4 = currentFragment;
    }

    /**
     * Uses the same two animations as applyEnterTransition with their roles swapped.
     */
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_in_bottom);
    }

    @Override
    public void showFragment(ActivityFragment fragment) {

        // Passes an empty string and false to onFragmentChanged.
        onFragmentChanged(fragment, "", false);
    }

    @Override
    public Toolbar getActionToolbar() {
        // The toolbar bound in setupToolbar, null until setContentView has run.
        return toolbar;
    }
}
