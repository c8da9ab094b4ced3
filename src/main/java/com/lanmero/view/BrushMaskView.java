/*
 * Lets the user paint a single-channel selection mask over an image, with edge-aware magic brush
 * and erase strokes or plain manual ones, and turns that mask into a cutout. loadImage builds the
 * OpenCV mats and the EdgePreservingMaskFilter; paintAt maps touches from view pixels to bitmap
 * pixels and feeds them to the filter, and each change is pulled back into maskMat and copied to
 * previewBitmap before the subclass hook onPreviewUpdated runs. A zoom mode or a second finger
 * instead drives pinch and pan on the GPUImageView through ScaleUtils, whose scale and translation
 * the mapping code also reads. loadImage must run before any touch, and setGPUImageView before any
 * zoom or pan. Undo, redo and the enabled state of the host's buttons go to whichever activity or
 * fragment hosts the view, and saveResult applies the final mask as alpha on a worker thread.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.jni.EdgePreservingMaskFilter;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.UiControlTools;

import app.tools.ActivityUtils;

import app.callback.CompleteCallback;
import app.callback.IndexCallback;
import app.callback.ReadyCallback;
import app.callback.ItemIndexCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class BrushMaskView extends BaseToolView
        implements View.OnTouchListener, IndexCallback, ItemIndexCallback, UiControlTools.TouchModeListener {

    /**
     * Holds the zoom level and pan offsets of the GPU image; paintAt, onDraw and the touch
     * handlers all read it, so the mapping stays in step with what is shown.
     */
    private ScaleUtils scaleUtils;
    private Paint outlinePaint;
    private Paint borderPaint;
    private Paint accentPaint;
    private Paint shadePaint;

    /**
     * Single-channel 8-bit mask at the bitmap's size; the filter writes into it, and every
     * preview, undo and save step reads from it.
     */
    protected Mat maskMat;
    /**
     * Scratch RGBA mat for the gray-to-colour conversion; refreshPreview releases it after use and
     * recreates it with create() on each call.
     */
    protected Mat previewMat;
    /**
     * Bitmap the mask is copied into for display, sized like the image passed to loadImage.
     */
    protected Bitmap previewBitmap;

    protected Bitmap originalBitmap;
    /**
     * Image passed to loadImage; onDraw samples it for the magnifier.
     */
    protected Bitmap sourceBitmap;

    protected int bitmapWidth, bitmapHeight;

    /**
     * Native edge-aware mask engine; created on the first loadImage and kept across later loads.
     */
    protected EdgePreservingMaskFilter maskFilter = null;
    /**
     * RGB copy of the loaded image, without alpha, given to the filter as its base.
     */
    private Mat rgbMat = null;

    /**
     * touchMode decides what a touch does; defaultMode is the last painting mode, which toggleZoom
     * restores when zoom is switched off.
     */
    protected TouchMode touchMode, defaultMode = TouchMode.TOUCH_MAGIC_BRUSH;
    /**
     * Mode the bar returns to when the purchase sheet is closed without unlocking.
     */
    private TouchMode pendingMode;

    /**
     * Last finger position in view pixels; onDraw uses it to place and fill the magnifier.
     */
    Point touchPoint;
    /**
     * Magnifier size in pixels: square, a fifth of the screen width.
     */
    private int cursorHeight, cursorWidth;
    private int viewWidth, viewHeight;
    private Path circlePath;

    /**
     * Pointer id tracked for one-finger panning; -1 until the first pan starts.
     */
    private int activePointerId = -1;
    /**
     * Translation computed during the current pan, committed to scaleUtils when the finger lifts.
     */
    private float translateX = 0, translateY = 0;
    /**
     * Centre of the content area in view pixels, set in onSizeChanged.
     */
    private float centerX = 0, centerY = 0;

    /**
     * Brush radius and edge strength on the filter's 1 to 20 scale.
     */
    private int brushRadius, edgeStrength;
    /**
     * Matching slider positions on a 0 to 100 scale, passed to the slider panels so they open at
     * the last value.
     */
    private int brushRadiusProgress, edgeStrengthProgress;

    /**
     * Bitmap pixels per view pixel at zoom 1; both hold the same value once onSizeChanged has run.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;

    /**
     * True until the first stroke finishes; that finish posts onLoad, and undoing back to an empty
     * history sets it again.
     */
    protected boolean firstStroke = true;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    private ScaleGestureDetector scaleDetector;
    /**
     * Passed to the slider panels when onModeSelected opens them.
     */
    protected boolean showEdgeHint = false;
    public UiControlTools brushControls = null;
    /**
     * Set when the user takes the trial option on the purchase sheet; from then on magic modes
     * work without paid access.
     */
    private boolean tempUnlocked = false;
    protected GPUImageView imageView;
    /**
     * True from the first finger down of a magic stroke until the stroke ends; isSupported reports
     * false for non-premium users while it is set.
     */
    private boolean strokeStarted = false;
    private LanmeroBaseActivity activity;
    private CompleteCallback completeListener;
    /**
     * When set, finishing a stroke leaves the toolbar or compare control as it is.
     */
    private boolean magicCutoutEnabled = false;

    /**
     * Whether onDraw shows the magnifier; on during a painting touch, off when it ends.
     */
    private boolean showCursor = false;
    /**
     * Set when a second finger lands; routes events to zoom and pan until the final finger lifts.
     */
    private boolean multiTouch = false;
    /**
     * Whether a one-finger drag may move the image; cleared while extra fingers are down.
     */
    private boolean panActive = false;

    private PointF panStart = new PointF(0f, 0f);

    /**
     * Set when the purchase sheet is closed; keeps the next onModeSelected call from opening a
     * slider, and that call clears it.
     */
    private boolean purchaseDeclined = false;

    /**
     * The context must be a LanmeroBaseActivity, since it is cast without a check. A starting
     * radius and strength of 10 give slider positions of 10 * 100 / 20 = 50, which the slider
     * mapping turns back into ceil(50 * 20 / 100) = 10.
     */
    public BrushMaskView(Context context, BaseFragment fragment, AttributeSet attrs) {
        super(context, fragment, attrs);
        zoomEnabled = false;
        this.activity = (LanmeroBaseActivity) context;
        // Lets onDraw run so the magnifier can be painted over the content.
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        edgeStrength = 10;
        brushRadiusProgress = 10 * 100 / 20;
        edgeStrengthProgress = 10 * 100 / 20;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleUtils = new ScaleUtils();
    }

    /**
     * Drops the stroke in progress when a second finger lands: the filter reverts maskMat to the
     * mask kept by the last finished stroke, and the preview is rebuilt from it. maskFilter must
     * already exist.
     */
    private void endStroke() {
        showCursor = false;
        maskFilter.revertToLastProcessedMask(maskMat);
        refreshPreview();
    }

    /**
     * Copies maskMat into previewBitmap, then calls onPreviewUpdated(false). When
     * Utils.isAnotherFeatureOn() is true, the one-channel mat goes straight to matToBitmap;
     * otherwise it is expanded to RGBA first.
     */
    private void refreshPreview() {
        if (Utils.isAnotherFeatureOn()) {
            org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        } else {
            previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(previewMat, previewBitmap);
            // Freed right away; the next call recreates it with create().
            previewMat.release();
        }
        onPreviewUpdated(false);
    }

    /**
     * Maps a touch from view pixels to bitmap pixels, adds it to the filter as a point of the
     * current mode's stroke, then republishes the mask. The displayed image spans the bitmap size
     * times currentScale / scaleX around a centre shifted by the pan. Example: a 1000 x 1000 view,
     * a 2000 x 1000 bitmap, scale 1 and no pan give scaleX 2 and an image from x 0 to 1000 and y
     * 250 to 750, so a touch at (500, 500) lands on bitmap pixel (1000, 500).
     */
    private void paintAt(org.opencv.core.Point touchPoint) {
        // Map the touch point from view coordinates to bitmap coordinates
        float adjustedCenterX = centerX + scaleUtils.getAccumulatedX() * viewWidth / 2f;
        // Accumulated offsets are in half-view units; y is subtracted because the pan's y axis
        // runs opposite to the view's.
        float adjustedCenterY = centerY - scaleUtils.getAccumulatedY() * viewHeight / 2f;

        float startX = adjustedCenterX - bitmapWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float endX = adjustedCenterX + bitmapWidth / 2f * scaleUtils.getCurrentScale() / scaleX;
        float startY = adjustedCenterY - bitmapHeight / 2f * scaleUtils.getCurrentScale() / scaleY;
        float endY = adjustedCenterY + bitmapHeight / 2f * scaleUtils.getCurrentScale() / scaleY;

        // Touches outside the displayed image are ignored, and the mask is not refreshed for them.
        if (touchPoint.x < startX || touchPoint.y < startY || touchPoint.x > endX || touchPoint.y > endY) {
            return;
        }

        // Divides out the zoom, then scales view pixels up to bitmap pixels.
        float xNormalized = ((float) touchPoint.x - startX) / scaleUtils.getCurrentScale() * scaleX;
        float yNormalized = ((float) touchPoint.y - startY) / scaleUtils.getCurrentScale() * scaleY;

        // Zoom mode adds no point here, but the mask is still pulled back and the preview rebuilt
        // below.
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                maskFilter.addBrushPoint(xNormalized, yNormalized);
                break;
            case TOUCH_MAGIC_ERASE:
                maskFilter.addErasePoint(xNormalized, yNormalized);
                break;
            case MANUAL_SELECT_MODE:
                maskFilter.addManualBrushPoint(xNormalized, yNormalized);
                break;
            case MANUAL_ERASE_MODE:
                maskFilter.addManualErasePoint(xNormalized, yNormalized);
                break;
            case TOUCH_ZOOM:
            default:
                break;
        }

        maskFilter.getMaskMat(maskMat);
        refreshPreview();
    }

    /**
     * Builds the paints for the magnifier. It needs cursorWidth, so loadImage calls it only after
     * sizing the cursor. The border and accent strokes are a third of the 4 dp outline width.
     */
    private void initPaints() {
        outlinePaint = new Paint();

        float strokeWidth = Utils.dpToPxFor(activity, 4);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setColor(Color.argb(255, 255, 255, 255));
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(strokeWidth);
        this.circlePath = new Path();

        this.circlePath.addCircle(cursorWidth / 2, cursorHeight / 2, cursorWidth / 2, Path.Direction.CCW);

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.argb(255, 255, 255, 255));
        this.borderPaint.setStyle(Paint.Style.STROKE);

        this.borderPaint.setStrokeWidth(strokeWidth / 3f);

        this.accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.accentPaint.setColor(ContextCompat.getColor(activity, R.color.app_theme_color));
        this.accentPaint.setStyle(Paint.Style.STROKE);
        this.accentPaint.setStrokeWidth(strokeWidth / 3f);

        this.shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadePaint.setColor(ContextCompat.getColor(activity, R.color.black_alfa_40));
        this.shadePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns a new ARGB_8888 copy of inputBitmap whose alpha comes from maskBitmap, leaving the
     * input unchanged. Both bitmaps are read as inputBitmap's width x height, so the mask must be
     * at least that large. Pixels whose mask colour equals maskFloodFillColor exactly become fully
     * transparent.
     */
    public static Bitmap removeColorPixels(Bitmap inputBitmap, Bitmap maskBitmap, int maskFloodFillColor) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        outputBitmap.setHasAlpha(true);

        int[] inputPixels = new int[width * height];
        inputBitmap.getPixels(inputPixels, 0, width, 0, 0, width, height);

        int[] maskPixels = new int[width * height];
        maskBitmap.getPixels(maskPixels, 0, width, 0, 0, width, height);

        // Pixels matching the fill colour become transparent, the rest take the mask value as alpha
        for (int i = 0; i < inputPixels.length; i++) {
            // The mask's low byte, its blue channel, is shifted into the alpha position and
            // combined with the input's alpha by a bitwise AND, not a product. Example: mask
            // 0xFF808080 shifts to 0x80000000, giving the factor 0x80FFFFFF, so input 0xFF112233
            // becomes 0x80112233.
            inputPixels[i] = maskPixels[i] == maskFloodFillColor ? 0x00000000 : inputPixels[i] & (maskPixels[i] << 24 | 0x00FFFFFF);
        }

        outputBitmap.setPixels(inputPixels, 0, width, 0, 0, width, height);
        return outputBitmap;
    }

    /**
     * Loads the filter's inverted mask into maskMat and republishes the preview.
     */
    protected void resetMask() {
        maskFilter.getInvertMaskMat(maskMat);
        refreshPreview();
    }

    /**
     * Applies the touch mode chosen in the tool bar. When the user picked it while the controls
     * are visible, it also opens the matching slider: edge strength for the two magic modes, brush
     * radius for the two manual ones. Magic modes need paid access or the trial unlock; without
     * either, the purchase sheet is shown and the mode changes only if the user takes the trial.
     * updateToolbar runs at the end of every call, even while the sheet is still open.
     */
    @Override
    public void onModeSelected(TouchMode mode, boolean byUser) {
        // Read before purchaseDeclined is cleared on the next line, so a call that follows a
        // closed sheet never opens a slider.
        boolean showSlider = !purchaseDeclined && this.brushControls != null && this.brushControls.getVisibility() == View.VISIBLE && byUser;
        purchaseDeclined = false;
        switch (mode) {
            case TOUCH_MAGIC_BRUSH:
                if (!ActivityUtils.hasPaidAccess() && !tempUnlocked) {
                    new ReferralBottomSheet(activity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            // The trial unlock switches the mode but, unlike the paid branch,
                            // opens no slider.
                            tempUnlocked = true;
                            pendingMode = mode;
                            touchMode = defaultMode = TouchMode.TOUCH_MAGIC_BRUSH;
                        }

                        @Override
                        public void onClose() {
                            // Puts the bar back on the last mode applied through this method;
                            // touchMode itself is not changed here.
                            purchaseDeclined = true;
                            brushControls.selectModeQuietly(pendingMode);
                        }

                    }).showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    pendingMode = mode;
                    touchMode = defaultMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    if (showSlider && fragment != null) {
                        LanmeroFragment brushFragment = (LanmeroFragment) fragment;
                        brushFragment.showBrushSlider(this, getEdgeStrengthProgress(), showEdgeHint);
                    }
                }
                break;
            case TOUCH_MAGIC_ERASE:
                if (!ActivityUtils.hasPaidAccess() && !tempUnlocked) {
                    new ReferralBottomSheet(activity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            tempUnlocked = true;
                            pendingMode = mode;
                            touchMode = defaultMode = TouchMode.TOUCH_MAGIC_ERASE;
                        }

                        @Override
                        public void onClose() {
                            purchaseDeclined = true;
                            brushControls.selectModeQuietly(pendingMode);
                        }

                    }).showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    pendingMode = mode;
                    touchMode = defaultMode = TouchMode.TOUCH_MAGIC_ERASE;
                    if (showSlider && fragment != null) {
                        LanmeroFragment eraserFragment = (LanmeroFragment) fragment;
                        eraserFragment.showBrushSlider(this, getEdgeStrengthProgress(), showEdgeHint);
                    }
                }
                break;
            // Manual modes are not gated and open the radius slider.
            case MANUAL_SELECT_MODE:
                pendingMode = mode;
                touchMode = defaultMode = TouchMode.MANUAL_SELECT_MODE;
                if (showSlider && fragment != null) {
                    LanmeroFragment brushFragment3 = (LanmeroFragment) fragment;
                    brushFragment3.showCollageSlider(this, getBrushRadiusProgress(), showEdgeHint);
                }
                break;
            case MANUAL_ERASE_MODE:
                pendingMode = mode;
                touchMode = defaultMode = TouchMode.MANUAL_ERASE_MODE;
                if (showSlider && fragment != null) {
                    LanmeroFragment eraserFragment2 = (LanmeroFragment) fragment;
                    eraserFragment2.showCollageSlider(this, getBrushRadiusProgress(), showEdgeHint);
                }
                break;
            // Only touchMode changes, so defaultMode and pendingMode keep the painting mode to
            // return to.
            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                if (fragment != null) {
                    LanmeroFragment f = (LanmeroFragment) fragment;
                    f.hideTopPanel();
                }
                break;
        }
        updateToolbar();
    }

    /**
     * Pulls the current mask from the filter when there is one and republishes the preview;
     * without a filter it republishes whatever maskMat holds.
     */
    protected void refreshMask() {
        if (maskFilter != null) {
            maskFilter.getMaskMat(maskMat);
        }
        refreshPreview();
    }

    /**
     * Sets up what a stroke needs: cursor size, bitmap size, the mask and preview mats, the
     * preview bitmap and, on the first call only, the filter. Later calls reuse the existing
     * filter with its earlier base and brush settings. It ends by calling onPreviewUpdated(true)
     * and then the completion listener, if one is set.
     */
    public void loadImage(Bitmap originalBitmap, TouchMode touchMode) {

        this.sourceBitmap = originalBitmap;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080 px wide screen gives a 216 x 216 magnifier.
        this.cursorWidth = metrics.widthPixels / 5;
        this.cursorHeight = cursorWidth;

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        this.touchMode = touchMode;


        maskMat = new Mat();
        previewMat = new Mat();

        previewBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Utils.getConfigOrDefault(originalBitmap));

        Mat colorMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(originalBitmap, colorMat);
        rgbMat = new Mat();
        // The filter works on three channels, so the alpha channel is dropped.
        Imgproc.cvtColor(colorMat, rgbMat, Imgproc.COLOR_RGBA2RGB);
        colorMat.release();

        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setBaseMat(rgbMat);
            // These two subclasses start from a mask of 255 instead of the filter's own default.
            if (this instanceof EraserToolView || this instanceof BackdropView) {
                maskFilter.setDefaultMaskValue(255);
            }
            // The size factor is the square root of the zoom, so at scale 4 it is 2; the scale
            // listener applies it again each time a pinch ends.
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }
        // The mask matches the preview bitmap, so mask pixels and bitmap pixels share one grid.
        maskMat.create(previewBitmap.getHeight(), previewBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMaskMat(maskMat);
        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);

        initPaints();

        onPreviewUpdated(true);

        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Edge strength slider callback. Maps 0 to 100 onto 1 to 20 by rounding up, with 0 forced to
     * 1. Example: 37 gives ceil(7.4) = 8, and 3 gives ceil(0.6) = 1. The filter is told only when
     * the result differs from the current value.
     */
    @Override
    public void onIndex(int progress) {
        edgeStrengthProgress = progress;
        int calculatedStrength;
        if (progress == 0) {
            calculatedStrength = 1;
        } else if (progress == 100) {
            calculatedStrength = 20;
        } else {
            calculatedStrength = (int) Math.ceil((float) progress * 20f / 100f);
        }
        if (edgeStrength != calculatedStrength) {
            setEdgeStrength(calculatedStrength);
        }
    }

    /**
     * Brush radius slider callback, with the same 0 to 100 to 1 to 20 mapping as onIndex; the
     * filter is updated only on a change.
     */
    @Override
    public void onItemIndex(int progress) {
        brushRadiusProgress = progress;
        int calculatedRadius;
        if (progress == 0) {
            calculatedRadius = 1;
        } else if (progress == 100) {
            calculatedRadius = 20;
        } else {
            calculatedRadius = (int) Math.ceil((float) progress * 20f / 100f);
        }
        if (brushRadius != calculatedRadius) {
            setBrushRadius(calculatedRadius);
        }
    }

    /**
     * Allows applying only once the filter has at least one undo step; otherwise shows a help
     * toast and returns false.
     */
    @Override
    public boolean canApply() {
        boolean available = maskFilter.isUndoAvailable();
        if (!available) {
            Toast.makeText(activity, activity.getString(R.string.eraser_help_text), Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * Performs one redo when the filter has one, then republishes the mask. updateRedoState drives
     * the undo control and updateUndoState the redo control, so here undo follows isUndoAvailable
     * and redo follows isRedoAvailable.
     */
    @Override
    public void refreshFragment() {
        if (maskFilter.isRedoAvailable()) {
            maskFilter.redo();
            updateRedoState(maskFilter.isUndoAvailable());
            updateUndoState(maskFilter.isRedoAvailable());
        }

        maskFilter.getMaskMat(maskMat);
        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        scheduleFragmentRefresh();
        onPreviewUpdated(false);
    }

    /**
     * Enters zoom mode when the base class enables zoom, and otherwise returns to the last
     * painting mode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (isZoomEnabled()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = defaultMode;
        }
    }

    /**
     * Performs one undo step when one is available, refreshes the undo and redo controls, and
     * republishes the mask. When that empties the undo history, the view goes back to its
     * first-stroke state: the default mask is set to 255 again for the eraser and backdrop views,
     * the compare control is turned off, and firstStroke is set so the next finished stroke posts
     * onLoad again.
     */
    @Override
    public void onDone() {
        if (maskFilter.isUndoAvailable()) {

            maskFilter.undo();
            updateRedoState(maskFilter.isUndoAvailable());
            updateUndoState(maskFilter.isRedoAvailable());

            if (!maskFilter.isUndoAvailable()) {
                if ((this instanceof EraserToolView) || (this instanceof BackdropView)) {
                    maskFilter.setDefaultMaskValue(255);
                }
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity).setCompareIconState(false);
                } else if (fragment != null) {
                    ((LanmeroFragment) fragment).setBgBlackVisible(false);
                }
                firstStroke = true;
            }
        }
        maskFilter.getMaskMat(maskMat);
        previewMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, previewMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        scheduleFragmentRefresh();

        onPreviewUpdated(false);
    }

    /**
     * While a painting touch is active, draws a magnifier at the top edge showing the source image
     * around the finger. The box is cursorWidth square, and the bitmap region copied into it is
     * half that size, so the image appears at twice its bitmap size. Example: with cursorWidth
     * 216, a 108 x 108 bitmap region around the touch fills the 216 x 216 box.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showCursor) {
            // Same view-to-bitmap mapping as paintAt, but without its bounds check.
            float adjustedCenterX = centerX + scaleUtils.getAccumulatedX() * viewWidth / 2f;
            float adjustedCenterY = centerY - scaleUtils.getAccumulatedY() * viewHeight / 2f;

            float startX = (adjustedCenterX - bitmapWidth / 2f * scaleUtils.getCurrentScale() / scaleX);
            float startY = (adjustedCenterY - bitmapHeight / 2f * scaleUtils.getCurrentScale() / scaleY);

            float xNormalized = (touchPoint.x - startX) / scaleUtils.getCurrentScale() * scaleX;
            float yNormalized = (touchPoint.y - startY) / scaleUtils.getCurrentScale() * scaleY;

            Paint canvasPaint = new Paint();
            canvasPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvasPaint.setColor(0xFF424242);
            // The margin also serves as the corner radius.
            int margin = Utils.dpToPxValue(3);

            int screenWidth = Utils.getScreenWidth(activity);
            // The magnifier sits on the side opposite to the finger
            float x;
            if (touchPoint.x > centerX) {
                x = margin + cursorWidth / 2f;
            } else {
                x = screenWidth - cursorWidth / 2f - margin;
            }

            // The box hangs margin pixels below the top edge, with x as its horizontal centre.
            RectF backgroundRect = new RectF(
                    x - cursorWidth / 2f,
                    margin,
                    x + cursorWidth / 2f,
                    margin + cursorHeight
            );

            float cornerRadius = margin;
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, canvasPaint);

            // SRC_IN draws the bitmap only where the destination already has coverage, which the
            // rounded rectangle just drawn provides.
            canvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(
                    sourceBitmap,
                    new Rect(
                            (int) xNormalized - cursorWidth / 4, (int) yNormalized - cursorHeight / 4,
                            (int) xNormalized + cursorWidth / 4, (int) yNormalized + cursorHeight / 4
                    ),
                    backgroundRect,
                    canvasPaint
            );
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, borderPaint);
            // The accent ring and the translucent fill mark the finger position near the box
            // centre.
            canvas.drawCircle(x, cursorWidth / 2f, cursorWidth / 9f, accentPaint);
            canvas.drawCircle(x, cursorWidth / 2f, cursorWidth / 9f, shadePaint);
        }
    }

    /**
     * Recomputes the content area, minus padding, and the fit factor that every view-to-bitmap
     * mapping uses. Taking the larger of the two ratios fits the whole bitmap in the view at zoom
     * 1. Example: a 2000 x 1000 bitmap in a 1000 x 800 area gives ratios 2 and 1.25, so both
     * factors become 2 and the image is shown at 1000 x 500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float horizontal = getPaddingLeft() + getPaddingRight();
        float vertical = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (w - horizontal);
        viewHeight = (int) (h - vertical);

        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);

        scaleX = (float) bitmapWidth / viewWidth;
        scaleY = (float) bitmapHeight / viewHeight;

        scaleX = Math.max(scaleX, scaleY);
        scaleY = scaleX;

        // Integer division, so an odd size loses half a pixel.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * Handles every touch on the view and always consumes it. A first switch tracks multi-finger
     * state. Events then go either to pinch and pan, in zoom mode or with a second finger down, or
     * to painting. A stroke is committed only when its last finger lifts in painting mode; a
     * stroke interrupted by a second finger is discarded, and its final finger up is swallowed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                panActive = true;
                break;
            // A second finger cancels the stroke being drawn and hands the gesture over to pinch
            // and pan.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                endStroke();
                strokeStarted = false;
                scheduleFragmentRefresh();
                break;

            // Ends a multi-finger gesture without committing anything or saving the pan
            // translation.
            case MotionEvent.ACTION_UP:
                if (multiTouch) {
                    multiTouch = false;
                    this.panActive = false;
                    return true;
                }
                break;
        }


        // Every event of a zoom-mode or multi-finger gesture also feeds the scale detector.
        if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.panActive = true;
                    // The pan start point and pointer id come from the finger that went down.
                    int pointerIndex = event.getActionIndex();
                    this.panStart = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                    this.activePointerId = event.getPointerId(pointerIndex);
                    break;
                case MotionEvent.ACTION_UP:
                    // Commits the pan so the next gesture continues from here.
                    if (panActive) {
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    this.panActive = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.panActive = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    this.panActive = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves with several fingers are left to the pinch detector.
                    if (event.getPointerCount() > 1) {
                        return true;
                    }
                    if (this.panActive) {
                        int activePointerIndex = event.findPointerIndex(this.activePointerId);
                        // For move events the action index is 0, so panning continues only while
                        // the tracked pointer sits at index 0.
                        if (event.getActionIndex() != activePointerIndex) {
                            return true;
                        }
                        int curX = (int) event.getX(activePointerIndex);
                        int curY = (int) event.getY(activePointerIndex);
                        float dx = curX - panStart.x;
                        // y is reversed so that an upward drag gives a positive offset.
                        float dy = panStart.y - curY;
                        translateX = scaleUtils.getXTranslation(dx);
                        translateY = scaleUtils.getYTranslation(dy);
                        imageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), translateX, translateY);
                        imageView.requestRender();
                    }
                    break;
            }
        } else {
            // Every painting event updates the finger position and shows the magnifier.
            int x = (int) event.getX();
            int y = (int) event.getY();
            touchPoint = new Point(x, y);
            showCursor = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    paintAt(new org.opencv.core.Point(x, y));
                    break;
                case MotionEvent.ACTION_DOWN:
                    org.opencv.core.Point mPoint = new org.opencv.core.Point(x, y);
                    paintAt(mPoint);
                    // Only the first finger down of a magic stroke marks it as started; this makes
                    // isSupported return false for non-premium users and refreshes the fragment.
                    if (!strokeStarted) {
                        if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
                            strokeStarted = true;
                            scheduleFragmentRefresh();
                        }
                    }
                    onStrokeStart();
                    break;
                // Lifting the finger commits the stroke in the filter; endStroke later reverts to
                // this point.
                case MotionEvent.ACTION_UP:
                    showCursor = false;
                    strokeStarted = false;
                    maskFilter.updateProcessedMaskMatArray();
                    maskFilter.getMaskMat(maskMat);

                    refreshPreview();
                    // The first finished stroke posts onLoad to the main thread once.
                    if (firstStroke) {

                        firstStroke = false;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoad();
                            }
                        });
                    }
                    // A new stroke enables undo and disables redo in whichever host shows the
                    // controls; with magic cutout on, the toolbar or compare control is left as it
                    // is.
                    if (activity instanceof CutoutOrOriginalActivity) {
                        if (!magicCutoutEnabled) {
                            ((CutoutOrOriginalActivity) activity).setToolbarEnabled(true);
                        }
                        ((CutoutOrOriginalActivity) activity).setUndoEnabled(true);
                        ((CutoutOrOriginalActivity) activity).setRedoEnabled(false);
                    } else if (activity instanceof PortraitCutoutActivity) {
                        // The portrait mask screen has no fragment; its own bar holds undo and redo.
                        ((PortraitCutoutActivity) activity).setUndoEnabled(true);
                        ((PortraitCutoutActivity) activity).setRedoEnabled(false);
                    } else {
                        if (!magicCutoutEnabled) {
                            ((LanmeroFragment) fragment).setCompareEnabled(true);
                        }
                        ((LanmeroFragment) fragment).updateUndoState(true);
                        ((LanmeroFragment) fragment).updateRedoState(false);
                    }
                    scheduleFragmentRefresh();
                    break;
            }
            // Redraws to move or hide the magnifier.
            invalidate();
        }

        return true;
    }

    /**
     * Stores the radius and passes it to the filter together with the square root of the current
     * zoom. Before the filter exists only the field changes, and loadImage applies it later.
     */
    public void setBrushRadius(int radius) {
        brushRadius = radius;
        if (maskFilter != null) {
            maskFilter.setBrushSize(radius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    /**
     * Stores the strength and, once the filter exists, passes it on.
     */
    public void setEdgeStrength(int strength) {
        edgeStrength = strength;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(strength);
        }
    }

    /**
     * Shows a progress dialog and builds the cutout on a new thread. The borders are smoothed, the
     * mask is resized to originalBitmap's size with Lanczos filtering, and its pixels become the
     * alpha of a copy of originalBitmap; where the resized mask is black, the result is fully
     * transparent. The result is stored in the application object, then hideProgress and the
     * callback run on that worker thread, not the main thread.
     */
    protected void saveResult(final ReadyCallback callback) {
        activity.showProcessingDialog(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (maskFilter != null) {
                    finalizeMask();
                }
                // previewBitmap also receives the smoothed mask.
                org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);

                Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Mat maskResizedMat = new Mat();
                maskResizedMat.create(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC1);
                Imgproc.resize(maskMat, maskResizedMat, maskResizedMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);

                org.opencv.android.Utils.matToBitmap(maskResizedMat, maskBitmap);

                Bitmap outputBitmap = removeColorPixels(originalBitmap, maskBitmap, Color.BLACK);
                LanmeroApplication.getInstance().setProcessedBitmap2(outputBitmap);

                maskResizedMat.release();
                maskBitmap.recycle();

                activity.hideProgress();
                if (callback != null) {
                    callback.onReady();
                }
            }
        }).start();
    }

    public abstract void updateToolbar();

    public abstract void onStrokeStart();

    /**
     * Posts to the main thread and sets the host's redo control to the given state: the activity's
     * redo button or the fragment's redo state. Callers pass isRedoAvailable.
     */
    public void updateUndoState(boolean enabled) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity).setRedoEnabled(enabled);
                } else if (activity instanceof PortraitCutoutActivity) {
                    ((PortraitCutoutActivity) activity).setRedoEnabled(enabled);
                } else {
                    ((LanmeroFragment) fragment).updateRedoState(enabled);
                }
            }
        });
    }

    /**
     * Asks the filter to smooth the borders of maskMat; saveResult calls it before the mask is
     * resized.
     */
    public void finalizeMask() {
        maskFilter.smoothenBorders(maskMat);
    }

    /**
     * Posts to the main thread and sets the host's undo control to the given state; for a fragment
     * host the compare control follows it too. Callers pass isUndoAvailable.
     */
    public void updateRedoState(boolean enabled) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) activity).setUndoEnabled(enabled);

                } else if (activity instanceof PortraitCutoutActivity) {
                    ((PortraitCutoutActivity) activity).setUndoEnabled(enabled);
                } else {
                    ((LanmeroFragment) fragment).setCompareEnabled(enabled);
                    ((LanmeroFragment) fragment).updateUndoState(enabled);
                }
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap holding maskMat resized to the given size with Lanczos
     * filtering. The one-channel mask is written as gray, so the mask value lies in the colour
     * channels. Both sizes must be positive for createBitmap to succeed.
     */
    public Bitmap createScaledBitmap(int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Mat maskResizedMat = new Mat();
        maskResizedMat.create(newHeight, newWidth, CvType.CV_8UC1);
        Imgproc.resize(maskMat, maskResizedMat, maskResizedMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);
        org.opencv.android.Utils.matToBitmap(maskResizedMat, scaledBitmap);
        maskResizedMat.release();
        return scaledBitmap;
    }

    /**
     * Called after each mask refresh, with true only from loadImage.
     */
    protected abstract void onPreviewUpdated(boolean firstLoad);

    /**
     * Premium users are always supported. For others it returns false while a magic stroke is in
     * progress, when no filter exists yet, or once the filter holds any magic brush or erase
     * points.
     */
    @Override
    public boolean isSupported() {
        if (!PurchaseManager.getInstance().isPremiumUser()) {
            if (strokeStarted || maskFilter == null || maskFilter.getMagicErasePointCount() != 0 || maskFilter.getMagicBrushPointCount() != 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    @Override
    public TouchMode getDefaultTouchMode() {
        return defaultMode;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    public int getUndoCountAvailable() {
        return maskFilter.getUndoCount();
    }

    /**
     * Posts onPrepareAction on the fragment to the main thread; without a fragment it does
     * nothing.
     */
    @Override
    protected void scheduleFragmentRefresh() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onPrepareAction();
                }
            }
        });
    }

    /**
     * Runs on the main thread after the first finished stroke, and again after undo has emptied
     * the history.
     */
    public abstract void onLoad();

    @Override
    public void setBitmap(Bitmap bitmap) {
        loadImage(bitmap, TouchMode.TOUCH_MAGIC_BRUSH);
    }

    public void setExecuterCompleteListener(CompleteCallback completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        imageView = gpuImageView;
    }

    public void setMagicCutoutEnable(boolean enableCutout) {
        magicCutoutEnabled = enableCutout;
    }

    /**
     * Turns pinch gestures into zoom on the GPU image through scaleUtils.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The view is updated only when scaleUtils accepts the new factor.
            if (scaleUtils.updateScaleFactor(detector.getScaleFactor())) {
                imageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                imageView.requestRender();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Zooming out below 1 snaps back to the reset view when the pinch ends.
            if (scaleUtils.getCurrentScale() < 1f) {
                scaleUtils.reset();
            }
            imageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            // Re-sends the radius so the brush size factor follows the new zoom.
            setBrushRadius(brushRadius);
            imageView.requestRender();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }
}
