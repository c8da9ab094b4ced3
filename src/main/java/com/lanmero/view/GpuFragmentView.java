/*
 * Tool view that reaches the fragment's GPUImageView and UI control tools through getFragment,
 * which casts fragment to LanmeroFragment on every call. It keeps a source and a preview bitmap,
 * and detaching the view releases them together with all base references.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Tool view backed by the fragment's GPUImageView. The fragment must be a LanmeroFragment.
 */
public abstract class GpuFragmentView extends BaseToolView {
    @Override
    public LanmeroFragment getFragment() {
        return (LanmeroFragment) fragment;
    }

    protected Bitmap sourceBitmap;
    protected Bitmap previewBitmap;

    public GpuFragmentView(Context context, BaseFragment fragment, AttributeSet attrs) {
        super(context, fragment, attrs);
    }

    /**
     * Clears this class's bitmaps, then the base clears the fragment, so getGPUImageView and
     * getUiControlTools cannot be used afterwards.
     */
    @Override
    public void releaseViews() {
        sourceBitmap = null;
        previewBitmap = null;

        super.releaseViews();
    }

    public GPUImageView getGPUImageView() {
        return getFragment().getGpuImageView();
    }

    public UiControlTools getUiControlTools() {
        return getFragment().getUiControls();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseViews();
    }
}
