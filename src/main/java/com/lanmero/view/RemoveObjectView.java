/*
 * Lets the user mark strokes over an image in a GPU image view, then sends the preview and a
 * white-on-black mask of the strokes to a background inpainting processor and blends the result
 * in. A touch either pans and pinch-zooms (zoom mode or two fingers) or draws a stroke. Each
 * stroke and each removal pushes a snapshot of strokes, preview and edited flag onto the undo
 * stack and clears redo. onDone and refreshFragment move snapshots between the stacks. setBitmap
 * must run first, since it creates the paints and image size. A stored visit count and a purchase
 * check limit removals.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrefen.onnx.BackgroundImageProcessor;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.colorpicker.BaseSeekBar;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.NotNullList;

import app.callback.ActionCallback;
import app.callback.ReadyCallback;
import app.callback.SliderCallback;
import app.core.HomeSettings;
import app.drawing.PathData;
import app.drawing.StickerItem;
import app.filter2.FilterRenderer;
import com.lanmero.util.Utils;
import maskfilter.MaskBlendFilter;
import listeners.DownloadListener;
import listeners.RemovalCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

public class RemoveObjectView extends GpuFragmentView implements View.OnTouchListener {

    /**
     * Lowest scale kept after a pinch; onScaleEnd resets the zoom state when a gesture ends below
     * it.
     */
    private static final int MIN_ZOOM = 1;
    /**
     * Dividing a view dimension by this gives half of it, which turns an accumulated pan into
     * pixels in the stroke bounds check: a 1000 px wide view gives 500 px per unit.
     */
    private static final float scollFactor = 2.0f;

    /**
     * Preference key for the persisted count of sessions in which a removal was made.
     */
    private static final String PREF_REMOVE_OBJECT_VISIT_COUNT = "PREF_REMOVE_OBJECT_VISIT_COUNT";

    /**
     * Set on a press and cleared when a second finger lands; pan moves are ignored while it is
     * false.
     */
    private boolean touchDown;
    /**
     * Drawing by default; only TOUCH_ZOOM sends single-finger touches to panning.
     */
    private TouchMode touchMode = TouchMode.MANUAL_SELECT_MODE;
    /**
     * Stays 1 in this class and scales the half image size in the stroke bounds check.
     */
    private float zoomFactor = 1;
    private int viewWidth;
    private int viewHeight;
    /**
     * True while a stroke is in progress, so onDraw also paints the live strokePath.
     */
    private boolean drawingStroke;
    private Path strokePath;
    private Paint strokePaint;
    private int cursorWidth;
    private int cursorHeight;
    private Paint circlePaint;
    private Path cursorPath;
    /**
     * Brush size in dp; converted with Utils.dpToPx wherever a pixel width is needed.
     */
    private int brushSize = 30;
    /**
     * Strokes marked since the last removal, in view coordinates, each with its own pixel width.
     */
    private List<PathData> strokes;
    /**
     * Snapshots taken before each stroke and each removal; onDone restores the newest one.
     */
    private NotNullList<StickerItem> undoStack;
    /**
     * Snapshots pushed by onDone and restored by refreshFragment; cleared whenever a new stroke or
     * removal is made.
     */
    private NotNullList<StickerItem> redoStack;
    /**
     * Becomes true after a removal; it is stored in snapshots, so undo also restores the toolbar
     * and compare state.
     */
    private boolean edited;

    /**
     * Image-to-view ratio, the same on both axes, set in onSizeChanged.
     */
    private float scaleX, scaleY;
    private Bitmap scratchBitmap;
    private float centerX;
    private float centerY;
    /**
     * Position from the previous touch event, used as the control point of the next curve segment.
     */
    private int prevX;
    private int prevY;
    private TouchPoint currentPoint;

    // offset and crop
    private int cropOffsetX = 0, cropOffsetY = 0, cropWidth = 0, cropHeight = 0;

    /**
     * Press position of a pan; drag distances are measured from it.
     */
    private TouchPoint lastDownPoint;
    private int activePointerId;
    private float translateX;
    private float translateY;
    private boolean multiTouch;
    private int canvasWidth, canvasHeight;
    private int imageWidth, imageHeight;
    /**
     * removalPerformed gates the visit count and the purchase check. upgradePromptShown limits the
     * upgrade sheet to one showing per view. previewingOriginal hides the strokes while the source
     * image is shown.
     */
    private boolean removalPerformed, upgradePromptShown, previewingOriginal;
    /**
     * Read once in the constructor, so recordVisit writes this value plus one however often it
     * runs.
     */
    private final int visitCount;
    private ScaleGestureDetector scaleDetector;
    private final ScaleUtils scaleUtils;

    public RemoveObjectView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment, null);
        zoomEnabled = false;
        setWillNotDraw(false);
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaleUtils = new ScaleUtils();
        strokes = new ArrayList<>();
        undoStack = new NotNullList<>();
        redoStack = new NotNullList<>();
        visitCount = HomeSettings.getInt(hostActivity, PREF_REMOVE_OBJECT_VISIT_COUNT, 0);
        // Toolbar and compare start disabled because edited is still false here.
        this.getFragment().setToolbarActive(edited);
        this.getFragment().setCompareEnabled(edited);
        refreshControls();
    }

    /**
     * Swaps in a snapshot's bitmap, strokes and edited flag, re-renders the GPU view and redraws
     * the overlay, then refreshes undo, redo and button state. Callers push the current state onto
     * the opposite stack first.
     */
    private void restoreState(StickerItem removalItem) {
        previewBitmap = removalItem.getBitmap();
        getGPUImageView().resetImage(previewBitmap);
        getGPUImageView().requestRender();
        strokes = removalItem.getItems();
        edited = removalItem.isVisible();
        if (strokes.size() > 0) {
            setRadius(strokes.get(strokes.size() - 1).getStrokeWidth());
        }
        invalidate();
        this.getFragment().updateUndoState(canUndo());
        this.getFragment().updateRedoState(canRedo());
        refreshControls();
    }

    /**
     * Enables the remove button, with white text, only when at least one stroke exists; with none
     * it is disabled and greyed. The button is skipped until getPopulatedView has inflated
     * contentView, but the fragment's toolbar, compare, undo and redo states are updated on every
     * call.
     */
    private void refreshControls() {
        if (contentView != null) {
            if (strokes.size() == 0) {
                contentView.findViewById(R.id.tvRemove).setEnabled(false);
                ((TextView) contentView.findViewById(R.id.tvRemove))
                        .setTextColor(getResources().getColor(R.color.color_text_title));
            } else {
                contentView.findViewById(R.id.tvRemove).setEnabled(true);
                ((TextView) contentView.findViewById(R.id.tvRemove))
                        .setTextColor(getResources().getColor(R.color.white));
            }
        }
        this.getFragment().setToolbarActive(edited);
        this.getFragment().setCompareEnabled(edited);
        this.getFragment().updateUndoState(canUndo());
        this.getFragment().updateRedoState(canRedo());
    }

    private void initPaints() {
        // Brush size is converted from dp to pixels once here, for both paints.
        float viewSize = Utils.dpToPx(brushSize);
        // initialize resources
        circlePaint = new Paint();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(255, 255, 255, 255));

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(viewSize);

        // The cursor circle is centred in a box a quarter of the bitmap's width wide.
        cursorPath = new Path();
        /* draw an outer circle */
        cursorPath.addCircle(cursorWidth / 2, cursorHeight / 2, cursorWidth / 2, Path.Direction.CCW);

        /* Initializing Stroke Paint */
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Strokes show in the accent colour on screen; createMaskedBitmap switches this paint to
        // white for a while.
        strokePaint.setColor(hostActivity.getResources().getColor(R.color.colorAccent));
        strokePaint.setStrokeWidth(viewSize);
        // Round caps and joins make each stroke's ends and corners follow the full brush width.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAlpha(255);
        strokePath = new Path();
    }

    /**
     * Inflates the control panel, wires the brush slider and the remove button, and stores the
     * panel in contentView. Each getPopulatedView call builds a fresh panel this way.
     */
    private void initRemoveOverlay() {

        contentView = inflater.inflate(R.layout.layout_remove_object, null);

        BaseSeekBar seekBar = (BaseSeekBar) contentView.findViewById(R.id.seekBar);
        // The slider starts at the current brush size, 30 dp by default.
        seekBar.setPosition(brushSize);
        seekBar.setProgress(brushSize);

        seekBar.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderRange(Enums.SliderType type, int from, int to) {
                // The range end becomes the brush size, and the paint width is updated at once so
                // the live stroke uses it.
                brushSize = to;

                ((LanmeroActivity) hostActivity).updateBrushPreview(brushSize);
                strokePaint.setStrokeWidth(getStrokeWidthInPixels());
            }

            @Override
            public void onSliderChanged(Enums.SliderType type, int progress) {
                ((LanmeroActivity) hostActivity).showBrushPreview();
            }

            @Override
            public void onSliderStop(Enums.SliderType type, int progress) {
                ((LanmeroActivity) hostActivity).hideBrushPreview();
            }
        });

        // Full width, with a fixed height taken from a dimension resource.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.dimen_152dp)));

        // remove button click
        contentView.findViewById(R.id.tvRemove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                long currentTime = c.getTimeInMillis();
                // The mask is built at click time from the strokes marked so far.
                final Bitmap maskBitmap = createMaskedBitmap();
                hostActivity.showProgressWithTitle(Boolean.FALSE,
                        hostActivity.getResources().getString(R.string.string_processing));
                // Inpainting works on the current preview, so each removal builds on the earlier
                // ones.
                BackgroundImageProcessor.getInstance().startInpaint(hostActivity.getApplicationContext(),
                        previewBitmap,
                        maskBitmap, new RemovalCallback() {
                            @Override
                            public void onStart(Bitmap bitmap) {

                            }

                            @Override
                            public void onResult(Bitmap bitmap) {
                                // The result is handled on the UI thread because it updates views
                                // and the GPU image view.
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sets the mask and the returned bitmap as textures and
                                        // renders the filter over the preview to get the new
                                        // image.
                                        MaskBlendFilter maskBlendFilter = new MaskBlendFilter();
                                        maskBlendFilter.setMaskTexture(maskBitmap);
                                        maskBlendFilter.setRemovedTexture(bitmap);
                                        Bitmap outBitmap = FilterRenderer.getInstance().renderFilter(maskBlendFilter, previewBitmap);
                                        removalPerformed = true;
                                        // Snapshot of the state before this removal: strokes, old
                                        // preview bitmap and edited flag.
                                        StickerItem stickerItem = new StickerItem();
                                        stickerItem.addItems(strokes);
                                        stickerItem.setBitmap(previewBitmap);
                                        stickerItem.setVisible(edited);

                                        undoStack.add(stickerItem);
                                        // A new action drops any redo history.
                                        redoStack.clear();

                                        previewBitmap = outBitmap;
                                        edited = true;
                                        getGPUImageView().resetImage(outBitmap);
                                        getGPUImageView().requestRender();
                                        hostActivity.hideProgress();
                                        // The strokes are used up by the removal, so the remove
                                        // button is disabled until new ones are drawn.
                                        strokes.clear();
                                        refreshControls();
                                        invalidate();
                                        // This runs after removalPerformed is set, so the limit
                                        // applies from this removal on.
                                        if (!isSupported()) {
                                            showOutOfRemovalDialog();
                                        }
                                        getFragment().onPrepareAction();
                                    }
                                });

                            }

                            @Override
                            public void onError(String message) {
                                // On an error only the progress indicator is hidden; strokes and
                                // preview are left unchanged.
                                hostActivity.hideProgress();
                            }
                        }, new DownloadListener() {
                            @Override
                            public void onProgress(int progess) {

                            }

                            @Override
                            public void onComplete(String filePath) {
                                hostActivity.showProcessingDialog(false);
                            }

                            @Override
                            public void onError(Error e) {
                                hostActivity.hideProgress();
                            }

                            @Override
                            public void onStart() {

                            }
                        });
            }
        });
    }

    /**
     * Shows the upgrade purchase sheet at most once per view instance; a tap outside does not
     * close it.
     */
    public void showOutOfRemovalDialog() {
        if (!upgradePromptShown) {
            upgradePromptShown = true;
            ReferralBottomSheet dialog = new ReferralBottomSheet(getContext());
            dialog.setTitle(getContext().getString(R.string.you_are_out_of_removal));
            dialog.setSubtitle(getContext().getString(R.string.upgrade_to_get_unlimited_object_removals));
            dialog.setCancelListener(new ActionCallback() {
                @Override
                public void onAction() {
                }
            }).setCancelableOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.showPurchaseSheet(Constants.PurchaseIntentType.REMOVE_OBJECT, false);
        }
    }

    /**
     * Persists visitCount + 1 only when a removal was made in this session; for example, a stored
     * 0 becomes 1.
     */
    public void recordVisit() {
        if (removalPerformed) {
            HomeSettings.putInt(hostActivity, PREF_REMOVE_OBJECT_VISIT_COUNT, visitCount + 1);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Leaves compare mode: the edited preview is shown again and the strokes are drawn.
        previewingOriginal = false;
        getGPUImageView().setImage(previewBitmap);
        invalidate();
    }

    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        // Reset View
        if (getGPUImageView() != null) {
            // Shows the untouched source, and previewingOriginal hides the stroke overlay.
            getGPUImageView().setImage(sourceBitmap);
        }
        previewingOriginal = true;
        invalidate();
    }

    @Override
    public boolean canApply() {
        // resetEditView runs before the base check decides whether apply may proceed.
        this.getFragment().resetEditView();
        return super.canApply();
    }

    public boolean canUndo() { return undoStack.size() > 0; }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    /**
     * Acts as redo. It takes the newest redo snapshot, pushes the current state onto the undo
     * stack, and restores the snapshot. Does nothing when the redo stack is empty.
     */
    @Override
    public void refreshFragment() {
        if (redoStack.size() > 0) {
            StickerItem undoItem = redoStack.get(redoStack.size() - 1);
            redoStack.remove(undoItem);
            StickerItem currentState = new StickerItem();
            currentState.addItems(strokes);
            currentState.setBitmap(previewBitmap);
            currentState.setVisible(edited);
            undoStack.add(currentState);
            restoreState(undoItem);
        }
    }

    @Override
    public View getPopulatedView() {
        initRemoveOverlay();
        return contentView;
    }

    /**
     * Acts as undo. It pops the newest undo snapshot, pushes the current strokes, preview and
     * edited flag onto the redo stack, and restores the snapshot. Example: after one stroke, undo
     * holds the no-stroke state, so the stroke vanishes and redo holds it.
     */
    @Override
    public void onDone() {
        if (undoStack.size() > 0) {
            StickerItem undoItem = undoStack.get(undoStack.size() - 1);
            undoStack.remove(undoItem);
            StickerItem currentState = new StickerItem();
            currentState.addItems(strokes);
            currentState.setBitmap(previewBitmap);
            currentState.setVisible(edited);
            redoStack.add(currentState);
            restoreState(undoItem);
        }
    }

    @Override
    public void releaseViews() {
        super.releaseViews();
    }

    /**
     * Allows another removal when there is no recorded earlier visit, no removal yet in this
     * session, or PurchaseManager allows it. Example: visitCount 1 and a removal just made give
     * false unless purchases allow it.
     */
    @Override
    public boolean isSupported() {
        return visitCount < 1 || !removalPerformed || PurchaseManager.getInstance().isAllowed();
    }

    @Override
    public void completeAction(boolean needToRevert, ReadyCallback readyCallback) {
        // The visit is recorded before the base class completes the action.
        recordVisit();
        super.completeAction(needToRevert, readyCallback);
    }

    private void beginStroke() {
    }

    /**
     * Records the canvas size, which createMaskedBitmap uses for the mask. Unless the original is
     * being previewed, it then draws every stored stroke at its own width and the live stroke at
     * the current brush width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        if (!previewingOriginal) {
            for (PathData strokeData : strokes) {
                strokePaint.setStrokeWidth(strokeData.getStrokeWidth());
                canvas.drawPath(strokeData.getPath(), strokePaint);
            }
            // Restores the brush width after the loop so the live stroke isn't drawn at the last
            // stored stroke's width.
            strokePaint.setStrokeWidth(getStrokeWidthInPixels());
            if (drawingStroke) {
                canvas.drawPath(strokePath, strokePaint);
            }
        }
    }

    private void setRadius(Float width) {
    }

    /**
     * Fits the image inside the padded view with one scale for both axes, the larger of the two
     * ratios. It then computes the displayed image size and the margins that centre it. Example: a
     * 2000x1000 image in a 1000x800 view gives scale 2, a 1000x500 image area and offsets 0,150.
     * Needs imageWidth and imageHeight from setBitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int) (w - horizontalPadding);
        viewHeight = (int) (h - verticalPadding);
        scaleX = scaleY = Math.max((float) imageWidth / (float) viewWidth, (float) imageHeight / (float) viewHeight);

        cropWidth = (int) (imageWidth / scaleX);
        cropHeight = (int) (imageHeight / scaleY);

        cropOffsetX = (viewWidth - cropWidth) / 2;
        cropOffsetY = (viewHeight - cropHeight) / 2;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    /**
     * Sends each event either to pan and pinch-zoom or to stroke drawing, and consumes every
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // contentView must already be inflated by getPopulatedView when touches arrive.
        final TextView removeText = ((TextView) contentView.findViewById(R.id.tvRemove));

        // This first pass tracks whether a second finger joined. The lift that ends a multi-touch
        // gesture is consumed here, so it never finishes a stroke or a pan.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
                if (multiTouch) {
                    multiTouch = false;
                    touchDown = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
        }

        // Zoom mode, or any gesture that had two fingers, goes to the scale detector and to
        // panning.
        if (touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            scaleDetector.onTouchEvent(event);
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown = true;
                    int pointerIndex = event.getActionIndex();
                    lastDownPoint = new TouchPoint(event.getX(pointerIndex), event.getY(pointerIndex));
                    activePointerId = event.getPointerId(pointerIndex);
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchDown = false;
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    touchDown = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (touchDown) {
                        // Commits the pan so the next drag starts from the new translation.
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    }
                    touchDown = true;
                    break;

                }
                case MotionEvent.ACTION_MOVE: {
                    // Pans only with a single finger that still counts as down.
                    if (!touchDown || event.getPointerCount() > 1) {
                        return true;
                    }
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    // only follow the pointer that started the drag
                    if (event.getActionIndex() != pointerIndex) {
                        return true;
                    }
                    int x = (int) event.getX(pointerIndex);
                    int y = (int) event.getY(pointerIndex);
                    // dx is 30 when the finger is 30 px right of the press point.
                    float dx = (x - lastDownPoint.x);
                    // y-axis starts from top to bottom so -y is the fix
                    float dy = (lastDownPoint.y - y);
                    translateX = scaleUtils.getXTranslation(dx);
                    translateY = scaleUtils.getYTranslation(dy);
                    getGPUImageView().setImageScaleAndTranslation(
                            scaleUtils.getCurrentScale(),
                            translateX,
                            translateY
                    );
                    getGPUImageView().requestRender();
                    break;
                }
            }
            return true;
        } else {

            // Drawing branch; the point comes from the first pointer.
            int x = (int) event.getX();
            int y = (int) event.getY();
            currentPoint = new TouchPoint((float) x, (float) y);
            drawingStroke = true;
            if (scaleDetector != null) {
                contentView.findViewById(R.id.tvmarkObject).setVisibility(View.GONE);
                removeText.setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.tvmarkObject).setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    strokePath = new Path();
                    strokePath.reset();
                    strokePath.moveTo((float) x, (float) y);
                    beginStroke();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Screen position of the image centre after panning; the accumulated pan is
                    // scaled by half the view size.
                    float hotPixelX = centerX + (scaleUtils.getAccumulatedX() * (viewWidth / scollFactor));
                    // y-axis starts from top to bottom so -y is the fix
                    float hotPixelY = centerY - (scaleUtils.getAccumulatedY() * (viewHeight / scollFactor));
                    // Moves outside the displayed image rectangle are dropped without extending
                    // the path or updating prevX and prevY.
                    if (x < (hotPixelX - imageWidth / 2f * zoomFactor / scaleX)
                             || y < hotPixelY - (imageHeight / 2f * zoomFactor / scaleY)
                            || x > hotPixelX + (imageWidth / 2f * zoomFactor / scaleX)
                            || y > hotPixelY + (imageHeight / 2f * zoomFactor / scaleY)
                    ) {
                        return true;
                    }
                    // Smooths the path by using the previous point as the control point and the
                    // midpoint as the end. Example: previous (10,20) and current (30,40) give
                    // control (10,20) and end (20,30); the sums use integer division.
                    strokePath.quadTo(prevX, prevY, (x + prevX) / 2, (prevY + y) / 2);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    PathData strokeData = new PathData();
                    // Copies the live path so that resetting strokePath below leaves the stored
                    // stroke intact.
                    Path newpath = new Path();
                    newpath.addPath(strokePath);
                    strokeData.setPath(newpath);
                    // The width is stored in pixels, so later slider changes don't alter finished
                    // strokes.
                    strokeData.setStrokeWidth(getStrokeWidthInPixels());

                    // Snapshot taken before the stroke is added, so undo removes just this stroke.
                    StickerItem stickerItem = new StickerItem();
                    stickerItem.addItems(strokes);
                    stickerItem.setBitmap(previewBitmap);
                    stickerItem.setVisible(edited);

                    undoStack.add(stickerItem);
                    redoStack.clear();

                    strokes.add(strokeData);
                    refreshControls();
                    strokePath.reset();
                    drawingStroke = false;
                    break;
                }
                default:
                    break;
            }
            refreshControls();
            invalidate();
            // Saved after every handled event, ACTION_DOWN included, so the first move curves from
            // the press point.
            prevX = x;
            prevY = y;
        }
        return true;
    }

    /**
     * Feeds pinch scale changes into scaleUtils and sends the resulting scale and translation to
     * the GPU image view.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Re-renders only when scaleUtils reports that the scale changed.
            if (scaleUtils.updateScaleFactor(
                    detector.getScaleFactor()
            )) {
                getGPUImageView().setImageScaleAndTranslation(
                        scaleUtils.getCurrentScale(),
                        scaleUtils.getScaledXTranslation(),
                        scaleUtils.getScaledYTranslation()
                );
                getGPUImageView().requestRender();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Restore if too zoomed out
            if (scaleUtils.getCurrentScale() < MIN_ZOOM) {
                scaleUtils.reset();
            }
            getGPUImageView().setImageScaleAndTranslation(
                    scaleUtils.getCurrentScale(),
                    scaleUtils.getScaledXTranslation(),
                    scaleUtils.getScaledYTranslation()
            );
            getGPUImageView().requestRender();
        }
    }

    /**
     * Sets both source and preview to the given bitmap, records its size for the layout math and
     * creates the paints; must run before any drawing or touch.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        previewBitmap = sourceBitmap;
        cursorWidth = bitmap.getWidth() / 4;
        cursorHeight = bitmap.getWidth() / 4;
        imageWidth = previewBitmap.getWidth();
        imageHeight = previewBitmap.getHeight();
        scratchBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Utils.getConfigOrDefault(bitmap));
        initPaints();
    }

    /**
     * Draws the marked strokes in white on black and crops the result to the image area.
     */
    public Bitmap createMaskedBitmap() {
        // Sized to the last drawn canvas, so onDraw must have run; strokes are in the same view
        // coordinates.
        Bitmap outBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, sourceBitmap.getConfig());
        // With no strokes, the blank bitmap is returned at canvas size, without cropping.
        if (strokes.size() == 0)
            return outBitmap;
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawColor(Color.BLACK);
        // The paint's colour and width are restored afterwards because onDraw uses the same paint.
        int strokePaintColor = strokePaint.getColor();
        strokePaint.setColor(Color.WHITE);
        for (int i = 0; i < strokes.size(); i++) {
            strokePaint.setStrokeWidth(strokes.get(i).getStrokeWidth());
            canvas.drawPath(strokes.get(i).getPath(), strokePaint);
        }
        strokePaint.setStrokeWidth(getStrokeWidthInPixels());
        strokePaint.setColor(strokePaintColor);
        // Cuts out the image area found in onSizeChanged, so the mask matches the displayed image
        // rather than the padded view.
        Bitmap croppedBitmapFinal = Bitmap.createBitmap(
                outBitmap,
                cropOffsetX,
                cropOffsetY,
                cropWidth,
                cropHeight
        );

        // Bitmap.createBitmap may return its source when the region covers all of it; recycling
        // only a distinct object keeps the returned mask usable.
        if (outBitmap != croppedBitmapFinal) {
            outBitmap.recycle();
        }
        return croppedBitmapFinal;
    }

    public float getStrokeWidthInPixels() {
        return Utils.dpToPx(brushSize);
    }

    @Override
    public View getOverlappingView() {
        // A call to this also sets this view's alpha to 0.25.
        setAlpha(0.25f);
        return this;
    }
}
