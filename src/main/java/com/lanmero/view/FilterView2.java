/*
 * Shows an image in a GPUImageView through one of three render paths: a filter group that tints
 * the image with a theme color and blends the mask into it, a brush-mask view of the mask alone,
 * or a mask blend over a preview bitmap. setBitmap downsamples the input, sizes the preview to the
 * GPU view and passes the scaled copy to the parent editor. setLoading(true) builds the filter
 * group; setLoading(false) pushes the current mask into it and then reapplies whichever mode flag
 * is on. The two mode toggles exclude each other. setGPUImageView must run before setBitmap,
 * setLoading and the toggles, since they all use gpuImageView.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.core.BitmapHelper;
import app.filter2.ColorOverlayFilter;
import image.effects.BaseMaskFilter;
import image.effects.BrushMaskFilter;
import image.effects.MaskBlendFilter;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterView2 extends CutoutEditorView {
    /**
     * Downsampled copy of the input, kept within maxPixels; the filter group, resetFilter and the
     * parent all work on this copy rather than on originalBitmap.
     */
    protected Bitmap scaledBitmap;
    private Context context;
    private BaseFragment fragment;
    private GPUImageFilterGroup filterGroup;
    private ColorOverlayFilter colorMaskFilter;
    private MaskBlendFilter bitmapFilter;



    public FilterView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context must be a LanmeroActivity, or this cast throws. updateToolbar and
        // onStrokeStart also cast the fragment to LanmeroFragment.
        this.fragment = ((LanmeroActivity) context).getFragment();

    }
    /**
     * Never true together with maskMode, because each toggle clears the other flag;
     * setLoading(false) checks this flag first.
     */
    private boolean overlayMode = false;
    /**
     * Replaces the whole group with one blend of previewBitmap and the mask, so the color tint is
     * not shown in this mode.
     */
    private void applyOverlayFilter()
    {
        MaskBlendFilter filter = new MaskBlendFilter();
        filter.setBitmap(previewBitmap);
        filter.setMaskBitmap(maskBitmap);
        gpuImageView.setFilter(filter);
    }



    /**
     * Inflates the menu on the first call only; later calls return the same view.
     */
    public View getPopulatedView()
    {
        if ( populatedView==null )
            createPopulatedView();
        return populatedView;
    }
    private View populatedView;
    @Override
    protected void setLoading(boolean show) {
        if (show) {
            // Builds a new group on every call; the color overlay is added before the blend, so it
            // runs first.
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            colorMaskFilter = new ColorOverlayFilter(ContextCompat.getColor(context, R.color.app_theme_color_mask));
            bitmapFilter = new MaskBlendFilter();
            bitmapFilter.setBitmap(scaledBitmap);
            bitmapFilter.setMaskBitmap(maskBitmap);
            filterGroup.addFilter(colorMaskFilter);
            filterGroup.addFilter(bitmapFilter);
            gpuImageView.setFilter(filterGroup);
        } else {
            // Needs an earlier setLoading(true), because bitmapFilter is created there; reset and
            // then set the mask again so edits to maskBitmap reach the render.
            bitmapFilter.reset();
            bitmapFilter.setMaskBitmap(maskBitmap);
            gpuImageView.requestRender();
            // A mode filter, if one is on, replaces the group that was just refreshed.
            if(overlayMode) applyOverlayFilter();
            else if(maskMode) applyMaskFilter();


        }
    }

    /**
     * Reloads the scaled image and the group, then takes the refresh path; both toggles clear
     * their flags before calling this, so the group stays on screen.
     */
    public void resetFilter() {
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(filterGroup);
        setLoading(false);
    }
    public void updateTouchMode()
    {
        if ( controlTools!=null )
        {
            controlTools.selectModeQuietly(getTouchMode());
        }
    }

    private boolean maskMode = false;
    /**
     * Flips maskMode and clears overlayMode; returns the new state so the caller can update its
     * controls.
     */
    public boolean toggleMaskMode(GPUImageView gpuImageView) {
        maskMode = !maskMode;
        overlayMode = false;
        if (maskMode) {
            // Apply mask filter
            applyMaskFilter();
        } else {
            // Remove mask filter
            resetFilter();
        }
        return maskMode;
    }

    /**
     * Same pattern as toggleMaskMode, with the overlay blend in place of the brush mask.
     */
    public boolean toggleOverlayMode(GPUImageView gpuImageView) {
        overlayMode = !overlayMode;
        maskMode = false;
        if (overlayMode) {
            // Apply overlay filter
            applyOverlayFilter();
        } else {
            // Remove overlay filter
            resetFilter();
        }
        return overlayMode;
    }
    private Bitmap previewBitmap;

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int value) {}
    /**
     * Pixel budget for scaledBitmap.
     */
    private int maxPixels = 691200;
    @Override
    public void setBitmap(final Bitmap bitmap) {
        originalBitmap = bitmap;
        // Example: 1920x1440 is 2,764,800 pixels, a ratio of 4 and a sampleSize of 2, so the
        // result is 960x720. Images at or below the budget give a sampleSize of at most 1 and keep
        // their size.
        final float megaPixelCount = (float) (bitmap.getWidth() * bitmap.getHeight()) / (float) maxPixels;
        double sampleSize = Math.sqrt(megaPixelCount);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (sampleSize > 1) {
            width = (int) (bitmap.getWidth() / sampleSize);
            height = (int) (bitmap.getHeight() / sampleSize);
            // Odd sizes are rounded up to even, so a computed width of 961 becomes 962.
            if (width % 2 == 1) {
                width = width + 1;
            }
            if (height % 2 == 1) {
                height = height + 1;
            }
        }
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        setNoBlur();
        // Taken from the original bitmap, so rounding to even sizes does not skew the ratio.
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        // Every new bitmap starts in foreground touch mode.
        touchMode = TouchMode.FG_MODE;
        if (this.gpuImageView != null) {
            // previewBitmap is only set when the GPU view already exists. setGPUImageView must
            // therefore come before this call for overlay mode to have a bitmap.
            previewBitmap = BitmapHelper.scaleToFit(scaledBitmap, gpuImageView.getWidth(), gpuImageView.getHeight());
            gpuImageView.resetImage(scaledBitmap);
            this.gpuImageView.requestRender();
        }
        super.setBitmap(scaledBitmap);
    }

    protected void createPopulatedView()
    {
        // The menu starts hidden; the caller has to make it visible.
        populatedView = layoutInflater.inflate(R.layout.view_creative_filter_menu, null);
        controlTools = (UiControlTools)populatedView.findViewById(R.id.controlTools);
        controlTools.setTouchModeListener(this);
        controlTools.selectModeQuietly(getTouchMode());
        populatedView.setVisibility(View.GONE);
    }

    /**
     * Shows only the mask through the brush filter, in place of the group.
     */
    public void applyMaskFilter() {
        BaseMaskFilter maskFilter = new BrushMaskFilter();
        maskFilter.setBitmap(maskBitmap);
        gpuImageView.setFilter(maskFilter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void updateToolbar()
    {
        ((LanmeroFragment)fragment).showSeekbarPanel();
    }

    public View getOverlappingView() {
        return this;
    }

    @Override
    public void onStrokeStart()
    {
        ((LanmeroFragment)fragment).hideSeekbarPanel();
    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int value) {
    }

    /**
     * Does nothing until createPopulatedView has created controlTools.
     */
    public void resetControlTools()
    {
        if ( controlTools!=null )
            controlTools.rebuild();
    }


    public void setGPUImageView(final GPUImageView view){
        gpuImageView=view;
    }
    private float aspectRatio;


}
