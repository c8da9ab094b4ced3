/*
 * A cutout editor view that loads an image, edits a mask for it and shows the image through GPU
 * filters. A segmentation pass or a stored history step writes the mask, and the view then
 * re-renders through either a single cached blend filter or a tone-curve-plus-blend group. Which
 * of the two is used depends on the filterEnabled and previousFilterEnabled pair. Buttons and a
 * seek bar on the host activity drive the touch modes, brush sizes and eraser toggle.
 * setGPUImageView must run before setImageBitmap, and onPreviewUpdated(true) or resetToOriginal
 * must run before any path that reuses the overlay filter.
 */
package com.lanmero.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.animation.ViewTransitions;
import app.core.BitmapHelper;

import app.callback.ClearCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.SimpleActionCallback;
import app.callback.SliderCallback;

import com.talrefen.onnx.BackgroundImageProcessor;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.view.customviews.UiControlTools;

import image.effects.BaseMaskFilter;
import image.effects.BrushMaskFilter;
import image.effects.MaskBlendFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;


import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import listeners.RemovalCallback;

/**
 * Mask editor over sourceBitmap. maskMat holds the single-channel mask, previewBitmap mirrors it
 * for the GPU filters, and maskFilter keeps the undo and redo history. A loaded mask is pushed
 * from maskMat into that history; undo and redo read the filter's mask back into maskMat. Either
 * way maskMat is then copied into previewBitmap.
 */
public class MaskEditorView2
        extends BrushMaskView
        implements SliderCallback {

    /**
     * When true, loading and configureControls start in TOUCH_MAGIC_ERASE instead of LASSO_MODE,
     * and saveMaskedImage stores its result through setProcessedBitmap2 instead of
     * setProcessedBitmap.
     */
    private boolean templatizer = false;
    /**
     * Built in setImageBitmap with BitmapHelper.createEmptyScaled at the source size. It is given
     * to the overlay in place of previewBitmap when rebuildFilters is told not to show the live
     * mask.
     */
    protected Bitmap blankPreviewBitmap;
    protected LoadCallback firstTouchListener;
    /**
     * Stroke width in dp units, not pixels. The lasso seek bar shows twice this value, so the
     * default 30 appears as 60, and onSliderRange halves it back.
     */
    private int strokeWidthProgress = 30;

    /**
     * Starts true and is set true again by onDone once the undo history runs out.
     */
    protected boolean needsRefresh = true;

    private GPUImageFilterGroup filterGroup;
    private GPUImageToneCurveFilter toneCurveFilter;
    private MaskBlendFilter overlayFilter;
    /**
     * True renders through applyCachedFilter's single blend. False renders through filterGroup.
     * updateFilter is the only method that changes it.
     */
    private boolean filterEnabled = true;
    /**
     * Holds the filterEnabled value that updateFilter restores after a temporary switch-off.
     */
    private boolean previousFilterEnabled = true;
    /**
     * Read only in rebuildFilters' reuse path, where true with the cached filter off swaps in the
     * brush mask filter. updateFilter clears it on every call.
     */
    private boolean pendingMaskUpdate = false;
    /**
     * Appended to by setBackListener, so the same callback can appear more than once.
     */
    private ArrayList<ClearCallback> backListeners =
            new ArrayList<>();

    /**
     * Flipped by toggleEraserMode. True shows the tool bar and the swipe hint, and false slides
     * the tool bar out.
     */
    private boolean eraserMode = false;

    private CutoutOrOriginalActivity activity;
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Base image for applyCachedFilter. It is the source scaled to its own size and is set only
     * when imageView exists during setImageBitmap.
     */
    protected Bitmap scaledBitmap;
    /**
     * Segmentation results and errors are posted here so the mask and dialog work runs on the main
     * thread, whatever thread delivers them.
     */
    protected Handler mainHandler3 = new Handler(
            Looper.getMainLooper()
    );
    /**
     * Controls whether onTouch forwards events to the superclass. setZoomEnabled also attaches or
     * detaches the touch listener to match.
     */
    private boolean zoomEnabled2;

    /**
     * setWillNotDraw(false) lets this view's own drawing run. Registering itself as touch listener
     * routes every event through onTouch's mode check.
     */
    public MaskEditorView2(CutoutOrOriginalActivity activity, AttributeSet attrSet) {
        super(activity, null, attrSet);
        this.activity = activity;
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();
    }
    private void initPaints() {
        // The stroke paint's width is the dp value converted to pixels, and round caps give
        // strokes rounded ends. onSliderRange keeps this width in step with strokeWidthProgress.
        float radius = com.lanmero.util.Utils.dpToPx(strokeWidthProgress);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // The fill paint keeps a fixed 2 px outline whatever the stroke width is.
        fillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint .setStrokeWidth(2f);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    /**
     * Mirrors eraserMode into the edit-tool highlight and the swipe hint. It runs after the tool
     * bar slide-out ends.
     */
    private void syncToolbarState() {

        activity.setEditToolSelected(isEraserMode());
        activity.setSwipeHintVisible(isEraserMode());
    }
    /**
     * Once a stroke begins, the bottom dots are marked and the swipe hint is hidden.
     */
    @Override
    public void onStrokeStart() {

        if (getUiControlTools() != null) {
            getUiControlTools().updateBottomDots(true);
        }

        activity.setSwipeHintVisible(false);
    }

    /**
     * The four editing modes become both the current and the default mode, so toggleEraserMode and
     * reapplyTouchMode can return to them. Magic modes load edge strength into the seek bar, and
     * manual modes load brush radius. Modes without a case, such as LASSO_MODE, change nothing.
     */
    @Override
    public void onModeSelected(
            TouchMode mode,
            boolean fromUser
    ) {
        switch (mode) {
            case TOUCH_MAGIC_ERASE: {
                defaultMode = touchMode = mode;
                activity.getBrushSizeSeekBar().setProgress(getEdgeStrengthProgress());
                activity.setSwipeHintVisible(true);
                break;
            }
            case TOUCH_MAGIC_BRUSH: {
                defaultMode = touchMode = mode;
                activity.getBrushSizeSeekBar().setProgress(getEdgeStrengthProgress());
                activity.setSwipeHintVisible(true);
                break;
            }
            case MANUAL_SELECT_MODE: {
                defaultMode = touchMode = mode;
                activity.getBrushSizeSeekBar().setProgress(getBrushRadiusProgress());
                activity.setSwipeHintVisible(true);
                break;
            }
            case MANUAL_ERASE_MODE: {
                defaultMode = touchMode = mode;
                activity.getBrushSizeSeekBar().setProgress(getBrushRadiusProgress());
                activity.setSwipeHintVisible(true);
                break;
            }
            // Zoom changes only touchMode and keeps defaultMode, so the previous editing mode can
            // be reselected later.
            case TOUCH_ZOOM: {
                activity.setSwipeHintVisible(false);
                touchMode = mode;
            }
        }
    }

    /**
     * Needs rebuildFilters(true, ...) to have run once, through onPreviewUpdated(true) or
     * resetToOriginal, because this path reuses overlayFilter. force chooses the mask:
     * previewBitmap when true, blankPreviewBitmap when false.
     */
    public void applyFilterGroup(
            boolean force
    ) {
        imageView.resetImage(sourceBitmap);
        imageView.setFilter(filterGroup);

        // When called from updateFilter, filterEnabled is false and pendingMaskUpdate was just
        // cleared. The group set above therefore stays on the view with only its overlay mask
        // swapped.
        rebuildFilters(
                false,
                force
        );
    }

    /**
     * Utils.bitmapToMat yields four channels, which are reduced to one gray channel in maskMat.
     * matToBitmap needs previewBitmap to have maskMat's width and height, so the incoming mask
     * must match the size previewBitmap was created with.
     */
    public void setMaskFromBitmap(Bitmap bitmap) {

        Mat bitmapMat = new Mat();

        Utils.bitmapToMat(
                bitmap,
                bitmapMat
        );

        Imgproc.cvtColor(
                bitmapMat,
                maskMat,
                Imgproc.COLOR_RGBA2GRAY
        );

        // The base is set before the state is pushed, so the history's starting point is this
        // loaded mask.
        maskFilter.setBaseMat(maskMat);
        maskFilter.updateMaskMat(maskMat);

        Utils.matToBitmap(
                maskMat,
                previewBitmap
        );

        // Passing false reuses the existing overlay and points it at the updated previewBitmap.
        onPreviewUpdated(false);
        dismissProgress();
    }
    /**
     * There are three cases. Entering eraser mode from lasso restores defaultMode, and leaving
     * eraser mode saves the current mode and switches to lasso. Entering from any other mode
     * reselects that mode. When leaving, the slide-out's end handler applies setEraserMode; when
     * entering, it is applied directly below.
     */
    @Override
    public void toggleEraserMode() {

        eraserMode = !eraserMode;

        activity.initDoubleTickBar();

        if (eraserMode) {
            getUiControlTools().updateBottomDots(false);
        }

        if (eraserMode &&
                touchMode == TouchMode.LASSO_MODE) {

            getUiControlTools().selectMode(
                    defaultMode,
                    true
            );

        } else if (!eraserMode) {

            // The saved mode lets the next toggle return to the same editing mode instead of
            // lasso.
            defaultMode = touchMode;

            getUiControlTools().selectMode(
                    TouchMode.LASSO_MODE,
                    true
            );

            touchMode =
                    TouchMode.LASSO_MODE;

        } else {
            getUiControlTools().selectMode(
                    touchMode,
                    true
            );
        }

        // ================= UI =================

        activity.setEditToolSelected(
                eraserMode
        );

        activity.setDoubleTickEnabled(
                false
        );

        activity.setToolbarEnabled(
                true
        );

        activity.getBrushSizeSeekBar().setProgress(
                getBrushRadiusProgress()
        );

        activity.hideMaskPreview();

        if (!eraserMode) {

            activity.setCompareButtonVisible(
                    true
            );

            animateHideToolbar();

        } else {

            ViewTransitions.slideInDefault(
                    getUiControlsToolbarContainer()
            );

            getUiControlTools().setVisibility(
                    VISIBLE
            );

            activity.setSwipeHintVisible(
                    eraserMode
            );

            activity.onMaskUpdated(
                    false
            );

            setEraserMode(
                    eraserMode
            );
        }

        // fragment comes from the superclass. It is told to prepare its action after every toggle.
        if (fragment != null) {

            // fragment must be a LanmeroFragment here, or the cast throws.
            LanmeroFragment lanmeroFragment = (LanmeroFragment) fragment;
                lanmeroFragment.onPrepareAction();

        }
    }

    /**
     * Renders originalBitmap through a group holding only a mask blend, captures the result and
     * crops its transparent border. The cropped bitmap is stored on the application.
     */
    public void saveMaskedImage(
            final ReadyCallback listener,
            boolean graph
    ) {

        imageView.resetImage(
                originalBitmap
        );

        GPUImageToneCurveFilter filter =
                new GPUImageToneCurveFilter();

        filter.setRedControlPoints(new PointF[]{
                new PointF(0f, 0f),
                new PointF(0.29f, 0.71000004f),
                new PointF(1f, 1f)
        });

        // Mask overlay built at originalBitmap's width and height, so it covers the
        // full-resolution image being captured.
        Bitmap overlayBitmap =
                createScaledBitmap(
                        originalBitmap.getWidth(),
                        originalBitmap.getHeight()
                );

        GPUImageFilterGroup filterGroup =
                new GPUImageFilterGroup();

        MaskBlendFilter overlay =
                new MaskBlendFilter();

        // The blend's base is an empty bitmap at the view's size, taken from sourceBitmap.
        overlay.setBitmap(
                BitmapHelper.createEmptyScaled(
                        sourceBitmap,
                        imageView.getWidth(),
                        imageView.getHeight()
                )
        );

        overlay.setMaskBitmap(
                overlayBitmap
        );

        filterGroup.addFilter(overlay);

        imageView.updateSaveFilter(
                filterGroup
        );

        try {

            Bitmap extractedBitmap =
                    BitmapHelper.cropTransparent(
                            imageView.capture(),
                            true

                    );

            // templatizer picks which application slot receives the cutout.
            if (templatizer) {
                LanmeroApplication.getInstance()
                        .setProcessedBitmap2(
                                extractedBitmap
                        );
            } else {
                LanmeroApplication.getInstance()
                        .setProcessedBitmap(
                                extractedBitmap
                        );
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The listener is called even when the capture was interrupted and nothing was stored.
        if (listener != null)
            listener.onReady();
    }

    /**
     * With zoom off the touch listener is removed, so onTouch does not run at all. Turning zoom on
     * reattaches it.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled2 = enabled;

        imageView.enableZoom(zoomEnabled2);

        if (zoomEnabled2) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    @Override
    public void resetFilter(
            GPUImageView imageView
    ) {

        // updateFilterView is then applied to this.imageView, not to the parameter. With
        // needsUpdate false it toggles or restores filterEnabled as updateFilter describes.
        super.resetFilter(imageView);

        updateFilterView(
                this.imageView,
                false
        );
    }

    /**
     * Two-flag toggle. With needsUpdate false and filterEnabled true, the cached view is turned
     * off and previousFilterEnabled remembers true, so the next such call turns it back on.
     * Example: true, then false (filter group with blankPreviewBitmap), then true (cached blend). With
     * needsUpdate true the flag flips and both flags end equal.
     */
    public void updateFilter(
            GPUImageView imageView,
            boolean needsUpdate,
            boolean changed
    ) {

        if (!needsUpdate) {

            if (filterEnabled) {

                previousFilterEnabled =
                        filterEnabled;

                filterEnabled =
                        !filterEnabled;

            } else {

                filterEnabled =
                        previousFilterEnabled;

                needsUpdate =
                        changed;
            }

        } else {

            filterEnabled =
                    !filterEnabled;

            previousFilterEnabled =
                    filterEnabled;
        }

        pendingMaskUpdate = false;

        if (filterEnabled) {

            applyCachedFilter();

        } else {

            applyFilterGroup(
                    needsUpdate
            );
        }
    }

    /**
     * Redo step. Steps maskFilter forward one state when possible and refreshes the undo and redo
     * buttons (the state setters post to the opposite-named controls). The filter's mask is read
     * into maskMat either way and then copied into previewBitmap.
     */
    @Override
    public void refreshFragment() {

        if (maskFilter.isRedoAvailable()) {

            maskFilter.redo();

            updateRedoState(
                    maskFilter.isUndoAvailable()
            );

            updateUndoState(
                    maskFilter.isRedoAvailable()
            );

            // Realigns the two flags after a redo. For example, filterEnabled false with
            // previousFilterEnabled true restores filterEnabled to true and applies the cached
            // blend.
            if (previousFilterEnabled
                    != filterEnabled) {

                updateFilter(
                        imageView,
                        false,
                        false
                );
            }
        }

        // Reading the mask back runs even when nothing was redone, so maskMat always matches the
        // history's current state.
        maskFilter.getMaskMat(
                maskMat
        );

        previewMat.create(
                maskMat.rows(),
                maskMat.cols(),
                CvType.CV_8UC4
        );

        Imgproc.cvtColor(
                maskMat,
                previewMat,
                Imgproc.COLOR_GRAY2RGBA
        );

        Utils.matToBitmap(
                maskMat,
                previewBitmap
        );

        // When the cached blend is still off, resetFilter runs updateFilter(…, false, false)
        // again. That call restores filterEnabled from previousFilterEnabled before rendering.
        if (!filterEnabled) {

            resetFilter(imageView);

        }

        // Passing false swaps the live mask into the existing overlay, and the cached blend
        // follows if it is enabled.
        onPreviewUpdated(false);
    }

    public void configureControls() {
        getUiControlTools().setVisibility(
                GONE
        );

        getUiControlTools().setEnableZoomView(true);

        getUiControlTools().changeModule("portraitmagiccutout");

        // =========================
        // 1. SET BUTTON CLICK LISTENERS
        // =========================

        getUiControlTools().setTouchModeListener(this);

        // =========================
        // 2. DEFAULT MODE
        // =========================

        touchMode = templatizer ?
                TouchMode.TOUCH_MAGIC_ERASE :
                TouchMode.LASSO_MODE;

        // Only the templatizer start mode is pushed to the tool controls here.
        if (templatizer) {
            getUiControlTools().selectModeQuietly(
                    touchMode
            );
        }

        // The lasso seek bar shows twice the stroke width (30 shows as 60), matching
        // onSliderRange's halving.
        if (touchMode ==
                TouchMode.LASSO_MODE) {

            activity.getBrushSizeSeekBar()
                    .setProgress(
                            strokeWidthProgress * 2
                    );
        }

        // =========================
        // 3. SEEKBAR LISTENER
        // =========================

        activity.getBrushSizeSeekBar()
                .setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(
                                    SeekBar seekBar,
                                    int progress,
                                    boolean fromUser
                            ) {

                                // Lasso progress changes only the stroke width. Other modes set
                                // the preview radius and send the value to onIndex for the magic
                                // modes or onItemIndex for the manual ones.
                                if (touchMode
                                        == TouchMode.LASSO_MODE) {

                                    onSliderRange(
                                            Enums.SliderType.NORMAL,
                                            0,
                                            progress
                                    );

                                } else {

                                    activity.setPreviewRadius(
                                            progress
                                    );

                                    if (touchMode
                                            == TouchMode.TOUCH_MAGIC_ERASE
                                            || touchMode
                                            == TouchMode.TOUCH_MAGIC_BRUSH) {

                                        onIndex(
                                                progress
                                        );

                                    } else {

                                        onItemIndex(
                                                progress
                                        );
                                    }

                                    if (seekBar.getProgress()
                                            != progress
                                            && fromUser) {

                                        activity.showMaskPreview();
                                    }
                                }
                            }

                            // Touching the bar shows the mask preview at the current value, and
                            // releasing it below hides the preview again.
                            @Override
                            public void onStartTrackingTouch(
                                    SeekBar seekBar
                            ) {

                                if (touchMode
                                        == TouchMode.LASSO_MODE) {

                                    onSliderRange(
                                            Enums.SliderType.NORMAL,
                                            0,
                                            seekBar.getProgress()
                                    );

                                } else {

                                    activity.setPreviewRadius(
                                            seekBar.getProgress()
                                    );

                                    if (touchMode
                                            == TouchMode.TOUCH_MAGIC_ERASE
                                            || touchMode
                                            == TouchMode.TOUCH_MAGIC_BRUSH) {

                                        onIndex(
                                                seekBar.getProgress()
                                        );

                                    } else {

                                        onItemIndex(
                                                seekBar.getProgress()
                                        );
                                    }

                                    activity.showMaskPreview();
                                }
                            }

                            @Override
                            public void onStopTrackingTouch(
                                    SeekBar seekBar
                            ) {

                                // On release, the final value is applied once more through the
                                // same mode routing.
                                if (touchMode
                                        == TouchMode.LASSO_MODE) {

                                    onSliderRange(
                                            Enums.SliderType.NORMAL,
                                            0,
                                            seekBar.getProgress()
                                    );

                                } else {

                                    if (touchMode
                                            == TouchMode.TOUCH_MAGIC_ERASE
                                            || touchMode
                                            == TouchMode.TOUCH_MAGIC_BRUSH) {

                                        onIndex(
                                                seekBar.getProgress()
                                        );

                                    } else {

                                        onItemIndex(
                                                seekBar.getProgress()
                                        );
                                    }

                                    activity.hideMaskPreview();
                                }
                            }
                        }
                );
    }
    /**
     * A new blank previewBitmap at the source size replaces the old one; createBitmap starts with
     * transparent pixels. onPreviewUpdated(true) then builds a fresh filterGroup and overlay
     * around it. The image is reset again after the filter is set so the render uses it.
     */
    public void resetToOriginal(boolean b) {
        imageView.clearImage();
        imageView.resetImage(sourceBitmap);

        previewBitmap =
                Bitmap.createBitmap(
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(),
                        com.lanmero.util.Utils.getConfigOrDefault(sourceBitmap)
                );

        onPreviewUpdated(true);

        imageView.resetImage(sourceBitmap);
        imageView.requestRender();
    }

    /**
     * originalBitmap keeps the caller's bitmap, and edits go to the mutable sourceBitmap.
     * scaledBitmap and blankPreviewBitmap are built only when imageView is already set, so
     * setGPUImageView must come first for applyCachedFilter and rebuildFilters to have them.
     */
    public void setImageBitmap(Bitmap bitmap, boolean modeProvided) {

        this.originalBitmap = bitmap;
        sourceBitmap = com.lanmero.util.Utils.copyBitmap(bitmap);

        if (imageView != null) {

            scaledBitmap = BitmapHelper.scaleToFit(
                    sourceBitmap,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight()
            );

            blankPreviewBitmap = BitmapHelper.createEmptyScaled(
                    sourceBitmap,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight()
            );

            imageView.resetImage(sourceBitmap);
            imageView.requestRender();
        }

        // Lasso is the starting mode unless templatizer or modeProvided is set.
        super.loadImage(
                sourceBitmap,
                (templatizer || modeProvided) ?
                        TouchMode.TOUCH_MAGIC_ERASE :
                        TouchMode.LASSO_MODE
        );

        // Forced after loading whatever the start mode was, so leaving lasso through
        // toggleEraserMode lands in magic erase.
        defaultMode = TouchMode.TOUCH_MAGIC_ERASE;
    }

    /**
     * The output takes maskMat's size, or sourceBitmap's size when maskMat has no pixels yet. The
     * temporary Mat is released after copying, and the caller owns the returned bitmap.
     */
    public Bitmap getInvertedMask() {
        Bitmap inverted;

        if (maskMat.cols() > 0 && maskMat.rows() > 0) {
            inverted = Bitmap.createBitmap(
                    maskMat.cols(),
                    maskMat.rows(),
                    com.lanmero.util.Utils.getConfigOrDefault(sourceBitmap)
            );
        } else {
            inverted = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    com.lanmero.util.Utils.getConfigOrDefault(sourceBitmap)
            );
        }

        Mat invertedMat = getInvertedMaskMat();
        Utils.matToBitmap(invertedMat, inverted);
        invertedMat.release();

        return inverted;
    }

    /**
     * Each 8-bit value v becomes 255 − v, so 255 becomes 0 and 0 becomes 255. The caller must
     * release the returned Mat.
     */
    public Mat getInvertedMaskMat() {
        Mat inverted = new Mat();
        Core.bitwise_not(maskMat, inverted);
        return inverted;
    }

    /**
     * A new brush mask filter over previewBitmap replaces whatever filter imageView had, including
     * the group.
     */
    public void applyMaskFilter() {
        BaseMaskFilter maskFilter = new BrushMaskFilter();
        maskFilter.setBitmap(previewBitmap);
        imageView.setFilter(maskFilter);
    }

    /**
     * Undo step. Once nothing is left to undo, an enabled cached filter is turned off through
     * updateFilter and needsRefresh is set.
     */
    @Override
    public void onDone() {
        if (maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            updateRedoState(maskFilter.isUndoAvailable());
            updateUndoState(maskFilter.isRedoAvailable());

            if (!maskFilter.isUndoAvailable()) {

                if (filterEnabled) {
                    updateFilter(imageView, false, false);
                }

                needsRefresh = true;
            }
        }

        // Like redo, this reads the history back even when no undo step was available.
        maskFilter.getMaskMat(maskMat);

        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);

        Utils.matToBitmap(maskMat, previewBitmap);
         onPreviewUpdated(false);

    }

    /**
     * firstTime builds the group with the tone curve ahead of the overlay, so the blend sees the
     * curved colours. The reuse path keeps both filters and swaps only the overlay's mask.
     */
    public void rebuildFilters(
            boolean firstTime,
            boolean updateMaskBitmap
    ) {
        if (firstTime) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();

            // Tone curve filter
            toneCurveFilter = new GPUImageToneCurveFilter();
            // The red curve passes through (0.29, 0.71), so a red input of 0.29 comes out at 0.71
            // while 0 and 1 stay fixed.
            toneCurveFilter.setRedControlPoints(new PointF[]{
                    new PointF(0f, 0f),
                    new PointF(0.29f, 0.71000004f),
                    new PointF(1f, 1f)
            });

            // Mask overlay filter
            overlayFilter = new MaskBlendFilter();
            overlayFilter.setBitmap(sourceBitmap);
            overlayFilter.setMaskBitmap(previewBitmap);

            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(overlayFilter);
            imageView.setFilter(filterGroup);

        } else {

            // Reuse the existing filters and only swap the mask
            overlayFilter.clearMask();
            // true blends with the live mask in previewBitmap. false uses blankPreviewBitmap from
            // setImageBitmap.
            if (updateMaskBitmap) {
                overlayFilter.setMaskBitmap(previewBitmap);
            } else {
                overlayFilter.setMaskBitmap(blankPreviewBitmap);
            }
            // Renders immediately with the swapped mask, before a cached blend may replace the
            // group below.
            imageView.requestRender();

            if (filterEnabled) {
                applyCachedFilter();

            } else {
                if (pendingMaskUpdate) {
                    applyMaskFilter();
                }
            }
        }
    }
    /**
     * A new blend filter is built on each call. While it is set, the group's tone curve and
     * overlay are not applied.
     */
    public void applyCachedFilter() {

        MaskBlendFilter filter = new MaskBlendFilter();

        filter.setBitmap(scaledBitmap);
        filter.setMaskBitmap(previewBitmap);

        imageView.setFilter(filter);
    }

    /**
     * Syncs the activity's undo and redo buttons with the history's state.
     */
    @Override
    public void onLoad() {
        activity.setUndoEnabled(
                canUndo()
        );

        activity.setRedoEnabled(
                canRedo()
        );
    }

    @Override
    public void onFinish() {
        if (getUiControlTools() != null) {
            getUiControlTools().rebuild();
        }
    }

    /**
     * In lasso mode, or with zoom off, events are consumed here without reaching the superclass.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        if (touchMode != TouchMode.LASSO_MODE &&
                zoomEnabled2) {

            return super.onTouch(
                    v,
                    e
            );
        }

        return true;
    }

    /**
     * Stores the flag, then refreshes undo, redo, the tick hint and the editor readout with the
     * brush radius. invalidate schedules a redraw.
     */
    public void setEraserMode(boolean emptyMode) {
        this.eraserMode = emptyMode;
        activity.setUndoEnabled(canUndo());
        activity.setRedoEnabled(canRedo());
        activity.setTickHintVisible(eraserMode);
        activity.setTickHintVisible(eraserMode);
        activity.onEditorUpdate(this, getBrushRadiusProgress(), true);
        invalidate();
    }
    /**
     * Full opacity undoes the 0.35 alpha set by getOverlappingView.
     */
    public void setInitialMaskBitmap(Bitmap initialMaskBitmap) {
        setMaskFromBitmap(initialMaskBitmap);
        invalidate();
        setAlpha(1f);
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int progress) {

    }

    /**
     * Only max 0 has an effect. Progress 61 gives 61 / 2 = 30 by integer division, and the stroke
     * paint then takes 30 dp in pixels.
     */
    @Override
    public void onSliderRange(
            Enums.SliderType sliderType,
            int max,
            int progress
    ) {
        if (max == 0) {
            strokeWidthProgress = progress / 2;

             strokePaint.setStrokeWidth(getStrokeWidthInPixels());
        }
    }

    private UiControlTools getUiControlTools() {
        return activity.getUiControlTools();
    }

    @Override
    public void updateToolbar() {

    }

    @Override
    public void onPreviewUpdated(boolean firstTime) {
        // Always shows the live previewBitmap, never the blank mask.
        rebuildFilters(firstTime, true);
    }

    /**
     * Segmentation starts 100 ms after posting. With no sourceBitmap it returns and the callback
     * is never called.
     */
    public void runSegmentation(
            final SimpleActionCallback callback
    ) {

        postDelayed(
                new Runnable() {

                    @Override
                    public void run() {

                        if (sourceBitmap == null)
                            return;

                        BackgroundImageProcessor.getInstance().startDefault(
                                activity,
                                sourceBitmap,
                                new RemovalCallback() {

                                    @Override
                                    public void onResult(Bitmap mask) {

                                        mainHandler3.post(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        // Called before the activity check, so it fires even
                                                        // when the activity is no longer valid.
                                                        callback.onSimpleAction();



                                                        if (!com.lanmero.util.Utils.isActivityValid(
                                                                activity
                                                        )) {
                                                            return;
                                                        }

                                                        activity.hideProgress();
                                                        setInitialMaskBitmap(mask);

                                                        // If the cached blend is off, updateFilter with
                                                        // needsUpdate true flips filterEnabled to true, sets
                                                        // both flags equal and applies the cached blend.
                                                        if (!isFilterEnabled()) {

                                                            updateFilterView(
                                                                    imageView,
                                                                    true
                                                            );
                                                        }
                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onStart(Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onError(String message) {

                                        // On error the callback is not called. Only the progress
                                        // is hidden and the message shown.
                                        mainHandler3.post(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        if (!com.lanmero.util.Utils.isActivityValid(
                                                                activity
                                                        )) {
                                                            return;
                                                        }

                                                        activity.hideProgress();
                                                        activity.showOkDialog(
                                                                message
                                                        );
                                                    }
                                                }
                                        );
                                    }
                                }
                        );
                    }
                },
                100
        );
    }

    @Override
    protected void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * When the slide-out ends, the tool bar and controls are hidden. Eraser state, undo/redo, the
     * tick hint and the edit-tool highlight are then brought back in line.
     */
    public void animateHideToolbar() {
        ViewTransitions.slideOutWithListener(
                getUiControlsToolbarContainer(),
                false,
                0,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(
                            Animation animation
                    ) { }

                    @Override
                    public void onAnimationEnd(
                            Animation animation
                    ) {
                        // Hide layouts properly
                        getUiControlsToolbarContainer()
                                .setVisibility(GONE);

                        getUiControlTools()
                                .setVisibility(GONE);
                        setEraserMode(false);
                        activity.setDoubleTickEnabled(false);
                        setEraserMode(isEraserMode());
                        syncToolbarState();
                    }

                    @Override
                    public void onAnimationRepeat(
                            Animation animation
                    ) { }
                }
        );
    }

    void dismissProgress() {
        activity.hideProgress();
    }

    /**
     * Sends the default mode back through the tool controls, which can call onModeSelected again.
     */
    public void reapplyTouchMode() {
        getUiControlTools().selectMode(
                defaultMode,
                true
        );
    }

    @Override
    public void onSliderStop(
            Enums.SliderType count,
            int progress
    ) {

    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    public boolean canUndo() {
        return maskFilter.isUndoAvailable();
    }
    public boolean isTemplatizer() {
        return templatizer;
    }

    public boolean canRedo() {
        return maskFilter.isRedoAvailable();
    }

    public void setToolMode(TouchMode mode) {
        this.touchMode = mode;
    }


    @Override
    public void onDetach() {

    }
    public boolean isFilterEnabled() {

        return filterEnabled;
    }


    public void setTemplatizer(boolean templatizer) {
        this.templatizer = templatizer;
    }


    /**
     * Appends rather than replaces.
     */
    public void setBackListener(
            ClearCallback back
    ) {
        backListeners.add(back);
    }

    public void setFirstTouchListener(
            LoadCallback listener
    ) {
        firstTouchListener = listener;
    }

    /**
     * This view supplies no populated view.
     */
    @Override
    public View getPopulatedView() {
        return null;
    }

    /**
     * Only stores the view. It must come before setImageBitmap for the scaled and blank bitmaps to
     * be built.
     */
    @Override
    public void setGPUImageView(GPUImageView view) {
        imageView = view;
    }

    /**
     * changed is always false here, so a restore path in updateFilter never forces the live mask.
     */
    public void updateFilterView(GPUImageView imageView, boolean scaled) {
        updateFilter(imageView, scaled, false);
    }
    /**
     * Pixel count, for example 1080 × 1920 = 2,073,600.
     */
    public int getBitmapResolution() {
        return sourceBitmap.getWidth() * sourceBitmap.getHeight();
    }

    /**
     * Returns the bitmap the editor keeps writing into, until resetToOriginal replaces it.
     */
    public Bitmap getMaskBitmap() {
        return previewBitmap;
    }

    /**
     * Besides returning this view, it drops its alpha to 0.35.
     */
    @Override
    public View getOverlappingView() {
        setAlpha(0.35f);
        return this;
    }

    /**
     * Value in dp units. getStrokeWidthInPixels gives the pixel width.
     */
    public int getStrokeWidth() {
        return strokeWidthProgress;
    }

    public float getStrokeWidthInPixels() {
        return com.lanmero.util.Utils.dpToPx(strokeWidthProgress);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    protected LinearLayout getUiControlsToolbarContainer() {
        return activity.getControlsLayout();
    }
}
