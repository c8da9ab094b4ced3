/*
 * Lets the user draw freehand lasso shapes over the image being cut out, turns them into a
 * selection mask, and switches among lasso, foreground and background, magic brush and erase, and
 * manual select and erase modes. setBitmap downscales the image, enters lasso mode and creates the
 * point lists; onSizeChanged works out where that image sits inside the view; onTouch builds
 * closed paths that onDraw paints; applyLassoSelection rasterizes them, crops to the image
 * rectangle and hands the mask to the superclass. The GPU view shows a tinted mask overlay, or a
 * mask or inverted preview, with at most one of those two previews on. The magic modes pass a
 * purchase check first.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.UiControlTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import app.callback.ClearCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.ResetCallback;
import app.callback.SliderCallback;
import app.core.BitmapHelper;
import app.filter2.ColorOverlayFilter;
import app.tools.ActivityUtils;
import image.effects.BaseMaskFilter;
import image.effects.BrushMaskFilter;
import image.effects.MaskBlendFilter;

import org.opencv.core.Point;

public class LassoCutoutView extends BaseImageEditView implements SliderCallback, UiControlTools.TouchModeListener {
    private Path currentPath;
    private Paint strokePaint;
    private Paint fillPaint;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Closed lasso shapes in drawing order; strokeWidths holds each shape's width in pixels at the
     * same index and pointHistory its raw touch points, so the three lists are always added to and
     * removed from together.
     */
    private ArrayList<Path> lassoPaths;
    private ArrayList<Float> strokeWidths;
    private boolean touching = false;
    private LanmeroBaseActivity hostActivity;
    private BaseFragment toolFragment;
    android.graphics.Point lastPoint;
    private Paint guidePaint;
    /**
     * Lasso outline width in dp; onSliderRange sets it and getStrokeWidthInPixels converts it.
     */
    private int strokeWidthDp = 30;
    private ArrayList<ArrayList<Point>> pointHistory;
    private ArrayList<Point> currentPoints;
    protected boolean firstStroke = true;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Size of scaledBitmap, the downscaled working image, which onSizeChanged fits into the view.
     */
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Rectangle of the fitted image inside the view, set by onSizeChanged; applyLassoSelection
     * crops the mask to it.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int quarterScreenWidth;
    private int quarterScreenHeight;
    private float sourceScaleX;
    private float sourceScaleY;
    private Bitmap scaledBitmap;
    protected Bitmap previewBitmap;
    /**
     * Size of the last canvas seen by onDraw, used for the mask bitmap in applyLassoSelection, so
     * the view must have drawn once before a selection is applied.
     */
    private int canvasWidth;
    private int canvasHeight;
    protected LoadCallback firstTouchListener;
    /**
     * Each one is called when undoOrEnterLasso switches back to lasso mode.
     */
    private ArrayList<ClearCallback> backListeners;
    private View menuView;
    private UiControlTools controlTools = null;

    private boolean maskEnabled = false;
    private GPUImageFilterGroup filterGroup;
    private ColorOverlayFilter colorFilter;
    private MaskBlendFilter maskFilter;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float aspectRatio;
    /**
     * Set when a user without paid access picks the try option in the purchase sheet; from then on
     * both magic modes pass without the sheet for the life of this view.
     */
    private boolean purchaseUnlocked = false;
    private CutoutToolView editorController;
    private boolean invertEnabled = false;
    private ResetCallback cutoutListener;
    /**
     * Last mode accepted by onModeSelected; closing the purchase sheet selects it again in the
     * tools.
     */
    private TouchMode pendingMode;
    /**
     * Pixel budget for the working image: 720 × 960 = 691,200 pixels.
     */
    private int maxPixelCount = 720 * 960;

    /**
     * Flips the inverted preview and always clears the mask flag; turning it off puts the plain
     * overlay back. Returns the new state.
     */
    public boolean toggleInvert(GPUImageView gpuImageView) {
        invertEnabled = !invertEnabled;
        maskEnabled = false;
        if (invertEnabled) {
            applyInvertFilter();
        } else {
            restoreImage();
        }
        return invertEnabled; // Return current invert state
    }

    /**
     * Counterpart of toggleInvert: flips the mask preview, clears the invert flag and returns the
     * new state.
     */
    public boolean toggleMask(GPUImageView gpuImageView) {
        maskEnabled = !maskEnabled;
        invertEnabled = false;
        if (maskEnabled) {
            applyMaskPreview();
        } else {
            restoreImage();
        }
        return maskEnabled;
    }

    /**
     * Blends previewBitmap with the current resultBitmap; previewBitmap is set in setBitmap only
     * if a GPU view was attached at that time.
     */
    private void applyMaskPreview() {
        MaskBlendFilter blendFilter = new MaskBlendFilter();
        blendFilter.setBitmap(previewBitmap);
        blendFilter.setResultBitmap(resultBitmap);
        gpuImageView.setFilter(blendFilter);
    }

    /**
     * Builds the paints at the current width: strokePaint draws the blue outline with round caps,
     * fillPaint fills the enclosed area in the same blue, guidePaint is a white outline. Also
     * creates the empty path and width lists.
     */
    private void initLassoPaints() {
        float strokeWidth = Utils.dpToPxFor(hostActivity, strokeWidthDp);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ContextCompat.getColor(hostActivity, R.color.lanmero_blue));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(2f);
        fillPaint.setColor(ContextCompat.getColor(hostActivity, R.color.lanmero_blue));

        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.argb(255, 255, 255, 255));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(strokeWidth);
        lassoPaths = new ArrayList<>();
        strokeWidths = new ArrayList<>();
        currentPath = new Path();
    }

    /**
     * context must be a LanmeroActivity, or the casts below throw.
     */
    public LassoCutoutView(Context context, CutoutToolView editorController) {
        // The superclass gets a null fragment; this class takes its fragment from the activity
        // instead. setWillNotDraw(false) is needed for onDraw to run, and touch events come to
        // this view's own onTouch.
        super(context, null);
        hostActivity = (LanmeroBaseActivity) context;
        toolFragment = ((LanmeroActivity) hostActivity).getFragment();
        this.editorController = editorController;
        setWillNotDraw(false);
        setOnTouchListener(this);
        backListeners = new ArrayList<ClearCallback>();
        initLassoPaints();
    }

    /**
     * Outside lasso mode, commits pending foreground marks through finishMagicSelection before a
     * new stroke; the callback is empty, so nothing follows its completion.
     */
    public void onStrokeStart() {
        if (touchMode != TouchMode.LASSO_MODE && super.hasForegroundMarks()) {
            super.finishMagicSelection(new ReadyCallback() {
                @Override
                public void onReady() {
                }
            });
        }
    }

    /**
     * Works as the undo step. In lasso mode it drops the newest shape; with just one left it
     * clears all three lists, notifies the cutout listener and sets firstStroke again so the next
     * finished stroke fires firstTouchListener. In other modes it undoes brush marks if any exist,
     * otherwise returns to lasso mode.
     */
    public void undoOrEnterLasso() {

        if (touchMode == TouchMode.LASSO_MODE) {
            // Refreshes the overlay and discards any half-drawn path before shapes are removed.
            invalidateOverlay(false);
            currentPath.reset();
            // With an empty list neither branch runs, so nothing changes.
            if (lassoPaths.size() == 1) {
                lassoPaths.clear();
                strokeWidths.clear();
                pointHistory.clear();
                invalidate();
                if (cutoutListener != null)
                    cutoutListener.onReset();
                firstStroke = true;
            } else if (lassoPaths.size() > 1) {
                lassoPaths.remove(lassoPaths.size() - 1);
                strokeWidths.remove(strokeWidths.size() - 1);
                pointHistory.remove(pointHistory.size() - 1);
                invalidate();
            }

        } else {
            if (super.hasBackgroundMarks()) {
                // When the reset finishes and no background marks remain, toggling the active
                // preview off returns the GPU view to the plain overlay.
                super.resetSelectionAsync(new ReadyCallback() {
                    @Override
                    public void onReady() {
                        if (!LassoCutoutView.super.hasBackgroundMarks()) {
                            if (maskEnabled) {
                                toggleMask(gpuImageView);
                            } else if (invertEnabled) {
                                toggleInvert(gpuImageView);
                            }
                        }
                    }
                });
            } else {
                // Nothing to undo: go back to lasso drawing, hide the compare, pan and redo
                // controls, and call each back listener.
                touchMode = TouchMode.LASSO_MODE;
                ((LanmeroFragment) toolFragment).updateCompareIcon();
                ((LanmeroFragment) toolFragment).setCompareVisible(false);
                ((LanmeroFragment) toolFragment).setPanVisible(false);
                ((LanmeroFragment) toolFragment).setRedoVisible(false);
                for (int i = 0; i < backListeners.size(); ++i) {
                    backListeners.get(i).onClear();
                }
                // Dims this overlay to 60% so the image shows through while drawing;
                // applyLassoSelection sets full opacity again.
                setAlpha(0.6f);
                invalidate();
                editorController.showCutoutPanel();
            }
        }
    }

    /**
     * Shows resultBitmap through a brush mask filter; invalidateOverlay(false) calls this again
     * after each mask change while invertEnabled is set.
     */
    public void applyInvertFilter() {
        BaseMaskFilter maskFilter = new BrushMaskFilter();
        maskFilter.setBitmap(resultBitmap);
        gpuImageView.setFilter(maskFilter);
    }

    /**
     * Turns the drawn shapes into a selection and switches to foreground mode; returns false and
     * changes nothing when no shape was drawn.
     */
    public boolean applyLassoSelection() {
        if (lassoPaths.size() == 0) {
            return false;
        }
        touchMode = TouchMode.FG_MODE;
        // Paints every shape, filled and outlined at its own recorded width, onto a bitmap the
        // size of the last drawn canvas, so mask pixels line up with view coordinates.
        Bitmap lassoMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(lassoMask);
        for (int i = 0; i < lassoPaths.size(); i++) {
            Path path = lassoPaths.get(i);
            strokePaint.setStrokeWidth(strokeWidths.get(i));
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        // The loop left the paint at the last shape's width, so the current slider width is set
        // back.
        strokePaint.setStrokeWidth(getStrokeWidthInPixels());
        // Crops to the fitted image rectangle from onSizeChanged; with offsets 90 and 0 and size
        // 900×1200, view x 90 becomes mask x 0.
        Bitmap croppedBitmap = Bitmap.createBitmap(lassoMask, offsetX, offsetY, previewWidth, previewHeight);

        setMaskFromBitmap(croppedBitmap);
        // Both bitmaps are recycled right after setMaskFromBitmap, so that call must be done
        // reading them when it returns.
        lassoMask.recycle();
        croppedBitmap.recycle();
        invalidate();
        setAlpha(1f);
        ((LanmeroFragment) toolFragment).setCompareVisible(true);
        return true;
    }

    public void resetControlTools() {
        if (controlTools != null) {
            controlTools.rebuild();
        }
    }

    /**
     * In lasso mode a mark means at least one finished lasso shape; onTouch passes this result to
     * the fragment's undo state after each stroke.
     */
    @Override
    public boolean hasBackgroundMarks() {
        if (touchMode == TouchMode.LASSO_MODE) {
            return lassoPaths != null && lassoPaths.size() > 0;
        }
        return super.hasBackgroundMarks();
    }

    /**
     * Besides returning this view, dims it to 60%.
     */
    public View getOverlappingView() {
        setAlpha(0.6f);
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidthDp;
    }

    public float getStrokeWidthInPixels() {
        return Utils.dpToPxFor(hostActivity, strokeWidthDp);
    }

    /**
     * Records the canvas size for applyLassoSelection, then in lasso mode repaints every finished
     * shape at its recorded width and the stroke in progress at the current width; other modes add
     * nothing to what the superclass draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        switch (touchMode) {
            case LASSO_MODE:
                for (int i = 0; i < lassoPaths.size(); i++) {
                    Path path = lassoPaths.get(i);
                    strokePaint.setStrokeWidth(strokeWidths.get(i));
                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, strokePaint);

                }
                strokePaint.setStrokeWidth(getStrokeWidthInPixels());
                canvas.drawPath(currentPath, strokePaint);
                break;
            default:
                break;
        }
    }

    /**
     * Fits the scaled image into the padded view with one scale, the larger of the two ratios, and
     * centres it. Source 720×960 in a 1080×1200 view gives ratios 0.667 and 0.8, scale 0.8,
     * preview 900×1200, offsets 90 and 0. Before setBitmap sets the source size the rectangle
     * comes out zero-sized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingW = getPaddingLeft() + getPaddingRight();
        int paddingH = getPaddingTop() + getPaddingBottom();

        viewWidth = w - paddingW;
        viewHeight = h - paddingH;
        sourceScaleX = (float) sourceWidth / viewWidth;
        sourceScaleY = (float) sourceHeight / viewHeight;

        float finalScale = Math.max(sourceScaleX, sourceScaleY);

        sourceScaleX = finalScale;
        sourceScaleY = finalScale;

        previewWidth = (int) (sourceWidth / finalScale);
        previewHeight = (int) (sourceHeight / finalScale);

        offsetX = (viewWidth - previewWidth) / 2;
        offsetY = (viewHeight - previewHeight) / 2;
    }

    /**
     * In lasso mode every event is consumed: each point is appended to currentPoints, which is
     * null until setBitmap runs; the path starts on DOWN, grows by smoothed curves on MOVE, and on
     * UP is copied, closed and stored. Other modes go to the superclass handler.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchMode == TouchMode.LASSO_MODE) {
            // ACTION_MASK strips the pointer index bits, so secondary pointer events match no case
            // and only add a point.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            int x = (int) event.getX();
            int y = (int) event.getY();
            currentPoints.add(new Point(x, y));
            lastPoint = new android.graphics.Point(x, y);

            touching = true;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (touchMode == TouchMode.LASSO_MODE) {
                        startX = (x);
                        startY = (y);
                        currentPath = new Path();
                        currentPath.moveTo(startX, startY);
                    } else {
                        recordTouch(new TouchPoint(x, y));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Smoothing: the previous point is the control point and the midpoint to the
                    // new point is the end. lastX/lastY still hold the previous event here
                    // because they are updated after the switch.
                    float x2mid = (x + lastX) / 2f;
                    float y2mid = (y + lastY) / 2f;
                    currentPath.quadTo(lastX, lastY, x2mid, y2mid);
                    break;

                case MotionEvent.ACTION_UP:

                    // The path is copied before closing so currentPath can be reset for the next
                    // stroke; close() joins the end back to the start to form the lasso.
                    Path finalPath = new Path();
                    finalPath.addPath(currentPath);
                    finalPath.close();

                    lassoPaths.add(finalPath);
                    // Stores the width in use now, so a later slider change leaves finished shapes
                    // as drawn.
                    strokeWidths.add(getStrokeWidthInPixels());
                    currentPath.reset();
                    // The finished point list goes into history and a new list starts, rather than
                    // clearing the stored one.
                    pointHistory.add(currentPoints);
                    currentPoints = new ArrayList<>();

                    // Only the first finished stroke of this view, or the first after undo removed
                    // the last shape, posts firstTouchListener to the main thread.
                    if (firstStroke) {
                        firstStroke = false;
                        if (firstTouchListener != null) {
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    firstTouchListener.onLoad();
                                }
                            });
                        }
                    }

                    ((LanmeroFragment) toolFragment).updateUndoState(hasBackgroundMarks());
                    touching = false;
                    break;
            }

            // Redraws on every event so the stroke in progress follows the finger.
            invalidate();
            lastX = x;
            lastY = y;

            return true;
        }
        return super.onTouch(v, event);
    }

    private void recordTouch(TouchPoint touchPoint) {
    }

    /**
     * Downscales to about maxPixelCount pixels with even sides. A 1440×1920 image gives 2,764,800
     * / 691,200 = 4, scale 2, result 720×960; an image at or under the budget keeps its size.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;

        // Downscale so that the pixel count stays within maxPixelCount
        double scale = Math.sqrt(
                (float) (originalBitmap.getWidth() * originalBitmap.getHeight()) / maxPixelCount
        );

        int newW = originalBitmap.getWidth();
        int newH = originalBitmap.getHeight();

        // Rounding up to even can put the count slightly over the budget, as 721 becomes 722.
        if (scale > 1.0) {
            newW = (int) (originalBitmap.getWidth() / scale);
            newH = (int) (originalBitmap.getHeight() / scale);

            // ensure even numbers
            if (newW % 2 == 1) newW++;
            if (newH % 2 == 1) newH++;
        }

        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newW, newH, true);

        requestRefresh();
        // aspectRatio comes from the original bitmap, not the scaled one.
        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        quarterScreenWidth = displayMetrics.widthPixels / 4;
        quarterScreenHeight = quarterScreenWidth; // Keeping it square

        sourceWidth = scaledBitmap.getWidth();
        sourceHeight = scaledBitmap.getHeight();

        // Every new image starts in lasso mode with empty point lists; lasso shapes already drawn
        // are kept.
        touchMode = TouchMode.LASSO_MODE;
        pointHistory = new ArrayList<>();
        currentPoints = new ArrayList<>();

        // previewBitmap is refreshed only when a GPU view is already set, so setGPUImageView needs
        // to come before this for the mask preview to use the new image.
        if (gpuImageView != null) {
            previewBitmap = BitmapHelper.scaleToFit(scaledBitmap, gpuImageView.getWidth(), gpuImageView.getHeight());

            gpuImageView.resetImage(scaledBitmap);
            gpuImageView.requestRender();
        }
        super.setBitmap(scaledBitmap);
    }

    /**
     * Puts the scaled image and the overlay filter group back on the GPU view after a preview,
     * then refreshes the mask; filterGroup must already exist from invalidateOverlay(true).
     */
    public void restoreImage() {
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(filterGroup);
        invalidateOverlay(false);
    };

    /**
     * With reset, builds a new filter chain: a theme-colour tint followed by a mask blend of
     * scaledBitmap with resultBitmap. Without reset, only feeds the latest resultBitmap into the
     * existing mask filter, so a reset call must have come first, and puts the mask or invert
     * preview back if one is on.
     */
    @Override
    protected void invalidateOverlay(boolean reset) {
        if (reset) {
            filterGroup = new GPUImageFilterGroup();
            filterGroup.enableRescale();
            colorFilter = new ColorOverlayFilter(ContextCompat.getColor(hostActivity, R.color.app_theme_color_mask));
            maskFilter = new MaskBlendFilter();
            maskFilter.setBitmap(scaledBitmap);
            maskFilter.setResultBitmap(resultBitmap);
            filterGroup.addFilter(colorFilter);
            filterGroup.addFilter(maskFilter);
            gpuImageView.setFilter(filterGroup);
        } else {
            maskFilter.clearResult();
            maskFilter.setResultBitmap(resultBitmap);
            gpuImageView.requestRender();
            if (maskEnabled) {
                applyMaskPreview();
            } else if (invertEnabled) {
                applyInvertFilter();
            }
        }
    }

    /**
     * minRange picks the setting: 0 is stroke width, half the max in dp (max 60 gives 30 dp); 1 is
     * smoothness, 1 + max×14/100 in integer maths (max 100 gives 15, max 50 gives 8). Other values
     * are ignored.
     */
    @Override
    public void onSliderRange(Enums.SliderType type, int minRange, int maxRange) {
        if (minRange == 0) {
            strokeWidthDp = maxRange / 2;
            strokePaint.setStrokeWidth(getStrokeWidthInPixels());
        } else if (minRange == 1) {
            int finalVal = 1 + (maxRange * 14 / 100);
            setSmoothnessRadius(finalVal);
        }
    }

    @Override
    public void onSliderChanged(Enums.SliderType type, int value) {
    }

    @Override
    public void onSliderStop(Enums.SliderType type, int value) {
    }

    /**
     * Inflates the control menu, listens for mode picks from its tools and marks the current mode
     * in them through selectModeQuietly.
     */
    protected void inflateMenu() {
        menuView = inflater.inflate(R.layout.view_creative_filter_menu, null);
        controlTools = (UiControlTools) menuView.findViewById(R.id.controlTools);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menuView.setLayoutParams(params);
        controlTools.setTouchModeListener(this);
        syncControlTools();
    }

    /**
     * Inflates a new menu on every call and replaces controlTools with the new one.
     */
    public View getPopulatedView() {
        inflateMenu();
        return menuView;
    }

    /**
     * Unlike hasBackgroundMarks, counts lasso shapes in any mode.
     */
    public boolean hasPaths() {
        return lassoPaths != null && lassoPaths.size() > 0;
    }

    public void onStrokeStartAction() {
        if (toolFragment != null && toolFragment instanceof LanmeroFragment) {
            ((LanmeroFragment) toolFragment).hideSeekbarPanel();
        }
    }

    public void syncControlTools() {
        if (controlTools != null) {
            controlTools.selectModeQuietly(getTouchMode());
        }
    }

    /**
     * Listeners accumulate; one added twice is called twice.
     */
    public void setBackListener(ClearCallback backListener) {
        backListeners.add(backListener);
    }

    /**
     * byUser is true only for a user pick while the tools are visible, and is forced false for the
     * first call after the purchase sheet is closed, so that call opens no slider; the flag is
     * cleared on every call.
     */
    @Override
    public void onModeSelected(TouchMode mode, boolean fromUser) {

        boolean byUser = (skipPurchasePrompt) ? false : (fromUser && controlTools != null && controlTools.getVisibility() == View.VISIBLE);
        skipPurchasePrompt = false;

        switch (mode) {

            // Foreground and background modes hide the top panel and open no slider.
            case FG_MODE:
                pendingMode = mode;
                touchMode = TouchMode.FG_MODE;
                ((LanmeroFragment) ((LanmeroActivity) hostActivity).getFragment()).hideTopPanel();
                break;

            case BG_MODE:
                pendingMode = mode;
                touchMode = TouchMode.BG_MODE;
                ((LanmeroFragment) ((LanmeroActivity) hostActivity).getFragment()).hideTopPanel();
                break;

            case TOUCH_MAGIC_BRUSH:

                // ---- Not paid and not unlocked yet: show the purchase sheet ----
                if (!ActivityUtils.hasPaidAccess() && !purchaseUnlocked) {
                    // Without paid access or an earlier unlock the mode is not applied yet: the
                    // try option unlocks and applies the brush with the filter paused, and closing
                    // selects pendingMode again in the tools.
                    ReferralBottomSheet sheet = new ReferralBottomSheet(
                            hostActivity,
                            new ReferralBottomSheet.ReferralCallback() {

                                @Override
                                public void onTryForNow() {
                                    purchaseUnlocked = true;

                                    pendingMode = mode;

                                    touchMode = TouchMode.TOUCH_MAGIC_BRUSH;

                                    pauseFilter();
                                }

                                @Override
                                public void onClose() {
                                    skipPurchasePrompt = true;
                                    controlTools.selectModeQuietly(pendingMode);
                                }

                            }
                    );
                    sheet.showDefaultPurchaseSheet(Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE);

                }

                // ---- Paid or unlocked -> proceed normally ----
                else {
                    pendingMode = mode;
                    touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    // Magic brush pauses the filter whereas magic erase resumes it; the
                    // edge-strength slider opens only for user picks, and never on the try path.
                    pauseFilter();
                    if (byUser)
                        ((LanmeroFragment) toolFragment).showBrushSlider(this, getEdgeStrengthProgress(), true);
                }

                break;

            case TOUCH_MAGIC_ERASE:

                // ---- Not paid and not unlocked yet: show the purchase sheet ----
                if (!ActivityUtils.hasPaidAccess() && !purchaseUnlocked) {
                    // Same check as the brush; both share purchaseUnlocked, so unlocking one
                    // unlocks the other.
                    ReferralBottomSheet sheet = new ReferralBottomSheet(
                            hostActivity,
                            new ReferralBottomSheet.ReferralCallback() {

                                @Override
                                public void onTryForNow() {
                                    purchaseUnlocked = true;

                                    pendingMode = mode;

                                    touchMode = TouchMode.TOUCH_MAGIC_ERASE;

                                    resumeFilter();
                                }

                                @Override
                                public void onClose() {
                                    skipPurchasePrompt = true;
                                    controlTools.selectModeQuietly(pendingMode);
                                }

                            }
                    );

                    sheet.showDefaultPurchaseSheet(Constants.PurchaseIntentType.CUTOUT_MAGIC_ERASE);

                }

                // ---- Paid or unlocked -> proceed normally ----
                else {
                    pendingMode = mode;
                    touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    resumeFilter();
                    if (byUser)
                        ((LanmeroFragment) toolFragment).showBrushSlider(this, getEdgeStrengthProgress(), true);
                }
                break;

            // Manual modes show the brush radius slider instead, again only for user picks.
            case MANUAL_SELECT_MODE:
                pendingMode = mode;
                touchMode = TouchMode.MANUAL_SELECT_MODE;
                if (byUser)
                    ((LanmeroFragment) ((LanmeroActivity) hostActivity).getFragment())
                            .showCollageSlider(this, getBrushRadiusProgress(), true);
                break;

            case MANUAL_ERASE_MODE:
                pendingMode = mode;
                touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (byUser)
                    ((LanmeroFragment) ((LanmeroActivity) hostActivity).getFragment())
                            .showCollageSlider(this, getBrushRadiusProgress(), true);
                break;
            default:
                break;
        }
    }
    /**
     * Set by the sheet's close handler and read once by the next onModeSelected.
     */
    private boolean skipPurchasePrompt = false;
    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    public void setCutoutListener(ResetCallback cutoutListener) {
        this.cutoutListener = cutoutListener;
    }

    public void setFirstTouchListener(LoadCallback firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    public void setGPUImageView(GPUImageView view) {
        gpuImageView = view;
    }

    /**
     * Sets the mode directly, without the purchase check, panels or sliders of onModeSelected.
     */
    @Override
    public void setToolMode(TouchMode lassoMode) {
        this.touchMode = lassoMode;
    }

}
