/*
 * Hosts an image-cutout editor that combines an automatic background-removal pass with manual
 * brush and eraser strokes on a grayscale mask. setBitmap downscales the source and hands it to
 * the base brush view, and BackgroundImageProcessor then produces the first mask from it. That
 * mask is copied into previewBitmap and shown through GPUImage filters: a blend of the image
 * through the mask, or a BrushMaskFilter over the mask. Undo and redo go through maskFilter, and
 * after each change the fragment's undo, redo, eraser and generic controls are refreshed.
 * createMenuView must run before any method that touches controlTools or backgroundContainer.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talrefen.onnx.BackgroundImageProcessor;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.UiControlTools;

import app.callback.ClearCallback;
import app.callback.FinishCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.ResetCallback;
import app.callback.SimpleActionCallback;
import app.callback.SliderCallback;
import app.core.BitmapHelper;
import app.history.TemplatizerHelper;
import app.tools.ActivityUtils;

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

import listeners.RemovalCallback;

/**
 * Magic eraser / AI cutout + brush hybrid.
 */
public class MagicCutoutView extends BrushMaskView implements SliderCallback {

    /**
     * Posts to the main looper, so fragment updates from updateRedoState and the delayed hint
     * hiding run on the UI thread whatever thread triggers them.
     */
    protected Handler mainHandler2;
    private Paint strokePaint;
    /**
     * Brush width in dp; it is converted to pixels with Utils.dpToPxFor before it reaches
     * strokePaint.
     */
    private int strokeWidth;
    private Paint fillPaint;
    private Paint whitePaint;
    /**
     * Whether the cutout blend is shown; savedCutoutMode holds the state that toggleMagicCutout
     * restores when the cutout is switched back on.
     */
    private boolean magicCutoutActive;
    /**
     * Cleared by every toggleMagicCutout; while it is true and the cutout is off, applyFilterChain
     * puts the brush filter on the view.
     */
    private boolean pendingBrushMask;
    private FinishCallback blackListener;
    /**
     * Set by markDestroyed and checked in the asynchronous callbacks of startMagicCutout, so that
     * fragment UI is not touched after teardown.
     */
    private boolean destroyed;
    private Bitmap scaledSourceBitmap;
    /**
     * True while background removal runs; during that time updateControlVisibility shows the
     * progress container instead of the tool strip.
     */
    private boolean isLoading;
    private ArrayList<ClearCallback> backListeners;
    protected Bitmap maskPreviewBitmap;
    protected LoadCallback firstTouchListener;
    private View menuView;
    private LanmeroBaseActivity activity;
    /**
     * Pixel budget that setBitmap downscales to: 640 × 1080 = 691200.
     */
    private int maxPixelCount;
    private boolean savedCutoutMode;
    private LinearLayout backgroundContainer;
    private UiControlTools controlTools;
    /**
     * Mask-free bitmap sized to the image view; applyFilterChain uses it as the mask when
     * withPreview is false.
     */
    protected Bitmap blankPreviewBitmap;
    private GPUImageToneCurveFilter toneCurveFilter;
    private MaskBlendFilter maskBlendFilter;
    private GPUImageFilterGroup filterGroup;
    /**
     * Toggled by toggleEraserMode; outside eraser mode the touch mode is LASSO_MODE, and onTouch
     * consumes touches in that mode.
     */
    private boolean eraserMode;
    /**
     * Last mode accepted by onModeSelected, used to put the strip's selection back when a paid
     * mode is refused.
     */
    private TouchMode savedTouchMode;
    private BaseFragment currentFragment;

    public MagicCutoutView(Context context, AttributeSet attrs) {
        // The context must be a LanmeroActivity, because the constructor casts it before anything
        // else runs.
        super(context, ((LanmeroActivity) context).getFragment(), attrs);
        // Default brush width of 30 dp; onSliderRange replaces it.
        strokeWidth = 30;
        mainHandler2 = new Handler(Looper.getMainLooper());
        magicCutoutActive = false;
        pendingBrushMask = false;
        backListeners = new ArrayList();
        maxPixelCount = 640 * 1080;
        controlTools = null;
        eraserMode = false;
        // Kept both as the base activity and, through casts, as the LanmeroActivity that provides
        // the eraser toggle and the top bar.
        activity = (LanmeroBaseActivity) context;
        currentFragment = ((LanmeroActivity) activity).getFragment();

        setWillNotDraw(false);
        // Routes touches to onTouch below, which swallows them in LASSO_MODE and otherwise hands
        // them to the base class.
        setOnTouchListener(this);
        initPaints();
    }

    private void initPaints() {
        // Pixel width shared by the red stroke paint and the white paint.
        float width = Utils.dpToPxFor(activity, strokeWidth);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.argb(255, 255, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(2.0f);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.argb(255, 255, 255, 255));
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(width);
    }

    /**
     * Blends maskPreviewBitmap, the source fitted to the view, through previewBitmap as the mask;
     * this is the display whenever the cutout is active.
     */
    private void applyCutoutFilter() {
        MaskBlendFilter filter = new MaskBlendFilter();
        filter.setBitmap(maskPreviewBitmap);
        filter.setMaskBitmap(previewBitmap);
        imageView.setFilter(filter);
    }

    /**
     * Pushes redo, undo and loading state to the fragment; the generic controls and eraser icon
     * are enabled only while no background removal is running.
     */
    private void updateFragmentState() {
        ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
        ((LanmeroFragment) currentFragment).updateUndoState(hasMask());
        ((LanmeroFragment) currentFragment).setGenericVisible(isNotLoading());
        ((LanmeroFragment) currentFragment).setEraserIcon(isNotLoading());
    }

    /**
     * Requires createMenuView to have assigned both views; while loading, the progress container
     * replaces the tool strip.
     */
    private void updateControlVisibility() {
        controlTools.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        backgroundContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onModeSelected(TouchMode mode, boolean showUi) {
        // Both manual modes and accepted magic modes also become defaultMode, which
        // toggleEraserMode restores when eraser mode is turned back on.
        switch (mode) {
            case MANUAL_SELECT_MODE:
                touchMode = TouchMode.MANUAL_SELECT_MODE;
                defaultMode = TouchMode.MANUAL_SELECT_MODE;
                savedTouchMode = mode;
                if (showUi) {
                    ((LanmeroFragment) currentFragment).showCollageSlider(this, getBrushRadiusProgress(), showEdgeHint);
                }
                return;
            case MANUAL_ERASE_MODE:
                touchMode = TouchMode.MANUAL_ERASE_MODE;
                defaultMode = TouchMode.MANUAL_ERASE_MODE;
                savedTouchMode = mode;
                if (showUi) {
                    ((LanmeroFragment) currentFragment).showCollageSlider(this, getBrushRadiusProgress(), showEdgeHint);
                }
                return;
            case TOUCH_MAGIC_ERASE:
            case TOUCH_MAGIC_BRUSH:
                // Magic tools need paid access unless opened from the magic cutout drawer
                if (ActivityUtils.hasPaidAccess() || controlTools.getFilterId() == R.id.drawer_creative_magic_cutout) {
                    touchMode = mode;
                    defaultMode = touchMode;
                    savedTouchMode = mode;
                    if (showUi) {
                        ((LanmeroFragment) currentFragment).showBrushSlider(this, getEdgeStrengthProgress(), showEdgeHint);
                        return;
                    }
                    return;
                }
                // The magic mode was refused: the strip goes back to the last accepted mode,
                // touchMode stays unchanged, and the purchase sheet opens.
                UiControlTools uiControlTools = controlTools;
                if (uiControlTools != null) {
                    uiControlTools.selectModeQuietly(savedTouchMode);
                }
                ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(activity);
                Constants.PurchaseIntentType purchaseIntentType = Constants.PurchaseIntentType.ERASER_MAGIC_ERASE;
                referralBottomSheet.showDefaultPurchaseSheet(purchaseIntentType);
                return;
            // Zoom changes only touchMode, so defaultMode and savedTouchMode keep the last drawing
            // tool.
            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                return;
            default:
                return;
        }
    }

    /**
     * Order matters: reset the image, reattach the group, then refresh the mask.
     * applyFilterChain(false, ...) reuses maskBlendFilter, so applyFilterChain(true, ...) must have
     * run at least once before.
     */
    public void resetToOriginal(boolean withPreview) {
        imageView.resetImage(scaledSourceBitmap);
        imageView.setFilter(filterGroup);
        applyFilterChain(false, withPreview);
    }

    /**
     * Unlike updateControlVisibility, this shows the tools regardless of isLoading, then
     * re-selects the current touch mode in the strip through selectModeQuietly.
     */
    public void restoreControls() {
        controlTools.setVisibility(View.VISIBLE);
        backgroundContainer.setVisibility(View.GONE);
        UiControlTools uiControlTools = controlTools;
        if (uiControlTools != null) {
            uiControlTools.selectModeQuietly(getTouchMode());
        }
    }

    /**
     * Stops the scanner and deactivates the toolbar; callbacks still pending from startMagicCutout
     * check destroyed and skip their fragment work.
     */
    public void markDestroyed() {
        destroyed = true;
        ((LanmeroFragment) getFragment()).stopScanner();
        ((LanmeroFragment) getFragment()).setToolbarActive(false);
    }

    /**
     * Converts the RGBA result into one-channel gray in maskMat, hands it to maskFilter, reads
     * maskFilter's mask back into maskMat and copies that into previewBitmap. OpenCV's matToBitmap
     * requires previewBitmap to have the mask's size.
     */
    public void loadMaskBitmap(Bitmap maskBitmap) {
        Mat rgbMask = new Mat();
        org.opencv.android.Utils.bitmapToMat(maskBitmap, rgbMask);
        Imgproc.cvtColor(rgbMask, maskMat, Imgproc.COLOR_RGBA2GRAY);
        // The temporary RGBA Mat holds native memory, so it is released as soon as the conversion
        // is done.
        rgbMask.release();
        maskFilter.updateMaskMat(maskMat);
        maskFilter.getMaskMat(maskMat);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        // Rebuilds the display with the new mask, then hides the progress dialog.
        onPreviewUpdated(false);
        updateActivityUi();
    }

    /**
     * Renders the cutout at full resolution: the view is reset to originalBitmap, the mask is
     * finalized, createScaledBitmap is called with the original size, and a blend of an empty
     * bitmap through previewBitmap is captured into LanmeroApplication.
     */
    public void exportCutout(ReadyCallback callback) {

        imageView.resetImage(originalBitmap);

        GPUImageToneCurveFilter edgeFilter = new GPUImageToneCurveFilter();
        edgeFilter.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.29f, 0.71000004f),
                new PointF(1.0f, 1.0f)
        });

        finalizeMask();
        createScaledBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());

        GPUImageFilterGroup exportGroup = new GPUImageFilterGroup();
        MaskBlendFilter blendFilter = new MaskBlendFilter();
        Bitmap empty = BitmapHelper.createEmptyScaled(scaledSourceBitmap, imageView.getWidth(), imageView.getHeight());
        blendFilter.setBitmap(empty);
        blendFilter.setMaskBitmap(previewBitmap);
        exportGroup.addFilter(blendFilter);

        imageView.updateSaveFilter(exportGroup);
        try {
            // capture blocks the calling thread until the frame is read and may be interrupted; a
            // null result stores nothing.
            Bitmap result = imageView.capture();

            if (result != null) {
                LanmeroApplication.getInstance().setProcessedBitmap2(result);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The callback runs even when capture returned null or was interrupted, so a receiver
        // cannot assume a bitmap was stored.
        if (callback != null) {
            callback.onReady();
        }

    }

    @Override
    public void refreshFragment() {
        // Steps the mask back one state: maskFilter.undo runs under a processing dialog only when
        // undo is available, and the cutout view is flipped when savedCutoutMode differs from
        // magicCutoutActive.
        if (hasMask()) {
            if (maskFilter.isUndoAvailable()) {
                activity.showProcessingDialog(false);
                maskFilter.undo();
                activity.hideProgress();
                updateRedoState(maskFilter.isRedoAvailable());
                updateUndoState(maskFilter.isUndoAvailable());
                if (savedCutoutMode != magicCutoutActive) {
                    toggleCutoutView(imageView, false);
                }
            }
            // The mask is re-read and redisplayed even when no undo ran, and blackListener is
            // notified afterwards.
            maskFilter.getMaskMat(maskMat);
            previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
            // With the cutout off, the brush filter shows the restored mask.
            if (!magicCutoutActive) {
                applyBrushFilter();
            }
            onPreviewUpdated(false);
            if (blackListener != null) {
                blackListener.onFinish2();
            }
        }
    }

    @Override
    public View getPopulatedView() {
        // Turns the cutout on each time the menu is requested; the menu itself is built once and
        // then reused.
        setMagicCutoutEnable(true);
        if (menuView == null) {
            createMenuView();
        }
        ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
        ((LanmeroFragment) currentFragment).updateUndoState(hasMask());
        ((LanmeroFragment) currentFragment).setEraserIcon(eraserMode);
        ((LanmeroFragment) currentFragment).setGenericVisible(eraserMode);
        ((LanmeroFragment) currentFragment).hideTopPanel();
        return menuView;
    }

    /**
     * Three branches: forceRefresh flips the state and records the new state in savedCutoutMode;
     * otherwise an active cutout is turned off and true is remembered; otherwise the saved state
     * is restored. For example, active=false, saved=true, forceRefresh=false makes it active, and
     * applyCutoutFilter runs.
     */
    public void toggleMagicCutout(GPUImageView imageView, boolean forceRefresh, boolean resetView) {
        if (forceRefresh) {
            boolean wasActive = magicCutoutActive;
            savedCutoutMode = !wasActive;
            magicCutoutActive = !wasActive;
            if (blackListener != null) {
                blackListener.onFinish2();
            }
        } else if (magicCutoutActive) {
            savedCutoutMode = magicCutoutActive;
            magicCutoutActive = !magicCutoutActive;
        } else {
            magicCutoutActive = savedCutoutMode;
            // resetView matters only here, where it makes resetToOriginal show the real mask
            // instead of the blank one.
            if (resetView) {
                forceRefresh = true;
            }
        }

        // Each toggle drops a pending brush mask, so applyFilterChain will not swap the brush
        // filter back in.
        pendingBrushMask = false;

        if (magicCutoutActive) {
            applyCutoutFilter();
        }
        if (!magicCutoutActive) {
            resetToOriginal(forceRefresh);
        }
    }

    @Override
    public void onDone() {
        // Redo counterpart of refreshFragment: maskFilter.redo runs only when redo is available,
        // and the mask is redisplayed and blackListener notified either way.
        if (hasFilterLayer()) {
            if (maskFilter.isRedoAvailable()) {
                activity.showProcessingDialog(false);
                maskFilter.redo();
                activity.hideProgress();
                updateRedoState(maskFilter.isRedoAvailable());
                updateUndoState(maskFilter.isUndoAvailable());
            }
            maskFilter.getMaskMat(maskMat);
            previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
            onPreviewUpdated(false);
            if (blackListener != null) {
                blackListener.onFinish2();
            }
        }
    }

    /**
     * Built once, from getPopulatedView. controlTools and backgroundContainer are assigned before
     * startMagicCutout, whose delayed runnable uses both through updateControlVisibility.
     */
    protected void createMenuView() {
        menuView = inflater.inflate(R.layout.view_magic_cutout_menu, null, false);
        // Posted because a view inflated with no root gets layout params only after it is added to
        // a parent.
        menuView.post(new Runnable() {
            @Override
            public void run() {
                menuView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
            }
        });
        controlTools = menuView.findViewById(R.id.controlTools);
        backgroundContainer = menuView.findViewById(R.id.removingBackgroundContainer);
        ((LanmeroActivity) activity).getEraserToggle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEraserMode();
            }
        });
        backgroundContainer.setVisibility(View.VISIBLE);
        if (controlTools != null) {
            controlTools.setFilterId(currentFragment.getMenuResId());
            controlTools.changeModule("eraser");
            controlTools.setTouchModeListener(this);
        }
        ((LanmeroFragment) currentFragment).setHintVisible(false);
        // Starts background removal; the work begins 100 ms later on the view's message queue.
        startMagicCutout();
        currentFragment.onPrepareAction();
        if (controlTools != null) {
            controlTools.setTouchModeListener(this);
            controlTools.setVisibility(View.GONE);
        }
        backgroundContainer.setVisibility(View.VISIBLE);
        // The cutout starts in LASSO_MODE, where onTouch consumes touches without drawing.
        touchMode = TouchMode.LASSO_MODE;
        ((LanmeroFragment) currentFragment).setCutoutProgress(TemplatizerHelper.remainingCutoutsBeforeUse());
        ((LanmeroFragment) currentFragment).setCutoutMessageEnabled(!PurchaseManager.getInstance().isAllowed());
        ((LanmeroFragment) currentFragment).onPrepareAction();
        ((LanmeroFragment) currentFragment).setGenericVisible(eraserMode);
        ((LanmeroFragment) currentFragment).setEraserIcon(eraserMode);
    }

    /**
     * Entering eraser mode from lasso restores defaultMode in the strip. Leaving it stores the
     * current mode in defaultMode and forces LASSO_MODE, so the next entry returns to the same
     * tool.
     */
    public void toggleEraserMode() {
        eraserMode = !eraserMode;
        if (eraserMode && touchMode == TouchMode.LASSO_MODE) {
            controlTools.selectMode(defaultMode, true);
        } else if (!eraserMode) {
            defaultMode = touchMode;
            controlTools.selectMode(TouchMode.LASSO_MODE, true);
            touchMode = TouchMode.LASSO_MODE;
        }
        ((LanmeroFragment) currentFragment).setSettingsVisible(false);
        ((LanmeroActivity) activity).refreshTopBar();
        // The edge hint passed to the sliders follows eraser mode.
        showEdgeHint = eraserMode;
        if (!showEdgeHint) {
            hideEraserMenu();
        } else {
            // Entering eraser mode swaps the progress container for the tool strip.
            controlTools.setVisibility(View.VISIBLE);
            backgroundContainer.setVisibility(View.GONE);
            ((LanmeroActivity) activity).setEraserToolbarVisible(true);
            ((LanmeroFragment) currentFragment).setHintVisible(false);
            ((LanmeroFragment) currentFragment).setLassoEnabled(!eraserMode);
            ((LanmeroFragment) currentFragment).setCutoutOptionsVisible(false);
            ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
            ((LanmeroFragment) currentFragment).updateUndoState(hasMask());
            ((LanmeroFragment) currentFragment).setGenericVisible(eraserMode);
            ((LanmeroFragment) currentFragment).setEraserIcon(eraserMode);
            updateFragmentState();
        }
    }

    @Override
    public void onFinish() {
        if (controlTools != null) {
            controlTools.rebuild();
        }
    }

    @Override
    public void updateToolbar() {
    }

    @Override
    public void onStrokeStart() {
    }

    /**
     * Shows previewBitmap through a BrushMaskFilter, replacing whatever filter the view had.
     */
    public void applyBrushFilter() {
        BaseMaskFilter brushFilter = new BrushMaskFilter();
        brushFilter.setBitmap(previewBitmap);
        imageView.setFilter(brushFilter);
    }

    /**
     * createNew builds the group in the order tone curve, then mask blend. Otherwise only the mask
     * of the existing maskBlendFilter is swapped: withPreview picks previewBitmap, and false picks the
     * blank blankPreviewBitmap. Afterwards an active cutout or a pending brush mask replaces the group
     * on the view.
     */
    protected void applyFilterChain(boolean createNew, boolean withPreview) {
        if (createNew) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            toneCurveFilter = new GPUImageToneCurveFilter();
            toneCurveFilter.setRedControlPoints(new PointF[]{
                    new PointF(0.0f, 0.0f),
                    new PointF(0.29f, 0.71000004f),
                    new PointF(1.0f, 1.0f)
            });
            maskBlendFilter = new MaskBlendFilter();
            maskBlendFilter.setBitmap(scaledSourceBitmap);
            maskBlendFilter.setMaskBitmap(previewBitmap);
            filterGroup.addFilter(toneCurveFilter);
            filterGroup.addFilter(maskBlendFilter);
            imageView.setFilter(filterGroup);
        } else {
            // Reuses the filter built by the createNew branch, so that branch must have run
            // earlier on this view.
            maskBlendFilter.clearMask();
            if (withPreview) {
                maskBlendFilter.setMaskBitmap(previewBitmap);
            } else {
                maskBlendFilter.setMaskBitmap(blankPreviewBitmap);
            }
            // Renders with the new mask before any of the filter swaps below.
            imageView.requestRender();
            if (magicCutoutActive) {
                applyCutoutFilter();
            } else if (pendingBrushMask) {
                applyBrushFilter();
            }
        }
    }

    /**
     * Touches in LASSO_MODE are consumed without drawing. On ACTION_UP the hint is
     * hidden 100 ms after the finger lifts.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchMode == TouchMode.LASSO_MODE) {
            return true;
        }
        // Other modes draw through the base class, and its result is returned unchanged.
        boolean touchResult = super.onTouch(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LanmeroFragment) currentFragment).setHintVisible(false);
                }
            }, 100);
        }
        return touchResult;
    }

    @Override
    public void setBitmap(Bitmap sourceBitmap) {
        // Full-resolution source, kept for exportCutout.
        originalBitmap = sourceBitmap;
        int targetW = originalBitmap.getWidth();
        int targetH = originalBitmap.getHeight();
        // Downscale to at most maxPixelCount pixels, keeping both sides even
        double scaleRatio = Math.sqrt((float) (targetW * targetH) / maxPixelCount);
        if (scaleRatio > 1.0d) {
            targetW = (int) (originalBitmap.getWidth() / scaleRatio);
            targetH = (int) (originalBitmap.getHeight() / scaleRatio);
            // Rounding up to even sides can push the pixel count slightly past maxPixelCount.
            if (targetW % 2 == 1) {
                targetW++;
            }
            if (targetH % 2 == 1) {
                targetH++;
            }
        }

        scaledSourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetW, targetH, true);
        // Without a GPU view, the preview bitmaps are not created here; only the scaled copy and
        // the base image are set.
        if (imageView != null) {
            maskPreviewBitmap = BitmapHelper.scaleToFit(scaledSourceBitmap, imageView.getWidth(), imageView.getHeight());
            blankPreviewBitmap = BitmapHelper.createEmptyScaled(scaledSourceBitmap, imageView.getWidth(), imageView.getHeight());
            imageView.resetImage(scaledSourceBitmap);
            imageView.requestRender();
        }
        defaultMode = TouchMode.MANUAL_ERASE_MODE;
        // Loads the scaled copy into the base view in manual erase mode.
        super.loadImage(scaledSourceBitmap, TouchMode.MANUAL_ERASE_MODE);
    }

    @Override
    public void setGPUImageView(GPUImageView imageView) {
        this.imageView = imageView;
    }

    public void setToolMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    public void setCutoutListener(ResetCallback callback) {
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
        ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
        ((LanmeroFragment) currentFragment).updateUndoState(hasMask());
        ((LanmeroFragment) currentFragment).setGenericVisible(eraserMode);
        ((LanmeroFragment) currentFragment).setEraserIcon(eraserMode);
        invalidate();
    }

    /**
     * Restores full opacity, which getOverlappingView lowers to 0.35.
     */
    public void setInitialMaskBitmap(Bitmap maskBitmap) {
        loadMaskBitmap(maskBitmap);
        invalidate();
        setAlpha(1.0f);
    }

    public void setFirstTouchListener(LoadCallback callback) {
        firstTouchListener = callback;
    }

    public void hideEraserMenu() {
    }

    void updateActivityUi() {
        activity.hideProgress();
    }

    @Override
    public void onPreviewUpdated(boolean forceRender) {
        // Always uses the real mask; forceRender decides whether the filter group is rebuilt.
        applyFilterChain(forceRender, true);
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int progress) {
    }

    public boolean isNotLoading() {
        return !isLoading;
    }

    /**
     * Reports maskFilter's undo availability, which callers feed into updateUndoState.
     */
    public boolean hasMask() {
        return maskFilter.isUndoAvailable();
    }

    /**
     * Reports maskFilter's redo availability, which callers feed into updateRedoState.
     */
    public boolean hasFilterLayer() {
        return maskFilter.isRedoAvailable();
    }

    @Override
    public void updateRedoState(final boolean enabled) {
        // Posted so that a caller on any thread updates the fragment on the UI thread.
        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                ((LanmeroFragment) currentFragment).updateRedoState(enabled);
            }
        });
    }

    @Override
    public boolean isSupported() {
        return !TemplatizerHelper.isCutoutPaywalled();
    }

    public boolean isMagicCutoutActive() {
        return magicCutoutActive;
    }

    @Override
    public View getOverlappingView() {
        // Fetching the overlapping view makes this view translucent until setInitialMaskBitmap
        // sets opacity back to 1.
        setAlpha(0.35f);
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public float getStrokeWidthInPixels() {
        return Utils.dpToPxFor(activity, strokeWidth);
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    @Override
    public void onLoad() {
        ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
    }

    public void toggleCutoutView(GPUImageView imageView, boolean forceRefresh) {
        toggleMagicCutout(imageView, forceRefresh, false);
    }

    /**
     * After a 100 ms delay, this marks loading, shows the progress container and, unless
     * destroyed, runs background removal on scaledSourceBitmap. A result loads the mask, turns the
     * cutout on if needed and stops the scanner. When the scanner stops, the controls come back;
     * then a paywall shows the purchase sheet and ends there, otherwise undo, redo and eraser
     * state are refreshed.
     */
    public void startMagicCutout() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                updateControlVisibility();
                if (!destroyed) {
                    ((LanmeroFragment) getFragment()).setScannerActive(true, null);
                    BackgroundImageProcessor.getInstance().startDefault(activity, scaledSourceBitmap, new RemovalCallback() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            if (!destroyed) {
                                setInitialMaskBitmap(bitmap);
                                if (!magicCutoutActive) {
                                    // forceRefresh true flips magicCutoutActive from false to
                                    // true.
                                    toggleCutoutView(imageView, true);
                                }
                                ((LanmeroFragment) getFragment()).setScannerActive(false, new SimpleActionCallback() {
                                    @Override
                                    public void onSimpleAction() {
                                        if (!destroyed) {
                                            isLoading = false;
                                            activity.hideProgress();
                                            ((LanmeroFragment) currentFragment).setHintVisible(false);
                                            ((LanmeroFragment) currentFragment).setToolbarActive(true);
                                            updateControlVisibility();
                                            ((LanmeroFragment) currentFragment).setProgressShown(false);
                                            // On the paywall path, the undo, redo and eraser
                                            // updates below are skipped.
                                            if (TemplatizerHelper.isCutoutPaywalled()) {
                                                new ReferralBottomSheet(activity).showPurchaseSheet(Constants.PurchaseIntentType.MAGIC_CUTOUT, true);
                                                return;
                                            }
                                            ((LanmeroFragment) currentFragment).updateRedoState(hasFilterLayer());
                                            ((LanmeroFragment) currentFragment).updateUndoState(hasMask());
                                            ((LanmeroFragment) currentFragment).setEraserIcon(eraserMode);
                                            ((LanmeroFragment) currentFragment).setGenericVisible(eraserMode);
                                            updateControlVisibility();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onStart(Bitmap bitmap) {
                        }

                        @Override
                        public void onError(String error) {
                            // Loading is cleared and progress hidden even after destruction; only
                            // the fragment calls wait on the destroyed check.
                            isLoading = false;
                            activity.hideProgress();
                            if (!destroyed) {
                                ((LanmeroFragment) getFragment()).setScannerActive(false, null);
                                ((LanmeroFragment) currentFragment).setProgressShown(false);
                                updateControlVisibility();
                            }
                        }
                    });
                }
            }
        }, 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int progress) {
    }

    @Override
    public void onSliderRange(Enums.SliderType sliderType, int type, int opacity) {
        // Only range type 0 sets the width, as half the value with the fraction dropped: 61 gives
        // 30 dp. Other types are ignored.
        if (type == 0) {
            strokeWidth = (int) (opacity / 2.0f);
            strokePaint.setStrokeWidth(getStrokeWidthInPixels());
        }
    }

    /**
     * Listeners accumulate, and adding the same one twice keeps two entries.
     */
    public void setBackListener(ClearCallback callback) {
        backListeners.add(callback);
    }

    public void setBlackListener(FinishCallback listener) {
        blackListener = listener;
    }
}
