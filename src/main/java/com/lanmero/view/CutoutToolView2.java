/*
 * A cutout tool view that hands nearly all its work to a MagicCutoutView built in the constructor,
 * registering itself as that view's listeners for load, reset and finish events. On load it shows
 * undo and wires the generic button to a brush size panel in the fragment's top view. It also
 * tracks the compare icon state and swaps the cutout tool for zoom and back. On back, it leaves
 * eraser mode first and otherwise asks about unsaved work. Results are taken out through
 * exportCutout with a ReadyCallback.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.SliderViewFactory;

import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ActionPairCallback;
import app.callback.ClearCallback;
import app.callback.FinishCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.ResetCallback;
import panels.MagicBrushPanel;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CutoutToolView2 extends FragmentView
        implements LoadCallback, ResetCallback,
        FinishCallback {

    /**
     * Assigned once in the constructor and never replaced, so the null checks below only guard the
     * fallback paths.
     */
    private MagicCutoutView cutoutView;
    /**
     * Holds the tool mode saved when zoom is switched on, so that toggleZoom can restore it; it
     * starts as FG_MODE.
     */
    private TouchMode touchMode = TouchMode.FG_MODE;
    /**
     * updateCompareIcon uses blackCompareView without a null check, so setBlackCompareView must
     * run before any compare press or onFinish2.
     */
    private ImageView compareView, blackCompareView;

    public CutoutToolView2(Context _parent, BaseFragment parentFragment) {
        super(_parent, parentFragment);
        cutoutView = new MagicCutoutView(_parent, null);
        // The view passes itself to all three registrations; its LoadCallback, ResetCallback and
        // FinishCallback methods appear below.
        cutoutView.setFirstTouchListener(this);
        cutoutView.setCutoutListener(this);
        cutoutView.setBlackListener(this);
    }

    //brush panel
    private void showBrushPanel() {

        ((ViewGroup) fragment.getTopView()).removeAllViews();
        // The slider's starting value is twice the stroke width: a stroke width of 15 shows 30.
        MagicBrushPanel brushPanel = new MagicBrushPanel(hostActivity, fragment);
        brushPanel.initialize();
        ArrayList<View> views = new ArrayList<>();
        views.add(SliderViewFactory.createSliderView(hostActivity, Enums.SliderType.NORMAL, 0, cutoutView, hostActivity.getString(R.string.string_collage_radius), cutoutView.getStrokeWidth() * 2));
        // The first action does nothing; the second closes the panel by hiding and collapsing the
        // top view.
        brushPanel.populate(hostActivity.getString(R.string.string_magic_brush), views, new ActionPairCallback() {
            @Override
            public void
            onFirstAction() {
            }

            @Override
            public void
            onSecondAction() {
                ViewTransitions.hideTopViewAndCollapse(fragment);
            }
        });

        View view = brushPanel.getPopulatedView();
        // The top view was already cleared above, so when the panel yields no view it stays empty
        // and is not expanded.
        if (view != null) {
            ((ViewGroup) fragment.getTopView()).removeAllViews();
            ((ViewGroup) fragment.getTopView()).addView(view);
            ViewTransitions.showTopViewAndExpand(fragment);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void toggleEraser() {
        // The superclass state changes first, and then the cutout view's eraser mode follows,
        // keeping the two in step.
        super.toggleEraser();
        cutoutView.toggleEraserMode();
    }

    public void showTutorial() {
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.CUTOUT);
    }

    @Override
    public boolean isSupported() {
        // The superclass answer is used only when there is no cutout view.
        if (cutoutView != null) {
            return cutoutView.isSupported();
        }
        return super.isSupported();
    }

    @Override
    public boolean dismissOverlay() {
        // This runs only when the superclass did not handle the back action. Leaving eraser mode
        // takes one press, and a later press shows the unsaved dialog. Both paths return true, so
        // the press is always consumed.
        boolean result = super.dismissOverlay();
        if (!result) {
            if (cutoutView.isEraserMode()) {
                toggleEraser();
                return true;
            } else {
                // fragment must be a LanmeroFragment here and in onDetach, onLoad and
                // onReset.
                LanmeroFragment fragment = (LanmeroFragment) this.fragment;
                fragment.showUnsavedDialog();
                return true;
            }
        }
        return result;
    }

    public void onComparePressed(GPUImageView mGPUImage) {
        // The icon is reset to its unselected look before the toggle and then set from whether the
        // magic cutout is active afterwards.
        updateCompareIcon(false);
        cutoutView.toggleCutoutView(mGPUImage, true);
        updateCompareIcon(cutoutView.isMagicCutoutActive());
    }

    public void onCompareReleased(GPUImageView mGPUImage) {
        // Release only toggles the view back; the icon is not changed here.
        cutoutView.toggleCutoutView(mGPUImage, false);
    }

    @Override
    public boolean canApply() {
        return super.canApply();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LanmeroFragment fragment = (LanmeroFragment) this.fragment;
        // This hides the generic button that onLoad wired to the brush panel.
        fragment.getGenericButton().setVisibility(View.GONE);
        if (blackCompareView != null)
            blackCompareView.setVisibility(View.GONE);

        ViewTransitions.hideTopViewAndCollapse(fragment);
        cutoutView.onDetach();
    }

    @Override
    public View
    getPopulatedView() {
        // An analytics event is logged every time the view is requested, not only the first time.
        AnalyticsTracker.getInstance().logTypedEvent(hostActivity.getResources().getString(R.string.ga_action_tools_photo),
                hostActivity.getResources().getString(R.string.ga_tools_magic_cutout), hostActivity.getResources().getString(R.string.ga_photo_editor));
        return cutoutView.getPopulatedView();
    }

    @Override
    public TouchMode getTouchMode() {
        if (cutoutView != null) {
            return cutoutView.getTouchMode();
        }
        return TouchMode.FG_MODE;
    }

    @Override
    public void refreshFragment() {
        cutoutView.refreshFragment();
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_creative_cutout_lasso);
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        // The superclass flips the zoom flag first, so isZoomEnabled reads the new state. Turning
        // zoom on saves the current mode before switching to TOUCH_ZOOM, and turning it off
        // restores that saved mode.
        if (isZoomEnabled()) {
            touchMode = cutoutView.getTouchMode();
            cutoutView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            cutoutView.setToolMode(touchMode);
        }
    }

    @Override
    public void onDone() {
        cutoutView.onDone();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        cutoutView.onFinish();
    }

    @Override
    public View getOverlappingView() {
        return cutoutView.getOverlappingView();
    }

    @Override
    public void onLoad() {
        // Undo is shown and the generic button stays hidden here; only its click action is set,
        // which opens the brush panel.
        LanmeroFragment fragment = (LanmeroFragment) this.fragment;
        fragment.setUndoVisible(true);
        fragment.getGenericButton().setVisibility(View.GONE);
        cutoutView.onLoad();
        fragment.getGenericButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrushPanel();
            }
        });
    }

    public void clearCutoutMask() {
        if (cutoutView != null){
            cutoutView.restoreControls();
        }

    }

    /**
     * Despite the name, nothing is stored: the cutout is exported at once, and the callback is
     * handed to the export.
     */
    public void setCallback(ReadyCallback callback) {
        if (cutoutView != null) {
            cutoutView.exportCutout(callback);
        }
    }

    public void applyCallback(ReadyCallback callback) {
        // Eraser mode is switched off before exporting. With no cutout view, the callback is
        // signalled straight away.
        if (cutoutView.isEraserMode()) {
            toggleEraser();
        }
        if (cutoutView != null) {
            cutoutView.exportCutout(callback);
        } else if (callback != null) {
            callback.onReady();
        }
    }



    public boolean isPainted() {
        if (cutoutView != null) {
            // The result comes from isNotLoading on the cutout view, and it is false without one.
            return cutoutView.isNotLoading();
        }
        return false;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        cutoutView.setBitmap(bitmap);
    }

    public void setIntermediateBackListener(ClearCallback listener) {
        cutoutView.setBackListener(listener);
    }

    @Override
    public void setGPUImageView(GPUImageView view) {
        cutoutView.setGPUImageView(view);
    }

    public void setBlackCompareView(ImageView compareView) {
        this.blackCompareView = compareView;
        // A newly set compare view starts with the unselected icon.
        updateCompareIcon(false);
    }

    public void onCompareStateChanged(boolean pressed) {
    }

    public void setCompareView(ImageView compareView) {
        this.compareView = compareView;
        // This calls the empty onCompareStateChanged, so setting this view has no visible effect
        // here.
        onCompareStateChanged(false);
    }

    public void resetCutoutMask() {
        cutoutView.markDestroyed();
    }

    public void setMaskBitmap(Bitmap mFixedMaskBitmap) {
        if (cutoutView != null)
            cutoutView.setInitialMaskBitmap(mFixedMaskBitmap);
    }

    public void updateCompareIcon(boolean status) {
        // true picks the plain compare drawable, and false picks the selected one.
        if (status) {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare));
        } else {
            blackCompareView.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_cutout_compare_selected));
        }
    }

    @Override
    public void onFinish2() {
        // Brings the compare icon in line with the cutout state when the finish event arrives.
        updateCompareIcon(cutoutView.isMagicCutoutActive());
    }

    @Override
    public void onReset() {
        LanmeroFragment fragment = (LanmeroFragment) this.fragment;
        // Hides undo, the reverse of onLoad.
        fragment.setUndoVisible(false);
    }

}
