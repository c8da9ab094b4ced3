/*
 * Lets the user build a foreground mask over a photo by touch, and produces an image in which the
 * masked-out pixels are transparent. setBitmap must run first, because it creates the
 * preview-sized source and mask Mats, the mask bitmap, the point list and the native point filter
 * that every touch path uses. In FG and BG modes and the two magic modes, each stroke is mapped
 * from screen to preview-image coordinates and sent to the filter; in the manual modes the stroke
 * is painted straight into maskBitmap during onDraw. Filter work runs on one single-thread
 * executor, so queued mask updates, resets, undo and redo happen in submit order, and fragment
 * updates go back to the main thread through mainHandler. Zoom and pan state lives in imageScale
 * and ScaleUtils, and the screen-to-image mapping in onTouch, onDraw and the stroke methods is
 * built from it.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.jni.EdgePreservingGrabCutPointFilter;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.view.customviews.UiControlTools;

import app.callback.LoadCallback;
import app.callback.ItemIndexCallback;
import app.callback.ReadyCallback;
import app.callback.SliderCallback;
import app.callback.IndexCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.tools.ActivityUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Abstract editor view that receives mode changes from the tool bar (onModeSelected) and slider
 * values (onIndex, onItemIndex, onSliderRange); subclasses supply updateToolbar, onStrokeStart and
 * setLoading.
 */
public abstract class CutoutEditorView extends View implements View.OnTouchListener,
        IndexCallback, ItemIndexCallback,
        UiControlTools.TouchModeListener, SliderCallback {
    /**
     * Strokes with fewer recorded points than this are densified before they are sent to the
     * filter; it is also the upper index bound of the densifying loop.
     */
    private static final int DENSITY_LIMIT = 100;
    /**
     * Largest edge strength; onIndex maps slider values 0..100 onto 1..20.
     */
    private static final int MAX_EDGE_PROGRESS = 20;
    /**
     * Largest brush radius step; onItemIndex maps slider values 0..100 onto 1..20.
     */
    private static final int MAX_BRUSH_RESIZE = 20;
    // region class variables
    protected TouchMode lastSelectedMode;
    /**
     * touchMode decides how onTouch and onDraw treat events; defaultMode follows it for every mode
     * except TOUCH_ZOOM, so getDefaultTouchMode still reports the last editing mode while zooming.
     */
    protected TouchMode touchMode, defaultMode = TouchMode.FG_MODE; // FG_MODE is the default mode
    /**
     * Receives the scale and translation during pinch and pan, and the full-size result from
     * refineMaskAtFullSize.
     */
    protected GPUImageView gpuImageView;
    /**
     * Same size as the preview. The manual modes paint into it from onDraw, background tasks read
     * it back into maskMat, and updateDisplayBitmap and the blur paths overwrite it from maskMat.
     */
    protected Bitmap maskBitmap;
    /**
     * Set only by the first setBitmap call, so later calls leave it unchanged;
     * refineMaskAtFullSize works at its full size.
     */
    protected Bitmap originalBitmap;
    /**
     * Called once on the main thread, after the first mask update that finds isFirstEdit still
     * set.
     */
    protected LoadCallback firstTouchListener;
    private LanmeroBaseActivity activity;
    /**
     * Screen position of the latest stroke event; the magnifier centres on it.
     */
    android.graphics.Point lastTouchPoint;
    private EdgePreservingGrabCutPointFilter grabCutFilter;
    /**
     * sourceMat is the RGB preview and maskMat the single-channel mask at preview size, while
     * rgbaMat is scratch for grey-to-RGBA conversion; colorMat and downscaledMat are filled by
     * prepareDownscaledImage and released by refineMaskAtFullSize.
     */
    private Mat sourceMat, colorMat, rgbaMat, maskMat, downscaledMat;
    private Paint fgPathPaint, bgPathPaint, redCursorPaint, brushCursorPaint, manualSelectPaint, manualErasePaint, magnifierStrokePaint, magnifierCenterPaint, magnifierDotPaint;
    /**
     * Screen-space path of the current stroke: an outline in FG and BG modes, and the shape
     * painted into maskBitmap in the manual modes.
     */
    private Path strokePath;
    /**
     * Both are set to a fifth of the screen width in setBitmap, so the magnifier is square.
     */
    private int magnifierWidth, magnifierHeight;
    // endregion class variables

    // region TouchParameters
    private float lastX, lastY, zoomScale = 1.0f;
    /**
     * Set by every stroke event and cleared on ACTION_UP or when a second finger lands.
     */
    private boolean showMagnifier = false;
    /**
     * Radius in slider steps from 1 to 20; paint widths are this value times 4dp, and the filter
     * receives it unchanged.
     */
    private int brushRadius = 10;
    /**
     * Starts at 10 * 100 / 20 = 50, the slider position that matches the initial radius.
     */
    private int brushRadiusProgress = brushRadius * 100 / MAX_BRUSH_RESIZE;
    private int edgeStrength = 10;
    /**
     * Starts at 10 * 100 / 20 = 50.
     */
    private int edgeStrengthProgress = edgeStrength * 100 / MAX_EDGE_PROGRESS;
    /**
     * Passed to smoothenBorders after every stroke; onSliderRange sets it from 1 to 15.
     */
    private int smoothnessRadius = 7;
    /**
     * centerX and centerY are the view centre; imageScale is the pinch zoom, capped at 4 and
     * snapped back to 1 at the end of a gesture; widthRatio and heightRatio are preview pixels per
     * view pixel at scale 1, and onSizeChanged makes them equal.
     */
    private float xTranslation = 0.f, yTranslation = 0.f, centerX = 0.f, centerY = 0.f, imageScale = 1.f,
            widthRatio = 1, heightRatio = 1;

    /**
     * Set only on ACTION_DOWN, so each pan delta is measured from where the finger first landed,
     * not from the previous move.
     */
    private PointF lastPointerPosition = new PointF(0, 0);
    // endregion TouchParameters

    // region instance fields
    private Bitmap previewBitmap;
    /**
     * imageWidth and imageHeight are the preview size from setBitmap; viewWidth and viewHeight
     * exclude padding.
     */
    private int imageWidth, imageHeight, viewWidth, viewHeight;
    /**
     * Fed events only in TOUCH_ZOOM mode or while a second finger is down.
     */
    private ScaleGestureDetector scaleDetector;
    private ScaleUtils scaleUtils;
    /**
     * isMultiTouching is set when a second finger lands; the next ACTION_UP clears it and is
     * consumed, so lifting the fingers never commits a stroke.
     */
    private boolean isPanning = false, isMultiTouching = false;
    /**
     * Pointer whose movement drives the pan; recorded on ACTION_DOWN in zoom handling.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Cleared by whichever mask update runs first, even when no firstTouchListener is set, so a
     * listener added after that is never called.
     */
    protected boolean isFirstEdit = true;
    /**
     * Used to post fragment and listener updates from executor tasks back to the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lets the first onSizeChanged pass without calling setLoading(true); every later size change
     * calls it.
     */
    private boolean hasSized = false;
    /**
     * Taken from the activity in the constructor and cast to LanmeroFragment wherever undo, redo,
     * slider or panel state is updated.
     */
    private BaseFragment fragment;
    /**
     * Set once by setNoBlur: skips the 5x5 Gaussian blur, and makes undo and redo also call
     * exportResult.
     */
    private boolean noBlur = false;
    private boolean isReady = false;
    /**
     * Screen points of the current stroke, created in setBitmap. applyTouchPoints clears the list
     * on the UI thread once the stroke's points have been read.
     */
    private ArrayList<Point> touchPoints;
    /**
     * One worker thread, so each submitted mask task finishes before the next starts and tasks run
     * in submit order.
     */
    private ExecutorService backgroundExecutor;
    protected LayoutInflater layoutInflater = null;
    /**
     * When null or not visible, onModeSelected never opens a slider.
     */
    protected UiControlTools controlTools = null;
    // endregion instance fields

    // region magic models
    private boolean isMagicUnlocked = false;
    /**
     * True from the first ACTION_DOWN of a magic stroke until ACTION_UP or a second finger;
     * isMagicAvailable reports false while it is set.
     */
    private boolean hasStartedStroke = false;
    /**
     * Time of the previous event in a magic mode; an ACTION_DOWN within 100 ms of it skips the
     * immediate point.
     */
    private long lastTouchTime;
    // endregion magic models

    private boolean purchaseCancelled = false;

    // region Constructor and initialization methods
    public CutoutEditorView(Context context, AttributeSet attrs) {
        // touchMode stays null until setBitmap or setToolMode, and onDraw and onTouch switch on
        // it, so setBitmap has to run before the view is drawn or touched.
        super(context, attrs);

        // The context must be a LanmeroBaseActivity that is also an AppBaseActivity.
        activity = (LanmeroBaseActivity) context;
        layoutInflater = LayoutInflater.from(activity);
        // All filter work in this view is queued here, except refineMaskAtFullSize, which starts
        // its own thread, and applyMagicStroke, which runs on the touch thread.
        backgroundExecutor = ExecutorFactory.newSingleThreadExecutor();
        fragment = ((AppBaseActivity) activity).getFragment();

        // Ensures onDraw runs, which draws the stroke feedback and the magnifier, and in the
        // manual modes writes into the mask.
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleUtils = new ScaleUtils();
    }
    // endregion Constructor and initialization methods

    // region core workflow methods
    private void applyTouchPoints() {
        // Commits a finished stroke on ACTION_UP. The manual modes ignore the recorded points:
        // onDraw has already painted the stroke into maskBitmap, so the task reads that bitmap
        // back as grey into maskMat and hands it to the filter. The other modes map the points
        // into preview-image space, drop those outside the image and submit them as one
        // MatOfPoint. touchPoints is cleared here on the UI thread before any task runs, so the
        // tasks never read the list.
        if (touchMode == TouchMode.MANUAL_SELECT_MODE || touchMode == TouchMode.MANUAL_ERASE_MODE) {
            touchPoints.clear();
            switch (touchMode) {
                case MANUAL_SELECT_MODE:
                    // maskMat was created as CV_8UC1 in setBitmap, and the RGBA2GRAY conversion
                    // keeps it single-channel before it is passed as the brush mask.
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat tempMat;
                            tempMat = new Mat();
                            Utils.bitmapToMat(maskBitmap, tempMat);
                            Imgproc.cvtColor(tempMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            tempMat.release();
                            grabCutFilter.setManualBrushMask(maskMat);

                            // Smoothing runs before updateDisplayBitmap so the shown mask is the
                            // smoothed one. setSaveEnabled then posts updateUndoState(true) and
                            // setUndoEnabled posts updateRedoState(false), so a new edit turns
                            // undo on and redo off.
                            updateMaskAfterManualEdit();
                            updateDisplayBitmap();

                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                        }
                    });
                    break;
                case MANUAL_ERASE_MODE:
                    // Same sequence as the select branch, but the grey mask is passed as the erase
                    // mask.
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat tempMat;
                            tempMat = new Mat();
                            Utils.bitmapToMat(maskBitmap, tempMat);
                            Imgproc.cvtColor(tempMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            tempMat.release();

                            grabCutFilter.setManualEraseMask(maskMat);

                            updateMaskAfterManualEdit();
                            updateDisplayBitmap();

                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                        }
                    });
                    break;
            }
        } else {

            ArrayList<Point> transformedPoints = new ArrayList<>();
            // create bounding box for the image
            float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
            float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
            float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
            float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

            // A fast stroke yields few move events, so densifying gives the filter a continuous
            // line; strokes with 100 or more points are used as recorded.
            if (touchPoints.size() < DENSITY_LIMIT) {
                densifyTouchPoints();
            }
            for (int i = 0; i < touchPoints.size(); i++) {
                Point point = touchPoints.get(i);
                // Points outside the image on any side are skipped, not clamped to the edge.
                if (point.x < originX) // top left corner is less than origin.
                {
                    continue;
                }
                if (point.y < originY) {
                    continue;
                }
                if (point.x > (currentX + (imageWidth / 2.0f * imageScale) / widthRatio)) {
                    continue;
                }
                if (point.y > (currentY + (imageHeight / 2.0f * imageScale) / heightRatio)) {
                    continue;
                }
                // Maps a screen point to preview pixels. In the example above, the touch (540,
                // 720) becomes ((540 - 0) / 1 * 0.926, (720 - 180) / 1 * 0.926) = (500, 500), the
                // centre of the preview.
                transformedPoints.add(new Point(((float) point.x - originX) / imageScale * widthRatio,
                        ((float) point.y - originY) / imageScale * heightRatio));
            }
            touchPoints.clear();
            // A stroke that lies entirely outside the image submits nothing and leaves undo and
            // redo as they were.
            if (transformedPoints.size() == 0) {
                return;
            }

            // convert the ArrayList of touchpoints to MatOfPoint object
            Point[] pointArray = new Point[transformedPoints.size()];
            for (int i = 0; i < transformedPoints.size(); i++) {
                pointArray[i] = transformedPoints.get(i);
            }
            // The task captures pointMat rather than the list, which has already been cleared.
            MatOfPoint pointMat = new MatOfPoint(pointArray);

            switch (touchMode) {
                // Magic erase reloads maskMat from maskBitmap, adds the whole stroke as erase
                // points, then smooths and redisplays. applyMagicStroke has already applied each
                // point while the finger moved.
                case TOUCH_MAGIC_ERASE:
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat tempMat;
                            tempMat = new Mat();
                            Utils.bitmapToMat(maskBitmap, tempMat);
                            Imgproc.cvtColor(tempMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            tempMat.release();

                            grabCutFilter.setErasePointArray(pointMat);

                            grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
                            updateDisplayBitmap();
                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                        }
                    });
                    break;
                // Same as magic erase, but the points are added as brush points.
                case TOUCH_MAGIC_BRUSH:
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Mat tempMat;

                            tempMat = new Mat();
                            Utils.bitmapToMat(maskBitmap, tempMat);
                            Imgproc.cvtColor(tempMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            tempMat.release();

                            grabCutFilter.setBrushPointArray(pointMat);

                            grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
                            updateDisplayBitmap();
                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                        }
                    });
                    break;
                // The processing dialog is shown on the UI thread before the task is queued, and
                // the task hides it once the mask is rebuilt and blurred.
                case FG_MODE:
                    activity.showProcessingDialog(true);
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            grabCutFilter.setForegroundPoints(pointMat);

                            refreshMaskWithBlur();
                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                            activity.hideProgress();
                        }
                    });
                    break;
                // Same as FG_MODE, but the stroke is passed as background points.
                case BG_MODE:
                    activity.showProcessingDialog(true);
                    backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            grabCutFilter.setBackgroundPoints(pointMat);

                            refreshMaskWithBlur();
                            setSaveEnabled(true);
                            setUndoEnabled(false);
                            refreshFragment();
                            activity.hideProgress();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Used only by the manual modes, after the filter has taken the painted mask: it smooths
     * maskMat in place, clears loading and fires the first-edit callback. updateDisplayBitmap then
     * copies the result to the bitmap.
     */
    private void updateMaskAfterManualEdit() {
        grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
        setLoading(false);
        if (isFirstEdit) {
            isFirstEdit = false;
            if (firstTouchListener != null) {
                // The listener and the fragment calls are posted because this method runs on the
                // executor thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstTouchListener.onLoad();
                        ((LanmeroFragment) fragment).updateUndoState(true);
                        ((LanmeroFragment) fragment).setRedoVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Copies maskMat into maskBitmap. When the shared feature flag is on, the one-channel Mat goes
     * straight to matToBitmap; otherwise it is first expanded to RGBA in rgbaMat.
     */
    private void updateDisplayBitmap() {
        if (com.lanmero.util.Utils.isAnotherFeatureOn()) {
            Utils.matToBitmap(maskMat, maskBitmap);
        } else {
            // create runs on every call because the release at the end of this branch frees
            // rgbaMat's buffer.
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(rgbaMat, maskBitmap);
            rgbaMat.release();
        }
        setLoading(false);
        if (isFirstEdit) {
            isFirstEdit = false;
            if (firstTouchListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstTouchListener.onLoad();
                        ((LanmeroFragment) fragment).updateUndoState(true);
                        ((LanmeroFragment) fragment).setRedoVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Used after FG and BG strokes and smoothness changes. The optional 5x5 blur turns hard edges
     * into grey ramps, and applyMaskAlpha later turns those grey values into partial transparency.
     */
    private void refreshMaskWithBlur() {
        grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
        if (!noBlur) {
            Size size = new Size(5, 5);
            Imgproc.GaussianBlur(maskMat, maskMat, size, 0);
        }
        Utils.matToBitmap(maskMat, maskBitmap);
        setLoading(false);
        if (isFirstEdit) {
            isFirstEdit = false;
            if (firstTouchListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstTouchListener.onLoad();
                        ((LanmeroFragment) fragment).updateUndoState(true);
                        ((LanmeroFragment) fragment).setRedoVisible(false);
                    }
                });
            }
        }
    }

    // Point is the point from the screen
    private void applyMagicStroke(Point point) {

        // manual coordinate transformations

        // create bounding box for the image
        float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
        // Applies one point to the filter at once while a magic stroke is in progress, using the
        // same screen-to-image mapping as applyTouchPoints. It runs on the thread that delivers
        // touch events, not on the executor.
        float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
        float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
        float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

        // A point outside the image is ignored, and the stroke continues with the next event.
        if (point.x < originX) // point is less than origin.
        {
            return;
        }
        if (point.y < originY) {
            return;
        }
        if (point.x > (currentX + (imageWidth / 2.0f * imageScale) / widthRatio)) {
            return;
        }
        if (point.y > (currentY + (imageHeight / 2.0f * imageScale) / heightRatio)) {
            return;
        }

        // convert the point to image coordinates
        float transformedX = (((float) point.x - originX) / imageScale) * widthRatio;
        float transformedY = (((float) point.y - originY) / imageScale) * heightRatio;

        // In any other mode the call does nothing after the bounds check.
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                grabCutFilter.applyBrushAtPoint(transformedX, transformedY);
                // The filter's current mask is copied into maskMat before display, so each moved
                // finger shows its result at once.
                grabCutFilter.getProcessedMask(maskMat);
                updateDisplayBitmap();
                break;
            case TOUCH_MAGIC_ERASE:
                grabCutFilter.applyEraseAtPoint(transformedX, transformedY);
                grabCutFilter.getProcessedMask(maskMat);
                updateDisplayBitmap();
                break;
        }
    }

    /**
     * Reacts to a mode chosen in the tool bar. The slider opens only if the tools are visible, the
     * call asks for animation and the previous call did not end with the purchase sheet being
     * closed. purchaseCancelled is reset at once, so it suppresses the slider for one selection
     * only. Every mode except TOUCH_ZOOM also updates defaultMode and the toolbar.
     */
    @Override
    public void onModeSelected(final TouchMode mode, boolean isAnimation) {
        boolean showSlider = controlTools != null
                && controlTools.getVisibility() == VISIBLE
                && isAnimation
                && !purchaseCancelled;
        purchaseCancelled = false;
        switch (mode) {
            case TOUCH_MAGIC_ERASE:
                // Without paid access or an earlier unlock, the sheet opens and the mode stays
                // unchanged. onTryForNow unlocks and switches without opening a slider, and
                // onClose reselects the previous mode without notifying.
                if (!ActivityUtils.hasPaidAccess() && !isMagicUnlocked) {
                    new ReferralBottomSheet(activity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            isMagicUnlocked = true;
                            lastSelectedMode = mode;
                            defaultMode = touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                            beginBackgroundEdit();
                        }

                        @Override
                        public void onClose() {
                            purchaseCancelled = true;
                            controlTools.selectModeQuietly(lastSelectedMode);
                        }
                    }).showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    lastSelectedMode = mode;
                    defaultMode = touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    // The erase mode switches the filter with enableMagicEraseMode and the brush
                    // mode with enableMagicBrushMode; both do nothing before setBitmap has created
                    // the filter.
                    beginBackgroundEdit();
                    // Magic modes open the brush slider at the current edge-strength position.
                    if (showSlider) {
                        ((LanmeroFragment) fragment).showBrushSlider(this, getEdgeStrengthProgress(), true);
                    }
                }
                break;
            case TOUCH_MAGIC_BRUSH:
                if (!ActivityUtils.hasPaidAccess() && !isMagicUnlocked) {
                    new ReferralBottomSheet(activity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            isMagicUnlocked = true;
                            lastSelectedMode = mode;
                            defaultMode = touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                            beginForegroundEdit();
                        }

                        @Override
                        public void onClose() {
                            purchaseCancelled = true;
                            controlTools.selectModeQuietly(lastSelectedMode);
                        }
                    }).showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    lastSelectedMode = mode;
                    defaultMode = touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    beginForegroundEdit();
                    if (showSlider) {
                        ((LanmeroFragment) fragment).showBrushSlider(this, getEdgeStrengthProgress(), true);
                    }
                }
                break;
            case MANUAL_SELECT_MODE:
                lastSelectedMode = mode;
                defaultMode = touchMode = TouchMode.MANUAL_SELECT_MODE;
                // Manual modes open the collage slider at the current brush-radius position, and
                // the filter mode is not changed.
                if (showSlider) {
                    ((LanmeroFragment) fragment).showCollageSlider(this, getBrushRadiusProgress(), true);
                }
                break;
            case MANUAL_ERASE_MODE:
                lastSelectedMode = mode;
                defaultMode = touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (showSlider) {
                    ((LanmeroFragment) fragment).showCollageSlider(this, getBrushRadiusProgress(), true);
                }
                break;
            // FG and BG modes hide the top panel and open no slider.
            case FG_MODE:
                lastSelectedMode = mode;
                defaultMode = touchMode = TouchMode.FG_MODE;
                ((LanmeroFragment) fragment).hideTopPanel();
                break;
            case BG_MODE:
                lastSelectedMode = mode;
                defaultMode = touchMode = TouchMode.BG_MODE;
                ((LanmeroFragment) fragment).hideTopPanel();
                break;
            // Only touchMode changes, so defaultMode keeps the editing mode to return to, and the
            // toolbar is not updated.
            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                ((LanmeroFragment) fragment).hideTopPanel();
                break;
        }
        if (mode != TouchMode.TOUCH_ZOOM) {
            updateToolbar();
        }
    }

    @Override
    public void onIndex(int value) {
        // Maps slider 0..100 to edge strength 1..20, rounding up: 37 gives ceil(37 * 20 / 100) =
        // ceil(7.4) = 8, 3 gives ceil(0.6) = 1, 0 gives 1 and 100 gives 20. The filter is updated
        // only when the value changes.
        edgeStrengthProgress = value;
        int strength;
        if (value == 0) {
            strength = 1;
        } else if (value == 100) {
            strength = MAX_EDGE_PROGRESS;
        } else {
            strength = (int) Math.ceil((float) value * MAX_EDGE_PROGRESS / 100);
        }
        if (edgeStrength != strength) {
            setEdgeStrength(strength);
        }
    }

    @Override
    public void onItemIndex(int value) {
        // Same mapping for the brush radius: 50 gives ceil(10.0) = 10 and 51 gives ceil(10.2) =
        // 11. setBrushRadius runs only when the step changes, which also resizes the paints.
        brushRadiusProgress = value;
        int brushS;
        if (value == 0) {
            brushS = 1;
        } else if (value == 100) {
            brushS = MAX_BRUSH_RESIZE;
        } else {
            brushS = (int) Math.ceil((float) value * MAX_BRUSH_RESIZE / 100);
        }

        if (brushRadius != brushS) {
            setBrushRadius(brushS);
        }
    }

    // region paint preparation
    protected void initPaints() {
        // All widths derive from 4dp. FG and BG strokes are thin outlines, while the brush paints
        // are brushRadius times 4dp wide, so the default radius 10 draws 40dp lines.
        float strokeWidth = com.lanmero.util.Utils.dpToPxFor(activity, 4);
        fgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPathPaint.setColor(Color.argb(255, 255, 255, 255));
        fgPathPaint.setStyle(Paint.Style.STROKE);
        fgPathPaint.setStrokeWidth(strokeWidth);

        bgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPathPaint.setColor(Color.argb(255, 0, 0, 0));
        bgPathPaint.setStyle(Paint.Style.STROKE);
        bgPathPaint.setStrokeWidth(strokeWidth);

        // setAlpha after setColor overrides the opaque alpha, leaving the cursor paints at 50 out
        // of 255.
        redCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redCursorPaint.setColor(Color.argb(255, 255, 0, 0));
        redCursorPaint.setStyle(Paint.Style.STROKE);
        redCursorPaint.setStrokeWidth(brushRadius * strokeWidth);
        redCursorPaint.setAlpha(50);
        redCursorPaint.setStrokeCap(Paint.Cap.ROUND);

        // The manual paints stay opaque white and black because their colour becomes the mask
        // value: applyMaskAlpha makes exact black transparent and keeps white opaque.
        manualSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualSelectPaint.setColor(Color.argb(255, 255, 255, 255));
        manualSelectPaint.setStyle(Paint.Style.STROKE);
        manualSelectPaint.setStrokeWidth(brushRadius * strokeWidth);
        manualSelectPaint.setStrokeCap(Paint.Cap.ROUND);

        brushCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushCursorPaint.setColor(Color.argb(255, 0, 0, 0));
        brushCursorPaint.setStyle(Paint.Style.STROKE);
        brushCursorPaint.setStrokeWidth(brushRadius * strokeWidth);
        brushCursorPaint.setAlpha(50);
        brushCursorPaint.setStrokeCap(Paint.Cap.ROUND);

        manualErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        manualErasePaint.setColor(Color.argb(255, 0, 0, 0));
        manualErasePaint.setStyle(Paint.Style.STROKE);
        manualErasePaint.setStrokeWidth(brushRadius * strokeWidth);
        manualErasePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePath = new Path();

        // The magnifier paints are a third of the base width: a white frame, a ring in the theme
        // colour and a translucent dot.
        magnifierStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magnifierStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        magnifierStrokePaint.setStyle(Paint.Style.STROKE);
        magnifierStrokePaint.setStrokeWidth(strokeWidth / 3.0f);

        magnifierCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magnifierCenterPaint.setColor(ContextCompat.getColor(activity, R.color.app_theme_color));
        magnifierCenterPaint.setStyle(Paint.Style.STROKE);
        magnifierCenterPaint.setStrokeWidth(strokeWidth / 3.0f);

        magnifierDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magnifierDotPaint.setColor(ContextCompat.getColor(activity, R.color.black_alfa_40));
        magnifierDotPaint.setStyle(Paint.Style.FILL);
    }
    // endregion paint preparation

    protected void exportResult() {
        // Builds the result at preview size: black everywhere, with source pixels copied wherever
        // maskMat is non-zero. applyMaskAlpha then takes the alpha from maskBitmap, and the result
        // is stored in the application singleton. Because copyTo treats any non-zero mask value as
        // set, grey edge pixels keep full colour here and get their softness only from the alpha
        // step.
        final Mat result = new Mat();
        result.create(sourceMat.rows(), sourceMat.cols(), CvType.CV_8UC3);
        result.setTo(new Scalar(0, 0, 0));
        sourceMat.copyTo(result, maskMat);

        // Allocated at preview size because result has the same dimensions as sourceMat, which
        // comes from the preview.
        Bitmap outputImage = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), com.lanmero.util.Utils.getConfigOrDefault(previewBitmap));
        Utils.matToBitmap(result, outputImage, true);

        Bitmap img = applyMaskAlpha(outputImage, maskBitmap, Color.BLACK);
        LanmeroApplication.getInstance().setProcessedBitmap2(img);
        result.release();
    }

    private void prepareDownscaledImage() {
        // Converts the full-size original to RGB in colorMat and shrinks it into downscaledMat.
        // Example: 4000x3000 is 12,000,000 pixels, and 12,000,000 / 1,228,800 = 9.766, whose
        // square root is 3.125, so the result is 1280x960. Images at or below 1,228,800 pixels
        // keep their size.
        int x, y;
        Mat srcMat;
        srcMat = new Mat();
        colorMat = new Mat();
        downscaledMat = new Mat();
        Utils.bitmapToMat(originalBitmap, srcMat);
        Imgproc.cvtColor(srcMat, colorMat, Imgproc.COLOR_RGBA2RGB);
        srcMat.release();

        // shrink to about 1228800 pixels, keeping the dimensions even
        double ratio = (colorMat.cols() * colorMat.rows()) / 1228800f;
        ratio = Math.sqrt(ratio);

        x = colorMat.cols();
        y = colorMat.rows();
        if (ratio > 1) {
            x = (int) (colorMat.cols() / ratio);
            y = (int) (colorMat.rows() / ratio);
            // Rounding up an odd dimension can make the result one pixel larger than the exact
            // scale.
            if ((x % 2) == 1) {
                x++;
            }
            if ((y % 2) == 1) {
                y++;
            }
        }
        Size size = new Size(x, y);
        Imgproc.resize(colorMat, downscaledMat, size);
    }

    /**
     * Produces the final cut-out at the original resolution on a new thread, which runs apart from
     * the executor queue. The filter processes the downscaled colour image into resizedMat, and
     * the mask is scaled back up with bicubic interpolation. It then becomes the alpha of
     * originalBitmap through applyMaskAlpha, and the image goes to gpuImageView and the
     * application singleton before callback.onReady.
     */
    public void refineMaskAtFullSize(final ReadyCallback callback) {
        activity.showProcessingDialog(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Mat result, resizedMat;
                result = new Mat();
                resizedMat = new Mat();
                prepareDownscaledImage();
                // result is at full size and resizedMat at the downscaled size, so the later
                // resize maps one onto the other.
                result.create(colorMat.rows(), colorMat.cols(), CvType.CV_8UC1);
                resizedMat.create(downscaledMat.rows(), downscaledMat.cols(), CvType.CV_8UC1);
                result.setTo(new Scalar(0, 0, 0));
                if (grabCutFilter != null) {
                    grabCutFilter.processOnOriginal(resizedMat, downscaledMat);
                }
                // prepareDownscaledImage allocates new Mats on each call, so they are released
                // here once processing is done.
                colorMat.release();
                downscaledMat.release();
                Imgproc.resize(resizedMat, result, result.size(), 0, 0, Imgproc.INTER_CUBIC);
                Bitmap outputImage = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), com.lanmero.util.Utils.getConfigOrDefault(originalBitmap));
                // A one-channel Mat becomes grey RGBA pixels, so mask value 0 gives exactly
                // Color.BLACK and applyMaskAlpha makes those pixels fully transparent.
                Utils.matToBitmap(result, outputImage);
                result.release();
                resizedMat.release();

                Bitmap img = applyMaskAlpha(originalBitmap, outputImage, Color.BLACK);
                gpuImageView.setImage(img);
                LanmeroApplication.getInstance().setProcessedBitmap2(img);
                // applyMaskAlpha has already read its pixels into an array, so the upscaled mask
                // bitmap is no longer needed.
                outputImage.recycle();
                activity.hideProgress();
                if (callback != null) {
                    callback.onReady();
                }
            }
        }).start();
    }

    /**
     * Called after every mode change except TOUCH_ZOOM.
     */
    public abstract void updateToolbar();

    protected void beginForegroundEdit() {
        if (grabCutFilter != null) {
            grabCutFilter.enableMagicBrushMode();
        }
    }

    protected void beginBackgroundEdit() {
        if (grabCutFilter != null) {
            grabCutFilter.enableMagicEraseMode();
        }
    }

    /**
     * Called on ACTION_DOWN of each stroke in every mode except zoom or multi-touch handling.
     */
    public abstract void onStrokeStart();

    /**
     * Uses the filter's undo availability as the test for an existing selection; returns false
     * until setBitmap has created the filter.
     */
    public boolean isObjectSelected() {
        if (grabCutFilter != null) {
            return grabCutFilter.isUndoAvailable();
        }
        return false;
    }

    /**
     * Same test, but it shows the help toast when nothing is selected; the filter must already
     * exist.
     */
    public boolean validateObjectSelection() {
        boolean isObjectSelected = grabCutFilter.isUndoAvailable();
        if (!isObjectSelected) {
            Toast.makeText(activity, activity.getString(R.string.object_help_text), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // draw the bitmap using canvas object
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // FG and BG draw the live stroke as an outline on the view. The manual modes instead paint
        // the screen-space path into maskBitmap, so the mask itself changes on each redraw.
        // Redrawing the whole path every frame gives the same result each time because the manual
        // paints are opaque.
        switch (touchMode) {
            case FG_MODE:
                canvas.drawPath(strokePath, fgPathPaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, bgPathPaint);
                break;
            case MANUAL_SELECT_MODE:
                // create bounding box for the image
                float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
                float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
                float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

                Canvas maskCanvas2 = new Canvas(maskBitmap);
                // scale down the canvas so that we can draw the path on the original mask
                maskCanvas2.scale(widthRatio / imageScale, heightRatio / imageScale);
                maskCanvas2.translate(-originX, -originY);
                maskCanvas2.drawPath(strokePath, manualSelectPaint);
                setLoading(false);
                break;
            case MANUAL_ERASE_MODE:
                // create bounding box for the image
                float currentX2 = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
                float currentY2 = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                float originX2 = currentX2 - ((imageWidth / 2.0f * imageScale) / widthRatio);
                float originY2 = currentY2 - ((imageHeight / 2.0f * imageScale) / heightRatio);

                Canvas maskCanvas = new Canvas(maskBitmap);
                // scale down the canvas so that we can draw the path on the original mask
                maskCanvas.scale(widthRatio / imageScale, heightRatio / imageScale);
                maskCanvas.translate(-originX2, -originY2);
                maskCanvas.drawPath(strokePath, manualErasePaint);
                setLoading(false);
                break;
        }
        // Draws a magnifier in the top corner opposite the finger: a touch right of centre puts
        // the box on the left. Its source is a square of magnifierWidth / 2 preview pixels around
        // the touch, stretched over the full box, which gives twice the preview resolution.
        // Example on a 1080-pixel-wide screen: the box is 216 pixels and the source square 108
        // pixels.
        if (showMagnifier) {
            float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
            float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
            float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
            float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);


            float transformedX = ((float) lastTouchPoint.x - originX);
            transformedX = (transformedX / imageScale) * widthRatio;
            float transformedY = ((float) lastTouchPoint.y - originY);
            transformedY = (transformedY / imageScale) * heightRatio;

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            mPaint.setColor(0xFF424242);
            int margin = com.lanmero.util.Utils.dpToPxValue(3);
            int screenWidth = com.lanmero.util.Utils.getScreenWidth(activity);
            float center_x = (lastTouchPoint.x > centerX) ? (margin + magnifierWidth / 2.0f) : (screenWidth - magnifierWidth / 2.0f - margin);
            float center_y = margin;
            RectF rect = new RectF(center_x - magnifierWidth / 2.0f, center_y, center_x + magnifierWidth / 2.0f, center_y + magnifierHeight);
            canvas.drawRoundRect(rect, center_y, center_y, mPaint);
            // With SRC_IN the preview is kept only where the grey rounded rectangle was just
            // drawn, so it takes that shape.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(previewBitmap, new Rect((int) transformedX - magnifierWidth / 4, (int) transformedY - magnifierHeight / 4, (int) transformedX + magnifierWidth / 4, (int) transformedY + magnifierHeight / 4), rect, mPaint);
            canvas.drawRoundRect(rect, center_y, center_y, magnifierStrokePaint);
            // The ring and the dot mark the magnified touch point near the middle of the box.
            canvas.drawCircle(center_x, magnifierWidth / 2.0f, magnifierWidth / 9.0f, magnifierCenterPaint);
            canvas.drawCircle(center_x, magnifierWidth / 2.0f, magnifierWidth / 9.0f, magnifierDotPaint);
        }
    }

    /**
     * Recomputes the mapping when the view is resized. Both ratios take the larger of the two
     * preview-to-view ratios, so the whole image fits in the view with its aspect kept, centred on
     * the view centre. imageWidth and imageHeight come from setBitmap; if the view is sized before
     * that, both ratios are 0 until the next size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // update view width and height
        viewWidth = w - (getPaddingLeft() + getPaddingRight());
        viewHeight = h - (getPaddingTop() + getPaddingBottom());

        // update renderer
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);
        widthRatio = (float) imageWidth / (float) viewWidth;
        heightRatio = (float) imageHeight / (float) (viewHeight);
        widthRatio = Math.max(widthRatio, heightRatio);
        heightRatio = Math.max(widthRatio, heightRatio);
        // update offsets
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Every size change after the first asks the subclass to show loading.
        if (hasSized) {
            setLoading(true);
        }
        hasSized = true;
    }

    // Implement the stroke events here
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Routes each event by mode: zoom or multi-touch events go to the scale detector and the
        // pan, manual modes build a painted path, magic modes apply points live, and FG and BG
        // build an outline. Every event is consumed.
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            // A second finger abandons the current stroke: the path and points are cleared and the
            // mask is reverted, and events go to zoom handling until an ACTION_UP arrives.
            case MotionEvent.ACTION_POINTER_DOWN:
                isMultiTouching = true;
                resetStroke();
                hasStartedStroke = false;
                refreshFragment();
                invalidate();
                break;
            // After a multi-touch gesture the lifting ACTION_UP is consumed here, so it is not
            // treated as a stroke end.
            case MotionEvent.ACTION_UP:
                if (isMultiTouching) {
                    isMultiTouching = false;
                    isPanning = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isPanning = true;
                break;
        }
        // The scale detector sees every event here; a single-finger pan is handled alongside it.
        if (touchMode == TouchMode.TOUCH_ZOOM || isMultiTouching) {
            // Implement the pinch and zoom gesture detector here
            scaleDetector.onTouchEvent(event);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isPanning = true;
                    int pointerIndex = event.getActionIndex();
                    lastPointerPosition = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                    activePointerId = event.getPointerId(pointerIndex);
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Panning stops while more than one finger is down, leaving those moves to the
                    // scale detector.
                    if (!isPanning || event.getPointerCount() > 1) {
                        // no panning while more than one finger is down
                        return true;
                    }

                    // For ACTION_MOVE, getActionIndex returns 0, so the pan continues only while
                    // the active pointer is at index 0.
                    pointerIndex = event.findPointerIndex(activePointerId);
                    int pointerId = event.getActionIndex();
                    if (pointerId != pointerIndex) {
                        return true;
                    }

                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);

                    // Deltas are taken from the touch-down position, and ScaleUtils turns them
                    // into translations; Y is negated because the renderer's Y axis points up.
                    float xDelta = x - lastPointerPosition.x;
                    float yDelta = y - lastPointerPosition.y; // Negative b/c device Y is Canvas -Y
                    xTranslation = scaleUtils.getXTranslation(xDelta);
                    yTranslation = scaleUtils.getYTranslation(-yDelta);

                    gpuImageView.setImageScaleAndTranslation(imageScale, xTranslation,
                            yTranslation);
                    gpuImageView.requestRender();

                    break;
                // Releasing the finger commits the pan to ScaleUtils, so the next pan and the
                // touch mapping start from the new position.
                case MotionEvent.ACTION_UP:
                    if (isPanning) {
                        scaleUtils.setCurrentTranslation(xTranslation, yTranslation);
                    }
                    isPanning = true;
                    break;
                case MotionEvent.ACTION_CANCEL:

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isPanning = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isPanning = false;
                    break;
            }
        } else if (touchMode == TouchMode.MANUAL_SELECT_MODE || touchMode == TouchMode.MANUAL_ERASE_MODE) {
            switch (touchMode) {
                case MANUAL_SELECT_MODE:
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    touchPoints.add(new Point(x, y));
                    lastTouchPoint = new android.graphics.Point(x, y);
                    showMagnifier = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            onStrokeStart();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // create bounding box for the image
                            float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
                            float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                            float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
                            float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

                            if (x < originX) // top left corner is less than origin.
                            {
                                return true;
                            }
                            if (y < originY) {
                                return true;
                            }
                            if (x > (currentX + (imageWidth / 2.0f * imageScale) / widthRatio)) {
                                return true;
                            }
                            if (y > (currentY + (imageHeight / 2.0f * imageScale) / heightRatio)) {
                                return true;
                            }

                            // Uses the previous point as the control point and the midpoint as the
                            // end, which rounds off corners: from (100, 100) to (110, 120) the
                            // segment ends at (105, 110).
                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            break;
                        case MotionEvent.ACTION_UP:
                            strokePath.reset();
                            showMagnifier = false;
                            // onDraw has already painted the path into maskBitmap, so
                            // applyTouchPoints only has to hand that mask to the filter.
                            applyTouchPoints();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    break;
                case MANUAL_ERASE_MODE:
                    x = (int) event.getX();
                    y = (int) event.getY();

                    touchPoints.add(new Point(x, y));
                    lastTouchPoint = new android.graphics.Point(x, y);
                    showMagnifier = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            onStrokeStart();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // create bounding box for the image
                            float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
                            float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                            float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
                            float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

                            if (x < originX) {
                                return true;
                            }
                            if (y < originY) {
                                return true;
                            }
                            if (x > (currentX + (imageWidth / 2.0f * imageScale) / widthRatio)) {
                                return true;
                            }
                            if (y > (currentY + (imageHeight / 2.0f * imageScale) / heightRatio)) {
                                return true;
                            }

                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            break;
                        case MotionEvent.ACTION_UP:
                            strokePath.reset();
                            showMagnifier = false;
                            applyTouchPoints();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    break;
            }
        } else if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            long currentTime = System.currentTimeMillis();

            touchPoints.add(new Point(x, y));
            lastTouchPoint = new android.graphics.Point(x, y);
            showMagnifier = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // lastTouchTime is updated on every event, ACTION_UP included, so a new touch
                    // within 100 ms of the previous event skips the immediate point; that point is
                    // still recorded for the submit on ACTION_UP.
                    if (Math.abs(currentTime - lastTouchTime) > 100) {
                        applyMagicStroke(new Point(x, y));
                    }
                    // The fragment is refreshed once at the start of a stroke, while
                    // hasStartedStroke makes isMagicAvailable report false.
                    if (!hasStartedStroke) {
                        hasStartedStroke = true;
                        refreshFragment();
                    }
                    onStrokeStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    applyMagicStroke(new Point(x, y));
                    break;
                case MotionEvent.ACTION_UP:
                    showMagnifier = false;
                    hasStartedStroke = false;
                    applyTouchPoints();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            invalidate();
            lastX = x;
            lastY = y;
            lastTouchTime = currentTime;
        } else {
            // FG and BG modes: the same outline building as the manual modes, but the path is only
            // drawn on the view, and the points are sent to the filter on ACTION_UP.
            int x = (int) event.getX();
            int y = (int) event.getY();

            touchPoints.add(new Point(x, y));
            lastTouchPoint = new android.graphics.Point(x, y);
            showMagnifier = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    strokePath.reset();
                    strokePath.moveTo(x, y);
                    onStrokeStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);

                    // create bounding box for the image
                    float currentX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / 2.0f));
                    float currentY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / 2.0f));
                    float originX = currentX - ((imageWidth / 2.0f * imageScale) / widthRatio);
                    float originY = currentY - ((imageHeight / 2.0f * imageScale) / heightRatio);

                    if (x < originX) // top left corner is less than origin.
                    {
                        return true;
                    }
                    if (y < originY) {
                        return true;
                    }
                    if (x > (currentX + (imageWidth / 2.0f * imageScale) / widthRatio)) {
                        return true;
                    }
                    if (y > (currentY + (imageHeight / 2.0f * imageScale) / heightRatio)) {
                        return true;
                    }

                    strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    // The outline is cleared before commit; the processing dialog shown by
                    // applyTouchPoints covers the filter run.
                    strokePath.reset();
                    applyTouchPoints();
                    showMagnifier = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            invalidate();
            lastX = x;
            lastY = y;
        }
        return true;
    }

    /**
     * Prepares everything the touch paths need: the preview and its size, the magnifier size, the
     * RGB sourceMat, an all-zero mask and its bitmap, and the point list, and it resets touchMode
     * to FG_MODE. Touch events before this call have no point list to use. It ends by asking the
     * subclass to show loading.
     */
    public void setBitmap(Bitmap photo) {
        if (originalBitmap == null) {
            originalBitmap = photo;
        }
        // All mask, mapping and magnifier sizes follow this preview, not the original.
        previewBitmap = BitmapHelper.limitToOneMegapixel(photo);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        magnifierWidth = metrics.widthPixels / 5;
        magnifierHeight = metrics.widthPixels / 5;

        imageWidth = previewBitmap.getWidth();
        imageHeight = previewBitmap.getHeight();
        touchMode = TouchMode.FG_MODE;
        Mat temporary;
        temporary = new Mat();
        Utils.bitmapToMat(previewBitmap, temporary);
        sourceMat = new Mat();
        Imgproc.cvtColor(temporary, sourceMat, Imgproc.COLOR_RGBA2RGB);
        temporary.release();

        // The filter is created only once, and its setup is queued on the executor, so it runs
        // before any stroke task. A later setBitmap replaces sourceMat and the mask but does not
        // pass the new sourceMat to the existing filter.
        if (grabCutFilter == null) {
            grabCutFilter = new EdgePreservingGrabCutPointFilter();
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    grabCutFilter.setOriginalMat(sourceMat);
                    // The radius goes with the square root of the zoom, so at scale 4 the factor
                    // is 2.
                    grabCutFilter.setBrushRadius(brushRadius, (float) Math.sqrt(imageScale));
                    grabCutFilter.setEraseRadius(brushRadius, (float) Math.sqrt(imageScale));
                    grabCutFilter.setEdgeStrength(edgeStrength);
                }
            });
        }
        maskMat = new Mat();
        rgbaMat = new Mat();

        maskBitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), com.lanmero.util.Utils.getConfigOrDefault(previewBitmap));

        maskMat.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        // All zero means nothing is selected; matToBitmap turns it into opaque black, which
        // applyMaskAlpha treats as fully removed.
        maskMat.setTo(new Scalar(0));

        Utils.matToBitmap(maskMat, maskBitmap);
        touchPoints = new ArrayList<>();

        setLoading(true);
    }

    /**
     * Updates the filter and every brush-sized paint; with 4dp equal to 12 pixels, radius 10 gives
     * 120-pixel-wide lines. onScaleEnd calls it again with the same radius, so the filter receives
     * the new zoom factor.
     */
    public void setBrushRadius(int radius) {
        brushRadius = radius;

        if (grabCutFilter != null) {
            grabCutFilter.setBrushRadius(brushRadius, (float) Math.sqrt(imageScale));
            grabCutFilter.setEraseRadius(brushRadius, (float) Math.sqrt(imageScale));
        }
        float strokeWidth = com.lanmero.util.Utils.dpToPxFor(activity, 4);
        if (brushCursorPaint != null) {
            brushCursorPaint.setStrokeWidth(brushRadius * strokeWidth);
        }
        if (redCursorPaint != null) {
            redCursorPaint.setStrokeWidth(brushRadius * strokeWidth);
        }
        if (manualSelectPaint != null) {
            manualSelectPaint.setStrokeWidth(brushRadius * strokeWidth);
        }
        if (manualErasePaint != null) {
            manualErasePaint.setStrokeWidth(brushRadius * strokeWidth);
        }
    }

    /**
     * The value is forwarded only once the filter exists; otherwise setBitmap sends it when it
     * creates the filter.
     */
    public void setEdgeStrength(int strength) {
        edgeStrength = strength;

        if (grabCutFilter != null) {
            grabCutFilter.setEdgeStrength(edgeStrength);
        }
    }

    /**
     * Only a changed radius re-smooths the current mask, on the executor with the processing
     * dialog shown.
     */
    protected void setSmoothnessRadius(int radius) {
        if (smoothnessRadius != radius) {
            smoothnessRadius = radius;
            activity.showProcessingDialog(true);
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshMaskWithBlur();
                    activity.hideProgress();
                }
            });
        }
    }

    /**
     * Slider position 0..100 last received by onItemIndex; it starts at 50.
     */
    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public TouchMode getDefaultTouchMode() {
        return defaultMode;
    }

    /**
     * Slider position 0..100 last received by onIndex; it starts at 50.
     */
    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    public int getSmoothnessRadius() {
        return smoothnessRadius;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    /**
     * Can be called from executor tasks because the fragment call is posted to the main looper; it
     * does nothing while the fragment is null.
     */
    private void refreshFragment() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onPrepareAction();
                }
            }
        });
    }

    /**
     * There is no way to turn the blur back on for this view.
     */
    public void setNoBlur() {
        this.noBlur = true;
    }

    /**
     * Zooms by multiplying the scale factors. Values above 4 are cut to 4 without re-rendering
     * that step: 3.8 * 1.1 = 4.18 becomes 4. Values below 1 are allowed during the gesture, and
     * onScaleEnd snaps them back to 1 and resets the pan.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            imageScale *= detector.getScaleFactor();

            if (imageScale < 4.0f) {
                scaleUtils.setCurrentFactor(imageScale);
                gpuImageView.setImageScaleAndTranslation(imageScale,
                        scaleUtils.getScaledXTranslation(),
                        scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            } else {
                // cap the zoom at 4x
                imageScale = 4.0f;
                scaleUtils.setCurrentFactor(imageScale);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (imageScale < 1.0f) {
                imageScale = 1.0f;
                scaleUtils.reset();
            }
            gpuImageView.setImageScaleAndTranslation(imageScale,
                    scaleUtils.getScaledXTranslation(),
                    scaleUtils.getScaledYTranslation());
            // Sends the brush radius again so the filter gets the square root of the new zoom.
            setBrushRadius(brushRadius);
            gpuImageView.requestRender();
        }
    }

    /**
     * Returns a new ARGB_8888 copy of src with alpha taken from mask, leaving src unchanged; mask
     * must be at least as large as src. A mask pixel exactly equal to maskColor gives a fully
     * transparent pixel. Any other mask pixel is shifted left by 24, so its lowest byte becomes
     * the alpha: grey 0xFF808080 gives 0x80FFFFFF, and src 0xFF336699 becomes 0x80336699. White
     * keeps the pixel opaque.
     */
    public static Bitmap applyMaskAlpha(Bitmap src, Bitmap mask, int maskColor) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap dest = src.copy(Bitmap.Config.ARGB_8888, true);
        dest.setHasAlpha(true);
        int[] srcPixels = new int[width * height];
        src.getPixels(srcPixels, 0, width, 0, 0, width, height);
        int[] maskPixels = new int[width * height];
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int pos = 0; pos < width * height; pos++) {
            if (maskPixels[pos] == maskColor) {
                srcPixels[pos] = 0;
            } else {
                srcPixels[pos] = srcPixels[pos] & ((maskPixels[pos] << 24) | 0xFFFFFF);
            }
        }

        dest.setPixels(srcPixels, 0, width, 0, 0, width, height);
        return dest;
    }

    /**
     * Clears the drawn path and the recorded points and queues a revert of the mask. The revert
     * runs after any stroke tasks already queued.
     */
    private void resetStroke() {
        if (strokePath != null) {
            strokePath.reset();
        }
        if (touchPoints != null) {
            touchPoints.clear();
        }
        showMagnifier = false;
        // Queued after any stroke tasks already waiting. The filter returns its last processed
        // mask into maskMat, and updateDisplayBitmap shows it; the filter must already exist.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                grabCutFilter.revertToLastProcessedMask(maskMat);
                updateDisplayBitmap();
            }
        });
    }

    /**
     * Always true when the purchase manager allows. Otherwise it is true only when no magic stroke
     * is in progress, the filter exists and is valid, and it has counted no magic erase or brush
     * points.
     */
    public boolean isMagicAvailable() {
        if (!PurchaseManager.getInstance().isAllowed()) {
            if (hasStartedStroke || grabCutFilter == null || !grabCutFilter.isValid()
                    || grabCutFilter.getMagicErasePointCount() != 0 || grabCutFilter.getMagicBrushPointCount() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queued on the executor. It calls the filter's redo, copies the resulting mask into maskMat
     * and sets the undo and redo buttons from the filter's availability. It then blurs the mask
     * unless noBlur is set and writes the bitmap. With noBlur set it also re-exports the result,
     * and loading and the fragment are updated on the main thread.
     */
    public void resetMask() {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activity.showProcessingDialog(true);
                grabCutFilter.redo();
                grabCutFilter.getProcessedMask(maskMat);
                // setSaveEnabled drives the fragment's undo state and setUndoEnabled its redo
                // state, so each button follows the matching filter flag.
                setSaveEnabled(grabCutFilter.isUndoAvailable());
                setUndoEnabled(grabCutFilter.isRedoAvailable());
                if (!noBlur) {
                    Size size = new Size(5, 5);
                    Imgproc.GaussianBlur(maskMat, maskMat, size, 0);
                }
                Utils.matToBitmap(maskMat, maskBitmap);
                if (noBlur) {
                    exportResult();
                }
                activity.hideProgress();
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        refreshFragment();
                    }
                });
            }
        });
    }

    /**
     * Posts the value to the fragment's redo state on the main thread, so executor tasks can call
     * it.
     */
    public void setUndoEnabled(final boolean isEnabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LanmeroFragment) fragment).updateRedoState(isEnabled);
            }
        });
    }

    /**
     * Same sequence as resetMask, but it steps the filter back with undo.
     */
    public void undoMask() {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activity.showProcessingDialog(true);
                grabCutFilter.undo();
                grabCutFilter.getProcessedMask(maskMat);
                setSaveEnabled(grabCutFilter.isUndoAvailable());
                setUndoEnabled(grabCutFilter.isRedoAvailable());
                if (!noBlur) {
                    Size size = new Size(5, 5);
                    Imgproc.GaussianBlur(maskMat, maskMat, size, 0);
                }
                Utils.matToBitmap(maskMat, maskBitmap);
                if (noBlur) {
                    exportResult();
                }
                activity.hideProgress();
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        refreshFragment();
                    }
                });
            }
        });
    }

    /**
     * Posts the value to the fragment's undo state on the main thread.
     */
    public void setSaveEnabled(final boolean isEnabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LanmeroFragment) fragment).updateUndoState(isEnabled);
            }
        });
    }

    /**
     * Called from the UI thread (onDraw, onSizeChanged, setBitmap) and from executor tasks, so
     * implementations have to handle both.
     */
    protected abstract void setLoading(boolean isLoading);

    /**
     * Set this before the first edit: isFirstEdit is cleared on the first mask update whether or
     * not a listener is present.
     */
    public void setFirstTouchListener(LoadCallback listener) {
        firstTouchListener = listener;
    }

    /**
     * Changes only touchMode; unlike onModeSelected it leaves defaultMode, the filter mode and the
     * toolbar as they were.
     */
    public void setToolMode(TouchMode toolMode) {
        touchMode = toolMode;
    }

    @Override
    public void onSliderRange(Enums.SliderType enums$SliderType, int min, int max) {

        // Only a range starting at 1 is acted on, and the slider type is ignored. The upper value
        // maps to a radius by integer arithmetic: 50 gives 50 * 14 / 100 + 1 = 8, 100 gives 15 and
        // 0 gives 1.
        if (min == 1) {
            int radius = ((max * 14) / 100) + 1;
            setSmoothnessRadius(radius);
        }

    }

    /**
     * Returns totalPoints points evenly spaced after startingPoint, up to and including
     * endingPoint. Example: from (0, 0) to (10, 5) with 4 points gives (2.5, 1.25), (5, 2.5),
     * (7.5, 3.75) and (10, 5). When the two points coincide, or totalPoints is 0, the list is
     * empty.
     */
    private ArrayList<Point> interpolatePoints(Point startingPoint, Point endingPoint,
                                               int totalPoints) {
        double dx = (endingPoint.x - startingPoint.x);
        double dy = (endingPoint.y - startingPoint.y);

        dx /= ((double) totalPoints);
        dy /= ((double) totalPoints);

        ArrayList<Point> output = new ArrayList<>();
        if ((dx == 0) && (dy == 0)) {
            return output;
        }
        for (int i = 1; i <= totalPoints; i++) {
            double temp = startingPoint.x + (dx * (double) i);
            // The value passes through float and is rounded to two decimals, so 3.33333 is stored
            // as 3.33.
            temp = (float) temp;
            temp = Math.round((float) temp * 100f) / 100.0;

            double teny = startingPoint.y + (dy * (double) i);
            teny = (float) teny;
            teny = Math.round((float) teny * 100f) / 100.0;

            output.add(new Point(temp, teny));
        }
        return output;
    }

    /**
     * Spreads interpolated points between recorded ones until the list has about 100 entries. With
     * 10 points the step is 100 / 10 = 10, and the loop visits indexes 0, 11, 22 and so on, up to
     * 99. Each pass inserts 10 points after index i, and the next recorded point then sits at i +
     * 11, which is where the next pass starts. Nine segments are filled, giving 100 points; a
     * single point is left as it is.
     */
    private void densifyTouchPoints() {
        int totalPoints = touchPoints.size();
        if (totalPoints > 0) {
            int dx = DENSITY_LIMIT / totalPoints;

            for (int i = 0; i < DENSITY_LIMIT; i = i + dx + 1) {
                // Stops once no recorded point follows index i, so the final point never gets
                // anything inserted after it.
                if (touchPoints.size() > i + 1) {
                    ArrayList<Point> newPoints = interpolatePoints(touchPoints.get(i),
                            touchPoints.get(i + 1), dx);
                    touchPoints.addAll(i + 1, newPoints);
                }
            }
        }
    }
}
