package com.lanmero.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.util.Utils;

/**
 * Base fragment that holds the host activity, inflater and application, and sends every
 * child-activity result to onActivityResultReceived with the code given at launch.
 */
public abstract class ActivityFragment extends Fragment {

    protected int instanceId = -1;
    protected LanmeroBaseActivity hostActivity;
    protected LayoutInflater layoutInflater;
    protected BaseApplication appInstance;
    protected String screenTitle;
    protected View rootView;
    protected Resources resources;
    /**
     * Only one code is kept. If launchForResult is called again before a result arrives, the new
     * code replaces the old one, and the earlier result is then reported with the newer code.
     * Stays -1 until the first launch.
     */
    private int pendingRequestCode = -1;

    /**
     * Returns false when the activity is not ready. It only checks the permission and never
     * requests it.
     */
    public boolean hasStoragePermission() {
        return isActivityReady()
                && androidx.core.content.ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * hostActivity is used without an isActivityReady check, so this must only run while attached.
     */
    public void onBackClicked(View view) {
        Utils.hideKeyboard(hostActivity, view);
        hostActivity.onBackPressed();
    }

    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Override to indicate if back navigation is allowed from this fragment.
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * Override in subclasses to indicate if fragment is currently loading.
     */
    public boolean isLoading() {
        return false;
    }

    public void refreshData() {
        // Override in subclasses if needed
    }

    public void onPageLoaded(int position) {
        // Override in subclasses if needed
    }

    public void onScrolled(int pos) {
        // Override in subclasses if needed
    }

    public void onDataReady() {
        // Override in subclasses if needed
    }

    public void goBack() {
        hostActivity.onBackPressed();
    }

    /**
     * Helper to launch activity for result using contract
     */
    public void launchForResult(Intent intent, int requestCode) {
        // Stored before launching because the result callback reads this field.
        pendingRequestCode = requestCode;
        activityResultLauncher.launch(intent);
    }

    /**
     * Override in subclasses to handle activity results.
     * Called when an activity result is received.
     *
     * @param requestCode The request code that was provided to launchForResult
     * @param resultCode  The result code returned by the child activity
     * @param data        The intent containing the result data
     */
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // Override in subclasses if needed
    }

    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Override in subclasses if needed
        return false;
    }

    /**
     * Helper method for subclasses to check if activity is ready
     */
    public boolean isActivityReady() {
        // isAdded becomes false after detach, so late callbacks also fail this check.
        return hostActivity != null && hostActivity.isActivityAlive() && isAdded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException unless the host is a LanmeroBaseActivity. resources
        // is set only from here on and is still null during onCreate.
        hostActivity = (LanmeroBaseActivity) getActivity();
        resources = hostActivity.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instanceId stays -1 until onCreate runs.
        instanceId = hashCode();
        hostActivity = (LanmeroBaseActivity) getActivity();
        appInstance = BaseApplication.getBaseApplication();
        layoutInflater = LayoutInflater.from(hostActivity);
    }

    /**
     * Get the host activity
     */
    public LanmeroBaseActivity getHostActivity() {
        return hostActivity;
    }

    /**
     * Get screen name for analytics
     */
    public String getScreenName() {
        // Override in subclasses if needed
        return null;
    }

    /**
     * Activity Result Launcher - delivers results to onActivityResultReceived
     */
    ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // ActivityResult carries no request code, so the last one saved by
                            // launchForResult is passed on. The launcher is built in a field
                            // initializer because AndroidX requires registerForActivityResult
                            // before the fragment is created.
                            onActivityResultReceived(pendingRequestCode, result.getResultCode(), result.getData());
                        }
                    });
}
