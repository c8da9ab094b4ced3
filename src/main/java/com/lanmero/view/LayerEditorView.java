package com.lanmero.view;

import app.listener.DoneCallback;
import image.effects.LayerFilter;
import app.attrs.PerspectiveQuad;
import app.tools.ActivityUtils;
import app.tools.TwoFingerGestureDetector;
import app.core.BitmapHelper;
import app.filter2.FilterRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.jni.EdgePreservingMaskFilter;
import com.lanmero.models.Metadata;
import com.lanmero.models.StickerMetadata;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.util.Vector2D;
import com.lanmero.view.customviews.UiControlButtons;
import com.lanmero.view.customviews.UiControlTools;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import app.callback.BitmapListLoadCallback;
import app.callback.BitmapLoadCallback;
import app.callback.BitmapResultCallback;
import app.callback.IndexCallback;
import app.callback.BlendModeCallback;
import app.callback.ItemIndexCallback;
import app.callback.MetadataReceiver;
import app.callback.StickerCallback;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Layer-based editor view with touch transform and magic mask support.
 */
public abstract class LayerEditorView extends BaseToolView
        implements UiControlTools.TouchModeListener, BlendModeCallback, IndexCallback,
        View.OnTouchListener, ItemIndexCallback, SeekBar.OnSeekBarChangeListener, BlendModePanel.LayerHost {

    /**
     * Pinch and tap handling. In mask editing a pinch zooms and pans the image view; otherwise it
     * rotates and scales the selected layer. Taps select a layer or delete it through its close
     * icon.
     */
    private class GestureHandler extends TwoFingerGestureDetector.TwoFingerListenerAdapter {
        private Vector2D lastFocus = new Vector2D();
        private Vector2D currentFocus = new Vector2D();


        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // Starting focus for the rotation angle computed in onScale.
            lastFocus.set(detector.getCurrentX(), detector.getCurrentY());

            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            if (isMaskEditing()) {
                // Zooming out below 1 during mask editing snaps back to 1 and clears the pan.
                if (zoomFactor < 1f) {
                    zoomFactor = 1f;
                    scaleUtils.reset();
                }
                gpuImageView.setImageScaleAndTranslation(zoomFactor,
                        scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                // Refresh the brush size for the new scale
                setBrushRadius(brushRadius);
                gpuImageView.requestRender();
            }
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if (!isMaskEditing()) {
                // rotate and scale the selected layer
                currentFocus.set(detector.getCurrentX(), detector.getCurrentY());
                // The angle between the previous and current focus is applied as rotation,
                // together with the pinch scale.
                float angle = Vector2D.angleBetween(lastFocus, currentFocus);
                if (selectedLayer != null) {
                    selectedLayer.quad.rotateAndScale(angle, detector.getScaleFactor(), aspectRatio);
                    // lastFocus only advances while a layer is selected.
                    lastFocus.set(currentFocus.x, currentFocus.y);
                    layerDirty = false;
                    layerFilter.refreshLayer(selectedLayer);
                    renderThrottled(true);
                }

            } else {
                // calculate new zoom factor
                zoomFactor *= detector.getScaleFactor();
                // Cap the zoom at 4x
                if (zoomFactor < 4) {
                    scaleUtils.setCurrentFactor(zoomFactor);
                    gpuImageView.setImageScaleAndTranslation(zoomFactor,
                            scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                } else {
                    // Past the cap the zoom is clamped to 4 and the view is not updated for this
                    // event. Example: 3.5 * 1.2 = 4.2 becomes 4.
                    zoomFactor = 4f;
                }
                // The final factor always goes to scaleUtils, so later pans use the clamped value.
                scaleUtils.setCurrentFactor(zoomFactor);

                invalidate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // isCloseButtonHit deletes the layer itself on a hit. Returning here keeps the same
            // tap from also selecting a layer.
            if (touchMode != TouchMode.TOUCH_PAN && !isMaskEditing()
                    && isCloseButtonHit(selectedLayer, e.getX(), e.getY())) {
                return true;
            }
            if (touchMode != TouchMode.TOUCH_PAN) {
                // Clear previous selection only when not panning
                selectedLayer = null;
            }
            // In pan mode a tap that misses every layer keeps the old selection. In other modes a
            // miss leaves nothing selected.
            selectedLayer = (PhotoLayer) findLayerAt(e.getX(), e.getY(), true);
            if (layerPanel != null) {
                layerPanel.refresh();
            }
            refreshUi();
            updateToolbarState();
            return true;
        }
    }

    private static final float MAX_TEXT_LAYER_COUNT = 4;
    protected TouchMode touchMode;
    private int brushRadius;
    private int edgeStrength;

    private TwoFingerGestureDetector gestureDetector;
    private int brushRadiusProgress;
    private int edgeStrengthProgress;
    protected TouchMode defaultTouchMode;
    private ScaleUtils scaleUtils;

    // Views
    private final Bitmap closeIcon;

    private int frameCounter = 0;
    private static final float BRUSH_UPDATE_FREQUENCY = 3.0f;

    protected EdgePreservingMaskFilter maskFilter = null;
    protected Mat maskMat;
    protected Bitmap originalBitmap;
    protected Bitmap outputBitmap;
    private Mat rgbMat = null;
    private Mat tempRgbaMat;
    private float aspectRatio = 1f;

    // Image scaling
    private float scaleX = 0f;
    private float scaleY = 0f;


    private ByteBuffer cornerBuffer;

    // UI Controls
    protected UiControlButtons uiButtons = null;
    protected UiControlTools uiTools = null;
    protected LinearLayout toolPanel = null;
    private BlendModePanel blendPanel = null;
    private StickerFilterView stickerPanel = null;


    // Transform and interaction variables
    private float baseOffsetX = 0f;
    private float opacityFactor = 1;
    private float fitScaleX = 1f;
    private float fitScaleY = 1f;
    private float zoomFactor = 1f;
    private float lastTouchX = 0f;
    private float lastTouchY = 0f;
    private float[] transformMatrix = new float[16];
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean pointerDown = false;
    private boolean touchHandled = false;
    private boolean pinching = false; // true if currently doing scale action with 2 fingers
    private float translateX = 0f;
    private float translateY = 0f;
    private float viewCenterX = 0f;
    private float viewCenterY = 0f;
    private int hitPointIndex = -1;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    private float handleRadius;
    private float strokeWidth;

    private GPUImageView gpuImageView;
    private boolean layerDirty;
    LayerFilter layerFilter;
    PhotoLayer selectedLayer;
    protected com.lanmero.enums.LayerType layerType = com.lanmero.enums.LayerType.TEXT;
    private boolean magicTouchStarted = false;
    private ReferralBottomSheet purchaseDialog;
    private boolean magicUnlocked;

    protected String stickerId = "0";
    protected String stickerName = "0";
    private boolean ready = true;
    private Bitmap scaledBitmap;

    private MetadataReceiver layerUpdateListener = new MetadataReceiver() {
        @Override
        public void setMetadata(Metadata metadata) {
            addStickerLayer(metadata);
        }


    };
    private Paint fillPaint;
    private Paint strokePaint;
    private LayerListView layerPanel;
    private ReferralBottomSheet.ReferralCallback purchaseListener = new ReferralBottomSheet.ReferralCallback() {
        @Override
        public void onTryForNow() {

        }

        @Override
        public void onClose() {
            uiTools.selectModeQuietly(touchMode);
        }
    };

    public LayerEditorView(Context context, BaseFragment fragment) {
        super(context, fragment);
        zoomEnabled = false;
        // Lets onDraw run so the selection box overlay is painted.
        setWillNotDraw(false);
        setOnTouchListener(this);
        brushRadius = 10;
        edgeStrength = 10;
        // Slider positions for the starting values: 10 * 100 / 20 = 50, which onItemIndex
        // maps back to ceil(50 * 20 / 100) = 10.
        brushRadiusProgress = (brushRadius * 100) / 20;
        edgeStrengthProgress = (edgeStrength * 100) / 20;
        gestureDetector = new TwoFingerGestureDetector(context, new GestureHandler());
        scaleUtils = new ScaleUtils();
        touchMode = ActivityUtils.hasPaidAccess() ? TouchMode.TOUCH_MAGIC_ERASE : TouchMode.MANUAL_ERASE_MODE;
        defaultTouchMode = ActivityUtils.hasPaidAccess() ? TouchMode.TOUCH_MAGIC_ERASE : TouchMode.MANUAL_ERASE_MODE;

        closeIcon = createBitmapFromDrawable(hostActivity, R.drawable.ic_close);
    }

    /**
     * Loads the sticker image and adds it as a layer, unless the layer limit is reached.
     */
    public void addStickerLayer(final Metadata metadata) {
        // metadata must be a StickerMetadata; any other type fails the cast.
        hostActivity.loadFrameWithCallback(((StickerMetadata) metadata).getSelectedSticker().getImgUrl(), new BitmapLoadCallback() {
            @Override
            public void onRequestError(VolleyError error) {
                hostActivity.hideProgress();
                hostActivity.showNetworkError();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                hostActivity.hideProgress();
                // prepareMasks runs before the limit check, so the editing controls are shown even
                // when no layer is added.
                prepareMasks();
                // At the layer limit a new layer is refused. With a layer selected, the sticker
                // replaces that layer, so the limit does not stop it. Non-purchasers get the
                // purchase sheet; others get a message.
                if (layerFilter.getCount() >= Constants.getMaxLayerCount() && selectedLayer == null) {
                    if (!PurchaseManager.getInstance().isAllowed()) {
                        new ReferralBottomSheet(hostActivity).showDefaultPurchaseSheet(Constants.PurchaseIntentType.MAX_LAYER);
                    } else {
                        hostActivity.showToast(hostActivity.getString(R.string.error_max_layer_reached) + " "
                                + hostActivity.getString(R.string.discard_layer));
                    }
                } else {
                    addLayerFromBitmap(bitmap, metadata);
                }
            }
        });
    }

    /**
     * Adds a new layer from bitmap without applying brush strokes.
     */
    private void addLayerFromBitmap(final Bitmap bitmap, final Metadata metadata) {

        // Compares the sticker width with half the displayed image width; the inverse goes to
        // addLayer. Example: with scaleX 500, a 500 px sticker gives 2, so 0.5 is passed, and a
        // 250 px sticker gives 1. With scaleX 0 this is infinite and the inverse is 0.
        float adjustedScale = (float) bitmap.getWidth() / (scaleX / 2);

        // New metadata gets a fresh PhotoLayer. Otherwise the selected layer is reused, so
        // choosing a sticker while a layer is selected swaps that layer's image.
        layerFilter.addLayer(bitmap, new LayerFilter.LayerListener() {
            @Override
            public void onLayerCreated(final LayerFilter.Layer layer) {
                // The callback is moved onto the main handler before it touches the selection and
                // the views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layerFilter.setSourceBitmap(outputBitmap);
                        selectedLayer = (PhotoLayer) layer;
                        // isNew is read before layerId is overwritten on the next line; after that
                        // the metadata no longer looks new.
                        boolean isNew = isNewLayer(metadata);
                        metadata.layerId = selectedLayer.id;
                        selectedLayer.metadata = metadata;
                        // A 100x100 unfiltered thumbnail is kept on the layer, separate from the
                        // bitmap given to addLayer.
                        selectedLayer.bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                        if (isNew) {
                            onFirstLayerAdded();
                        }
                        updateLayer(layer);
                        showLayerPanel();
                        refreshUi();
                        ((LanmeroFragment) fragment).setPanEnabled(true);
                        ((LanmeroFragment) fragment).getGenericButton().setOnClickListener(LayerEditorView.this);
                        invalidate();
                    }
                });
            }
        }, isNewLayer(metadata) ? new PhotoLayer() : selectedLayer, 1 / adjustedScale, 0.5f, 0.5f);

        // If the filter holds no layer at this point it is attached to the view first; otherwise a
        // render request is enough.
        if (layerFilter.getCount() == 0) {
            gpuImageView.setFilter(layerFilter);
        } else {
            gpuImageView.requestRender();
        }
    }

    /**
     * Applies the persistent output bitmap to the GPU pipeline.
     */
    private void applyOutputBitmap() {
        layerFilter.setSourceBitmap(outputBitmap);
        gpuImageView.requestRender();
    }

    /**
     * Copies the current mask into outputBitmap and sends it to the GPU. matToBitmap needs maskMat
     * and outputBitmap to be the same size; setBitmap creates both from the scaled bitmap.
     */
    private void updateMaskPreview() {
        maskFilter.getMaskMat(maskMat);
        // When isAnotherFeatureOn is true, the one-channel mask is written directly. Otherwise it
        // is expanded to RGBA first, and the temporary Mat is released after each use and
        // reallocated by create the next time.
        if (Utils.isAnotherFeatureOn()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            tempRgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, tempRgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(tempRgbaMat, outputBitmap);
            tempRgbaMat.release();
        }
        applyOutputBitmap();
    }

    /**
     * Same conversion as updateMaskPreview but without the render; callers send the bitmap to the
     * GPU themselves.
     */
    private void syncOutputBitmap() {
        if (Utils.isAnotherFeatureOn()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            tempRgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, tempRgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(tempRgbaMat, outputBitmap);
            tempRgbaMat.release();
        }
    }

    /**
     * Draws the selection box and transformation handles for the selected layer.
     */
    private void drawSelectionBox(final Canvas canvas,
            final PerspectiveQuad outputQuad) {
        // Corners are stored as fractions of the image. Multiplied by scaleX or scaleY (the
        // displayed image size) and by the zoom, they become view pixels. Nothing is drawn while
        // mask editing.
        if(!isMaskEditing()) {
            // viewCenterX + offsetted view center(unscaledX + xTranslation(scaled / screenwidth / 2) )
            float centerX = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
            float centerY = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
            float offsetXpx = centerX - imageWidth / 2f * zoomFactor / fitScaleX;
            float offsetYpx = centerY - imageHeight / 2f * zoomFactor / fitScaleY;
            ArrayList<Point> corners = outputQuad.getCorners();
            Point outputPt0 = corners.get(0);
            Point outputPt1 = corners.get(1);
            Point outputPt2 = corners.get(2);
            Point outputPt3 = corners.get(3);
            float pixelPointX0 = (float) outputPt0.x * scaleX * zoomFactor
                    + offsetXpx;
            float pixelPointY0 = (float) outputPt0.y * scaleY * zoomFactor
                    + offsetYpx;
            float pixelPointX1 = (float) outputPt1.x * scaleX * zoomFactor
                    + offsetXpx;
            float pixelPointX2 = (float) outputPt2.x * scaleX * zoomFactor
                    + offsetXpx;
            float pixelPointX3 = (float) outputPt3.x * scaleX * zoomFactor
                    + offsetXpx;
            float pixelPointY1 = (float) outputPt1.y * scaleY * zoomFactor
                    + offsetYpx;
            float pixelPointY2 = (float) outputPt2.y * scaleY * zoomFactor
                    + offsetYpx;
            float pixelPointY3 = (float) outputPt3.y * scaleY * zoomFactor
                    + offsetYpx;
            // drawLines reads four floats per segment, so the 16 values are the edges 0 to 1, 1 to
            // 2, 2 to 3 and 3 to 0, which close the quad.
            transformMatrix[0] = pixelPointX0;
            transformMatrix[1] = pixelPointY0;
            transformMatrix[2] = pixelPointX1;
            transformMatrix[3] = pixelPointY1;
            transformMatrix[4] = pixelPointX1;
            transformMatrix[5] = pixelPointY1;
            transformMatrix[6] = pixelPointX2;
            transformMatrix[7] = pixelPointY2;
            transformMatrix[8] = pixelPointX2;
            transformMatrix[9] = pixelPointY2;
            transformMatrix[10] = pixelPointX3;
            transformMatrix[11] = pixelPointY3;
            transformMatrix[12] = pixelPointX3;
            transformMatrix[13] = pixelPointY3;
            transformMatrix[14] = pixelPointX0;
            transformMatrix[15] = pixelPointY0;


            canvas.drawLines(transformMatrix, strokePaint);
            // Pan mode shows a draggable handle at each corner. Other modes show the close icon at
            // corner 1, the same point isCloseButtonHit tests.
            if (touchMode == TouchMode.TOUCH_PAN) {
                canvas.drawCircle(pixelPointX0, pixelPointY0, handleRadius, fillPaint);
                canvas.drawCircle(pixelPointX1, pixelPointY1, handleRadius, fillPaint);
                canvas.drawCircle(pixelPointX2, pixelPointY2, handleRadius, fillPaint);
                canvas.drawCircle(pixelPointX3, pixelPointY3, handleRadius, fillPaint);
            } else {
                if (closeIcon != null) {
                    canvas.drawBitmap(
                            closeIcon, pixelPointX1 - closeIcon.getWidth() / 2,
                            pixelPointY1 - closeIcon.getWidth() / 2, strokePaint);
                }
            }
        }
    }

    /** Initializes UI and paint styles. */
    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = Utils.dpToPxFor(hostActivity, 4);
        int color = ContextCompat.getColor(hostActivity, R.color.lanmero_blue);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is half of 4 dp, i.e. 2 dp.
        strokePaint.setStrokeWidth(strokeWidth * 0.5f);
        // Handle size comes from the brush radius at this moment (15 for the default 10) and does
        // not follow later brush changes.
        handleRadius = (brushRadius * 1.5f);
        cornerBuffer = ByteBuffer.allocateDirect(8);
        byte[] cornerCoords = { -1, 1, -1, -1, 1, 1, 1, -1 };
        cornerBuffer.put(cornerCoords);
        cornerBuffer.position(0);
    }

    /**
     * Handles the close/delete button click on the selected layer.
     */
    private boolean isCloseButtonHit(PhotoLayer layer, float touchX, float touchY) {
        // This has a side effect: a hit on the close icon at corner 1 deletes the selected layer
        // before returning true. A null layer returns false.
        if (layer != null) {
            float centerX = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
            float centerY = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
            float offsetXpx = centerX - imageWidth / 2f * zoomFactor / fitScaleX;
            float offsetYpx = centerY - imageHeight / 2f * zoomFactor / fitScaleY;

            ArrayList<Point> corners = layer.quad.getCorners();
            Point outputPt1 = corners.get(1);
            float pixelPointX1 = offsetXpx + (float) outputPt1.x * scaleX * zoomFactor;
            float pixelPointY1 = offsetYpx + (float) outputPt1.y * scaleY * zoomFactor;

            int width = closeIcon.getWidth();
            int height = closeIcon.getHeight();

            // OpenCV Rect takes x, y, width and height, so this is the icon's area centered on
            // corner 1.
            Rect closeButtonRect = new Rect(
                    (int) (pixelPointX1 - width / 2),
                    (int) (pixelPointY1 - height / 2),
                    width,
                    height);
            if (closeButtonRect.contains(new Point(touchX, touchY))) {
                deleteSelectedLayer();
                return true;
            }
        }
        return false;
    }

    private int getLayerCount() {
        return layerFilter != null ? layerFilter.getCount() : 0;
    }

    /** Shows a fresh layer list panel. */
    final void showLayerPanel() {
        layerPanel = new LayerListView(hostActivity, this);
        ((LanmeroFragment) fragment).getLayerView().removeAllViews();
        ((LanmeroFragment) fragment).getLayerView().addView(layerPanel.createView());
        ((LanmeroFragment) fragment).animateLayerView(false, true);
    }

    private void prepareMasks() {
        zoomEnabled = false;
        contentView.findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.addLayout).setVisibility(View.GONE);
        if (uiTools != null) {
            uiTools.selectModeQuietly(touchMode);
        }
        ((LanmeroFragment) fragment).setRedoVisible(false);
        ((LanmeroFragment) fragment).setRedoVisible(false);
        // Runs only when no output bitmap exists. setBitmap always creates one, so after setBitmap
        // only the UI changes above take effect here.
        if (outputBitmap == null) {
            maskMat = new Mat();
            tempRgbaMat = new Mat();

            Mat input = new Mat();
            org.opencv.android.Utils.bitmapToMat(scaledBitmap, input);
            rgbMat = new Mat();
            Imgproc.cvtColor(input, rgbMat, Imgproc.COLOR_RGBA2RGB);
            input.release();

            outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    com.lanmero.util.Utils.getConfigOrDefault(scaledBitmap));
            // Clear old filter
            if (maskFilter != null) {
                maskFilter = null;
            }
            // Create fresh filter
            if (maskFilter == null) {
                maskFilter = new EdgePreservingMaskFilter();
                maskFilter.setBaseMat(rgbMat);
                maskFilter.setDefaultMaskValue(255);
                // Unlike setBitmap, this path turns real-time smoothing on.
                maskFilter.enableRealTimeSmoothing(true);
                // The brush size goes in with the square root of the zoom, e.g. 2 at zoom 4.
                maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(zoomFactor));
                maskFilter.setEdgeStrength(edgeStrength);
            }

            // Single-channel mask matching the output bitmap
            maskMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
            maskFilter.getMaskMat(maskMat);

            // Convert single-channel mask to RGBA for display
            tempRgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, tempRgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        }
    }

    /**
     * Layer drags and rotations call this on every event; only a third of them reach the GPU and
     * the overlay.
     */
    private void renderThrottled(boolean invalidateAlso) {
        if (shouldRenderFrame()) {
            gpuImageView.requestRender();
            if(invalidateAlso)
                invalidate();
        }
    }

    /**
     * Drops the stroke in progress back to the last committed mask and copies that into
     * outputBitmap, without rendering.
     */
    private void endMaskEdit() {
        pointerDown = false;
        if (maskFilter != null) {
            maskFilter.revertToLastProcessedMask(maskMat);
            syncOutputBitmap();
        }
    }

    /**
     * Passes every third call, starting with the first: counter values 0, 3 and 6 render, while 1,
     * 2, 4 and 5 skip.
     */
    private boolean shouldRenderFrame() {
        boolean shouldRender = (frameCounter % BRUSH_UPDATE_FREQUENCY) == 0;
        frameCounter++;
        return shouldRender;
    }

    private void applyBrushAt(float x, float y) {
        // Same screen-to-image mapping as in findLayerAt and drawSelectionBox. The image center is
        // the view center shifted by the accumulated pan, which is in half-view units, so 1.0
        // moves it half a view width. Y is subtracted because the pan counts Y upward.
        float centerX = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float centerY = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        // Left and top edges of the displayed image in view pixels. Example: an image 1000 px wide
        // in a 500 px view gives fitScaleX 2. At zoom 1 with no pan, half the displayed width is
        // 1000 / 2 * 1 / 2 = 250, so startX = 250 - 250 = 0.
        float startX = centerX - imageWidth / 2f * zoomFactor / fitScaleX;
        float startY = centerY - imageHeight / 2f * zoomFactor / fitScaleY;

        // Bounds check
        if (x < startX || y < startY || x > centerX + imageWidth / 2f * zoomFactor / fitScaleX ||
                y > centerY + imageHeight / 2f * zoomFactor / fitScaleY) {
            // Touches outside the displayed image are dropped, so nothing is painted past its
            // edges.
            return;
        }

        // Convert screen coordinates to image coordinates
        float imageX = (x - startX) / zoomFactor * fitScaleX;
        float imageY = (y - startY) / zoomFactor * fitScaleY;

        // imageX and imageY are in scaledBitmap pixels, the size of maskMat. In the example above,
        // x = 100 maps to (100 - 0) / 1 * 2 = 200. At zoom 2 startX is -250, and x = 100 maps to
        // 350. Modes other than these four add no point, but the mask is still read back and
        // rendered below.
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                maskFilter.addBrushPoint(imageX, imageY);
                break;
            case TOUCH_MAGIC_ERASE:
                maskFilter.addErasePoint(imageX, imageY);
                break;
            case MANUAL_SELECT_MODE:
                maskFilter.addManualBrushPoint(imageX, imageY);
                break;
            case MANUAL_ERASE_MODE:
                maskFilter.addManualErasePoint(imageX, imageY);
                break;
        }

        // The mask is read back and sent to the GPU after every point, without the throttling used
        // for layer moves.
        maskFilter.getMaskMat(maskMat);
        if (Utils.isAnotherFeatureOn()) {
            org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);
        } else {
            // Convert single-channel mask to RGBA for display
            tempRgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat, tempRgbaMat, Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(tempRgbaMat, outputBitmap);
            tempRgbaMat.release();
        }
        layerFilter.setSourceBitmap(outputBitmap);
        gpuImageView.requestRender();
    }


    /**
     * Finds the layer at the given position (optionally selecting it).
     *
     * @param x X in view coords
     * @param y Y in view coords
     * @param setSelection when true also updates {@link #selectedLayer}
     * @return The matching layer (may be null).
     */
    private LayerFilter.Layer findLayerAt(float x, float y, boolean setSelection) {
        float centerX = viewCenterX + scaleUtils.getAccumulatedX() * (viewWidth / 2f);
        float centerY = viewCenterY - scaleUtils.getAccumulatedY() * (viewHeight / 2f);
        float startX = centerX - (imageWidth / 2f * zoomFactor / fitScaleX);
        float startY = centerY - (imageHeight / 2f * zoomFactor / fitScaleY);

        // Transform screen coordinates to image coordinates
        float imageX = (x - startX) / zoomFactor * fitScaleX;
        float imageY = (y - startY) / zoomFactor * fitScaleY;

        // First check handles
        hitPointIndex = -1;
        if (touchMode == TouchMode.TOUCH_PAN) {

            // In pan mode with nothing selected there is nothing to transform. The mode falls back
            // to the default and null is returned without scanning layers, even when setSelection
            // is true.
            if (selectedLayer == null) {
                touchMode = getDefaultTouchMode();
                updateFragmentControls();
                return selectedLayer;
            }
            // Handle hit boxes are measured in image pixels, with a half side of handleRadius * 8
            // / zoomFactor. With handleRadius 15 that is 120 px at zoom 1 and 30 px at zoom 4.
            // Where boxes overlap, the last corner checked wins.
            double scale = 8.0 / zoomFactor;
            PerspectiveQuad quad = selectedLayer.quad;
            for (int j = 0; j < quad.getCorners().size(); j++) {
                Point pt = quad.getCorners().get(j);
                double l = pt.x * imageWidth - (handleRadius * scale);
                double t = pt.y * imageHeight - (handleRadius * scale);
                double r = pt.x * imageWidth + (handleRadius * scale);
                double b = pt.y * imageHeight + (handleRadius * scale);
                if (b < imageY || r < imageX || l > imageX || t > imageY) {

                } else {
                    hitPointIndex = j;
                }
            }
        }

        // Check layers in reverse order
        if (setSelection && hitPointIndex == -1) {
            // Scans from the last layer down, so the topmost layer under the touch wins. The test
            // uses the axis-aligned box around the four corners, so a rotated layer is also hit in
            // the empty corners of that box.
            for (int i = layerFilter.getLayers().size() - 1; i >= 0; i--) {
                LayerFilter.Layer layer = layerFilter.getLayer(i);
                ArrayList<Point> corners = layer.quad.getCorners();
                double l = corners.get(0).x * imageWidth;
                double t = corners.get(0).y * imageHeight;
                double ri = corners.get(1).x * imageWidth;
                double bi = corners.get(1).y * imageHeight;
                double rb = corners.get(2).x * imageWidth;
                double lb = corners.get(3).x * imageWidth;
                double bb = corners.get(2).y * imageHeight;
                double tb = corners.get(3).y * imageHeight;
                if (imageX < Math.min(Math.min(l, ri), Math.min(rb, lb)) || imageX > Math.max(
                        Math.max(l, ri), Math.max(rb, lb)) || imageY < Math.min(Math.min(t, bi),
                        Math.min(bb, tb)) || imageY > Math.max(Math.max(t, bi), Math.max(bb, tb))) {
                } else {
                    selectedLayer = (PhotoLayer) layer;
                    break;
                }
            }
        }
        // When nothing matches, the previous selection is returned unchanged. Callers that want a
        // miss to clear it set it to null first.
        return selectedLayer;
    }

    /**
     * Refreshes the bottom tool panel UI for the current mode/selection.
     */
    final void refreshUi() {
        StickerFilterView sticker = stickerPanel;
        if (isStickerMode() && sticker != null) {
            sticker.refreshAdapter();
        } else {
            BlendModePanel blend = blendPanel;
            if (isShapeSelected() && blend != null) {
                blend.refreshBlendModes();
                blendPanel.dismissSlider();
            } else if (isStickerSelected()) {
                onEditorReset();
            }
        }
        invalidate();
    }

    /**
     * Updates a layer and triggers a GPU re-render.
     */
    final void updateLayer(LayerFilter.Layer layer) {
        layerFilter.refreshLayer(layer);
        gpuImageView.requestRender();
    }

    /* =====================================================================================
     *                                   TOUCH HANDLING
     * ===================================================================================== */

    /**
     * Central touch handling for pan, zoom, brush and two-finger gestures.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is handled in two passes. This first switch keeps the magic-stroke and pinch
        // state in step before the gesture detector sees the event, and the second switch below
        // does the drag and brush work.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerDown = true;
                if (!magicTouchStarted &&  (touchMode == TouchMode.TOUCH_MAGIC_BRUSH
                        || touchMode == TouchMode.TOUCH_MAGIC_ERASE)) {
                    // Marks a magic stroke as under way. isSupported reads this to refuse
                    // non-purchasers once they start one.
                    magicTouchStarted = true;
                    scheduleFragmentRefresh();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the touch into a pinch and drops any partial stroke back
                // to the last committed mask, so a pinch never leaves brush marks.
                pinching = true;
                endMaskEdit();
                break;
            case MotionEvent.ACTION_UP:
                // Ending a pinch returns here, before the second pass could commit the mask; the
                // stroke was already reverted when the second finger came down.
                if (pinching) {
                    pinching = false;
                    pointerDown = false;
                    return true;
                }
                magicTouchStarted = false;
                scheduleFragmentRefresh();
                break;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pointerDown = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                // With false no layer scan runs. The call only sets hitPointIndex when a corner
                // handle of the selected layer is hit and returns the existing selection. In pan
                // mode with nothing selected it also falls back to the default touch mode.
                selectedLayer = (PhotoLayer) findLayerAt(lastTouchX, lastTouchY, false);
                if (layerPanel != null) {
                    layerPanel.refresh();
                }
                refreshUi();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerDown = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!pointerDown) {
                    return true;
                }

                // Find the index of the active pointer and fetch its position
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    return true;
                }
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                if (isMaskEditing()) {
                    if (touchMode == TouchMode.TOUCH_ZOOM || pinching) {
                        // In this branch lastTouchX and lastTouchY stay at the down position, so
                        // dx and dy are the total drag since the finger came down. scaleUtils
                        // turns that into an absolute translation, which is stored as the new base
                        // only on ACTION_UP.
                        float dx = x - lastTouchX;
                        // Last minus current, because the image translation counts Y upward, the
                        // opposite of screen Y.
                        float dy = lastTouchY - y;
                        translateX = scaleUtils.getXTranslation(dx);
                        translateY = scaleUtils.getYTranslation(dy);
                        gpuImageView.setImageScaleAndTranslation(zoomFactor, translateX, translateY);
                        gpuImageView.requestRender();
                        invalidate();
                    } else {
                        applyBrushAt(event.getX(), event.getY());
                    }
                } else {
                    if (selectedLayer == null) {
                        return true;
                    }
                    // In layer mode the last position advances after each move, so these deltas
                    // are incremental. Both are divided by the zoom and the view size to get
                    // fractions of the view. For example, a 50 px drag at zoom 2 in a 500 px wide
                    // view moves 0.05.
                    float dx = x - lastTouchX;
                    float dy = (y - lastTouchY) / zoomFactor;
                    // hitPointIndex was set by findLayerAt on ACTION_DOWN. It is -1 when no corner
                    // handle was hit and is passed on as it stands.
                    selectedLayer.quad.moveCorner(dx / zoomFactor / viewWidth, dy / viewHeight, hitPointIndex);
                    layerDirty = false;
                    layerFilter.refreshLayer(selectedLayer);
                    renderThrottled(true);
                    lastTouchX = x;
                    lastTouchY = y;
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!pointerDown) {
                    return true;
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (isMaskEditing()) {
                    if (touchMode == TouchMode.TOUCH_ZOOM || pinching) {
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    } else {
                        // The finger is up, so the stroke is committed as the new baseline for
                        // undo and revert, then the undo and redo buttons are refreshed.
                        maskFilter.updateProcessedMaskMatArray();
                        // Update the button states after mask operations
                        ((LanmeroFragment) fragment).updateRedoState(maskFilter.isRedoAvailable());
                        ((LanmeroFragment) fragment).updateUndoState(maskFilter.isUndoAvailable());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }
        return true;
    }

    /* =====================================================================================
     *                                      LAYER MGMT
     * ===================================================================================== */

    final boolean isNewLayer(Metadata meta) {
        // A layer id of -1 marks metadata that has no layer yet
        return meta.layerId == -1;
    }

    /** Called after a new layer was added to the editor. */
    public abstract void onFirstLayerAdded();

    /* =====================================================================================
     *                                   OPTIONS PANELS / BOTTOM BAR
     * ===================================================================================== */

    /**
     * Leaves pan mode for the default touch mode.
     */
    protected void resetPanTouchMode() {
        if (touchMode == TouchMode.TOUCH_PAN) {
            touchMode = getDefaultTouchMode();
            uiTools.selectModeQuietly(touchMode);
        }
    }

    @Override
    public boolean dismissOverlay() {
        boolean handled = super.dismissOverlay();
        if (!handled ) {
            // With layers present, back asks whether to discard instead of leaving, and the event
            // counts as handled.
            if(layerFilter != null && layerFilter.getCount() > 0) {
                ((LanmeroFragment) fragment).showUnsavedDialog();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Ensures the proper UI panel (tools or sticker/blend panel) is shown.
     */
    protected void showToolsOrPanel() {
        if (toolPanel != null) {
            // The sticker view is added only when the panel is empty, so repeated calls do not
            // stack copies.
            if (toolPanel.getChildCount() == 0) {
                toolPanel.removeAllViews();
                toolPanel.setVisibility(VISIBLE);
                uiTools.setVisibility(GONE);
                updateFragmentControls();
                toolPanel.addView(stickerPanel.getPopulatedView());
            } else {
                toolPanel.setVisibility(VISIBLE);
                uiTools.setVisibility(GONE);
                updateFragmentControls();
            }
        }
    }

    public abstract boolean isStickerSelected();

    public abstract boolean isShapeSelected();

    public abstract boolean isMaskEditing();

    public abstract boolean isStickerMode();

    private void updateToolbarState() {
        ((LanmeroFragment) fragment).setGenericVisible(selectedLayer != null && !isMaskEditing());
        if (selectedLayer != null) {
            // Every layer's metadata is expected to be StickerMetadata, and stickerPanel must
            // exist; only setDeeplinkUrl creates it.
            StickerMetadata metaData = (StickerMetadata) selectedLayer.metadata;
            stickerPanel.selectSticker(metaData.getIndex(), metaData.getStickers());
        } else {
            stickerPanel.selectSticker(-1, null);
        }
    }



    @Override
    public TouchMode getDefaultTouchMode() {
        return defaultTouchMode;
    }

    /** Inverts the mask and refreshes the preview. */
    protected void applyMaskToBitmap() {
        if (maskFilter != null && maskMat != null) {
            maskFilter.getInvertMaskMat(maskMat);
            syncOutputBitmap();
            layerFilter.setSourceBitmap(outputBitmap);
            gpuImageView.requestRender();
        }
    }

    /** Hides the layer view. */
    @Override
    public void onDetach() {
        super.onDetach();
        ((LanmeroFragment) fragment).animateLayerView(false, false);
    }

    /**
     * Redoes the last mask edit.
     */
    @Override
    public void refreshFragment() {
        // Redo, followed by the same preview and button refresh as undo.
        if (maskFilter.isRedoAvailable()) {
            maskFilter.redo();
            ((LanmeroFragment) fragment).updateUndoState(maskFilter.isUndoAvailable());
            ((LanmeroFragment) fragment).updateRedoState(maskFilter.isRedoAvailable());
            updateMaskPreview();
            scheduleFragmentRefresh();
        }
    }

    /** Subclasses provide the view resources for the fragment tool panel. */
    public abstract void initFragmentViews();

    @Override
    public void toggleBgZoom() {
        super.toggleBgZoom();
        // Leaving pan restores the saved default mode. Entering pan first stores the current mode
        // as the default so it can come back.
        if (touchMode == TouchMode.TOUCH_PAN) {
            touchMode = defaultTouchMode;
            uiTools.restoreSelection();
            uiTools.selectModeQuietly(touchMode);
        } else {
            defaultTouchMode = touchMode;
            touchMode = TouchMode.TOUCH_PAN;
            uiTools.clearSelection();
        }
        if (isShapeSelected() && blendPanel != null) {
            blendPanel.dismissSlider();
        }
        ((LanmeroFragment) fragment).updateTransformIcon(touchMode == TouchMode.TOUCH_PAN);
        invalidate();
    }

    @Override
    public View getPopulatedView() {
        initFragmentViews();
        initPaints();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return "Text";
    }

    @Override
    public PhotoLayer getCurrentLayer() {
        return selectedLayer;
    }

    @Override
    public ArrayList<LayerFilter.Layer> getLayerList() {
        return layerFilter.getLayers();
    }

    @Override
    public View getOverlappingView() {
        return this;
    }

    @Override
    public void selectLayer(int layerPosition) {
        selectedLayer = (PhotoLayer) layerFilter.getLayer(layerPosition);
        refreshUi();
    }

    /**
     * Delete selected layer
     */
    public void deleteSelectedLayer() {
        // The done callback may arrive off the main thread. The render request is made there, and
        // the panel work is posted to the main looper. After a removal the top layer (last index)
        // becomes selected.
        layerFilter.removeLayer(selectedLayer, new DoneCallback() {
            @Override
            public void onDone() {
                if(layerFilter.getCount() > 0) {
                    gpuImageView.requestRender();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showLayerPanel();
                            selectedLayer = (PhotoLayer) layerFilter.getLayer(layerFilter.getCount() - 1);
                            refreshUi();
                        }
                    });

                }
            }
        });
        if(layerFilter.getCount() > 0) {
            gpuImageView.setFilter(layerFilter);
        } else {
            // With the last layer gone, the view returns to a plain filter and the layer-related
            // buttons are hidden.
            selectedLayer = null;
            gpuImageView.setFilter(new GPUImageFilter());
            contentView.findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.addLayout).setVisibility(View.GONE);
            ((LanmeroFragment) fragment).setPanEnabled(false);
            ((LanmeroFragment) fragment).setGenericVisible(false);
            ((LanmeroFragment) fragment).setCompareVisible(false);
            ((LanmeroFragment) fragment).setUndoVisible(false);
            ((LanmeroFragment) fragment).setRedoVisible(false);
            ((LanmeroFragment) fragment).setInvertVisible(false);
            ((LanmeroFragment) fragment).animateLayerView(false, false);
            invalidate();
        }
        updateToolbarState();
    }

    public void exportBitmap(final BitmapResultCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Mat rgbaMat = new Mat();
        // The one-channel mask is scaled from the one-megapixel working size back to the original
        // size with Lanczos, then written into an ARGB bitmap.
        rgbaMat.create(originalBitmap.getHeight(), originalBitmap.getWidth(), CvType.CV_8UC1);
        Imgproc.resize(maskMat, rgbaMat, rgbaMat.size(), 0, 0, Imgproc.INTER_LANCZOS4);
        org.opencv.android.Utils.matToBitmap(rgbaMat, bitmap);

        final LayerFilter exportFilter = new LayerFilter();
        exportFilter.setHeight(originalBitmap.getHeight());
        exportFilter.setWidth(originalBitmap.getWidth());
        exportFilter.setAspectRatio(aspectRatio);
        exportFilter.setSourceBitmap(bitmap);
        // Only sticker layers are rendered here. Their bitmaps are fetched again by title, and the
        // live layers' settings are copied onto the new filter once its layers exist.
        if (layerType == com.lanmero.enums.LayerType.STICKER) {
            ArrayList<String> images = new ArrayList<>();

            for (LayerFilter.Layer layer : layerFilter.getLayers()) {
                images.add(((PhotoLayer) layer).getMetadata().getImageUrl());
            }
            FeedImageLoader.getInstance().loadBitmaps(images, UrlTypes.TYPE.frame, new BitmapListLoadCallback() {
                @Override
                public void onBitmapListError(VolleyError error) {
                    // Both outcomes free the temporary Mat and the mask bitmap; on error the
                    // callback gets null.
                    rgbaMat.release();
                    bitmap.recycle();
                    if (callback != null) {
                        callback.onBitmapResult(null);
                    }
                }

                @Override
                public void onBitmapListLoaded(ArrayList<Bitmap> bitmapList) {
                    exportFilter.setBitmaps(bitmapList, new LayerFilter.LayerListener() {
                        @Override
                        public void onLayerCreated(LayerFilter.Layer changedLayer) {
                            exportFilter.copyFrom(layerFilter);
                        }
                    });
                    Bitmap result = FilterRenderer.getInstance().renderFilter(exportFilter, originalBitmap);
                    rgbaMat.release();
                    bitmap.recycle();
                    if (callback != null) {
                        callback.onBitmapResult(result);
                    }
                }
            });
        } else if (layerType == com.lanmero.enums.LayerType.SHAPE) {
        }
    }

    public void onViewShown() {
        com.lanmero.enums.LayerType type = layerType;
        if (type != null) {
            switch (type) {
                case TEXT:
                    TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.TEXT);
                    break;
                case SHAPE:
                    TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.SHAPE);
                    break;
                case STICKER:
                    TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.STICKERS);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEnter() {
        if(layerFilter != null && layerFilter.getCount() > 0) {
            // Reattaches the layer filter and sends the current mask to the GPU, only when layers
            // exist.
            gpuImageView.setFilter(layerFilter);
            updateMaskPreview();
        }
    }

    @Override
    public void commitLayerEdit() {
    }

    protected void onEditorReset() {
    }

    /* =====================================================================================
     *                                 LANMERO FRAGMENT HELPERS
     * ===================================================================================== */

    /**
     * Resets the given view to a plain filter.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        gpuImageView.setFilter(new GPUImageFilter());
    }


    /**
     * Update fragment toolbar (zoom/pan, undo/redo etc.).
     */
    protected void updateFragmentControls() {
        boolean maskEditing = isMaskEditing();
        ((LanmeroFragment) fragment).updateTransformIcon(touchMode == TouchMode.TOUCH_PAN);
        ((LanmeroFragment) fragment).setGenericVisible(selectedLayer != null && !isMaskEditing());
        ((LanmeroFragment) fragment).setCompareVisible(maskEditing);
        ((LanmeroFragment) fragment).setRedoVisible(maskEditing);
        ((LanmeroFragment) fragment).setUndoVisible(maskEditing);
        ((LanmeroFragment) fragment).getInvertButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyMaskToBitmap();
            }
        });
        ((LanmeroFragment) fragment).setInvertVisible(maskEditing);
        if (maskEditing) {
            if (maskFilter != null) {
                ((LanmeroFragment) fragment).updateUndoState(maskFilter.isUndoAvailable());
                ((LanmeroFragment) fragment).updateRedoState(maskFilter.isRedoAvailable());
            }
        }
    }

    public int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }

    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    protected void showLayerButtons() {
        if (toolPanel != null && selectedLayer != null) {
            toolPanel.removeAllViews();
            blendPanel = new BlendModePanel(hostActivity, this);
            blendPanel.setBlendListener(this);
            toolPanel.addView(blendPanel.createPanelView());
        }
    }

    @Override
    public boolean isSupported() {
        Log.e("Magic Points", "Brush:" + maskFilter.getMagicBrushPointCount()+ ", Erase:" + maskFilter.getMagicErasePointCount());
        // For non-purchasers magic is allowed only before any magic stroke: a touch in progress or
        // any brush or erase point already placed makes this false. Purchasers always get true.
        if (!PurchaseManager.getInstance().isAllowed()) {
            if (!magicTouchStarted && maskFilter != null && maskFilter.getMagicErasePointCount() == 0
                    && maskFilter.getMagicBrushPointCount() == 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // setGPUImageView must have run before this, since the end of this method uses
        // gpuImageView.
        originalBitmap = bitmap;
        if (stickerPanel != null) {
            stickerPanel.setBitmap(bitmap);
        }
        // All mask work runs on this copy capped at one megapixel; exportBitmap scales the mask
        // back up to originalBitmap.
        scaledBitmap = BitmapHelper.limitToOneMegapixel(bitmap);
        // Here the default mode follows the purchase state, replacing the FeatureGate choice made
        // in the constructor.
        if (PurchaseManager.getInstance().isAllowed()) {
            defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
        } else {

            defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
        }
        maskMat = new Mat();
        tempRgbaMat = new Mat();

        outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                com.lanmero.util.Utils.getConfigOrDefault(scaledBitmap));
        Mat input = new Mat();
        org.opencv.android.Utils.bitmapToMat(scaledBitmap, input);
        rgbMat = new Mat();
        Imgproc.cvtColor(input, rgbMat, Imgproc.COLOR_RGBA2RGB);
        input.release();

        // Create fresh filter
        if (maskFilter == null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setBaseMat(rgbMat);
            maskFilter.setDefaultMaskValue(255);
            maskFilter.enableRealTimeSmoothing(false);
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }

        // Single-channel mask matching the output bitmap
        maskMat.create(outputBitmap.getHeight(), outputBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMaskMat(maskMat);

        // Convert single-channel mask to RGBA for display
        tempRgbaMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, tempRgbaMat, Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, outputBitmap);


        imageWidth = scaledBitmap.getWidth();
        imageHeight = scaledBitmap.getHeight();
        // Height over width, e.g. 800 / 1000 = 0.8.
        aspectRatio = (float)imageHeight / (float) imageWidth;
        // Built after the mask bitmap, so its first source already holds the default mask.
        layerFilter = new LayerFilter();
        layerFilter.setHeight(imageHeight);
        layerFilter.setWidth(imageWidth);
        layerFilter.setAspectRatio(aspectRatio);
        layerFilter.setSourceBitmap(outputBitmap);
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(layerFilter);
    }

    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (maskFilter != null) {
            // The brush size is scaled by the square root of the current zoom (2 at zoom 4), so it
            // is set again whenever the zoom settles.
            maskFilter.setBrushSize(brushRadius, (float) Math.sqrt(scaleUtils.getCurrentScale()));
        }
    }

    protected int getAddLayoutText() {
        return R.string.string_instant_sticker;
    }

    @Override
    public void setDeeplinkUrl(String deeplinkUrl) {
        super.setDeeplinkUrl(deeplinkUrl);
        if (!TextUtils.isEmpty(deeplinkUrl) && deeplinkUrl.contains("editor.example")) {
            // Example: ".../editor.example/s/12/name" splits to "s/12/name", so stickerId becomes
            // "12" and stickerName becomes "name". Missing parts keep the "0" defaults.
            String[] parts = deeplinkUrl.split("editor.example/");
            if (parts.length > 1) {
                String[] stickerParts = parts[1].split("/");
                if (stickerParts.length > 1) {
                    stickerId = stickerParts[1];
                }
                if (stickerParts.length > 2) {
                    stickerName = stickerParts[2];
                }
            }
        }
        // A new sticker panel is built on every call; the other panel code relies on this having
        // run.
        stickerPanel = new StickerFilterView(hostActivity, fragment);
        stickerPanel.setDeeplink(stickerId, stickerName);

        stickerPanel.setOnStickerUpdateListener(new StickerCallback() {
            @Override
            public void onStickerAt(int position, Stickers stickerList) {
                Metadata metadata = null;
                // Reusing the selected layer's metadata keeps its layerId, so addStickerLayer
                // updates that layer instead of adding one.
                if (selectedLayer != null) {
                    metadata = selectedLayer.metadata;
                }
                if (metadata == null) {
                    metadata = new StickerMetadata(position, stickerList);
                } else if (metadata instanceof StickerMetadata){
                    ((StickerMetadata) metadata).setIndex(position);
                    ((StickerMetadata) metadata).setStickers(stickerList);
                }
                addStickerLayer(metadata);
            }
        });
    }

    public void setEdgeStrength(int edgeStrength) {
        this.edgeStrength = edgeStrength;
        if (maskFilter != null) {
            maskFilter.setEdgeStrength(edgeStrength);
        }
    }

    protected void setEraserMode(final float opacity) {
        layerFilter.setOpacity(opacity);
        gpuImageView.requestRender();
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
        if (stickerPanel != null) {
            stickerPanel.setGPUImageView(gpuImageView);
        }
    }

    @Override
    public void setCanvasInteractive(boolean canSelect) {
        if (!canSelect) {
            // When disabling, the selection is cleared only below four layers; at four or more it
            // is kept.
            if (layerFilter.getCount() < MAX_TEXT_LAYER_COUNT) {
                selectedLayer = null;
                stickerPanel.resetStickerSelection();
            }
        } else {
            selectedLayer = null;
            stickerPanel.resetStickerSelection();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = getPaddingLeft() + getPaddingRight();
        float contentHeight = getPaddingTop() + getPaddingBottom();

        viewWidth = (int) (w - contentWidth);
        viewHeight = (int) (h - contentHeight);
        // If setBitmap has not run yet, imageWidth and imageHeight are 0, and the fit scales and
        // displayed size below come out 0.
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

        // The image is fitted inside the view by the larger ratio, leaving a margin on the other
        // axis. Example: a 1000x800 image in a 500x800 view gives 2 and 1; both become 2, so the
        // displayed image is 500x400.
        fitScaleX = imageWidth / (float)viewWidth;
        fitScaleY = imageHeight / (float)viewHeight;
        fitScaleX = fitScaleY = Math.max(fitScaleX, fitScaleY);
        // scaleX and scaleY hold that displayed size in view pixels, truncated to whole pixels.
        scaleY = (int) (imageHeight / fitScaleY);
        scaleX = (int)(imageWidth / fitScaleX);

        // Integer division, so an odd size puts the center half a pixel toward the origin.
        viewCenterX = viewWidth / 2;
        viewCenterY = viewHeight / 2;

        // Deeplink metadata
        if (scaleX > 0 && scaleY > 0) {
            StickerMetadata metaData = stickerPanel.getDeeplinkMetadata();
            if (metaData != null && deeplinkUrl != null) {
                addStickerLayer(metaData);
                deeplinkUrl = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The selection box is hidden during mask editing.
        if (isMaskEditing()) {
            return;
        }
        if (selectedLayer != null) {
            drawSelectionBox(canvas, selectedLayer.quad);
        }

    }

    /* =====================================================================================
     *                                   SEEKBAR LISTENER
     * ===================================================================================== */

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Updates the opacity factor when the SeekBar value changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        opacityFactor = progressToOpacity(progress);
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /*=====================================================================================
     *                               TOOL MODE LISTENER
     *===================================================================================== */

    /**
     * Receives mode changes from the tool panel and configures the active mask/tool.
     */
    @Override
    public void onModeSelected(TouchMode mode, boolean selected) {
        switch (mode) {
            case MANUAL_ERASE_MODE:
                // Manual modes also become the default mode, which pan and zoom return to.
                defaultTouchMode = TouchMode.MANUAL_ERASE_MODE;
                touchMode = defaultTouchMode;
                if (selected) {
                    ((LanmeroFragment) fragment).setCropEnabled(true);
                    ((LanmeroFragment) fragment).showCollageSlider(this, getBrushRadiusProgress(), true);
                }
                break;

            case MANUAL_SELECT_MODE:
                defaultTouchMode = TouchMode.MANUAL_SELECT_MODE;
                touchMode = defaultTouchMode;
                if (selected) {
                    ((LanmeroFragment) fragment).setCropEnabled(true);

                    ((LanmeroFragment) fragment).showCollageSlider(this, getBrushRadiusProgress(),
                            true);
                }
                break;


            case TOUCH_MAGIC_ERASE:
                // Magic modes need FeatureGate or an acceptance earlier in this view's life;
                // otherwise a purchase sheet opens and touchMode stays as it was. Any earlier
                // sheet is dismissed so only one is open.
                if (!ActivityUtils.hasPaidAccess() && !magicUnlocked) {
                    if(purchaseDialog != null) { purchaseDialog.dismiss(); }
                    purchaseDialog = new ReferralBottomSheet(hostActivity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            // Accepting sets the flag, so later selections skip the sheet.
                            magicUnlocked = true;
                            defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
                            touchMode = defaultTouchMode;
                        }

                        @Override
                        public void onClose() {
                            // On dismiss the tool bar goes back to the mode actually in effect,
                            // clearing the tapped magic tool's highlight.
                            uiTools.selectModeQuietly(touchMode);
                        }
                    });
                    purchaseDialog.showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    defaultTouchMode = TouchMode.TOUCH_MAGIC_ERASE;
                    touchMode = defaultTouchMode;
                    if (selected) {
                        ((LanmeroFragment) fragment).setInteractionEnabled(true);
                        ((LanmeroFragment) fragment).showBrushSlider(this , getEdgeStrengthProgress(), true);
                    }
                }
                break;
            case TOUCH_MAGIC_BRUSH:
                if (!ActivityUtils.hasPaidAccess() && !magicUnlocked) {
                    if(purchaseDialog != null) { purchaseDialog.dismiss(); }
                    purchaseDialog = new ReferralBottomSheet(hostActivity, new ReferralBottomSheet.ReferralCallback() {
                        @Override
                        public void onTryForNow() {
                            magicUnlocked = true;
                            defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                            touchMode = defaultTouchMode;
                        }

                        @Override
                        public void onClose() {
                            uiTools.selectModeQuietly(touchMode);
                            purchaseDialog.dismiss();
                        }
                    });
                    purchaseDialog.showDefaultPurchaseSheet(Constants.PurchaseIntentType.ERASER_MAGIC_ERASE);
                } else {
                    defaultTouchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                    touchMode = defaultTouchMode;
                    if (selected) {
                        ((LanmeroFragment) fragment).setInteractionEnabled(true);
                        ((LanmeroFragment) fragment).showBrushSlider(this , getEdgeStrengthProgress(), true);
                    }
                }
                break;

            case TOUCH_ZOOM:
                touchMode = TouchMode.TOUCH_ZOOM;
                break;

            default:
                break;
        }
    }

    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (isZoomEnabled()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = defaultTouchMode;
        }
        invalidate();
    }

    public Bitmap createBitmapFromDrawable(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // The drawable needs a positive intrinsic size; Bitmap.createBitmap rejects a width or
        // height of 0 or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Undoes the last mask edit. */
    @Override
    public void onDone() {
        // Undo. When nothing is left to undo, the default mask value 255 is set again.
        if (maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            ((LanmeroFragment) fragment).updateUndoState(maskFilter.isUndoAvailable());
            ((LanmeroFragment) fragment).updateRedoState(maskFilter.isRedoAvailable());
            if (!maskFilter.isUndoAvailable()) {
                maskFilter.setDefaultMaskValue(255);
            }
            updateMaskPreview();
            scheduleFragmentRefresh();
        }
    }

    @Override
    public void onBlendModeChanged(FilterCreater.BlendModes filterMode) {
        if(selectedLayer != null) {
            selectedLayer.setBlendMode(filterMode.ordinal());
            refreshCanvas();
        }
    }

    @Override
    public void refreshCanvas() {
        layerDirty = false;
        layerFilter.refreshLayer(selectedLayer);
        gpuImageView.requestRender();
    }

    @Override
    public void moveLayer(int fromPosition, int toPosition) {
        // The committed filter is attached now, and the refresh is posted 100 ms later on the
        // calling thread's looper.
        layerFilter.commit();
        gpuImageView.setFilter(layerFilter);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayer(selectedLayer);
                gpuImageView.requestRender();
                layerPanel.refresh();
                invalidate();
            }
        }, 100);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(uiTools != null) {
            uiTools.rebuild();
        }
        if(stickerPanel != null) {
            stickerPanel.refreshAdapter();
        }
    }

    /**
     * Resets zoom and translation when requested.
     * @param resetZoom
     */
    protected void resetZoom(boolean resetZoom) {
        if(resetZoom) {
            zoomFactor = 1f;
            scaleUtils.reset();
            gpuImageView.setImageScaleAndTranslation(zoomFactor,
                    scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onItemIndex(int progress) {
        brushRadiusProgress = progress;
        // Maps progress 0..100 to a radius of 1..20, rounding up: 0 and 1 give 1, 37 gives 8, 100
        // gives 20. The filter is updated only when the radius actually changes.
        int updatedBrushSize;
        if (progress == 0) {
            updatedBrushSize = 1;
        } else if (progress == 100) {
            updatedBrushSize = 20;
        } else {
            updatedBrushSize = (int) Math.ceil(progress * 20.0f / 100.0f);
        }

        if (brushRadius != updatedBrushSize) {
            setBrushRadius(updatedBrushSize);
        }
    }

    @Override
    public void onIndex(int progress) {
        edgeStrengthProgress = progress;
        // Same mapping from 0..100 to 1..20 as the brush size.
        int currentEdgeStrengthProgress;
        if (progress == 0) {
            currentEdgeStrengthProgress = 1;
        } else if (progress == 100) {
            currentEdgeStrengthProgress = 20;
        } else {
            currentEdgeStrengthProgress = (int) Math.ceil(progress * 20.0f / 100.0f);
        }
        if (edgeStrength != currentEdgeStrengthProgress) {
            setEdgeStrength(currentEdgeStrengthProgress);
        }
    }

    public void setLayerType(com.lanmero.enums.LayerType layerType) {
        this.layerType = layerType;
    }

    private float progressToOpacity(int progress) {
        // 0 gives 0.2, 50 gives 0.6, 100 gives 1.0, so opacity never drops below 0.2.
        return 0.2f + (progress / 100f) * 0.8f;
    }

    private int getNormalizedOpacityProgress() {
        // Inverse of progressToOpacity, truncated by the int cast; 1.0 gives 100.
        return (int) (((opacityFactor - 0.2f) * 100) / 0.8f);
    }
}
