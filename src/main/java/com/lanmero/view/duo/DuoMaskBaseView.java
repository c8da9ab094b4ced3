/*
 * Base for duo mask tools that keeps the source bitmap, a processed copy and a DuoOverlayView2
 * drawing the mask over a GPUImageView, leaving applyDuoMode and createMaskFilter to subclasses.
 * setGPUImageView should run before setBitmap, since setBitmap builds the overlay and hands it
 * whatever view is held at that moment. Each method that reads overlayView without a null check
 * needs setBitmap to have run first. A menu built by attachMaskMenu reports mode picks to a
 * listener, which maps them to overlay shapes, stores the mode, updates the invert button and
 * schedules a fragment refresh. setDuoModeTab switches touch handling between the overlay and this
 * view.
 */
package com.lanmero.view.duo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmero.R;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.ReferralBottomSheet.ReferralMarker;
import com.lanmero.view.customviews.UiControlTools;
import com.lanmero.view.customviews.UiControlTools.TouchModeListener;
import com.lanmero.view.duo.DuoOverlayView2.DuoMode;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class DuoMaskBaseView extends BaseToolView implements View.OnTouchListener {

    protected GPUImageView gpuImageView;

    protected Bitmap originalBitmap;
    protected Bitmap duoBitmap;
    protected DuoOverlayView2 overlayView;
    protected float aspectRatio = 0f;

    private UiControlTools duoControls;
    private boolean tryNowEnabled;
    /**
     * Starts in fill mode, which isSupported allows without a purchase and which hides the invert
     * button.
     */
    private TouchMode touchMode = TouchMode.TOUCH_MASKMODE_FILL;
    private TouchModeListener modeListener = new TouchModeListener() {
        @Override
        public void onModeSelected(TouchMode mode, boolean clickedByUser) {
            DuoMode duoMode;
            // Each listed mask mode picks one overlay shape; fill and any mode not listed both
            // give DUO_NONE.
            switch (mode) {
                case TOUCH_MASKMODE_LENS:
                    duoMode = DuoMode.DUO_CIRCLE;
                    break;
                case TOUCH_MASKMODE_RECTANGLE:
                    duoMode = DuoMode.DUO_RECTANGLE;
                    break;
                case TOUCH_MASKMODE_RADIAL:
                    duoMode = DuoMode.DUO_ELLIPSE;
                    break;
                case TOUCH_MASKMODE_LINEAR:
                    duoMode = DuoMode.DUO_LINEAR;
                    break;
                case TOUCH_MASKMODE_MIRROR:
                    duoMode = DuoMode.DUO_MIRROR;
                    break;
                case TOUCH_MASKMODE_FILL:
                default:
                    duoMode = DuoMode.DUO_NONE;
                    break;
            }
            // The mode must be stored before updateMenuVisibility, which reads it through
            // isFillMode to decide on the invert button.
            touchMode = mode;
            overlayView.setMode(duoMode);
            updateMenuVisibility(true);
            scheduleFragmentRefresh();
        }
    };

    public DuoMaskBaseView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    public abstract boolean applyDuoMode(boolean onTab);

    @Override
    public View getOverlappingView() {
        // The overlay is added only once, as a view that already has a parent cannot be added
        // again; later calls just return this.
        if (overlayView.getParent() == null) {
            addView(overlayView);
        }
        return this;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // duoControls exists only after attachMaskMenu has run.
        if (duoControls != null) {
            duoControls.rebuild();
        }
    }

    protected void attachMaskMenu(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_maskmode_filter_menu, parent, false);

        duoControls = (UiControlTools) view.findViewById(R.id.maskmodeControls);
        duoControls.setOnTrialEventListener(new ReferralMarker() {});
        duoControls.setTryNowEnabled(tryNowEnabled);
        // The stored mode is restored in the freshly inflated menu before the listener is
        // attached, so that selection does not reach modeListener.
        duoControls.selectModeQuietly(touchMode).setTouchModeListener(modeListener).rebuild();

        // With a null parent the menu is still built and wired but not placed anywhere.
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(view);
        }
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public void refreshOverlay() {
        if (overlayView != null && gpuImageView != null) {
            // Runs only when both views exist; it flips the overlay's inversion, then asks the GL
            // view to redraw with it.
            overlayView.toggleInvert();
            gpuImageView.requestRender();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        duoBitmap = processBitmap(bitmap);

        // calculate aspect ratio
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // A new overlay is made on each call and given the processed bitmap, not the original;
        // aspectRatio above is width over height, so 1200x800 gives 1.5.
        overlayView = new DuoOverlayView2(hostActivity, fragment, this);
        overlayView.setBitmap(duoBitmap);
        overlayView.setGPUImageView(gpuImageView);

        // Drawing starts off and is turned on by setDuoModeTab(true).
        overlayView.setDrawEnabled(false);
        applyDuoMode(true);
    }

    public void setDuoModeTab(boolean tabbed) {
        // In tab mode the overlay takes touches and draws; otherwise touches go to onTouch here,
        // which returns false and so consumes none.
        if (tabbed) {
            overlayView.setDrawEnabled(true);
            this.setOnTouchListener(overlayView);
            this.invalidate();
        } else {
            overlayView.setDrawEnabled(false);
            this.setOnTouchListener(this);
            this.invalidate();
        }
    }

    /**
     * Shows the invert button unless fill mode is active
     *
     * @param visible make true to display else false
     */
    protected void updateMenuVisibility(boolean visible) {
        // For example, visible true while in fill mode still hides the button.
        boolean v = visible && !isFillMode();
        if (fragment instanceof LanmeroFragment && ((LanmeroFragment) fragment).getInvertButton() != null) {
            ((LanmeroFragment) fragment).getInvertButton().setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean isSupported() {
        // Fill mode is always allowed; every other mask mode needs the purchase check to pass.
        return PurchaseManager.getInstance().isAllowed() || touchMode == TouchMode.TOUCH_MASKMODE_FILL;
    }

    protected boolean isFillMode() {
        return touchMode == TouchMode.TOUCH_MASKMODE_FILL;
    }

    protected GPUImageFilter getDuoMaskFilter() {
        return overlayView.getDuoMaskFilter();
    }

    public abstract GPUImageFilter createMaskFilter();

    @Override
    public void setGPUImageView(GPUImageView gpuImageView){
        this.gpuImageView = gpuImageView;
    }
}
