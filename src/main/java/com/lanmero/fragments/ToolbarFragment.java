package com.lanmero.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.ads2.AdManager;

import com.lanmero.activities.SettingsBaseActivity;
import com.lanmero.application.BaseApplication;

/**
 * Base for fragments hosted by a SettingsBaseActivity.
 * -shows a custom layout in the activity's toolbar
 * -loads a banner ad for the screen on resume
 */
public abstract class ToolbarFragment extends BaseFragment {

    /**
     * The root view
     */
    protected View rootView6;

    /**
     * The inflater to inflate views
     */
    protected LayoutInflater inflater;

    /**
     * The unique id for this fragment instance
     */
    protected int instanceId2 = -1;

    /**
     * The currently set custom toolbar
     */
    protected LinearLayout toolbarContent = null;

    /**
     * Set in onActivityCreated, before onFragmentReady runs.
     */
    protected Resources resources3;

    /***
     * Called once the activity has been created
     */
    @Override
    public abstract void onFragmentReady();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resources3 = lanmeroActivity.getResources();
        onFragmentReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceId2 = this.hashCode();
        inflater = LayoutInflater.from(lanmeroActivity);
        appInstance = BaseApplication.getBaseApplication();
    }

    /**
     * The host must be a SettingsBaseActivity; this cast and the others throw ClassCastException
     * otherwise.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle args) {

        ((SettingsBaseActivity) lanmeroActivity).setCurrentFragment(this);
        return super.onCreateView(inflater, parent, args);
    }


    /**
     * Reloads the banner ad for this screen and refreshes the toolbar.
     */
    @Override
    public void onResume() {
        // The ad container is cleared before loading, so only this screen's banner, keyed by the
        // class name, is shown. onRefreshState then rebuilds the toolbar on every resume.
        super.onResume();
        ((SettingsBaseActivity) lanmeroActivity).getAdViewContainer().removeAllViews();
        AdManager.getInstance().loadBannerById(lanmeroActivity, ((SettingsBaseActivity) lanmeroActivity).getAdViewContainer(), this.getClass().getName(), null);
        onRefreshState();
    }

    @Override
    public void setToolbarLayout(final LinearLayout layout) {
        // Previous content is removed so the toolbar holds only the new layout.
        getContainerToolbar().removeAllViews();
        getContainerToolbar().addView(layout);
        getContainerToolbar().setVisibility(View.VISIBLE);
        toolbarContent = layout;
    }

    @Override
    public void goBack()
    {
        ((SettingsBaseActivity) lanmeroActivity).superBackPressed();
    }

    @Override
    public abstract void onRefreshState();

    @Override
    public Toolbar getContainerToolbar() {
        return ((SettingsBaseActivity) lanmeroActivity).getActionToolbar();
    }

}
