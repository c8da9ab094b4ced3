/*
 * Lets the user edit a portrait cutout mask with a brush over a GPUImageView and keeps the GPU
 * preview matched to that mask. setGPUImageView and then setBitmap prepare the working bitmaps.
 * Brush strokes, undo (onDone), redo (refreshFragment) and loadMask change the superclass mask,
 * copy it into previewBitmap and re-render through refreshView. Rendering switches between a
 * tone-curve-plus-mask filter group and a single mask blend over baseBitmap, chosen by the
 * multiLayer and displayBackground flags that applyFilterMode toggles. forBackground swaps the
 * brush tools and is passed to every mask blend filter.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.callback.ClearCallback;
import app.callback.LoadCallback;
import app.callback.SliderCallback;
import app.core.BitmapHelper;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.util.Utils;
import com.lanmero.view.BrushMaskView;

import image.effects.BaseMaskFilter;
import image.effects.BrushMaskFilter;
import image.effects.MaskBlendFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PortraitMaskView extends BrushMaskView implements SliderCallback {

    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true and is set true again by onDone once undo leaves a single layer.
     */
    protected boolean needsRefresh = true;
    /**
     * sourceBitmap fitted to the GPUImageView's size; applyBaseFilter blends over it.
     */
    protected Bitmap baseBitmap;
    /**
     * Empty bitmap at the GPUImageView's size, built in setBitmap; used as the mask when
     * applyFilterGroup runs with liveMask false.
     */
    protected Bitmap scaledBitmap;
    protected LoadCallback firstTouchListener;

    private boolean forBackground;
    /**
     * multiLayer true shows applyBaseFilter's single blend, false shows the filter group;
     * applyFilterMode toggles both flags, which may differ for one step, and refreshFragment
     * resyncs them when they do.
     */
    private boolean multiLayer = true;
    private boolean displayBackground = true;
    private boolean filterPending = false;
    private ArrayList<ClearCallback> backListeners = new ArrayList<>();
    /**
     * Pixel budget passed to Utils.scaleToPixels: 720 × 960 = 691,200.
     */
    private int maxPixels = 720 * 960;

    /**
     * setWillNotDraw(false) lets this view's own drawing run, and registering itself as touch
     * listener sends events to onTouch below, which filters LASSO_MODE before the superclass sees
     * them.
     */
    public PortraitMaskView(LanmeroBaseActivity lanmeroBaseActivity) {
        super(lanmeroBaseActivity, null, null);
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onModeSelected(TouchMode touchMode, boolean byUser) {
        ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(false);
        if (this.hostActivity instanceof PortraitCutoutActivity) ((PortraitCutoutActivity) this.hostActivity).getUiControls().updateBottomDots(false);
        // When editing the background, erase and select swap their meaning
        if (forBackground) {
            if (touchMode == TouchMode.MANUAL_ERASE_MODE) {
                touchMode = TouchMode.MANUAL_SELECT_MODE;
            } else if (touchMode == TouchMode.MANUAL_SELECT_MODE) {
                touchMode = TouchMode.MANUAL_ERASE_MODE;
            } else if (touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
                touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
            } else if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH) {
                touchMode = TouchMode.TOUCH_MAGIC_ERASE;
            }
        }

        // Manual brush modes show the seek bar at the brush radius and magic modes at edge
        // strength, and each becomes defaultMode too. TOUCH_ZOOM changes only touchMode, so
        // defaultMode keeps the last brush, and the seek bar hidden above stays hidden. Other
        // modes change nothing further. Example: on the background, choosing MANUAL_ERASE_MODE
        // stores MANUAL_SELECT_MODE after the swap above.
        switch (touchMode) {
            case MANUAL_ERASE_MODE:
                defaultMode = this.touchMode = touchMode;
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(true);
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarProgress(getBrushRadiusProgress());
                break;
            case MANUAL_SELECT_MODE:
                defaultMode = this.touchMode = touchMode;
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(true);
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarProgress(getBrushRadiusProgress());
                break;
            case TOUCH_MAGIC_ERASE:
                defaultMode = this.touchMode = touchMode;
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(true);
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarProgress(getEdgeStrengthProgress());
                break;
            case TOUCH_MAGIC_BRUSH:
                defaultMode = this.touchMode = touchMode;
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(true);
                ((PortraitCutoutActivity) this.hostActivity).setSeekBarProgress(getEdgeStrengthProgress());
                break;
            case TOUCH_ZOOM:
                this.touchMode = touchMode;
                break;
        }
    }

    /**
     * With z false it cycles between two states. From multiLayer true it sets multiLayer false and
     * displayBackground true, then shows the group with the empty scaled mask via
     * resetImage(false). From multiLayer false it copies displayBackground into multiLayer and
     * shows applyBaseFilter if that is true; otherwise it shows the group, with the live mask only
     * when z2 is set. With z true both flags become the old !multiLayer. For example, true makes
     * both false and shows the group with the live mask.
     */
    public void applyFilterMode(GPUImageView gpuImageView, boolean z, boolean z2) {
        if (!z) {
            if (multiLayer) {
                multiLayer = !multiLayer;
                displayBackground = !multiLayer;
            } else {
                multiLayer = displayBackground;
                if (z2) {
                    z = true;
                }
            }
        } else {
            displayBackground = !multiLayer;
            multiLayer = displayBackground;
        }
        filterPending = false;
        if (multiLayer) {
            applyBaseFilter();
        } else {
            resetImage(z);
        }
    }

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint outlinePaint;

    private int strokeWidth = 30;

    /**
     * Stroke and outline widths both start at 30 dp converted to pixels; onSliderRange later
     * changes only strokePaint's width.
     */
    private void initPaints() {
        float strokeSize = Utils.dpToPxValue(strokeWidth);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(2.0f);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeSize);
    }

    /**
     * The current touchMode decides the route: magic tools send the value to the superclass's
     * onIndex, all others to onItemIndex.
     */
    public void applyProgress(int progress) {
        TouchMode touchMode = this.touchMode;
        if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
            onIndex(progress);
        } else {
            onItemIndex(progress);
        }
    }

    private MaskBlendFilter groupMaskFilter;

    /**
     * Replaces whatever filter is set with a new brush filter over previewBitmap, so the group and
     * its tone curve are no longer applied.
     */
    public void applyMaskFilter() {
        BaseMaskFilter brushMaskFilter = new BrushMaskFilter();
        brushMaskFilter.setBitmap(previewBitmap);
        this.imageView.setFilter(brushMaskFilter);
    }

    private GPUImageToneCurveFilter toneCurveFilter;
    private GPUImageFilterGroup filterGroup;

    /**
     * buildGroup true builds a new group. False reuses groupMaskFilter, so a build call
     * (refreshView(true)) must have come first or this throws.
     */
    public void applyFilterGroup(boolean buildGroup, boolean liveMask) {
        if (buildGroup) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            toneCurveFilter = new GPUImageToneCurveFilter();
            // The red curve keeps 0 and 1 fixed and maps 0.29 to about 0.71, lifting the red
            // channel; the group runs this before the mask blend.
            toneCurveFilter.setRedControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.29f, 0.71000004f), new PointF(1.0f, 1.0f)});
            // The blend draws sourceBitmap with previewBitmap as its mask, so both must already be
            // set when the group is built.
            groupMaskFilter = new MaskBlendFilter();
            groupMaskFilter.setBitmap(sourceBitmap);
            groupMaskFilter.setMaskBitmap(previewBitmap);
            groupMaskFilter.setForBackground(forBackground);
            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(groupMaskFilter);
            imageView.setFilter(filterGroup);
            return;
        }

        {
            groupMaskFilter.reset();
            groupMaskFilter.setForBackground(forBackground);
            // liveMask true shows the live mask. False uses scaledBitmap, which is built in
            // setBitmap.
            if (liveMask) {
                groupMaskFilter.setMaskBitmap(previewBitmap);
            } else {
                groupMaskFilter.setMaskBitmap(scaledBitmap);
            }
            // With multiLayer set, applyBaseFilter then replaces the group on the view, so the
            // group's mask set just above is not what is finally shown.
            imageView.requestRender();
            if (multiLayer) {
                applyBaseFilter();
            } else if (filterPending) {
                applyMaskFilter();
            }
        }
    }


    /**
     * baseBitmap is assigned only in setBitmap when a GPUImageView was attached, and groupMaskFilter
     * must already exist.
     */
    public void applyBaseFilter() {

        // Builds a new filter on every call, over baseBitmap with the live previewBitmap mask and
        // no tone curve; groupMaskFilter only receives the current forBackground flag.
        MaskBlendFilter maskBlendFilter = new MaskBlendFilter();
        maskBlendFilter.setBitmap(baseBitmap);
        groupMaskFilter.setForBackground(forBackground);
        maskBlendFilter.setForBackground(forBackground);
        maskBlendFilter.setMaskBitmap(previewBitmap);
        imageView.setFilter(maskBlendFilter);
    }


    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        // After the superclass reset, applyFilter(…, false) goes through applyFilterMode with z
        // false, which toggles multiLayer and chooses the filter again.
        super.resetFilter(gpuImageView);
        applyFilter(imageView, false);
    }

    @Override
    public void refreshFragment() {
        // Acts as redo: it steps forward only when possible, then always resyncs previewBitmap from
        // the current mask.
        if (maskFilter.isRedoAvailable()) {
            maskFilter.redo();
            ((PortraitCutoutActivity) this.hostActivity).setUndoEnabled(hasMultipleLayers());
            ((PortraitCutoutActivity) this.hostActivity).setRedoEnabled(maskFilter.isRedoAvailable());
            if (displayBackground != multiLayer) {
                applyFilterMode(this.imageView, false, false);
            }
        }
        maskFilter.getMaskMat(maskMat);
        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA, 0);
        // previewBitmap must match the mask's size for this conversion.
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        // While the group is shown, resetFilter runs applyFilterMode(false, false), which copies
        // displayBackground into multiLayer; refreshView(false) then refreshes the group's mask
        // from previewBitmap.
        if (!multiLayer) {
            resetFilter(imageView);
        }
        refreshView(false);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void updateToolbar() {
    }

    @Override
    public void onDone() {
        // Acts as undo but never drops the last layer. needsRefresh is set once only one layer
        // remains.
        if (hasMultipleLayers()) {
            maskFilter.undo();
            ((PortraitCutoutActivity) this.hostActivity).setUndoEnabled(hasMultipleLayers());
            ((PortraitCutoutActivity) this.hostActivity).setRedoEnabled(maskFilter.isRedoAvailable());

            if (!hasMultipleLayers())
                needsRefresh = true;
        }

        // Runs even when no undo step happened, so onDone also resyncs previewBitmap from the mask
        // and re-renders.
        maskFilter.getMaskMat(maskMat);
        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA, 0);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        refreshView(false);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes events in LASSO_MODE so the superclass never receives them; setBitmap loads the
        // image in this mode.
        if (this.touchMode == TouchMode.LASSO_MODE) {
            return true;
        }

        return super.onTouch(view, event);
    }

    @Override
    public void onStrokeStart() {
        ((PortraitCutoutActivity) this.hostActivity).setSeekBarVisible(false);
        if(this.hostActivity instanceof PortraitCutoutActivity) ((PortraitCutoutActivity) this.hostActivity).getUiControls().updateBottomDots(true);
    }



    @Override
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null) {
            return;
        }
        originalBitmap = bitmap;
        sourceBitmap = Utils.scaleToPixels(originalBitmap, maxPixels);
        // The GPUImageView must be attached through setGPUImageView first; without it baseBitmap
        // and scaledBitmap keep their earlier values.
        if (imageView != null) {
            baseBitmap = BitmapHelper.scaleToFit(sourceBitmap, imageView.getWidth(), imageView.getHeight());
            scaledBitmap = BitmapHelper.createEmptyScaled(sourceBitmap, imageView.getWidth(), imageView.getHeight());
            imageView.resetImage(sourceBitmap);
            imageView.requestRender();
        }

        // The image is loaded with LASSO_MODE, which onTouch consumes; defaultMode is then set to
        // MANUAL_ERASE_MODE.
        super.loadImage(sourceBitmap, TouchMode.LASSO_MODE);
        defaultMode = TouchMode.MANUAL_ERASE_MODE;
    }

    public void setInitialMaskBitmap(Bitmap bitmap) {
        loadMask(bitmap);
        invalidate();
        // Restores full opacity after the 0.35 alpha that getOverlappingView sets.
        setAlpha(1.0f);
    }

    public void setToolMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void setIsForBackground(boolean forBackground) {
        this.forBackground = forBackground;
        // groupMaskFilter exists only after applyFilterGroup(true, …), so call that first.
        groupMaskFilter.setForBackground(forBackground);
    }


    /**
     * applyFilterMode calls this only when multiLayer is false, so applyFilterGroup(false, …)
     * keeps the group set here instead of swapping in applyBaseFilter; filterGroup must already
     * exist.
     */
    public void resetImage(boolean liveMask) {
        imageView.resetImage(sourceBitmap);
        imageView.setFilter(filterGroup);
        applyFilterGroup(false, liveMask);
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int value) {
    }

    @Override
    public void onSliderRange(Enums.SliderType sliderType, int option, int value) {
        // Only option 0 is handled: strokeWidth becomes half the value in dp using integer
        // division, e.g. 45 → 22 dp, then strokePaint gets the pixel width.
        switch (option) {
            case 0:
                strokeWidth = value / 2;
                strokePaint.setStrokeWidth(getStrokeWidthInPixels());
                break;
        }
    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int progress) {

    }

    /**
     * Turns the bitmap into one-channel gray in maskMat and hands it to maskFilter. It then reads
     * the mask back, so previewBitmap shows what maskFilter stores; previewBitmap must already
     * match the mask's size. Finally it hides the host's progress indicator.
     */
    public void loadMask(Bitmap bitmap) {
        Mat rgbaMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, rgbaMat);
        Imgproc.cvtColor(rgbaMat, maskMat, Imgproc.COLOR_RGBA2GRAY, 0);
        // The temporary RGBA Mat holds native memory and is released once its gray copy exists.
        rgbaMat.release();
        maskFilter.updateMaskMat(maskMat);
        maskFilter.getMaskMat(maskMat);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        refreshView(false);
        notifyMaskChanged();
    }

    void notifyMaskChanged() {
        hostActivity.hideProgress();
    }

    /**
     * True exactly when maskFilter has a redo step.
     */
    public boolean isMaskReady() {
        return maskFilter.isRedoAvailable();
    }

    /**
     * Same as maskFilter.isUndoAvailable(); onDone and refreshFragment use it for the undo button
     * and onDone to stop at the last layer.
     */
    public boolean hasMultipleLayers() {
        return maskFilter.isUndoAvailable();
    }

    public boolean isDisplayBackground() {
        return displayBackground;
    }

    public void applyFilter(GPUImageView gpuImageView, boolean z) {
        applyFilterMode(gpuImageView, z, false);
    }

    public int getBitmapHeight() {
        return sourceBitmap.getHeight();
    }

    public int getBitmapResolution() {
        // Width × height of sourceBitmap, e.g. 720 × 960 → 691,200; sourceBitmap must be set.
        return sourceBitmap.getWidth() * sourceBitmap.getHeight();
    }

    public int getBitmapWidth() {
        return sourceBitmap.getWidth();
    }

    public Bitmap getMaskBitmap() {
        return previewBitmap;
    }

    @Override
    public View getOverlappingView() {
        // Side effect: handing this view out as an overlay leaves it 35% opaque until
        // setInitialMaskBitmap restores it.
        setAlpha(0.35f);
        return this;
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Converts the dp value in strokeWidth, 30 dp by default.
     */
    public float getStrokeWidthInPixels() {
        return Utils.dpToPxValue(strokeWidth);
    }

    @Override
    protected void onPreviewUpdated(boolean firstLoad) {
        // A first load rebuilds the whole filter group; later updates only refresh its mask.
        refreshView(firstLoad);
    }

    public void refreshView(boolean rebuildGroup) {
        // rebuildGroup true rebuilds the filter group. False re-renders the existing group with the live
        // mask.
        applyFilterGroup(rebuildGroup, true);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    public void setBackListener(ClearCallback clearCallback) {
        // Adds rather than replaces, so each call registers one more listener, duplicates
        // included.
        backListeners.add(clearCallback);
    }

    public void setFirstTouchListener(LoadCallback firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        // Only stores the view; setBitmap builds the fitted and scaled bitmaps only if this ran
        // before it.
        this.imageView = gpuImageView;
    }
}
