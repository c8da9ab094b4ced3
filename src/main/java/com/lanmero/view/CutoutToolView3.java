/*
 * Adapts a FilterView2 into a tool view: the constructor creates it, and most lifecycle, query and
 * drawing calls are passed straight to it. Its results drive two icon buttons. The boolean from
 * toggleMaskMode sets the black-background icon, and the boolean from toggleOverlayMode sets the
 * compare icon. Both ImageViews must be supplied through their setters before a GPU view is
 * attached or the filter is reset, because the icon methods use them without a null check. Zoom
 * toggling saves the cutout view's touch mode and restores it afterwards.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.view.customviews.UiControlTools;

import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ItemIndexCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutToolView3 extends BaseToolView implements LoadCallback {
    private FilterView2 cutoutView;
    /**
     * Touch mode saved when zoom is switched on and put back when it is switched off; FG_MODE
     * until the first zoom.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;
    private UiControlTools toolControls = null;
    private ImageView compareView;
    private ImageView blackCompareView;

    public CutoutToolView3(Context context, BaseFragment fragment) {
        super(context, fragment);
        cutoutView = new FilterView2(context, null);
        // This tool is passed as the listener; it implements LoadCallback, whose onLoad shows the
        // cutout view and hides the seek panel.
        cutoutView.setFirstTouchListener(this);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.OBJECT);
    }

    @Override
    public boolean isSupported() {
        if (cutoutView != null)
            return cutoutView.isMagicAvailable();
        else
            return super.isSupported();
    }

    @Override
    public boolean dismissOverlay() {
        // If super does not handle the dismiss, the unsaved dialog is shown, so this always
        // returns true. The fragment must be a LanmeroFragment, since the cast is unchecked.
        boolean result = super.dismissOverlay();
        if (!result) {
            ((LanmeroFragment) fragment).showUnsavedDialog();
            result = true;
        }
        return result;
    }

    @Override
    public void onGpuViewAttached(GPUImageView gpuImageView) {
        // The two icon states are kept exclusive: the compare icon is cleared, then the black icon
        // takes the toggle's result.
        showCompareState(false);
        showBlackCompareState(cutoutView.toggleMaskMode(gpuImageView));
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        showBlackCompareState(false);
        showCompareState(cutoutView.toggleOverlayMode(gpuImageView));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (blackCompareView != null) {
            blackCompareView.setVisibility(View.GONE);
        }
        ViewTransitions.hideTopViewAndCollapse(fragment);
    }

    @Override
    public boolean canApply() {
        return cutoutView != null ? cutoutView.validateObjectSelection() : super.canApply();
    }

    @Override
    public TouchMode getDefaultTouchMode() {
        return cutoutView != null ? cutoutView.getDefaultTouchMode() : TouchMode.FG_MODE;
    }

    @Override
    public View getPopulatedView() {
        AnalyticsTracker.getInstance().logTypedEvent(hostActivity.getResources().getString(R.string.ga_action_tools_photo), hostActivity.getResources().getString(R.string.ga_tool_select), hostActivity.getResources().getString(R.string.ga_photo_editor));
        return cutoutView.getPopulatedView();
    }

    @Override
    public TouchMode getTouchMode() {
        return cutoutView != null ? cutoutView.getTouchMode() : TouchMode.FG_MODE;
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // super.toggleZoom has already flipped the state, so this reads the new state. Example: in
        // FG_MODE, zoom on saves FG_MODE and sets TOUCH_ZOOM; zoom off restores FG_MODE.
        if (isZoomEnabled()) {
            touchMode = cutoutView.getTouchMode();
            cutoutView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            cutoutView.setToolMode(touchMode);
        }
    }

    @Override
    public void onLoad() {
        cutoutView.getPopulatedView().setVisibility(View.VISIBLE);
        ((LanmeroFragment) fragment).hideSeekPanel();
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void refreshFragment() {
        cutoutView.resetMask();
    }

    public ItemIndexCallback getBrushSliderListener() {
        // The cutout view itself is the ItemIndexCallback, so slider events go to it directly.
        return cutoutView;
    }

    @Override
    public View getOverlappingView() {
        return cutoutView.getOverlappingView();
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_creative_cutout);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        cutoutView.resetControlTools();
    }

    public void resetCutoutView() {
        if (cutoutView != null) {
            cutoutView.updateTouchMode();
        }
    }

    @Override
    public void onDone() {
        cutoutView.undoMask();
    }

    public boolean hasCutoutMask() {
        return cutoutView.isObjectSelected();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        cutoutView.setBitmap(bitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        cutoutView.setGPUImageView(gpuImageView);
    }

    public void setCutoutListener(ReadyCallback callback) {
        if (cutoutView != null) {
            // Nothing is called, and the callback never runs, when there is no cutout view.
            cutoutView.refineMaskAtFullSize(callback);
        }
    }

    public void showCompareState(boolean ON) {
        // Chooses between the selected and plain drawables; compareView must already be set by
        // setCompareView.
        if (ON) {
            compareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare_selected));
        } else {
            compareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare));
        }
    }

    public void showBlackCompareState(boolean ON) {
        if (ON) {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_action_bg_black_selected));
        } else {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_action_bg_black));
        }
    }

    public void setBlackCompareView(ImageView blackCompareView) {
        // Setting the view also resets its icon to the unselected drawable.
        this.blackCompareView = blackCompareView;
        showBlackCompareState(false);
    }

    public void setCompareView(ImageView compareView) {
        this.compareView = compareView;
        showCompareState(false);
    }
}
