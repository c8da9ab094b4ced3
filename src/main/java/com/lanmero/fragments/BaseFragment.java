/*
 * Shared base for the app's editor fragments. onCreate caches the host AppBaseActivity, the
 * application instance, a new executor and the purchase state. onResume compares that state with a
 * fresh purchase check, so subclasses learn of changes through onPurchaseChanged. Toolbars, the
 * preview and the content container all come from the host activity, so onCreate must run before
 * any accessor that reads lanmeroActivity. Hooks such as onFragmentReady and onRefreshState are
 * empty here, getEditorView and getOverlayLayout return null, and save requests go to the activity
 * packed in a StorageParam.
 */
package com.lanmero.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.view.BaseToolView;

import app.core.ExecutorFactory;
import app.tools.HomeToolRepository;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import com.google.android.gms.ads.AdView;

public class BaseFragment extends ActivityFragment {
    /**
     * Set in onCreate by casting getActivity(); it is null before that, and every toolbar and
     * preview accessor dereferences it.
     */
    protected AppBaseActivity lanmeroActivity;

    /**
     * Target of addCenteredView, addFullView and clearContentLayout; this class never assigns it,
     * so it must be set before those run.
     */
    protected LinearLayout contentLayout;

    /**
     * Last layout placed by setToolbarLayout; it stays null if the activity had no action toolbar
     * at that time.
     */
    protected LinearLayout currentLayout = null;

    /**
     * Created afresh from ExecutorFactory each time onCreate runs.
     */
    protected ExecutorService executor;

    /**
     * Purchase state seen at the last onCreate or onResume, kept so onResume can tell whether it
     * flipped.
     */
    private boolean wasPremium;

    // Detaches and destroys the ad view held as the first child of the container
    public void removeAdView(LinearLayout container) {
        // The container is emptied whenever it has children, even if the first child is not an
        // AdView; only an AdView in slot 0 gets its listener cleared and is destroyed.
        if (container != null && container.getChildCount() > 0) {
            View view = container.getChildAt(0);
            if (view instanceof AdView) {
                AdView adView = (AdView) view;
                // The listener is cleared before destroy so the ad view no longer holds a listener
                // once it is gone.
                adView.setAdListener(null);
                adView.destroy();
            }
            container.removeAllViews();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclass hook, called after the superclass has finished onActivityCreated.
        onFragmentReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceId = hashCode();
        // The cast throws ClassCastException if the host is not an AppBaseActivity.
        lanmeroActivity = (AppBaseActivity) getActivity();
        appInstance = BaseApplication.getBaseApplication();
        executor = ExecutorFactory.newSingleThreadExecutor();
        // This first snapshot is what the first onResume compares against.
        wasPremium = PurchaseManager.getInstance().isAllowed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only fragments that track purchases register as the activity's current fragment.
        if (shouldTrackPurchase()) {
            lanmeroActivity.setCurrentFragment(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRefreshState runs before the purchase check on every resume.
        onRefreshState();
        // A change shows up as a mismatch with the cached value: for example, wasPremium false and
        // refreshPurchases true pushes true to HomeToolRepository and calls onPurchaseChanged.
        // Fragments whose shouldTrackPurchase is false skip this block.
        if (shouldTrackPurchase() && wasPremium != PurchaseManager.getInstance().refreshPurchases()) {
            HomeToolRepository.getInstance().updatePurchaseState(PurchaseManager.getInstance().refreshPurchases());
            onPurchaseChanged();
        }
        // Updated whether or not tracking is on, so the next resume compares against the latest
        // result.
        wasPremium = PurchaseManager.getInstance().refreshPurchases();
    }

    /**
     * Paints the compact (top) and search (bottom) toolbars with app_default, skipping any toolbar
     * the activity does not provide.
     */
    public void applyDefaultBackground() {
        if(getTopToolbar() != null)
            getTopToolbar().setBackgroundColor(lanmeroActivity.getResources().getColor(R.color.app_default));
        if(getBottomToolbar() != null)
            getBottomToolbar().setBackgroundColor(lanmeroActivity.getResources().getColor(R.color.app_default));
    }

    /**
     * Replaces the action toolbar's children with the given layout and shows the toolbar; if the
     * activity has none, nothing changes, currentLayout included.
     */
    public void setToolbarLayout(LinearLayout layout) {
        if (getContainerToolbar() != null) {
            getContainerToolbar().removeAllViews();
            getContainerToolbar().addView(layout); 
            getContainerToolbar().setVisibility(View.VISIBLE);
            currentLayout = layout;
        }
    }

    public void addCenteredView(View view) {
        // A view can have only one parent, and adding one that is still attached throws, so it is
        // detached first.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The centering params go on contentLayout itself, not on the added view, which assumes
        // contentLayout's parent is a RelativeLayout.
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.addView(view);
    }

    /**
     * Same detach step as addCenteredView, but here the view fills contentLayout and contentLayout
     * fills its parent.
     */
    public void addFullView(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);
    }

    /**
     * The Settings action on this snackbar opens this app's system details page, where permissions
     * can be granted.
     */
    protected void showPermissionSnackbar(String text, int duration) {
        Snackbar snackbarGoToSettings = Snackbar.make(lanmeroActivity.getCoordinatorLayout(), text, duration);
        snackbarGoToSettings.setAction(R.string.settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent();
                // NO_HISTORY keeps the settings screen out of the back stack once the user leaves
                // it.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI carrying this app's package name points the details page at this
                // app.
                Uri uri = Uri.fromParts("package", lanmeroActivity.getPackageName(), null);
                settingsIntent.setData(uri);
                // Request code 103 lets the result handler tell this launch apart.
                launchForResult(settingsIntent, 103);
            }
        });
        TextView msgTextView = snackbarGoToSettings.getView().findViewById(R.id.snackbar_text);
        if (msgTextView != null) {
            // Lets long permission explanations wrap up to five lines; the null check covers a
            // snackbar layout without that text view.
            msgTextView.setMaxLines(5);
        }
        // Color 0 is fully transparent, so the action button shows no background of its own.
        snackbarGoToSettings.getView().findViewById(R.id.snackbar_action).setBackgroundColor(0);
        snackbarGoToSettings.show();
    }

    @Override
    public void goBack() {
        lanmeroActivity.superBackPressed();
    }

    public AppBaseActivity getLanmeroActivity() {
        return lanmeroActivity;
    }

    public BaseToolView getEditorView() {
        return null;
    }

    /**
     * These accessors map fragment roles onto the activity's toolbars: main is getToolbar, top is
     * the compact toolbar, bottom the search toolbar and container the action toolbar.
     */
    public Toolbar getMainToolbar() {
        return lanmeroActivity.getToolbar();
    }

    public Toolbar getTopToolbar() {
        return lanmeroActivity.getCompactToolbar();
    }

    public Toolbar getBottomToolbar() {
        return lanmeroActivity.getSearchToolbar();
    }

    public FrameLayout getOverlayLayout() {
        return null;
    }

    public int getMenuResId() {
        return -1;
    }

    /**
     * The preview is the activity's header view.
     */
    public View getPreviewView() {
        return lanmeroActivity.getHeaderView();
    }

    /**
     * Mode 0 gives 100, mode 2 gives 50, and any other value gives 80; for example, mode 1 returns
     * 80.
     */
    public int getOpacityForMode(int mode) {
        if (mode != 0) {
            if (mode != 2) {
                return 80;
            }
            return 50;
        }
        return 100;
    }

    public Toolbar getContainerToolbar(){
        return lanmeroActivity.getActionToolbar();
    }

    /**
     * The panels a tool slides in: the top view is the bottom toolbar, the main view the top
     * toolbar. While one shows, the action toolbar (56dp, actionbar_height) collapses and the
     * compact toolbar takes its height; the tool menu keeps its own.
     */
    public View getTopView() {
        return getBottomToolbar();
    }

    public View getMainView() {
        return getTopToolbar();
    }

    /**
     * This is the same action toolbar that setToolbarLayout fills.
     */
    public View getActionBarView() {
        return getContainerToolbar();
    }

    /**
     * Resolves to the same compact toolbar as getMainView.
     */
    public View getSecondaryActionBarView() {
        return getTopToolbar();
    }

    public void onFragmentReady() {
    }

    /**
     * True by default; an override returning false turns off both current-fragment registration
     * and purchase-change handling.
     */
    protected boolean shouldTrackPurchase() {
        return true;
    }

    /**
     * 
     * @param position
     * @return true if position is 0
     */
    public boolean isFirstTab(int position) {
        return position == 0;
    }

    protected boolean isFragmentActive() {
        // True only while the fragment is added, not being removed or detached, attached to an
        // activity and holding a view; check this before touching views from a late callback.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    public void resetActivityState() {
        // Delegates to the activity's openProPage.
        lanmeroActivity.openProPage();
    }

    public void onPurchaseChanged() {}

    public void clearContentLayout() {
        contentLayout.removeAllViews();
    }

    public void requestSaveWithListener(boolean isPng, int quality){
        // Packs format, quality and the registered listener into a non-silent StorageParam for the
        // activity's storage-permission request; the listener is null unless
        // setPictureSavedListener ran first.
        lanmeroActivity.requestStoragePermissionWithData(new StorageParam(isPng, quality, pictureSavedListener, false));
    }

    public void onEditorReset() {}

    public void onRefreshState() {}
    private GPUImageView.OnPictureSavedListener pictureSavedListener;

    public void setPictureSavedListener(GPUImageView.OnPictureSavedListener pictureSavedListener) {
        this.pictureSavedListener = pictureSavedListener;
    }

    public void requestSilentSave(boolean isPng, int quality){
        // Silent variant: it passes no listener and sets the silent flag.
        lanmeroActivity.requestStoragePermissionWithData(new StorageParam(isPng, quality, null, true));
    }

    public void onPrepareAction() {

    }

    /**
     * Serializable bundle of save options handed through the activity's permission request; its
     * fields are set only in the constructor.
     */
    private class StorageParam implements Serializable{
        private boolean isPng;
        private int quality;
        private GPUImageView.OnPictureSavedListener listener;
        private boolean silent;

        public StorageParam(boolean isPng, int quality, GPUImageView.OnPictureSavedListener listener, boolean silent){
            this.isPng = isPng;
            this.quality = quality;
            this.listener = listener;
            this.silent = silent;
        }
    }
}
