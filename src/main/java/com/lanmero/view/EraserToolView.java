/*
 * Implements the erase brush on top of BrushMaskView, showing the result live by blending the
 * inherited previewBitmap as a mask over the image in a GPUImageView through a MaskBlendFilter.
 * Editing runs on a copy of the image scaled down to roughly maxPixels in area, while
 * completeAction blends a mask sized to the original so the saved image keeps full resolution.
 * setGPUImageView must come before setBitmap for maskBitmap to be built. An onPreviewUpdated(true)
 * call must come before any call that takes the false branch, since that branch reuses the filter
 * it creates.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.animation.ViewTransitions;
import app.callback.ActionPairCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.core.BitmapHelper;
import app.tools.ActivityUtils;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.view.customviews.UiControlTools;
import image.effects.MaskBlendFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * EraserToolView for the eraser tool
 * Handles all actions for erase tool
 *
 */
public class EraserToolView extends BrushMaskView implements ActionPairCallback {

    private MaskBlendFilter eraserFilter;
    private Bitmap scaledBitmap;
    private GPUImageView gpuImageView;

    private Bitmap maskBitmap;
    private LanmeroBaseActivity baseActivity;
    protected LoadCallback firstTouchListener;

    private View populatedView;
    private BaseFragment hostFragment;
    /**
     * Pixel budget for the editing copy: 691,200 pixels, the area of 720×960.
     */
    private int maxPixels = 720 * 960;

    public EraserToolView(final Context context, final AttributeSet attrs) {
        // The context must be an AppBaseActivity and also a LanmeroBaseActivity.
        super(context, ((AppBaseActivity) context).getFragment(), attrs);

        baseActivity = (LanmeroBaseActivity) context;
        // defaultMode follows paid access: magic erase for paid users, manual erase otherwise.
        defaultMode = getDefaultBrushMode();

        hostFragment = ((AppBaseActivity) baseActivity).getFragment();
    }

    private void prepareView() {
        inflateControls();

        // Controls start invisible; onLoad makes them visible.
        populatedView.setVisibility(View.INVISIBLE);
    }

    private void inflateControls() {
        populatedView = inflater.inflate(R.layout.view_eraser_filter_menu, null);

        brushControls = (UiControlTools) populatedView.findViewById(R.id.controlTools);
        LinearLayout.LayoutParams mainContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        populatedView.setLayoutParams(mainContainerParams);

        brushControls.setTouchModeListener(this);

        // The initial tool selection matches getDefaultBrushMode for the same access check.
        if (ActivityUtils.hasPaidAccess()) {
            brushControls.selectModeQuietly(TouchMode.TOUCH_MAGIC_ERASE);
        } else {
            brushControls.selectModeQuietly(TouchMode.MANUAL_ERASE_MODE);
        }
    }

    @Override
    public void onPreviewUpdated(final boolean activeMaskMode) {
        // true builds a new filter with maskBitmap as the base image and the current preview as
        // mask, then installs it; false only swaps in the latest preview and re-renders, reusing
        // the filter from an earlier true call.
        if (activeMaskMode) {
            eraserFilter = new MaskBlendFilter();
            eraserFilter.setBitmap(maskBitmap);

            eraserFilter.setMask(previewBitmap);
            gpuImageView.setFilter(eraserFilter);
        } else {
            eraserFilter.setMask(previewBitmap);
            gpuImageView.requestRender();
        }
    }

    public void refreshTouchMode() {
        if (brushControls != null) {
            // Re-selects the control that matches the current touchMode, e.g. after a zoom toggle
            // changed it through setToolMode.
            brushControls.selectModeQuietly(getTouchMode());
        }
    }

    @Override
    public void onEnter() {
        // Re-installs the scaled image and the eraser filter on the GPU view, then pushes the
        // current preview into the filter.
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(eraserFilter);

        onPreviewUpdated(false);
    }

    public TouchMode getDefaultBrushMode() {
        if (ActivityUtils.hasPaidAccess()) {
            return TouchMode.TOUCH_MAGIC_ERASE;
        }

        return TouchMode.MANUAL_ERASE_MODE;
    }

    @Override
    public View getPopulatedView() {
        prepareView();
        return populatedView;
    }

    @Override
    public void onLoad() {
        populatedView.setVisibility(VISIBLE);

        if (hostFragment instanceof LanmeroFragment) {
            // The invert button, when the fragment has one, is shown and wired to resetMask;
            // EraserToolController.onDetach hides it again.
            if (((LanmeroFragment) hostFragment).getInvertButton() != null) {
                ((LanmeroFragment) hostFragment).getInvertButton().setVisibility(VISIBLE);
                ((LanmeroFragment) hostFragment).getInvertButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        resetMask();
                    }
                });
            }
        }

        ((LanmeroFragment)hostFragment).hideSeekPanel();

        ((LanmeroFragment)hostFragment).updateRedoState(false);
        showEdgeHint = true;
    }

    @Override
    public void completeAction(boolean shouldApply, final ReadyCallback listener) {

        // The GPU view goes back to the full-resolution original before the save filter is set,
        // replacing the scaled editing copy.
        gpuImageView.resetImage(originalBitmap);

        // Blend the drawn mask into the image that gets saved
        if (shouldApply) {
            // The mask is requested at the original bitmap's size, not at the scaled editing size.
            Bitmap inpaintMask = createScaledBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());

            GPUImageFilterGroup pendingFilters = new GPUImageFilterGroup();
            MaskBlendFilter mask = new MaskBlendFilter();
            mask.setBitmap(originalBitmap);
            mask.setMask(inpaintMask);
            pendingFilters.addFilter(mask);

            gpuImageView.updateSaveFilter(pendingFilters);
        }

        // The listener is notified whether or not the edit was applied.
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onFinish() {
        if (brushControls != null) {
            brushControls.rebuild();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;

        // Scale is the square root of the area ratio, so dividing both sides by it keeps the
        // aspect ratio and brings the area near maxPixels; e.g. 1440×1920 gives sqrt(4) = 2 and so
        // 720×960, while 1000×1000 gives about 1.203, so 831×831, rounded to 832×832.
        double scale = Math.sqrt((float)(originalBitmap.getWidth() * originalBitmap.getHeight()) / maxPixels);
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        if (scale > 1) {
            int newW = (int) (originalBitmap.getWidth() / scale);
            int newH = (int) (originalBitmap.getHeight() / scale);

            // Odd dimensions are bumped up by one so both sides are even.
            if (newW % 2 == 1) {
                newW++;
            }

            if (newH % 2 == 1) {
                newH++;
            }

            w = newW;
            h = newH;
        }

        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h, true);

        if (gpuImageView != null) {
            // maskBitmap, the base image of the live filter, is built only when a GPU view is
            // already set.
            maskBitmap = BitmapHelper.scaleToFit(scaledBitmap, gpuImageView.getWidth(), gpuImageView.getHeight());

            gpuImageView.resetImage(scaledBitmap);
            gpuImageView.requestRender();
        }

        // The brush base starts from the scaled copy in the default brush mode.
        super.loadImage(scaledBitmap, getDefaultBrushMode());
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;

        super.setGPUImageView(gpuImageView);
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onStrokeStart() {
        ((LanmeroFragment)hostFragment).hideSeekbarPanel();
    }

    @Override
    public void onFirstAction() {
        ViewTransitions.hideMainViewAndCollapse(hostFragment);
    }

    @Override
    public void onSecondAction() {
        ViewTransitions.hideMainViewAndCollapse(hostFragment);
    }

    @Override
    public View getOverlappingView() {
        ((LanmeroFragment)hostFragment).hideSeekPanel();
        // The view itself is the overlay placed over the image, returned after the seek panel is
        // hidden.
        return this;
    }

    @Override
    public String getScreenName() {
        return baseActivity.getResources().getString(R.string.ga_creative_eraser);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFirstTouchListener(LoadCallback listener) {
        firstTouchListener = listener;
    }

    public void setToolMode(TouchMode mode) {
        // Sets touchMode directly without updating the controls; refreshTouchMode resyncs them.
        touchMode = mode;
    }
}
