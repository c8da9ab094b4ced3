/*
 * Base for the editor's tool panels. At construction it takes the host activity, the fragment, a
 * layout inflater, the task id, the application object and a new single-thread executor. Every
 * hook has a default that does nothing or returns a neutral value, so subclasses override only
 * what they use; getPopulatedView is the one they must supply. Zoom and background zoom are two
 * flags that the toggles keep from both being on. dismissOverlay hides the fragment's open
 * toolbars one level per call, and releaseViews drops the shared references at the end of the
 * tool's life, after which the view must not be used.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.Categories;

import java.util.concurrent.ExecutorService;

import app.callback.BitmapResultCallback;
import app.callback.ReadyCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.animation.ViewTransitions;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Base for editing tool panels. It holds the host activity, the owning fragment, an inflater and a
 * single-thread executor. context must be a LanmeroBaseActivity.
 */
public abstract class BaseToolView extends LinearLayout implements View.OnClickListener {
    /**
     * Delegates with no attributes and style 0.
     */
    public BaseToolView(Context context, BaseFragment fragment) {
        this(context, fragment, null, 0);
    }

    /**
     * Drops every reference the constructor set. Afterwards isFragmentActive returns false.
     * scheduleFragmentRefresh and getScreenName read fields cleared here, so they must not be
     * called after it.
     */
    public void releaseViews() {
        hostActivity = null;
        fragment = null;
        app = null;
        mainHandler = null;
        executor = null;
        contentView = null;
        inflater = null;
    }

    /**
     * Hides one open toolbar and returns true, or returns false when nothing was hidden; the
     * bottom toolbar always goes before the top one. The instanceof test is false for null, so
     * after releaseViews this returns false.
     */
    public boolean dismissOverlay() {
        if (!(fragment instanceof BaseFragment)) {
            return false;
        }

        BaseFragment frag = fragment;

        // Priority 1 — Bottom toolbar
        if (frag.getBottomToolbar() != null && frag.getBottomToolbar().getVisibility() == View.VISIBLE) {
            ViewTransitions.hideTopViewAndCollapse(frag);
            return true;
        }

        // Priority 2 — Main toolbar (not for these tools)
        if (!(this instanceof CutoutToolView3) && !(this instanceof EraserToolController)
                && !(this instanceof BackdropView) && !(this instanceof CutoutToolView)
                && frag.getTopToolbar() != null && frag.getTopToolbar().getVisibility() == View.VISIBLE) {

            // Cutout, eraser and backdrop tools skip this step, so their top toolbar stays open
            // and the call returns false.
            ViewTransitions.hideMainViewAndCollapse(frag);
            return true;
        }

        return false;
    }

    protected LanmeroBaseActivity hostActivity;
    protected BaseFragment fragment;
    protected LayoutInflater inflater;
    protected View contentView;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected int taskId;
    protected BaseApplication app;
    protected ExecutorService executor;
    protected String deeplinkUrl;
    /**
     * The two toggles below clear the other flag whenever they flip one, so both are never on
     * together through them; setIsZoom and setIsBgZoom set one flag without touching the other.
     */
    protected boolean zoomEnabled;
    protected boolean bgZoomEnabled;

    public void toggleBgZoom() {
        bgZoomEnabled = !bgZoomEnabled;
        zoomEnabled = false;
    }

    public void toggleZoom() {
        zoomEnabled = !zoomEnabled;
        bgZoomEnabled = false;
    }

    public BaseToolView(Context context, BaseFragment fragment, AttributeSet attrs) {
        this(context, fragment, attrs, 0);
    }

    /**
     * context is cast to LanmeroBaseActivity, so any other kind of context throws
     * ClassCastException here. Each instance creates its own single-thread executor.
     */
    public BaseToolView(Context context, BaseFragment fragment, AttributeSet attrs, int defStyle) {
        super(context);
        hostActivity = (LanmeroBaseActivity) context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(hostActivity);
        taskId = hostActivity.getTaskId();
        app = BaseApplication.getBaseApplication();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    private void setFontStyle(View view) {
    }

    public abstract View getPopulatedView();

    public void onCategorySelected(int position, Categories.Category category, Categories categories) {
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    /**
     * The editor's eraser button; tools with an eraser mode switch it here.
     */
    public void toggleEraser() {
    }

    public void toggleEraserMode() {
    }

    public void setResultCallback(BitmapResultCallback callback) {
    }

    public void onCancel() {

    }

    /**
     * The null checks run first, so after releaseViews this returns false before the cast is
     * reached; otherwise fragment must be an ActivityFragment.
     */
    public boolean isFragmentActive() {
        return this.hostActivity != null && this.fragment != null && ((ActivityFragment) fragment).isActivityReady();
    }

    public boolean isBgZoomEnabled() {
        return bgZoomEnabled;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    @Override
    public void onClick(View v) {

    }

    public void onDone() {
    }

    public void onGpuViewAttached(GPUImageView gpuImageView) {
    }

    /**
     * A plain GPUImageFilter draws the image unchanged, which removes whatever effect the tool had
     * set.
     */
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
    }

    public void onDetach() {
    }

    public void onAttach() {
    }

    public boolean canApply() {
        return true;
    }

    public void onSelectionChanged() {

    }

    public void refreshFragment() {

    }

    /**
     * Posts to the main thread and checks fragment only when the task runs, because releaseViews
     * may null it between the post and the run.
     */
    protected void scheduleFragmentRefresh() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onPrepareAction();
                }
            }
        });
    }

    /**
     * Default only caps the size through BitmapHelper.limitSize.
     */
    public Bitmap processBitmap(Bitmap source) {
        return BitmapHelper.limitSize(source);
    }

    /**
     * Default ignores success and calls the callback at once on the caller's thread; a null
     * callback is skipped.
     */
    public void completeAction(boolean success, ReadyCallback callback) {
        if (callback != null)
            callback.onReady();
    }

    public Bitmap getCombinedBitmap() {
        return null;
    }

    public View getOverlappingView() {
        return null;
    }

    public void setGPUImageView(GPUImageView gpuImageView) {

    }

    /**
     * Returns null here, while getDefaultTouchMode gives the brush mode; subclasses that track a
     * mode override this.
     */
    public TouchMode getTouchMode() {
        return null;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setDefaultPage(String navigationSection) {

    }

    public void setBitmap(Bitmap source) {
    }

    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_others);
    }

    public void setDeeplinkUrl(String deeplink_url) {
        deeplinkUrl = deeplink_url;
    }

    public TouchMode getDefaultTouchMode() {
        return TouchMode.TOUCH_BRUSH;
    }

    public void onFinish() {

    }

    public void setIsZoom(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setIsBgZoom(boolean enabled) {
        bgZoomEnabled = enabled;

    }
}
