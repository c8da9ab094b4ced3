/*
 * Implements an Android view base class for cutting a subject out of a photo. Touch strokes in
 * several modes are collected in screen coordinates, mapped into bitmap coordinates and handed to
 * a native grab-cut filter on a background executor. The filter yields a one-channel mask, which
 * is mirrored into resultBitmap and redrawn through the abstract invalidateOverlay. A pinch, or
 * the zoom mode, instead drives the scale and translation of the GPUImageView, and that state,
 * held in zoomFactor and ScaleUtils, feeds every screen-to-bitmap mapping. setBitmap must run
 * before any touch, since it creates the filter, maskMat, resultBitmap and selectionPoints.
 * Finished results combine the mask with the image and make unmasked pixels transparent.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.jni.EdgePreservingGrabCutPointFilter;
import com.lanmero.payment.PurchaseManager;

import app.callback.IndexCallback;
import app.callback.ItemIndexCallback;
import app.callback.ReadyCallback;
import app.core.ExecutorFactory;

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
 * Subclasses supply invalidateOverlay and onStrokeStart. The view handles its own touches and also
 * serves as the slider callback for brush radius (onItemIndex) and edge strength (onIndex).
 */
public abstract class BaseImageEditView extends View implements  View.OnTouchListener, ItemIndexCallback, IndexCallback {

    protected int viewWidth;
    protected int viewHeight;
    protected GPUImageView gpuImageView;
    protected TouchMode touchMode;
    /**
     * Radius passed to smoothenBorders after strokes. Changing it through setSmoothnessRadius
     * re-smooths the current mask.
     */
    protected int smoothnessRadius = 7;
    /**
     * Set only by the first setBitmap call and kept after that. applyResultAsync builds the
     * full-resolution cutout from it.
     */
    protected Bitmap originalBitmap;
    /**
     * Mask shown as a bitmap the size of the source. Manual strokes are painted straight into it
     * and later read back into maskMat, so it is both output and input.
     */
    protected Bitmap resultBitmap;
    protected LayoutInflater inflater = null;
    /**
     * Last touch in view coordinates. The loupe in onDraw centres its magnified region on this
     * point.
     */
    android.graphics.Point touchPoint;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private float initialScale = 1f;
    /**
     * Latest bitmap passed to setBitmap. The loupe samples it, and saveResultBitmap takes its
     * size.
     */
    private Bitmap sourceBitmap;
    /**
     * Receives the filter and mask work submitted from touch handlers and the public async
     * methods, keeping it off the UI thread.
     */
    private ExecutorService executor;
    private float lastX, lastY;
    private int bitmapWidth, bitmapHeight;
    private boolean touchActive = false;
    private int brushRadius = 10;
    /**
     * Slider position from 0 to 100. The slider maps to a radius of 1 to 20, so the default radius
     * 10 starts the slider at 10*100/20 = 50.
     */
    private int brushRadiusProgress = brushRadius * 100 / 20;
    private int edgeStrength = 10;
    private int edgeStrengthProgress = edgeStrength * 100 / 20;
    private EdgePreservingGrabCutPointFilter grabCutFilter;
    /**
     * Scratch matrix for expanding the gray mask to RGBA in updateBitmapFromMask.
     */
    private Mat rgbaMat;
    /**
     * One-channel mask at source size. It is written by both the UI thread (setMaskFromBitmap) and
     * executor tasks, and read by saveResultBitmap.
     */
    private Mat maskMat;
    /**
     * RGB copy of sourceBitmap made in setBitmap. It is the filter's original image and the pixel
     * source in saveResultBitmap.
     */
    private Mat imageMat;
    /**
     * workingMat is a full-size RGB copy of originalBitmap and resizedMat its reduced copy. Both
     * are built by prepareWorkingImages and released within applyResultAsync.
     */
    private Mat workingMat;
    private Mat resizedMat;
    private ScaleUtils scaleUtils;
    /**
     * Pan offsets computed by ScaleUtils during a drag. They are stored back into ScaleUtils on
     * ACTION_UP.
     */
    private float translateX = 0, translateY = 0;
    private float centerX = 0, centerY = 0;
    /**
     * Bitmap pixels per view pixel at zoom 1. onSizeChanged sets both to the same larger ratio, so
     * the whole bitmap fits in the view.
     */
    private float scaleX = 1, scaleY = 1;
    /**
     * Set only on ACTION_DOWN in the zoom branch, so drag deltas are measured from where the
     * finger went down, not from the previous move.
     */
    private PointF lastPointerPosition = new PointF(0, 0);
    private boolean viewLaidOut = false;
    private LanmeroBaseActivity activity;
    private BaseFragment fragment;
    /**
     * Set by requestRefresh. While true, finishMagicSelection and resetSelectionAsync also rebuild
     * the processed bitmap.
     */
    private boolean refreshPending = false;
    private Path strokePath;
    private Paint brushShadowPaint, brushOverlayPaint, fgBrushPaint;
    private Paint fgPathPaint, bgPathPaint, eraseBrushPaint;
    private Paint selectionPaint;
    private Paint loupeBorderPaint, loupeAccentPaint, loupeDotPaint;
    private ScaleGestureDetector scaleDetector;
    private boolean panning = false;
    private boolean zooming = false;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Current zoom. ScaleListener caps it at 3 during a pinch and raises it back to 1 when a pinch
     * ends below 1.
     */
    private float zoomFactor = 1f;
    /**
     * Screen coordinates of the current stroke. commitStroke swaps in a new list, and the queued
     * task clears the old one.
     */
    private ArrayList<Point> selectionPoints;
    /**
     * Loupe size, set in setBitmap to a fifth of the display width.
     */
    private int loupeWidth, loupeHeight;
    /**
     * Time of the previous magic-mode event. It lets ACTION_DOWN skip a point when it comes within
     * 100 ms of the last event.
     */
    private long lastTouchTime;
    /**
     * True while a magic stroke is under way. isPurchasedOrFree returns false during it for users
     * who are not allowed.
     */
    private boolean magicBrushActive = false;

    /**
     * The context must be a LanmeroBaseActivity that is also an AppBaseActivity, or the casts
     * throw. setWillNotDraw(false) is needed for onDraw to be called.
     */
    public BaseImageEditView(Context context, AttributeSet attrs) {
        // The three-element "this" wiring below (touch listener, paints, scale detector) must
        // exist before the first touch event, because onTouch and onDraw use them unguarded.
        super(context, attrs);

        activity = (LanmeroBaseActivity) context;
        inflater = LayoutInflater.from(activity);
        fragment = ((AppBaseActivity) activity).getFragment();
        this.executor = ExecutorFactory.newSingleThreadExecutor();
        setWillNotDraw(false);
        setOnTouchListener(this);
        initPaints();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleUtils = new ScaleUtils();
    }

    /**
     * Turns the finished stroke into filter work. Magic and foreground/background modes send the
     * stroke's points, filtered and mapped to bitmap pixels. The manual modes instead send the
     * mask that onTouch already painted into resultBitmap.
     */
    private void commitStroke() {
        // Keeps a reference to this stroke's list, so the queued task can clear it after
        // selectionPoints is replaced by a fresh list for the next stroke.
        final ArrayList<Point> strokePoints = selectionPoints;
        // magic brush and auto cutout modes submit the touch points mapped into bitmap coordinates,
        // manual modes submit the mask painted into the result bitmap
        if (touchMode != TouchMode.MANUAL_SELECT_MODE
            && touchMode != TouchMode.MANUAL_ERASE_MODE) {
            ArrayList<Point> list_points = new ArrayList<Point>();
            // Screen position of the displayed bitmap's centre: the view centre plus the pan
            // stored in ScaleUtils. The vertical term is subtracted, matching the reversed
            // vertical delta used when panning.
            float canvasTranslateX = this.centerX + (viewWidth / 2f) * scaleUtils.getAccumulatedX();
            float canvasTranslateY = this.centerY - (viewHeight / 2f) * scaleUtils.getAccumulatedY();

            // Screen position of the bitmap's top-left corner. For example, a 2000x1000 bitmap in
            // a 1000x1000 view gives scaleX 2; at zoom 1 and no pan, localX = 500 - 1000/2 = 0 and
            // localY = 500 - 500/2 = 250.
            float localX = canvasTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
            float localY = canvasTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);

            // Points outside the bitmap's on-screen rectangle are dropped, so the filter only gets
            // coordinates within the image.
            for (int a = 0; a < selectionPoints.size(); a++) {
                if (selectionPoints.get(a).x < canvasTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX)) {
                    continue;
                }
                if (selectionPoints.get(a).y < canvasTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY)) {
                    continue;
                }
                if (selectionPoints.get(a).x > canvasTranslateX + (bitmapWidth / 2f * zoomFactor / scaleX)) {
                    continue;
                }
                if (selectionPoints.get(a).y > canvasTranslateY + (bitmapHeight / 2f * zoomFactor / scaleY)) {
                    continue;
                }
                // Maps screen to bitmap pixels. Continuing the example, the screen point (500,
                // 500) becomes ((500-0)*2, (500-250)*2) = (1000, 500), the bitmap's centre.
                list_points.add(new Point(
                    ((float) selectionPoints.get(a).x - localX) / zoomFactor * scaleX,
                    ((float) selectionPoints.get(a).y - localY) / zoomFactor * scaleY
                ));

            }
            // If every point fell outside the image, nothing is queued, and selectionPoints keeps
            // its contents.
            if (list_points.size() == 0) {
                return;
            }
            // Copies the points into an array, which is the form the MatOfPoint constructor takes.
            Point[] p = new Point[list_points.size()];
            for (int i = 0; i < list_points.size(); i++) {
                p[i] = list_points.get(i);
            }

            final MatOfPoint matOfPoints = new MatOfPoint(p);
            // A fresh list, so touches of the next stroke do not mix with the points the task will
            // clear.
            selectionPoints = new ArrayList<Point>();

            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:{
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {


                            // Reloads maskMat from resultBitmap first, so the filter works from
                            // the mask currently on screen.
                            Mat m = new Mat();
                            Utils.bitmapToMat(resultBitmap, m);
                            Imgproc.cvtColor(m, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            grabCutFilter.setBrushPointArray(matOfPoints);

                            strokePoints.clear();
                            grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
                            updateBitmapFromMask();
                            // Posts the two history states to the fragment through the main-thread
                            // handler, then asks the fragment to refresh its actions.
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            m.release();
                        }



                    });
                    break;

                }
                case TOUCH_MAGIC_ERASE:{
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {


                            Mat tempmat = new Mat();
                            Utils.bitmapToMat(resultBitmap, tempmat);
                            Imgproc.cvtColor(tempmat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            grabCutFilter.setErasePointArray(matOfPoints);

                            strokePoints.clear();
                            grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
                            updateBitmapFromMask();
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            tempmat.release();


                        }
                    });

                    break;

                }
                // Foreground and background marks show the processing dialog before queuing, and
                // hide it at the end of the task through refreshActivity.
                case FG_MODE:
                    setActivityBusy();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            grabCutFilter.setAutoCutoutForegroundPoints(matOfPoints);
                            strokePoints.clear();
                            // Unlike the magic modes, this does not reload maskMat from
                            // resultBitmap. It smooths and shows whatever the filter left in
                            // maskMat.
                            refreshBitmapFromMask();
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            refreshActivity();
                        }
                    });
                    break;
                case BG_MODE:
                    setActivityBusy();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            grabCutFilter.setBackgroundPoints(matOfPoints);
                            strokePoints.clear();
                            refreshBitmapFromMask();
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            refreshActivity();
                        }
                    });
                    break;
            }
        }
        else {
            // In the manual modes, the points themselves are not sent. The stroke was already
            // painted into resultBitmap by paintStrokeIntoResult.
            selectionPoints = new ArrayList<Point>();
            switch(touchMode){
                case MANUAL_SELECT_MODE:
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {


                            // Converts the painted result bitmap to gray. maskMat then holds the
                            // painted stroke, which is passed whole to the filter as the manual
                            // mask.
                            Mat tempmat = new Mat();
                            Utils.bitmapToMat(resultBitmap, tempmat);
                            Imgproc.cvtColor(tempmat, maskMat, Imgproc.COLOR_RGBA2GRAY);

                            grabCutFilter.setManualBrushMask(maskMat);

                            strokePoints.clear();
                            refreshMaskAfterSelect();
                            updateBitmapFromMask();
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            tempmat.release();


                        }
                    });
                    break;

                case MANUAL_ERASE_MODE:
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {


                            Mat tempmat = new Mat();
                            Utils.bitmapToMat(resultBitmap, tempmat);
                            Imgproc.cvtColor(tempmat, maskMat, Imgproc.COLOR_RGBA2GRAY);
                            grabCutFilter.setManualEraseMask(maskMat);

                            strokePoints.clear();
                            refreshMaskAfterSelect();
                            updateBitmapFromMask();
                            updateFragmentRedo(true);
                            updateFragmentUndo(false);
                            updateFragmentUi();
                            tempmat.release();


                        }
                    });
                    break;

            }
        }

    }


    /**
     * Draws strokePath, held in screen coordinates, into resultBitmap. The canvas is scaled by
     * scaleX/zoomFactor and shifted by the bitmap's top-left corner, so each path point lands
     * where commitStroke's mapping would put it: bitmap = (screen - local) * scaleX / zoomFactor.
     */
    private void paintStrokeIntoResult(Paint paint) {
        final float scaledTranslateX = this.centerX + (this.viewWidth / 2f) * scaleUtils.getAccumulatedX();
        final float scaledTranslateY = this.centerY - (this.viewHeight / 2f) * scaleUtils.getAccumulatedY();
        final float scaledLocalX = scaledTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
        final float scaledLocalY = scaledTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);
        Canvas c = new Canvas(resultBitmap);
        c.scale(scaleX / zoomFactor, scaleY / zoomFactor);
        c.translate(-scaledLocalX, -scaledLocalY);
        c.drawPath(strokePath, paint);
    }

    /**
     * Smooths maskMat in place and asks the subclass to redraw.
     */
    private void refreshMaskAfterSelect() {
        grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
        invalidateOverlay(false);
    }

    /**
     * Writes maskMat into resultBitmap. When isAnotherFeatureOn, the gray matrix goes straight in.
     * Otherwise it is first expanded to four channels in rgbaMat, which is recreated and released
     * on each call.
     */
    private void updateBitmapFromMask() {
        if(com.lanmero.util.Utils.isAnotherFeatureOn()){

            Utils.matToBitmap(maskMat,resultBitmap);
        }else {
            rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(rgbaMat, resultBitmap);
            rgbaMat.release();
        }
        // refresh canvas, and result bitmap
        grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
        invalidateOverlay(false);
    }

    /**
     * Smooths first, then writes, so the bitmap shows the smoothed mask, in the reverse order of
     * updateBitmapFromMask.
     */
    private void refreshBitmapFromMask() {
        grabCutFilter.smoothenBorders(maskMat, smoothnessRadius);
        Utils.matToBitmap(maskMat, resultBitmap);
        // refresh canvas, and result bitmap
        invalidateOverlay(false);
    }


    /**
     * Queues one magic brush or erase point on the executor, using the same
     * screen-to-bitmap mapping as commitStroke. Points outside the displayed bitmap are ignored.
     * Modes other than the two magic ones skip the filter call but still refresh the mask.
     */
    private void addMagicPoint(Point touchpoint) {
        // Uses the same on-screen rectangle as commitStroke. Its left and top edges are localX and
        // localY.
        float canvasTranslateX = this.centerX + (viewWidth / 2f) * scaleUtils.getAccumulatedX();
        float canvasTranslateY = this.centerY - (viewHeight / 2f) * scaleUtils.getAccumulatedY();

        float localX = canvasTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
        float localY = canvasTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);
        if (touchpoint.x < localX){
            return ;
        }
        if (touchpoint.y < localY) {
            return;
        }
        if (touchpoint.x > canvasTranslateX + (bitmapWidth / 2f * zoomFactor / scaleX)) {
            return;
        }
        if (touchpoint.y > canvasTranslateY + (bitmapHeight / 2f * zoomFactor / scaleY)) {
            return;
        }
        // map the screen point into bitmap coordinates
        final float xx = ((float) touchpoint.x - localX) / zoomFactor * scaleX;
        final float yy = ((float) touchpoint.y - localY) / zoomFactor * scaleY;
        // Copies the mode now, so the task acts on the mode of this touch even if setToolMode
        // changes it before the task runs.
        final TouchMode mode = touchMode;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case TOUCH_MAGIC_BRUSH:
                        grabCutFilter.applyBrushAtPoint(xx, yy);
                        break;
                    case TOUCH_MAGIC_ERASE:
                        grabCutFilter.applyEraseAtPoint(xx, yy);
                        break;
                    default:
                        break;
                }

                // Reads the filter's current mask into maskMat and shows it, so the selection
                // grows while the finger moves, before commitStroke runs on ACTION_UP.
                grabCutFilter.getProcessedMask(maskMat);
                updateBitmapFromMask();
            }
        });

    }

    /**
     * Builds workingMat, a full-size RGB copy of originalBitmap, and resizedMat, a copy whose
     * pixel count is capped for the filter.
     */
    private void prepareWorkingImages() {
        Mat matOriginalImg = new Mat();
        workingMat = new Mat();
        resizedMat = new Mat();
        Utils.bitmapToMat(originalBitmap, matOriginalImg);
        Imgproc.cvtColor(matOriginalImg, workingMat, Imgproc.COLOR_RGBA2RGB);
        matOriginalImg.release();
        /**
         restrict dimension of bitmap for fast grabcut processing
         limit bitmap dimension's product to 1228800 */
        double scaleForGrabCut = Math.sqrt((workingMat.cols() * workingMat.rows()) / 1.2288e+6f);
        int rezWidth = workingMat.cols();
        int rezHeight = workingMat.rows();
        if (scaleForGrabCut > 1.0) {
            rezWidth = (int) (workingMat.cols() / scaleForGrabCut);
            rezHeight = (int) (workingMat.rows() / scaleForGrabCut);
            // round the dimensions up to even values
            if (rezWidth % 2 == 1) rezWidth++;
            if (rezHeight % 2 == 1) rezHeight++;
        }
        Imgproc.resize(workingMat, resizedMat, new Size(rezWidth, rezHeight));
    }

    /**
     * Returns a new ARGB_8888 bitmap with the pixels of copySrc. Where the mask pixel equals
     * matchColor, the pixel becomes fully transparent 0. Elsewhere the mask's lowest byte, shifted
     * into the alpha position, is ANDed with the source alpha. A white mask pixel gives 0xffffffff
     * and keeps the pixel; a mask pixel 0xff808080 gives 0x80ffffff and halves an opaque pixel's
     * alpha. dest must have at least copySrc's width and height.
     */
    public static Bitmap applyAlphaMask(Bitmap copySrc, Bitmap dest, int matchColor) {
        // Result will be in this
        int width = copySrc.getWidth();
        int height = copySrc.getHeight();
        // This copy is only used for its size and config; setPixels below replaces all its pixels.
        Bitmap resultBitmap = copySrc.copy(Bitmap.Config.ARGB_8888,true);
        resultBitmap.setHasAlpha(true);

        int[] pixelsSrc = new int[width * height];
        copySrc.getPixels(pixelsSrc, 0, width, 0, 0, width, height);
        int[] pixelsMask = new int[width * height];
        dest.getPixels(pixelsMask, 0,  width, 0, 0, width, height);
        for (int i = 0, pixelsLength = pixelsSrc.length; i < pixelsLength; i++) {
            pixelsSrc[i] = (pixelsMask[i] == matchColor) ?
                0 : pixelsSrc[i] & ((((pixelsMask[i] << 24))|0xffffff));
        }
        resultBitmap.setPixels(pixelsSrc, 0, width, 0, 0, width, height);

        // Return back the result
        return resultBitmap;
    }

    /**
     * Subclasses redraw the result overlay here. The argument is true after setBitmap and after a
     * later size change, and false after mask updates.
     */
    protected abstract void invalidateOverlay(boolean surfaceCreated);

    @Override
    public void onIndex(int index) {
        // Maps the slider position 0..100 to an edge strength of 1..20. The ends are fixed, and
        // values in between round up. For example, 37 gives ceil(7.4) = 8, and 3 gives ceil(0.6) =
        // 1.
        edgeStrengthProgress = index;

        int currentEdgeStrength;
        if (index == 0) {
            currentEdgeStrength = 1;
        } else if (index == 100) {
            currentEdgeStrength = 20;
        } else {
            currentEdgeStrength = (int) Math.ceil(20f * index / 100);
        }
        // The filter is only updated when the mapped value changes. Several slider positions share
        // one strength, such as 36 through 40, which all give 8.
        if (edgeStrength != currentEdgeStrength)
            setEdgeStrength(currentEdgeStrength);
    }

    @Override
    public void onItemIndex(int index) {
        // Same 0..100 to 1..20 mapping as onIndex, applied to the brush radius. For example, 50
        // gives 10, the default.
        brushRadiusProgress = index;

        int currentBrushRadius;
        if (index == 0) {
            currentBrushRadius = 1;
        } else if (index == 100) {
            currentBrushRadius = 20;
        } else {
            currentBrushRadius = (int) Math.ceil(20f * index / 100);
        }
        if (brushRadius != currentBrushRadius)
            setBrushRadius(currentBrushRadius);
    }


    /**
     * Cancels the stroke under way, as when a second finger lands. It clears the path and points,
     * then on the executor restores the filter's last processed mask and shows it, discarding the
     * magic points added during the stroke.
     */
    private void resetStroke() {
        if (strokePath != null) {
            strokePath.reset();
        }
        touchActive = false;
        selectionPoints.clear();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                grabCutFilter.revertToLastProcessedMask(maskMat);
                updateBitmapFromMask();
            }
        });
    }

    protected void initPaints() {
        // Brush widths are multiples of 4 dp. For example, at a density where 4 dp is 8 px, radius
        // 10 strokes 80 px wide. setBrushRadius keeps the four brush paints in step.
        final float brushOuterWidth = com.lanmero.util.Utils.dpToPxFor(activity, 4);

        brushOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushOverlayPaint.setColor(Color.argb(255, 255, 255, 255));
        brushOverlayPaint.setStyle(Paint.Style.STROKE);
        brushOverlayPaint.setStrokeWidth(brushOuterWidth);
        brushShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushShadowPaint.setColor(Color.argb(255, 0, 0, 0));
        brushShadowPaint.setStyle(Paint.Style.STROKE);
        brushShadowPaint.setStrokeWidth(brushOuterWidth);

        fgBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgBrushPaint.setColor(Color.argb(255, 255, 0, 0));
        fgBrushPaint.setStyle(Paint.Style.STROKE);
        fgBrushPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        // setAlpha after setColor replaces the 255 alpha with 50, so the foreground brush is drawn
        // translucent.
        fgBrushPaint.setAlpha(50); // set it translucent
        fgBrushPaint.setStrokeCap(Paint.Cap.ROUND);

        fgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fgPathPaint.setColor(Color.argb(255, 255, 255, 255));
        fgPathPaint.setStyle(Paint.Style.STROKE);

        fgPathPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        fgPathPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPathPaint.setColor(Color.argb(255, 0, 0, 0));
        bgPathPaint.setStyle(Paint.Style.STROKE);
        bgPathPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        bgPathPaint.setAlpha(50); // set it translucent
        bgPathPaint.setStrokeCap(Paint.Cap.ROUND);

        eraseBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraseBrushPaint.setColor(Color.argb(255, 0, 0, 0));
        eraseBrushPaint.setStyle(Paint.Style.STROKE);
        eraseBrushPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        eraseBrushPaint.setStrokeCap(Paint.Cap.ROUND);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStrokeWidth(2);
        selectionPaint.setColor(Color.RED);
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setAntiAlias(true);

        // Screen-coordinate path of the current stroke, shared by onTouch, onDraw and
        // paintStrokeIntoResult.
        strokePath = new Path();

        // The three loupe paints draw its border and the circle that marks the touched point in
        // onDraw.
        loupeBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loupeBorderPaint.setColor(Color.argb(255, 255, 255, 255));
        loupeBorderPaint.setStyle(Paint.Style.STROKE);
        loupeBorderPaint.setStrokeWidth(brushOuterWidth / 3);

        loupeAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loupeAccentPaint.setColor(ContextCompat.getColor(activity,
            com.lanmero.R.color.app_theme_color));
        loupeAccentPaint.setStyle(Paint.Style.STROKE);
        loupeAccentPaint.setStrokeWidth(brushOuterWidth / 3);

        loupeDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loupeDotPaint.setColor(ContextCompat.getColor(activity,
            com.lanmero.R.color.black_alfa_40));
        loupeDotPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Replaces the whole mask with one derived from maskBitmap. The bitmap is made gray, resized
     * to maskMat's size, and any nonzero pixel becomes 255 while the rest become 0. The filter
     * then reprocesses that mask on the executor. maskMat must already exist, so setBitmap comes
     * first.
     */
    public void setMaskFromBitmap(Bitmap maskBitmap) {
        Mat matMaskOut = new Mat();
        Utils.bitmapToMat(maskBitmap, matMaskOut);

        Mat mask = new Mat();
        Imgproc.cvtColor(matMaskOut, mask, Imgproc.COLOR_RGBA2GRAY);

        matMaskOut.release();

        Mat srcMask = new Mat();
        srcMask.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC1);
        Imgproc.resize(mask, srcMask, srcMask.size());
        maskMat.setTo(new Scalar(0));
        // setTo with a mask writes 255 only where srcMask is nonzero, which makes the mask
        // strictly two-valued.
        maskMat.setTo(new Scalar(255), srcMask);
        // refresh result bitmap
        Utils.matToBitmap(maskMat, resultBitmap);
        setActivityBusy();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                grabCutFilter.applyFilterOnMask(maskMat);
                refreshBitmapFromMask();
                refreshActivity();
            }
        });
        // Released right after queuing. This is possible because the task uses only maskMat, not
        // these temporaries.
        mask.release();
        srcMask.release();
    }

    /**
     * Builds the processed image at source resolution. Image pixels are copied where maskMat is
     * nonzero, other pixels become black, and then pixels whose resultBitmap value is opaque black
     * (mask 0) are made transparent. maskMat and imageMat share the source size from setBitmap,
     * which copyTo with a mask needs.
     */
    protected void saveResultBitmap() {

        Mat result = new Mat();
        result.create(imageMat.rows(), imageMat.cols(), CvType.CV_8UC3);
        result.setTo(new Scalar(0, 0, 0));
        imageMat.copyTo(result, maskMat);

        Bitmap resultBmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
            com.lanmero.util.Utils.getConfigOrDefault(sourceBitmap));
        Utils.matToBitmap(result, resultBmp, true);
        // resultBitmap acts as the alpha source. Mask 0 was written into it as opaque black, which
        // is exactly matchColor, so those pixels become transparent.
        Bitmap bmp = applyAlphaMask(resultBmp,resultBitmap,0xff000000);

        LanmeroApplication.getInstance().setProcessedBitmap2(bmp);


        result.release();

    }

    /**
     * Runs the cutout at full resolution on the executor, ordered after pending executor tasks.
     * The filter works on the image reduced by
     * prepareWorkingImages, and its mask is scaled back up to the original size with cubic
     * interpolation. readyCallback may be null.
     */
    public void applyResultAsync(ReadyCallback readyCallback) {
        activity.showProcessingDialog(false);
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // The filter's mask is computed at the reduced size of resizedMat, then scaled to
                // result, which matches workingMat at the original size.
                Mat result = new Mat();
                Mat maskMatOut = new Mat();

                prepareWorkingImages();
                result.create(workingMat.rows(), workingMat.cols(), CvType.CV_8UC1);
                maskMatOut.create(resizedMat.rows(), resizedMat.cols(), CvType.CV_8UC1);
                result.setTo(new Scalar(0, 0, 0));
                if (null != grabCutFilter) {
                    // Without a filter, processOnOriginal is skipped and maskMatOut is used as
                    // created.
                    grabCutFilter.processOnOriginal(maskMatOut, resizedMat);
                }
                workingMat.release();
                resizedMat.release();

                Imgproc.resize(maskMatOut, result, result.size(), 0.0, 0.0, Imgproc.INTER_CUBIC);

                Bitmap resultBmp = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    com.lanmero.util.Utils.getConfigOrDefault(originalBitmap));
                Utils.matToBitmap(result, resultBmp);

                result.release();
                maskMatOut.release();
                // Makes pixels transparent where the upscaled mask is opaque black. Partly gray
                // edges from cubic scaling give partly transparent pixels.
                Bitmap bmp = applyAlphaMask(originalBitmap,resultBmp,0xff000000);

                gpuImageView.setImage(bmp);
                LanmeroApplication.getInstance().setProcessedBitmap2(bmp);
                resultBmp.recycle();

                // Hides the dialog shown at the start of this method before the callback runs,
                // still on the executor thread.
                activity.hideProgress();

                if (null != readyCallback) {
                    readyCallback.onReady();
                }
            }
        });
    }

    /**
     * Switches the filter into its magic brush mode. It does nothing before setBitmap has created
     * the filter.
     */
    protected void pauseFilter() {
        if (null != grabCutFilter) {
            grabCutFilter.enableMagicBrushMode();
        }
    }

    /**
     * Switches the filter into its magic erase mode. It does nothing before setBitmap has created
     * the filter.
     */
    protected void resumeFilter() {
        if (null != grabCutFilter) {
            grabCutFilter.enableMagicEraseMode();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Foreground and background strokes are drawn on the view as a thin white or black outline
        // of the path. Manual strokes are drawn into resultBitmap itself, so the overlay shows
        // them at mask resolution.
        switch (touchMode) {
            case FG_MODE:

                canvas.drawPath(strokePath, brushOverlayPaint);
                break;
            case BG_MODE:
                canvas.drawPath(strokePath, brushShadowPaint);
                break;
            // Same transform as paintStrokeIntoResult. The stroke so far is painted into
            // resultBitmap on every draw, then the overlay is asked to redraw.
            case MANUAL_SELECT_MODE: {
                final float scaledTranslateX = this.centerX + (this.viewWidth / 2f)
                        * scaleUtils.getAccumulatedX();
                final float scaledTranslateY = this.centerY - (this.viewHeight / 2f)
                        * scaleUtils.getAccumulatedY();
                final float scaledLocalX = scaledTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
                final float scaledLocalY = scaledTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);
                Canvas c = new Canvas(resultBitmap);
                float gotScaleX = scaleX / zoomFactor, gotScaleY = scaleY / zoomFactor;

                c.scale(gotScaleX, gotScaleY);
                c.translate(-scaledLocalX, -scaledLocalY);
                c.drawPath(strokePath, fgPathPaint);

                invalidateOverlay(false);

                break;
            }
            case MANUAL_ERASE_MODE: {
                final float scaledTranslateX = this.centerX + (this.viewWidth / 2f)
                    * scaleUtils.getAccumulatedX();
                final float scaledTranslateY = this.centerY - (this.viewHeight / 2f)
                    * scaleUtils.getAccumulatedY();
                final float scaledLocalX = scaledTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
                final float scaledLocalY = scaledTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);
                Canvas c = new Canvas(resultBitmap);
                float gotScaleX = scaleX / zoomFactor, gotScaleY = scaleY / zoomFactor;

                c.scale(gotScaleX, gotScaleY);
                c.translate(-scaledLocalX, -scaledLocalY);
                c.drawPath(strokePath, eraseBrushPaint);

                invalidateOverlay(false);

                break;
            }
        }

        // Draws a loupe while a finger is down. The touch is mapped to bitmap pixels with the same
        // formula as commitStroke, and sourceBitmap around that point is magnified.
        if (touchActive) {

            final float scaledTranslateX = this.centerX + (this.viewWidth / 2f)
                    * scaleUtils.getAccumulatedX();
            final float scaledTranslateY = this.centerY - (this.viewHeight / 2f)
                    * scaleUtils.getAccumulatedY();
            final float scaledLocalX = scaledTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX);
            final float scaledLocalY = scaledTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY);
            final float tempTouchX = touchPoint.x - scaledLocalX;
            final float tempTouchY = touchPoint.y - scaledLocalY;
            final float tempBitmapX = tempTouchX / zoomFactor * scaleX;
            final float tempBitmapY = tempTouchY / zoomFactor * scaleY;

            Paint p = new Paint();
            p.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);

            p.setColor(0xff424242);

            int rectRad = 3;
            int offset = com.lanmero.util.Utils.dpToPxValue(rectRad);

            // The loupe sits at the top on the side away from the finger: on the left when the
            // touch is right of centre, otherwise against the right screen edge, with an inset of
            // 3 dp.
            float x = ((touchPoint.x > centerX) ?
                (offset + loupeWidth / 2f) :
                ((float) com.lanmero.util.Utils.getScreenWidth(activity) - loupeWidth / 2f - offset));
            float y = offset;

            RectF rectMagnifier = new RectF(x - loupeWidth / 2f, y, x + loupeWidth / 2f, y + loupeHeight);

            canvas.drawRoundRect(rectMagnifier, y, y, p);

            // SRC_IN limits the bitmap drawn next to the pixels already covered by the rounded
            // rectangle.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Samples a square half the loupe's size around the touch. For example, a 1080 px wide
            // display gives a 216 px loupe and a 108x108 bitmap region, so the loupe shows 2x
            // magnification in bitmap pixels.
            Rect rectBitmap = new Rect(
                (int) tempBitmapX - loupeWidth /4,
                (int) tempBitmapY -loupeHeight /4,
                (int) tempBitmapX + loupeWidth  /4,
                (int) tempBitmapY + loupeHeight  /4);
            /** bitmap src, src rect, dest rect, paint */
            canvas.drawBitmap(sourceBitmap, rectBitmap, rectMagnifier, p);
            canvas.drawRoundRect(rectMagnifier, y, y, loupeBorderPaint);
            // The circle, a ninth of the loupe width in radius, is drawn twice: first outlined
            // with the accent paint, then filled with loupeDotPaint.
            canvas.drawCircle(x, (float) loupeWidth / 2,
                    (float) loupeWidth / 9,
                    loupeAccentPaint);
            canvas.drawCircle(x, (float) loupeWidth / 2,
                    (float) loupeWidth / 9,
                    loupeDotPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
        // Sizes and centre exclude padding. The centre uses integer division, so an odd width
        // rounds down.
        this.viewWidth = (int) ((float) w - (float) getPaddingLeft() - (float) getPaddingRight());
        this.viewHeight = (int) ((float) h - (float) getPaddingBottom() - (float) getPaddingTop());
        scaleUtils.setViewDimen(viewWidth, viewHeight, bitmapWidth, bitmapHeight);
        // The larger of the two bitmap-to-view ratios is chosen so the whole bitmap fits. For
        // example, 3000x2000 in 1000x1000 gives max(3, 2) = 3 for both axes. It reads the bitmap
        // size from setBitmap, and if layout comes first, that size is 0 and both scales are 0.
        this.scaleX = this.scaleY = Math.max((float) bitmapWidth / viewWidth, (float) bitmapHeight / viewHeight);
        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewHeight / 2;
        // The first size change only marks the view as laid out. Later ones redraw the overlay
        // with true.
        if (viewLaidOut)
            invalidateOverlay(true);
        viewLaidOut = true;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // These actions are handled before the mode is checked. A second finger switches into
        // zooming and cancels the current stroke, and lifting the last finger after a zoom ends it
        // without passing ACTION_UP on to stroke handling.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                panning = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                resetStroke();
                magicBrushActive = false;
                updateFragmentUi();

                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                if (zooming) {
                    zooming = false;
                    panning = false;
                    return true;
                }
                break;
        }


        // In zoom mode, or during a two-finger gesture in any mode, events go to the scale
        // detector and to one-finger panning, never to stroke drawing.
        if (touchMode == TouchMode.TOUCH_ZOOM || zooming) {

            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    /* Panning started */
                    this.panning = true;
                    final int actionIndex = event.getActionIndex();
                    this.lastPointerPosition = new PointF(event.getX(actionIndex),
                            event.getY(actionIndex));
                    this.activePointerId = event.getPointerId(actionIndex);
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (!panning || event.getPointerCount() > 1) {
                        return true;
                    }
                    final int pointerIndex = event.findPointerIndex(activePointerId);

                    /* Ignore move if it is not from ActionPointerIndex */
                    if (event.getActionIndex() != pointerIndex)
                        return true;

                    final int x = (int) event.getX(pointerIndex);
                    final int y = (int) event.getY(pointerIndex);

                    /* Distance from the last known pointer position */
                    final float deltaX = x - lastPointerPosition.x;
                    // The vertical delta is last minus current, the opposite sign of the
                    // horizontal one, matching the minus in the screen-to-bitmap mapping.
                    final float deltaY = lastPointerPosition.y - y;

                    final float xTranslation = scaleUtils.getXTranslation(deltaX);
                    final float yTranslation = scaleUtils.getYTranslation(deltaY);

                    translateX = xTranslation;
                    translateY = yTranslation;


                    gpuImageView.setImageScaleAndTranslation(zoomFactor, translateX, translateY);
                    gpuImageView.requestRender();


                    break;
                case MotionEvent.ACTION_UP:
                    if (panning) {
                        // Stores the drag's final offsets so the next drag and all coordinate
                        // mappings start from them.
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    panning = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    /* A second finger stops panning */
                    this.panning = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    /* A finger going up stops panning */
                    this.panning = false;
                    break;
            }

        } else {
            switch (touchMode) {
                case TOUCH_MAGIC_ERASE:
                case TOUCH_MAGIC_BRUSH: {

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    long now = System.currentTimeMillis();

                    // Every magic event is also added to the stroke list, so commitStroke on
                    // ACTION_UP sends the whole path once more as a batch.
                    selectionPoints.add(new Point(x, y));
                    touchPoint = new android.graphics.Point(x, y);
                    touchActive = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            // A down event within 100 ms of the previous event does not submit a
                            // single point of its own. It still starts the stroke.
                            if( Math.abs(now - lastTouchTime) > 100)
                                addMagicPoint(new Point(x, y));

                            if (!magicBrushActive) {
                                magicBrushActive = true;
                                updateFragmentUi();
                            }

                            onStrokeStart();
                            break;

                        case MotionEvent.ACTION_MOVE:

                            addMagicPoint(new Point(x, y));

                            break;

                        case MotionEvent.ACTION_UP:

                            touchActive = false;
                            magicBrushActive = false;
                            commitStroke();
                            break;
                    }

                    invalidate();

                    lastX = x;
                    lastY = y;
                    lastTouchTime = now;

                    break;
                }
                case MANUAL_SELECT_MODE:
                case MANUAL_ERASE_MODE: {

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    selectionPoints.add(new Point(x, y));
                    touchPoint = new android.graphics.Point(x, y);
                    touchActive = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            onStrokeStart();
                            break;

                        case MotionEvent.ACTION_MOVE:

                            final float canvasTranslateX = this.centerX + (viewWidth / 2f) * scaleUtils.getAccumulatedX();
                            final float canvasTranslateY = this.centerY - (viewHeight / 2f) * scaleUtils.getAccumulatedY();
                            // Moves outside the displayed bitmap return before lastX and lastY are
                            // updated, so the next move inside curves from the last point inside
                            // the image.
                            if (x < canvasTranslateX - (bitmapWidth / 2f * zoomFactor / scaleX)) {
                                return true;
                            }
                            if (y < canvasTranslateY - (bitmapHeight / 2f * zoomFactor / scaleY)) {
                                return true;
                            }
                            if (x > canvasTranslateX + (bitmapWidth / 2f * zoomFactor / scaleX)) {
                                return true;
                            }
                            if (y > canvasTranslateY + (bitmapHeight / 2f * zoomFactor / scaleY)) {
                                return true;
                            }
                            // A quadratic curve with the previous point as control and the
                            // midpoint as end smooths the stroke between touch samples.
                            strokePath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                            break;

                        case MotionEvent.ACTION_UP:

                            // The path is painted into resultBitmap before it is reset, because the
                            // manual commit reads the mask in resultBitmap, not the path.
                            paintStrokeIntoResult(touchMode == TouchMode.MANUAL_SELECT_MODE
                                ? fgPathPaint : eraseBrushPaint);
                            strokePath.reset();
                            touchActive = false;
                            commitStroke();
                            break;
                    }

                    invalidate();

                    lastX = x;
                    lastY = y;

                    break;
                }

                case FG_MODE: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    selectionPoints.add(new Point(x, y));
                    touchPoint = new android.graphics.Point(x, y);
                    touchActive = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            onStrokeStart();
                            break;

                        case MotionEvent.ACTION_MOVE:

                            float dx = Math.abs(x - lastX);
                            float dy = Math.abs(y - lastY);

                            // Each event is compared with the previous event, not with the path's
                            // end. Steps under 5 px on both axes therefore never extend the path,
                            // even when many accumulate, but they still update lastX and lastY.
                            if (dx >= 5 || dy >= 5) {
                                strokePath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            // Resetting before the commit is possible because foreground marks are
                            // sent as selectionPoints, not as the path.
                            strokePath.reset();

                            commitStroke();
                            touchActive = false;
                            break;
                    }

                    invalidate();

                    lastX = x;
                    lastY = y;

                    break;
                }
                case BG_MODE:
                // Background marks and any mode not handled above share this handling, which
                // matches the foreground branch.
                default: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    selectionPoints.add(new Point(x, y));
                    touchPoint = new android.graphics.Point(x, y);
                    touchActive = true;

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            strokePath.reset();
                            strokePath.moveTo(x, y);
                            onStrokeStart();
                            break;

                        case MotionEvent.ACTION_MOVE:

                            float dx = Math.abs(x - lastX);
                            float dy = Math.abs(y - lastY);

                            if (dx >= 5 || dy >= 5) {
                                strokePath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                            }

                            break;

                        case MotionEvent.ACTION_UP:

                            strokePath.reset();

                            commitStroke();
                            touchActive = false;
                            break;
                    }

                    invalidate();

                    lastX = x;
                    lastY = y;

                    break;
                }
            }
        }

        return true;
    }

    /**
     * Loads an image for editing. It sets the loupe size and image matrices, creates and
     * initialises the filter on the first call only, then resets the mask to all zeros and the
     * result bitmap to match. The mask and stroke list are recreated on every call.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // originalBitmap is kept from the first call, while sourceBitmap follows each call.
        if (null == originalBitmap) {
            originalBitmap = bitmap;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        loupeWidth = loupeHeight = metrics.widthPixels / 5;

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        Mat matOriginalImg = new Mat();
        matOriginalImg.create(bitmapHeight, bitmapWidth, CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, matOriginalImg);
        imageMat = new Mat();
        Imgproc.cvtColor(matOriginalImg, imageMat, Imgproc.COLOR_RGBA2RGB);
        matOriginalImg.release();
        // The filter is created once. Its setup runs on the executor with the current radius, zoom
        // and edge strength, and then the fragment is told on the main thread that actions can be
        // prepared.
        if (null == grabCutFilter) {
            grabCutFilter = new EdgePreservingGrabCutPointFilter();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    grabCutFilter.setOriginalMat(imageMat);
                    // Radii are passed with the square root of the zoom. For example, at zoom 2.25
                    // the factor is 1.5.
                    grabCutFilter.setBrushRadius(brushRadius,(float) Math.sqrt(zoomFactor));
                    grabCutFilter.setEraseRadius(brushRadius,(float) Math.sqrt(zoomFactor));
                    grabCutFilter.setEdgeStrength(edgeStrength);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LanmeroFragment) fragment).onPrepareAction();
                            Log.e("Test:", "update on main thread allow:" + isPurchasedOrFree());

                        }
                    });
                }
            });
        }

        maskMat = new Mat();
        rgbaMat = new Mat();
        resultBitmap =
            Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), com.lanmero.util.Utils.getConfigOrDefault(bitmap));
        maskMat.create(resultBitmap.getHeight(), resultBitmap.getWidth(), CvType.CV_8UC1);
        rgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        maskMat.setTo(new Scalar(0));
        // An all-zero mask becomes an opaque black bitmap, the colour applyAlphaMask treats as
        // fully transparent.
        Utils.matToBitmap(maskMat, resultBitmap);

        selectionPoints = new ArrayList<Point>();

        invalidateOverlay(true);
    }

    /**
     * Updates the filter's brush and erase radii with the current zoom's square root, then widens
     * the four brush paints to radius times 4 dp. Calls before the filter exists only update the
     * stored radius and the paints.
     */
    public void setBrushRadius(int radius) {
        this.brushRadius = radius;
        if (null != grabCutFilter) {
            grabCutFilter.setBrushRadius(radius, (float) Math.sqrt(zoomFactor));
            grabCutFilter.setEraseRadius(brushRadius, (float) Math.sqrt(zoomFactor));
        }
        final float brushOuterWidth = com.lanmero.util.Utils.dpToPxFor(activity, 4);
        if (null != bgPathPaint)
            bgPathPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        if (null != fgBrushPaint)
            fgBrushPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        if(null != fgPathPaint)
            fgPathPaint.setStrokeWidth(brushRadius * brushOuterWidth);
        if(null != eraseBrushPaint)
            eraseBrushPaint.setStrokeWidth(brushRadius * brushOuterWidth);
    }

    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        if (null != grabCutFilter) {
            grabCutFilter.setEdgeStrength(edgeStrength);
        }
    }

    /**
     * Only a changed radius triggers work. The current mask is then re-smoothed and redrawn on the
     * executor while the processing dialog shows.
     */
    protected void setSmoothnessRadius(int radius) {
        if (smoothnessRadius != radius) {
            smoothnessRadius = radius;
            // refresh bitmap with new smoothness radius
            setActivityBusy();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshBitmapFromMask();
                    refreshActivity();
                }
            });
        }
    }

    private void refreshActivity() {

        activity.hideProgress();

    }

    private void setActivityBusy() {

        activity.showProcessingDialog(false);

    }

    private void updateFragmentUi() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != fragment)
                    fragment.onPrepareAction();
            }
        });
    }

    public void requestRefresh() {
        refreshPending = true;
    }

    /**
     * Returns true for users PurchaseManager allows. Otherwise it returns false during a magic
     * stroke, and after that true only if a valid filter holds no magic brush or erase points.
     * Without a filter it returns false.
     */
    public boolean isPurchasedOrFree() {
        if(!PurchaseManager.getInstance().isAllowed()){
            if(magicBrushActive){
                return false;
            }
            else if(null != grabCutFilter && grabCutFilter.isValid()){

                return grabCutFilter.getMagicErasePointCount() == 0 && grabCutFilter.getMagicBrushPointCount() == 0;
            }
            else{
                return false;
            }

        }
        else{
            return true;
        }
    }

    /**
     * Reports the filter's isRedoAvailable. The filter must exist, so setBitmap comes first.
     */
    boolean hasForegroundMarks(){
        return grabCutFilter.isRedoAvailable();
    }

    /**
     * Reports the filter's isUndoAvailable. The filter must exist, so setBitmap comes first.
     */
    boolean hasBackgroundMarks(){
        return grabCutFilter.isUndoAvailable();
    }



    public abstract void onStrokeStart();


    /**
     * On the executor, calls the filter's redo, shows the resulting mask, optionally rebuilds the
     * processed bitmap, and hides progress. On the main thread it then redraws, refreshes the
     * fragment and calls readyCallback, which must not be null here.
     */
    public void finishMagicSelection(ReadyCallback readyCallback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                setActivityBusy();

                grabCutFilter.redo();
                grabCutFilter.getProcessedMask(maskMat);
                // Passes the filter's redo availability to the fragment, posted through
                // mainHandler.
                updateFragmentUndo(grabCutFilter.isRedoAvailable());
                Utils.matToBitmap(maskMat, resultBitmap);

                if (refreshPending) {
                    saveResultBitmap();
                }

                refreshActivity();

                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        invalidateOverlay(false);
                        updateFragmentUi();
                        readyCallback.onReady();
                    }
                });


            }
        });
    }


    /**
     * Posts val to the fragment's updateRedoState on the main thread. The fragment must be a
     * LanmeroFragment, or the cast throws there.
     */
    public void updateFragmentUndo(final boolean val) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LanmeroFragment) fragment).updateRedoState(val);
            }
        });
    }

    public int  getBrushRadiusProgress(){
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress(){
        return edgeStrengthProgress;
    }

    public int getSmoothnessRadius() {
        return smoothnessRadius;
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    /**
     * Mirror of finishMagicSelection, calling the filter's undo instead of redo. readyCallback
     * must not be null.
     */
    public void resetSelectionAsync(ReadyCallback readyCallback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                setActivityBusy();

                grabCutFilter.undo();
                grabCutFilter.getProcessedMask(maskMat);
                updateFragmentUndo(grabCutFilter.isRedoAvailable());
                Utils.matToBitmap(maskMat, resultBitmap);

                if (refreshPending) {
                    saveResultBitmap();
                }

                refreshActivity();

                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        invalidateOverlay(false);
                        updateFragmentUi();
                        readyCallback.onReady();
                    }
                });

            }
        });



    }

    /**
     * Posts val to the fragment's updateUndoState on the main thread. The fragment must be a
     * LanmeroFragment.
     */
    public void updateFragmentRedo(final boolean val) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LanmeroFragment) fragment).updateUndoState(val);
            }
        });
    }


    /**
     * Only stores the mode. onTouch, onDraw and commitStroke read it, and touchMode starts null
     * until this is called.
     */
    public void setToolMode(TouchMode type) {
        touchMode = type;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {

            // Zoom changes multiplicatively. For example, 2.5 with a scale factor of 1.4 gives
            // 3.5, which the next branch caps at 3.
            zoomFactor *= detector.getScaleFactor();

            if(zoomFactor< 3){
                scaleUtils.setCurrentFactor(zoomFactor);
                gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            }
            else{
                // At the cap, the zoom is clamped and ScaleUtils updated, but the view is not
                // re-rendered for this event.
                zoomFactor = 3;
                scaleUtils.setCurrentFactor(zoomFactor);
            }

            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // A pinch that ends below 1 snaps back to 1 and clears the pan stored in ScaleUtils.
            if (zoomFactor < 1) {
                zoomFactor = 1;
                scaleUtils.reset();
            }

            gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());

            // Reapplying the radius passes the new zoom's square root to the filter, so filter
            // brush sizes follow the zoom.
            setBrushRadius(brushRadius);

            gpuImageView.requestRender();

        }
    }
}
