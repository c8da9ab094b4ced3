/*
 * Runs a cutout tool by handing drawing, masking and result work to a LassoCutoutView that the
 * constructor builds and registers itself on as first-touch and cutout listener. The host fragment
 * is cast to LanmeroFragment to update undo and redo, panels and dialogs. Two ImageViews passed in
 * from outside act as compare toggles, and their icons follow the booleans the cutout view
 * returns. setCompareView and setBlackCompareView must run before any method that changes those
 * icons, since both fields start null. The bottom panel is a brush-size menu in lasso mode and the
 * cutout view's own panel in other modes.
 */
package com.lanmero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.colorpicker.BaseSeekBar;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FontUtils;

import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ClearCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.ResetCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * onLoad does nothing, and onReset refreshes the undo state from the background marks.
 */
public class CutoutToolView extends BaseToolView implements LoadCallback, ResetCallback {

    private LassoCutoutView cutoutView;
    private ImageView compareView;
    private ImageView blackCompareView;

    /**
     * Mode to restore when zoom ends; it is written only when zoom turns on, so it stays FG_MODE
     * until the first zoom.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;

    public CutoutToolView(Context context, BaseFragment fragment) {
        super(context, fragment);
        cutoutView = new LassoCutoutView(context, this);
        cutoutView.setFirstTouchListener(this);
        cutoutView.setCutoutListener(this);
    }

    /**
     * Besides building the lasso brush-size menu, this sets undo from whether background marks
     * exist and hides redo. The slider starts at twice the stroke width, so a width of 12 shows
     * 24, and it reports changes straight to the cutout view.
     */
    private View getRadiusSelector() {
        ((LanmeroFragment) fragment).updateUndoState(cutoutView.hasBackgroundMarks());
        ((LanmeroFragment) fragment).setRedoVisible(false);
        View view = inflater.inflate(R.layout.view_cutout_brush_menu, null);
        TextView seekBarText = (TextView) view.findViewById(R.id.tvSeekBar);
        seekBarText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_radius_small, 0, 0);
        FontUtils.applyFont(hostActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, seekBarText);
        BaseSeekBar sizeBar = (BaseSeekBar) view.findViewById(R.id.seekBar);
        sizeBar.setPosition(0);
        sizeBar.setProgress(cutoutView.getStrokeWidth() * 2);
        sizeBar.setOnProgressUpdateListener(cutoutView);
        // The menu is inflated with no parent, so its layout params are set here: full width and a
        // fixed height from a dimension resource.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hostActivity.getResources().getDimensionPixelSize(R.dimen.dimen_76dp)));
        return view;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.CUTOUT);
    }

    @Override
    public boolean isSupported() {
        // Uses the cutout view's purchase state when one exists, otherwise the base rule.
        if (cutoutView != null) {
            return cutoutView.isPurchasedOrFree();
        } else {
            return super.isSupported();
        }
    }

    @Override
    public boolean dismissOverlay() {
        boolean dismissed = super.dismissOverlay();
        // When the base class dismisses nothing, the unsaved-changes dialog is shown and the call
        // still returns true, so the back action counts as handled.
        if (!dismissed) {
            ((LanmeroFragment) fragment).showUnsavedDialog();
            dismissed = true;
        }
        return dismissed;
    }

    @Override
    public void onGpuViewAttached(GPUImageView imageView) {
        // The compare icon is cleared first, then the black-background icon takes the state
        // returned by toggleInvert.
        setCompareSelected(false);
        setBlackCompareSelected(cutoutView.toggleInvert(imageView));
    }

    @Override
    public void resetFilter(GPUImageView imageView) {
        // Mirror of onGpuViewAttached: the black icon is cleared and the compare icon takes the
        // result of toggleMask.
        setBlackCompareSelected(false);
        setCompareSelected(cutoutView.toggleMask(imageView));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // blackCompareView is only set through setBlackCompareView, hence the null check.
        if (blackCompareView != null) {
            blackCompareView.setVisibility(View.GONE);
        }
        ViewTransitions.hideTopViewAndCollapse(fragment);
    }

    @Override
    public boolean canApply() {
        // With no lasso paths a help toast is shown, nothing is applied and false is returned.
        if (!cutoutView.hasPaths()) {
            Activity activity = hostActivity;
            Toast.makeText(activity, activity.getString(R.string.cutout_help_text), Toast.LENGTH_SHORT).show();
            return false;
        }

        // On success the compare toggle appears, undo is enabled, redo is disabled and the control
        // tools are synced. On failure the toggle is hidden and the fragment clears.
        if (cutoutView.applyLassoSelection()) {
            compareView.setVisibility(View.VISIBLE);
            ((LanmeroFragment) fragment).hideSeekPanel();
            ((LanmeroFragment) fragment).updateUndoState(true);
            ((LanmeroFragment) fragment).updateRedoState(false);
            clearCutout();
        } else {
            compareView.setVisibility(View.GONE);
            ((LanmeroFragment) fragment).onClear();
        }

        // In both branches the panel is rebuilt for the current mode and true is returned.
        ViewTransitions.showView(hostActivity, getPopulatedView(), fragment.getMainToolbar(), true);
        return true;
    }

    @Override
    public View getPopulatedView() {
        // An analytics event is logged every time a panel is built, including each showView call
        // from canApply and showCutoutPanel.
        AnalyticsTracker.getInstance().logTypedEvent(
                hostActivity.getResources().getString(R.string.ga_action_tools_photo),
                hostActivity.getResources().getString(R.string.ga_cutout),
                hostActivity.getResources().getString(R.string.ga_photo_editor));
        return cutoutView.getTouchMode() == TouchMode.LASSO_MODE ? getRadiusSelector() : cutoutView.getPopulatedView();
    }

    @Override
    public TouchMode getTouchMode() {
        if (cutoutView != null)
            return cutoutView.getTouchMode();
        else
            return TouchMode.FG_MODE;
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // Remember the active mode while zooming and restore it afterwards
        if (isZoomEnabled()) {
            touchMode = cutoutView.getTouchMode();
            cutoutView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            // Restores the saved mode, which is FG_MODE if zoom was never turned on before.
            cutoutView.setToolMode(touchMode);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        cutoutView.resetControlTools();
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void refreshFragment() {
        cutoutView.onStrokeStart();
    }

    /**
     * Does nothing without a cutout view; canApply calls this after a successful selection.
     */
    public void clearCutout() {
        if (cutoutView != null)
            cutoutView.syncControlTools();
    }

    /**
     * The callback is passed to the cutout view's asynchronous result step, not stored here.
     */
    public void setToolListener(ReadyCallback readyCallback) {
        if (cutoutView != null)
            cutoutView.applyResultAsync(readyCallback);
    }

    @Override
    public View getOverlappingView() {
        return cutoutView.getOverlappingView();
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_creative_cutout_lasso);
    }

    @Override
    public void onDone() {
        cutoutView.undoOrEnterLasso();
    }

    @Override
    public void onLoad() {

    }

    /**
     * Shows the same panel as the end of canApply without applying a selection.
     */
    public void showCutoutPanel() {
        ViewTransitions.showView(hostActivity, getPopulatedView(), fragment.getMainToolbar(), true);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        cutoutView.setBitmap(bitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        cutoutView.setGPUImageView(gpuImageView);
    }

    public void setCompareSelected(boolean selected) {
        if (selected)
            compareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare_selected));
        else
            compareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare));
    }

    public void setBlackCompareSelected(boolean selected) {
        if (selected)
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_action_bg_black_selected));
        else
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_action_bg_black));
    }

    /**
     * The icon is reset to unselected as soon as the view is stored.
     */
    public void setBlackCompareView(ImageView blackCompareView) {
        this.blackCompareView = blackCompareView;
        setBlackCompareSelected(false);
    }

    /**
     * Starts hidden; canApply shows it only after a successful lasso selection.
     */
    public void setCompareView(ImageView compareView) {
        this.compareView = compareView;
        compareView.setVisibility(View.GONE);
        setCompareSelected(false);
    }

    @Override
    public void onReset() {
        ((LanmeroFragment) fragment).updateUndoState(cutoutView.hasBackgroundMarks());
    }

    public void setIntermediateBackListener(ClearCallback callback) {
        cutoutView.setBackListener(callback);
    }

}
