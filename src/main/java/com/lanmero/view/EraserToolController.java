/*
 * Adapts an EraserToolView to the editor's tool interface, forwarding most calls to the view,
 * which does the masking and rendering. The constructor registers this controller as the view's
 * LoadCallback, and onLoad reveals the controls that the view's getPopulatedView inflated
 * invisible. Zoom toggling swaps the view's touch mode to TOUCH_ZOOM and back, keeping the last
 * brush mode in brushMode. Detaching hides the invert button that the view showed on load.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import com.lanmero.R;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.tutorials.TutorialsManager;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Eraser tool manager
 * Delegates the eraser tool to an {@link EraserToolView}
 *
 */
public class EraserToolController extends BaseToolView implements LoadCallback {

    private EraserToolView eraserView;
    private TouchMode brushMode;
    private View populatedView;

    public EraserToolController(Context context, BaseFragment fragment) {
        super(context, fragment);

        eraserView = new EraserToolView(context, null);
        eraserView.setFirstTouchListener(this);
        // Starts from the view's default mode, so turning zoom off before any brush change
        // restores a valid mode.
        brushMode = eraserView.getDefaultBrushMode();
    }

    @Override
    public void onEnter() {
        if (eraserView != null) {
            eraserView.onEnter();
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.ERASER);
    }

    @Override
    public boolean isSupported() {
        // With no view the tool counts as supported; canApply falls back to true the same way.
        if (eraserView != null) {
            return eraserView.isSupported();
        } else {
            return true;
        }
    }

    @Override
    public boolean dismissOverlay() {
        boolean handled = super.dismissOverlay();

        // When the base class does not consume the back action, the unsaved-changes dialog is
        // shown and the action is always reported as handled.
        if (!handled) {
            ((LanmeroFragment) fragment).showUnsavedDialog();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Hides the invert button that EraserToolView.onLoad made visible, so it does not linger
        // in other tools.
        if (fragment instanceof LanmeroFragment) {
            if (((LanmeroFragment) fragment).getInvertButton() != null) {
                ((LanmeroFragment) fragment).getInvertButton().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canApply() {
        if (eraserView != null) {
            return eraserView.canApply();
        } else {
            return true;
        }
    }

    @Override
    public TouchMode getDefaultTouchMode() {
        if (eraserView != null) {
            return eraserView.getDefaultTouchMode();
        }

        return eraserView.getDefaultBrushMode();
    }

    @Override
    public View getPopulatedView() {
        // Logs a tool-use analytics event each time the controls are requested, then keeps the
        // view so onLoad can make it visible.
        AnalyticsTracker.getInstance().logTypedEvent(hostActivity.getResources().getString(R.string.ga_action_tools_photo),
                hostActivity.getResources().getString(R.string.ga_tool_erase),
                hostActivity.getResources().getString(R.string.ga_photo_editor));

        populatedView = eraserView.getPopulatedView();
        return populatedView;
    }

    @Override
    public TouchMode getTouchMode() {
        if (eraserView != null) {
            return eraserView.getTouchMode();
        }

        return eraserView.getDefaultBrushMode();
    }

    public int getUndoCountAvailable() {
        if (eraserView != null) {
            return eraserView.getUndoCountAvailable();
        }
        // Without a view there is nothing to undo.
        return 0;
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();

        // isZoomEnabled is read after the base toggle; entering zoom saves the current brush mode
        // before switching to TOUCH_ZOOM, and leaving zoom restores it, e.g. MANUAL_ERASE_MODE,
        // then TOUCH_ZOOM, then MANUAL_ERASE_MODE again.
        if (isZoomEnabled()) {
            brushMode = eraserView.getTouchMode();
            eraserView.setToolMode(TouchMode.TOUCH_ZOOM);
        } else {
            eraserView.setToolMode(brushMode);
        }
    }

    @Override
    public void onLoad() {
        // Runs as the LoadCallback given to the view; it shows the controls that were inflated
        // invisible and hides the seek panel.
        if (populatedView != null) {
            populatedView.setVisibility(View.VISIBLE);
        }
        ((LanmeroFragment)fragment).hideSeekPanel();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        eraserView.onFinish();
    }

    public void refreshTouchMode() {
        if (eraserView != null) {
            eraserView.refreshTouchMode();
        }
    }

    public void setOnApplyListener(final ReadyCallback listener) {
        if (eraserView != null) {
            // Does not store the listener; it is passed straight to the view's saveResult.
            eraserView.saveResult(listener);
        }
    }

    public void resetHistory() {
        if (eraserView != null) {
            // Resetting history here means rebuilding the view's mask via refreshMask.
            eraserView.refreshMask();
        }
    }

    @Override
    public void resetFilter(final GPUImageView view) {
        // A bare GPUImageFilter draws the image unchanged, removing the eraser's mask blend from
        // this view.
        view.setFilter(new GPUImageFilter());
    }

    @Override
    public void refreshFragment() {
        eraserView.refreshFragment();
    }

    @Override
    public View getOverlappingView() {
        return eraserView.getOverlappingView();
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_creative_eraser);
    }

    @Override
    public void onDone() {
        eraserView.onDone();
    }

    @Override
    public void setBitmap(Bitmap originalBitmap) {
        eraserView.setBitmap(originalBitmap);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        eraserView.setGPUImageView(gpuImageView);
    }
}
