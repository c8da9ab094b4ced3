/*
 * Keeps a single-channel selection mask over a source bitmap and lets the user paint or erase it
 * by touch, while pinch and one-finger drag zoom and pan a GPUImageView showing the image.
 * loadBitmap has to run first: it builds the RGB source Mat for the native
 * EdgePreservingMaskFilter and creates mask, rgbaMat and resultBitmap, which every later refresh
 * writes into. paintAt maps each touch point from view to image pixels and sends it to the filter
 * according to touchMode. The filter's mask is then copied into resultBitmap, and the abstract
 * refreshView draws it. Slider callbacks turn 0..100 progress into a 1..20 brush radius or edge
 * strength, and undo/redo button states are posted to the owning fragment or activity on the main
 * thread.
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
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.callback.CompleteCallback;
import app.callback.IndexCallback;
import app.callback.ItemIndexCallback;

import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.jni.EdgePreservingMaskFilter;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import billing.ProUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Subclasses supply refreshView, onMaskReady and onStrokeStart. The panel is its own touch
 * listener. It also takes two slider callbacks: onIndex drives edge strength and onItemIndex
 * drives brush radius.
 */
public abstract class CanvasItem2 extends BaseToolPanel implements View.OnTouchListener, ItemIndexCallback, IndexCallback, UiControlTools.TouchModeListener {

    /**
     * Set through setGPUImageView. The scale listener and the pan branch of onTouch call it
     * without a null check, so it must be set before any zoom gesture.
     */
    protected GPUImageView gpuImageView;

    /**
     * Same size as the source bitmap; it gets the mask again after each painted point, undo, redo
     * and load.
     */
    protected Bitmap resultBitmap;
    /**
     * CV_8UC1 Mat with the source's rows and cols, filled by maskFilter.getMaskMat.
     */
    protected Mat mask;
    /**
     * Scratch 4-channel Mat for gray-to-BGRA conversion; refreshBitmap releases it after each use
     * and create() allocates it again the next time.
     */
    protected Mat rgbaMat;
    private ScaleGestureDetector scaleDetector;
    private CompleteCallback completeListener;

    /**
     * Last touch position in view pixels, updated on every painting event.
     */
    Point touchPoint;
    private Paint brushPaint;
    private Path brushPath;
    /**
     * Both sides are a quarter of the bitmap width, set in loadBitmap.
     */
    private int brushWidth;
    private int brushHeight;

    /**
     * True while a stroke is under the finger; cleared on lift and when a second finger aborts the
     * stroke.
     */
    private boolean showBrush = false;

    /**
     * Set when a second pointer lands and cleared only on the final ACTION_UP; while set, events
     * skip painting and go to the scale/pan branch.
     */
    private boolean multiTouch = false;
    private boolean dragging = false;
    private PointF lastTouchPoint = new PointF(0,0);
    /**
     * Pointer id recorded at ACTION_DOWN in the pan branch; moves of any other pointer are
     * ignored.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * View size minus padding, from onSizeChanged.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Pan offsets computed during a drag and committed to scaleUtils on lift.
     */
    private float translationX = 0;
    private float translationY = 0;
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Gates onMaskReady so it is posted after the first finished stroke only; onDone sets it again
     * when the undo history runs out.
     */
    protected boolean needsRefresh = true;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Image pixels per view pixel at fit size, the same value on both axes. Example: a 2000x1000
     * image in a 1000x1000 view gives max(2.0, 1.0) = 2.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    /**
     * Values in 1..20 that go to the filter; the progress fields below hold the raw 0..100 slider
     * positions.
     */
    private int brushRadius;
    private int edgeStrength;

    private int brushRadiusProgress;
    private int edgeStrengthProgress;

    /**
     * Created by the first loadBitmap. Undo, redo, strokes and refreshes use it without a null
     * check.
     */
    protected EdgePreservingMaskFilter maskFilter = null;

    protected int imageWidth;
    protected int imageHeight;

    /**
     * Three-channel RGB copy of the source bitmap given to the filter; it is released and replaced
     * on each load.
     */
    private Mat sourceMat = null;

    protected Bitmap sourceBitmap, originalBitmap;
    protected TouchMode touchMode;
    /**
     * The mode that toggleZoom returns to; onModeSelected updates it for the four brush modes but
     * not for TOUCH_ZOOM.
     */
    protected TouchMode defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
    private TouchMode brushMode;

    protected boolean processing = false;
    /**
     * Holds the current zoom scale and the accumulated pan, shared by the gesture code and by
     * paintAt's coordinate mapping.
     */
    protected ScaleUtils scaleUtils;

    /**
     * Subclass redraw hook. Only loadBitmap passes true; every mask update passes false.
     */
    protected abstract void refreshView(boolean resetTransition);

    /**
     * Starts with zoom disabled and both brush values at 10.
     */
    public CanvasItem2(Context context, BaseFragment fragment, AttributeSet attrs) {

        super(context, fragment, attrs);
        zoomEnabled = false;
        hostActivity = (LanmeroBaseActivity) context;
        setWillNotDraw(false);
        setOnTouchListener(this);

        brushRadius = 10;
        edgeStrength = 10;

        // Keeps the stored slider positions consistent with the defaults: 10 * 100 / 20 = 50, the
        // middle of the slider.
        brushRadiusProgress = (int)(brushRadius * 100/20f);
        edgeStrengthProgress = (int)(edgeStrength * 100/20f);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleUtils = new ScaleUtils();

    }

    /**
     * Copies the current mask into resultBitmap and asks for a redraw. Callers must first fill
     * mask through maskFilter.getMaskMat.
     */
    private void refreshBitmap() {

        // When single-channel bitmaps are not supported, the gray mask is expanded to BGRA first
        // so matToBitmap receives a 4-channel Mat.
        if(com.lanmero.util.Utils.isSingleChannelBitmapSupported()){
            Utils.matToBitmap(mask, resultBitmap);
        } else {
            rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(mask, rgbaMat, Imgproc.COLOR_GRAY2BGRA); //CV_GRAY2BGRA
            Utils.matToBitmap(rgbaMat, resultBitmap);
            rgbaMat.release();
        }

        refreshView(false);
    }

    /**
     * Takes a point in view pixels and does nothing if it falls outside the image's on-screen
     * rectangle; the edges count as inside. Example: 1000x1000 view, 2000x1000 image, scale 1, no
     * pan, so scaleX = 2 and center = (500, 500). Half width is 2000/2/2 = 500, so left = 0; half
     * height is 1000/2/2 = 250, so top = 250. A touch at (600, 500) becomes (600, 250) relative,
     * then image pixel (1200, 500).
     */
    private void paintAt(org.opencv.core.Point point) {

        // Screen position of the image center, taking the current pan into account
        float brushX = centerX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        // The vertical pan is subtracted because the pan code measures vertical drag as
        // lastTouchPoint.y - y, with upward positive, while view y grows downward.
        float brushY = centerY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);

        float left = brushX - imageWidth/2f * scaleUtils.getCurrentScale() / scaleX;
        float top = brushY - imageHeight/2f * scaleUtils.getCurrentScale() / scaleY;

        if(!(point.x < left)
                && !(point.y < top)
                && !(point.x > brushX + imageWidth/2f * scaleUtils.getCurrentScale() / scaleX)
                && !(point.y > brushY + imageHeight/2f * scaleUtils.getCurrentScale() / scaleY)) {

            float x = (float) point.x - left;
            float y = (float) point.y - top;

            // Convert from view coordinates to image coordinates
            x = x / scaleUtils.getCurrentScale() * scaleX;
            y = y / scaleUtils.getCurrentScale() * scaleY;

            // Each mode sends the point to a different filter entry; any other mode adds nothing
            // but still reloads the mask below.
            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:
                    maskFilter.addBrushPoint(x, y);
                    break;
                case TOUCH_MAGIC_ERASE:
                    maskFilter.addErasePoint(x, y);
                    break;
                case MANUAL_SELECT_MODE:
                    maskFilter.addManualBrushPoint(x, y);
                    break;
                case MANUAL_ERASE_MODE:
                    maskFilter.addManualErasePoint(x, y);
                    break;
                default:
                    break;
            }

            // The whole mask is copied and converted after every single point, so each move event
            // pays for a full refresh.
            maskFilter.getMaskMat(mask);

            refreshBitmap();
        }

    }

    /**
     * Posted to the main handler after the first committed stroke while needsRefresh is true.
     * onStrokeStart is called once per stroke, after its first point has been painted.
     */
    public abstract void onMaskReady();
    public abstract void onStrokeStart();

    /**
     * Builds a white, anti-aliased 4dp outline paint and a circle path of diameter brushWidth
     * centered in the brushWidth x brushHeight box.
     */
    private void initBrushOverlay() {

        brushPaint = new Paint();

        float strokeWidth = com.lanmero.util.Utils.dpToPx(4);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setColor(Color.argb(255, 255, 255, 255));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(strokeWidth);

        brushPath = new Path();
        // Integer division rounds down; a 301-pixel brush gives center 150 and radius 150.
        brushPath.addCircle(brushWidth / 2, brushHeight / 2, brushWidth / 2, Path.Direction.CCW);
    }


    /**
     * Receives events only from the zoom/multi-touch branch of onTouch. Returning true from
     * onScaleBegin accepts every pinch.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // ScaleFactor > 1 means zoom in
            // ScaleFactor < 1 means zoom out
            float scaleFactor = detector.getScaleFactor();

            // The view is updated only when updateScaleFactor reports a change.
            if (scaleUtils.updateScaleFactor(scaleFactor)) {
                gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                gpuImageView.requestRender();
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);

            // A pinch that ends below 1x does not stay zoomed out; scaleUtils is reset before the
            // final scale and translation are applied.
            if (scaleUtils.getCurrentScale() < 1.0f) {
                scaleUtils.reset();
            }

            gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());

            // Sends the brush size to the filter again, because it depends on the square root of
            // the new scale; for example, scale 4 gives a factor of 2.
            setBrushRadius(brushRadius);

            gpuImageView.requestRender();
        }
    }

    /**
     * Called when a second finger lands. It throws away the points of the unfinished stroke by
     * restoring the filter's last committed mask into mask, then redraws.
     */
    private void resetStroke() {
        showBrush = false;
        maskFilter.revertToLastProcessedMask(mask);
        refreshBitmap();
    }

    /**
     * Moves the filter's history forward one step when a redo is available, updates both buttons,
     * and then always reloads the mask into resultBitmap.
     */
    @Override
    public void refreshFragment() {

        if(maskFilter.isRedoAvailable()){
            maskFilter.redo();
            setUndoEnabled(maskFilter.isUndoAvailable());
            setRedoEnabled(maskFilter.isRedoAvailable());
        }

        maskFilter.getMaskMat(mask);
        rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(mask, rgbaMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(mask, resultBitmap);
        refreshView(false);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * The four brush modes set both touchMode and defaultTouchMode, so leaving zoom returns to
     * them. TOUCH_ZOOM changes touchMode only. The two magic modes need ProUtils.isPro();
     * otherwise a purchase sheet opens and the mode stays as it was.
     */
    @Override
    public void onModeSelected(TouchMode mode, boolean reset) {
        switch (mode){
            case TOUCH_MAGIC_BRUSH:
                if(ProUtils.isPro()) {

                    defaultTouchMode = touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    brushMode = mode;

                    // A fragment host is treated as a LanmeroFragment. Without one, only a
                    // CutoutOrOriginalActivity host gets its slider and hint updated. Magic modes
                    // show the edge-strength progress on the slider.
                    if(fragment != null) {
                        ((LanmeroFragment) fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                        ((LanmeroFragment) fragment).setSeekContainerVisible(true);
                    } else {
                        if(hostActivity instanceof CutoutOrOriginalActivity){
                            ((CutoutOrOriginalActivity)hostActivity).getBrushSizeSeekBar().setProgress(getEdgeStrengthProgress());
                            ((CutoutOrOriginalActivity)hostActivity).setSwipeHintVisible(true);
                        }
                    }
                } else {
                    ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(hostActivity);
                    referralBottomSheet.showPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                }
                break;
            case TOUCH_MAGIC_ERASE:
                if(ProUtils.isPro()) {

                    defaultTouchMode = touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    brushMode = mode;

                    if(fragment != null) {

                        ((LanmeroFragment) fragment).getSeekBar().setProgress(getEdgeStrengthProgress());
                        ((LanmeroFragment) fragment).setSeekContainerVisible(true);

                    } else {
                        if(hostActivity instanceof CutoutOrOriginalActivity){
                            ((CutoutOrOriginalActivity)hostActivity).getBrushSizeSeekBar().setProgress(getEdgeStrengthProgress());
                            ((CutoutOrOriginalActivity)hostActivity).setSwipeHintVisible(true);
                        }
                    }
                } else {
                    ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(hostActivity);
                    referralBottomSheet.showPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                }
                break;

            // Manual modes need no pro check and put the brush-radius progress on the slider.
            case MANUAL_SELECT_MODE:

                defaultTouchMode = touchMode = TouchMode.MANUAL_SELECT_MODE;
                brushMode = mode;

                if(fragment != null) {
                    ((LanmeroFragment) fragment).getSeekBar().setProgress(getBrushRadiusProgress());
                    ((LanmeroFragment) fragment).setSeekContainerVisible(true);
                } else {
                    if(hostActivity instanceof CutoutOrOriginalActivity){
                        ((CutoutOrOriginalActivity)hostActivity).getBrushSizeSeekBar().setProgress(getBrushRadiusProgress());
                        ((CutoutOrOriginalActivity)hostActivity).setSwipeHintVisible(true);
                    }
                }
                break;

            case MANUAL_ERASE_MODE:

                defaultTouchMode = touchMode = TouchMode.MANUAL_ERASE_MODE;
                brushMode = mode;

                if(fragment != null) {
                    ((LanmeroFragment) fragment).getSeekBar().setProgress(getBrushRadiusProgress());
                    ((LanmeroFragment) fragment).setSeekContainerVisible(true);
                } else {
                    if(hostActivity instanceof CutoutOrOriginalActivity){
                        ((CutoutOrOriginalActivity)hostActivity).getBrushSizeSeekBar().setProgress(getBrushRadiusProgress());
                        ((CutoutOrOriginalActivity)hostActivity).setSwipeHintVisible(true);
                    }
                }
                break;
            // Zoom hides the slider container or the swipe hint, depending on the host.
            case TOUCH_ZOOM:
                if (fragment != null) {
                    ((LanmeroFragment) fragment).setSeekContainerVisible(false);
                } else {
                    LanmeroBaseActivity baseActivity = hostActivity;
                    if (baseActivity instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity)hostActivity).setSwipeHintVisible(false);
                    }
                }

                touchMode = TouchMode.TOUCH_ZOOM;
                break;
            default:
                break;
        }
    }

    /**
     * Returns GONE whatever the mode.
     */
    public int getEdgeStrengthVisibility(){

        return View.GONE;
    }

    /**
     * The brush-size control is shown only in the two manual modes.
     */
    public int getBrushVisibility(){
        if(touchMode == TouchMode.MANUAL_SELECT_MODE ||touchMode == TouchMode.MANUAL_ERASE_MODE){
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Edge-strength slider. 0 maps to 1, 100 to 20, and anything else to ceil(v * 20 / 100): 37
     * gives ceil(7.4) = 8 and 1 gives ceil(0.2) = 1. The filter is called only when the mapped
     * value changes.
     */
    @Override
    public void onIndex(int value) {

        edgeStrengthProgress = value;

        int mappedValue = 1;

        if(edgeStrengthProgress == 0){
            mappedValue = 1;
        } else if(edgeStrengthProgress == 100){
            mappedValue = 20;
        } else {
            mappedValue = (int)Math.ceil((value * 20f)/100);
        }

        if(edgeStrength != mappedValue) {
            setEdgeStrength(mappedValue);
        }
    }

    /**
     * Uses the same 0..100 to 1..20 mapping as onIndex.
     */
    @Override
    public void onItemIndex(int value) {
        // The raw position is stored even when the mapped radius is unchanged, so
        // getBrushRadiusProgress returns the exact slider position for the next mode switch.
        brushRadiusProgress = value;

        int mappedValue = 1;

        if(brushRadiusProgress == 0){
            mappedValue = 1;
        } else if(brushRadiusProgress == 100){
            mappedValue = 20;
        } else {
            mappedValue = (int)Math.ceil((value * 20f)/100);
        }


        if(brushRadius != mappedValue) {
            setBrushRadius(mappedValue);
        }
    }

    /**
     * Called at the end of every loadBitmap.
     */
    public void setExecuterCompleteListener(CompleteCallback completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Every bitmap set this way starts in TOUCH_MAGIC_BRUSH as both the current and the
        // default mode.
        loadBitmap(bitmap, TouchMode.TOUCH_MAGIC_BRUSH);
    }

    /**
     * progress is the mapped 1..20 radius, as onItemIndex and onScaleEnd pass it. The filter also
     * gets the square root of the current zoom; at scale 2.25 that is 1.5. The stored value is
     * sent again on each load and at the end of each pinch.
     */
    public void setBrushRadius(int progress) {

        this.brushRadius = progress;

        if(maskFilter != null){
            maskFilter.setBrushSize(progress, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    /**
     * Stored so the next loadBitmap can pass it to the new filter state; the filter gets it at
     * once only if it exists.
     */
    public void setEdgeStrength(int progress){

        this.edgeStrength = progress;

        if(maskFilter != null){
            maskFilter.setEdgeStrength(progress);
        }
    }

    public int getBrushRadiusProgress(){
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress(){
        return edgeStrengthProgress;
    }

    @Override
    public TouchMode getTouchMode(){
        return touchMode;
    }

    @Override
    public TouchMode getDefaultTouchMode(){

        return defaultTouchMode;
    }

    /**
     * After the base class flips zoom, touchMode follows it: TOUCH_ZOOM when enabled, otherwise
     * the last brush mode kept in defaultTouchMode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (isZoomEnabled()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = defaultTouchMode;
        }
    }

    /**
     * Moves the filter's history back one step when an undo is available. When that empties the
     * history, the black background or compare icon is turned off and needsRefresh is set, so the
     * next stroke posts onMaskReady again. The mask is reloaded in every case.
     */
    @Override
    public void onDone() {
        if (maskFilter.isUndoAvailable()) {

            maskFilter.undo();
            setUndoEnabled(maskFilter.isUndoAvailable());
            setRedoEnabled(maskFilter.isRedoAvailable());

            if(!maskFilter.isUndoAvailable()) {
                if (fragment != null) {
                    ((LanmeroFragment)fragment).setBgBlackVisible(false);
                } else {
                    LanmeroBaseActivity baseActivity = hostActivity;
                    if (baseActivity instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity)hostActivity).setCompareIconState(false);
                    }
                }
                needsRefresh = true;
            }
        }

        maskFilter.getMaskMat(mask);
        rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(mask, rgbaMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(mask, resultBitmap);
        refreshView(false);
    }

    /**
     * While a stroke is shown, computes a brushWidth x brushHeight box around touchPoint and
     * shifts it back inside the bitmap size. Example: width 1000, brush 250, x 950 gives left 825
     * and right 1075, clamped to 750 and 1000. Only the right and bottom edges are clamped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(showBrush){

            int left = touchPoint.x - brushWidth / 2;
            int top = touchPoint.y - brushHeight / 2;
            int right = left + brushWidth;
            int bottom = top + brushHeight;

            if (right > sourceBitmap.getWidth()) {
                left = sourceBitmap.getWidth() - brushWidth;
                right = sourceBitmap.getWidth();
            }

            if (bottom > sourceBitmap.getHeight()) {
                top = sourceBitmap.getHeight() - brushHeight;
                bottom = sourceBitmap.getHeight();
            }
        }
    }

    /**
     * Uses imageWidth and imageHeight as they are at the moment of the size change; loadBitmap
     * does not recompute these values itself.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = (int) (w - (getPaddingLeft() + getPaddingRight()));
        viewHeight = (int) (h - (getPaddingTop() + getPaddingBottom()));

        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

        scaleX = Math.max((float) imageWidth / viewWidth, (float) imageHeight / viewHeight);
        scaleY = Math.max((float) imageWidth / viewWidth, (float) imageHeight / viewHeight);

        // Integer division: a width of 1081 puts centerX at 540.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * Consumes every event. The first switch only tracks multi-touch state; the second part either
     * paints in a brush mode or passes events to the pinch detector and one-finger pan.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            // The lift that ends a multi-touch gesture returns here, so it does not commit a
            // stroke or touch the undo buttons.
            case MotionEvent.ACTION_UP:
                if (multiTouch) {
                    multiTouch = false;
                    dragging = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                // A second finger aborts the stroke in progress before it can be committed.
                resetStroke();
                break;
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
        }

        // Once a second finger has landed, even brush modes fall to the zoom branch, so a pinch
        // zooms in any mode.
        if(touchMode != TouchMode.TOUCH_ZOOM && !multiTouch) {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            touchPoint = new Point(x, y);

            showBrush = true;

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    paintAt(new org.opencv.core.Point(x, y));

                    onStrokeStart();

                    break;

                case MotionEvent.ACTION_MOVE:
                    paintAt(new org.opencv.core.Point(x, y));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_UP:

                    // Lifting the finger commits the stroke to the filter's history, which
                    // resetStroke later restores to, and then reloads the committed mask.
                    showBrush = false;

                    maskFilter.updateProcessedMaskMatArray();

                    maskFilter.getMaskMat(mask);
                    refreshBitmap();

                    if(needsRefresh){
                        needsRefresh = false;
                        // Posted rather than called, so onMaskReady runs after this touch event
                        // has been handled.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMaskReady();
                            }
                        });
                    }

                    // A new stroke enables undo and clears redo on a fragment or
                    // CutoutOrOriginalActivity host.
                    if (fragment != null) {
                        ((LanmeroFragment) fragment).updateUndoState(true);
                        ((LanmeroFragment) fragment).updateRedoState(false);
                    } else {
                        LanmeroBaseActivity baseActivity = hostActivity;

                        if (baseActivity instanceof CutoutOrOriginalActivity) {
                            ((CutoutOrOriginalActivity)hostActivity).setUndoEnabled(true);
                            ((CutoutOrOriginalActivity)hostActivity).setRedoEnabled(false);
                        } else if (baseActivity instanceof PortraitCutoutActivity) {
                            ((PortraitCutoutActivity)hostActivity).setRedoEnabled(true);
                            ((PortraitCutoutActivity)hostActivity).setUndoEnabled(false);
                        }
                    }

                    break;
            }
            invalidate();
        } else {
            // The detector sees every event in this branch, including the ones that pan.
            scaleDetector.onTouchEvent(ev);

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    dragging = true;
                    final int pointerIndex = ev.getActionIndex();
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    lastTouchPoint = new PointF(x, y);
                    activePointerId = ev.getPointerId(pointerIndex);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // Panning needs exactly one finger and dragging set; a pointer going down or
                    // up clears dragging, so the pan stops once a second finger joins.
                    if (!dragging || ev.getPointerCount() > 1) {
                        break;
                    }

                    final int pointerIndex = ev.findPointerIndex(activePointerId);

                    if (ev.getActionIndex() != pointerIndex)
                        break;

                    final int x = (int) ev.getX(pointerIndex);
                    final int y = (int) ev.getY(pointerIndex);

                    final float dx = x - lastTouchPoint.x;
                    // Vertical distance is inverted so that upward drags are positive, which
                    // matches the subtraction in paintAt.
                    final float dy = lastTouchPoint.y - y;

                    // lastTouchPoint is not updated during the move, so dx and dy are totals since
                    // the finger went down, not per-event steps.
                    translationX = scaleUtils.getXTranslation(dx);
                    translationY = scaleUtils.getYTranslation(dy);

                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), translationX, translationY);
                    gpuImageView.requestRender();

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if(dragging) {
                        // Committing the offsets makes the next drag start from where this one
                        // ended.
                        scaleUtils.setCurrentTranslation(translationX, translationY);
                    }
                    dragging = true;
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_POINTER_UP: {
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging  = false;
                    break;
            }
        }
        
        return true;
    }

    /**
     * Posted to the main looper so that the filter callers can run off the UI thread; a fragment
     * host is updated through updateRedoState.
     */
    public void setRedoEnabled(boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(fragment != null){
                    ((LanmeroFragment)fragment).updateRedoState(enabled);
                } else {
                    LanmeroBaseActivity activity = hostActivity;
                    if (activity instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity)activity).setRedoEnabled(enabled);
                    } else if(activity instanceof PortraitCutoutActivity){
                        ((PortraitCutoutActivity)activity).setUndoEnabled(enabled);
                    }
                }
            }
        });
    }

    /**
     * Posted to the main looper like setRedoEnabled; a fragment host is updated through
     * updateUndoState.
     */
    public void setUndoEnabled(boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(fragment != null){
                    ((LanmeroFragment)fragment).updateUndoState(enabled);
                } else {
                    LanmeroBaseActivity activity = hostActivity;
                    if (activity instanceof CutoutOrOriginalActivity) {
                        ((CutoutOrOriginalActivity)hostActivity).setUndoEnabled(enabled);
                    } else if(activity instanceof PortraitCutoutActivity){
                        ((PortraitCutoutActivity)hostActivity).setRedoEnabled(enabled);
                    }
                }
            }
        });
    }

    /**
     * maskFilter is created only on the first call. Every call gives it the new base image, which
     * starts a new native state, and then the brush size and edge strength; mask, rgbaMat and
     * resultBitmap are recreated. The brush overlay is sized to a quarter of the bitmap width.
     */
    public void loadBitmap(Bitmap bitmap, TouchMode mode){

        sourceBitmap = bitmap;
        // Example: a 1200-pixel-wide bitmap gives a 300x300 brush box.
        brushHeight = brushWidth = sourceBitmap.getWidth() / 4;

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        touchMode = mode;
        defaultTouchMode = mode;

        // The old native buffers are freed before new Mats replace them.
        if (mask != null) mask.release();
        if (rgbaMat != null) rgbaMat.release();
        mask = new Mat();
        rgbaMat = new Mat();

        // Uses the input bitmap's config, or a default from getConfigOrDefault.
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), com.lanmero.util.Utils.getConfigOrDefault(bitmap));

        Mat tmpMat = new Mat();
        Utils.bitmapToMat(bitmap, tmpMat);

        if (sourceMat != null) sourceMat.release();
        sourceMat = new Mat();

        // The alpha channel is dropped; the filter's base image is three-channel RGB.
        Imgproc.cvtColor(tmpMat, sourceMat, Imgproc.COLOR_RGBA2RGB);

        tmpMat.release();

        if(maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
        }
        maskFilter.setBaseMat(sourceMat);
        maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        maskFilter.setEdgeStrength(edgeStrength);

        // The mask is allocated as height x width single-channel before getMaskMat fills it from
        // the new filter state.
        mask.create(resultBitmap.getHeight(), resultBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMaskMat(mask);

        rgbaMat.create(mask.rows(), mask.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(mask, rgbaMat, Imgproc.COLOR_GRAY2BGRA);
        Utils.matToBitmap(mask, resultBitmap);

        initBrushOverlay();

        // The only refreshView call that passes true.
        refreshView(true);

        // Called last, after the mask, bitmap and view are ready.
        if(completeListener != null){
            completeListener.onComplete();
        }
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

}
