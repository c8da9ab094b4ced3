/*
 * Lets the user refine a cutout mask by touch and shows that mask through the shared image editor.
 * setBitmap builds the OpenCV mats and the edge-preserving mask filter, and onSizeChanged derives
 * the view-to-image scale. onTouch sends each event to one of three handlers: a color picker with
 * a loupe while the loading flag is set, mask strokes or pinch-and-pan zoom in eraser mode, or
 * moving, rotating and scaling the editable layer when the cutout is active. Strokes are mapped to
 * image pixels, added to the filter, read back into maskMat and pushed out as displayBitmap.
 * setBitmap, setGpuImageView and a size change must all happen before touches arrive, because the
 * handlers read the filter, the mats, the GPU view and the scale fields.
 */
package app.batch2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.Observable;

import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.enums.TouchMode;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.jni.EdgePreservingMaskFilter;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.util.Vector2D;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.customviews.UiControlTools;

import editor.ImageEditor;
import editor.PortraitEditFragment;
import app.tools.TwoFingerGestureDetector;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.ScaleUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CutoutView extends BaseToolView implements View.OnTouchListener, UiControlTools.TouchModeListener {
    private Bitmap bitmap;

    protected Mat maskMat; // grayscale mask used as cv mat
    /**
     * Same size as the source bitmap; refreshBitmap writes the converted mask into it and
     * pushBitmap hands it to the editor.
     */
    protected Bitmap displayBitmap;
    private EdgePreservingMaskFilter maskFilter;
    private int imageWidth, imageHeight;
    private int viewWidth, viewHeight;
    private int cursorWidth, cursorHeight;
    private float visibleRegionWidth = 0f, visibleRegionHeight = 0f;
    /**
     * Set in onSizeChanged to half the padded view size, so it is the view point where the
     * unpanned image is centered.
     */
    private float centerX = 0, centerY = 0; //Center of the mask image
    private float scaleX=1f, scaleY=1f; //Scale factor to convert view coordinates to image coordinates
    /**
     * Eraser-mode pinch zoom, kept between 1 and 4 by the gesture listener; onTransformTouch also
     * divides drags by it.
     */
    private float zoomFactor = 1f;
    private float lastTouchX=0f, lastTouchY=0f;
    /**
     * Fed only from the zoom branch of onEraseTouch and from onTransformTouch.
     */
    private TwoFingerGestureDetector gestureDetector;
    private Paint circlePaint;//paint for stroke
    private Path circlePath;
    private GPUImageView gpuImageView;

    private float aspectRatio = 1f;

    protected Mat originalMat; // original Mat
    protected Mat displayMat; //ARGB8888 Mat used as composite mask image
    protected TouchMode touchMode = TouchMode.TOUCH_MAGIC_ERASE;
    /**
     * Remembers the last editing mode so toggleZoom can return to it after TOUCH_ZOOM.
     */
    protected TouchMode savedTouchMode = TouchMode.TOUCH_MAGIC_ERASE;

    @Override
    public View getPopulatedView() {
        return this;
    }

    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }
    /**
     * Mirrors the editor's loading flag through the observer; while true, every touch goes to
     * onBrushTouch and draw adds the loupe.
     */
    private boolean showPreview;
    private Paint brushPaint;
    private Paint crosshairPaint;
    private final int ringWidth;
    private final int previewRadius; // preview circle size

    private PointF previewCenter; //preview circle center

    /**
     * Pan computed during an eraser-mode drag; it is written into scaleUtils only when the finger
     * lifts.
     */
    private float translateX, translateY;
    private boolean eraserMode;
    /**
     * Color picked under the finger; alpha 0 means the pick fell outside the image and hides the
     * loupe.
     */
    private int brushColor;

    /**
     * Defaults of 10 correspond to 50 percent on the seek bar under the percent mappings further
     * down.
     */
    private int edgeStrength = 10;
    private int brushRadius = 10;
    /**
     * multiTouch is set by a second finger and cleared by the final lift; touching marks a
     * single-finger sequence that has not been interrupted.
     */
    private boolean multiTouch;
    private boolean touching;

    /**
     * Handles two-finger gestures. In eraser mode it zooms the GPU view; otherwise, when the
     * cutout is active, it rotates and scales the editable layer through ImageEditor.
     */
    private class ZoomGestureListener extends TwoFingerGestureDetector.TwoFingerListenerAdapter {
        private Vector2D startPoint = new Vector2D();
        private Vector2D endPoint = new Vector2D();

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            // zoomFactor multiplies in each event's factor; at 4 or above it is pinned to 4 and no
            // new render is requested.
            if (isEraserMode()){
                zoomFactor *= detector.getScaleFactor();
                if (zoomFactor < 4.0f) {
                    scaleUtils.setCurrentFactor(zoomFactor);
                    gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation() , scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                } else {
                    zoomFactor = 4.0f;
                    scaleUtils.setCurrentFactor(zoomFactor);
                }
            } else if (isCutoutActive()) {
                // The angle is measured between the previous and current points, and startPoint
                // then moves forward, so each call applies only the rotation since the last event.
                endPoint.set(detector.getCurrentX(), detector.getCurrentY());
                float angle = Vector2D.angleBetween(startPoint, endPoint);
                ImageEditor.getInstance().applyTransformGesture(editable, angle, detector.getScaleFactor(), aspectRatio);
                startPoint.set(endPoint.x, endPoint.y);
                notifyEdit(true);
                // The transform option edit is closed on each scale event, not only when the
                // gesture ends.
                ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.TRANSFORM);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            if (isEraserMode()){
                // Renders only when scaleUtils reports that the factor changed.
                if (scaleUtils.updateScaleFactor(detector.getScaleFactor())) {
                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                    gpuImageView.requestRender();
                }
            } else if (isCutoutActive()) {
                // Seeds the point that onScale measures angles from.
                startPoint.set(detector.getCurrentX(), detector.getCurrentY());
            }

            return true;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);

            if (isEraserMode()){
                // Zooming out below 1 snaps back to the unzoomed, unpanned view.
                if (zoomFactor < 1.0f) {
                    zoomFactor = 1.0f;
                    scaleUtils.reset();
                }

                gpuImageView.setImageScaleAndTranslation(zoomFactor, scaleUtils.getScaledXTranslation(), scaleUtils.getScaledYTranslation());
                // Reapplies the radius so the filter gets the new sqrt(scale) brush factor; at
                // scale 4 that factor is 2.
                setBrushRadius(brushRadius);
                gpuImageView.requestRender();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
    private ScaleUtils scaleUtils;

    private PointF touchDownPoint;

    private boolean modeSwitchPending;

    /**
     * True only when the view is active and either this layer is editable or the editor reports
     * interactive mode.
     */
    private boolean isCutoutActive() {
        return active
                && (editable || ImageEditor.getInstance().getEditor().isInteractive());
    }

    private  UiControlTools controlTools;
    private boolean pendingFinish;

    /**
     * Registers the loading-flag observer, which releaseViews removes, and fixes the paints and
     * loupe sizes.
     */
    public CutoutView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment);

        gestureDetector = new TwoFingerGestureDetector(context,new ZoomGestureListener());
        setOnTouchListener(this);

        observer = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable sender, final int propertyId) {
                showPreview = ImageEditor.getInstance().getLoadingFlag().getValue();
            }
        };

        ImageEditor.getInstance().getLoadingFlag().addOnPropertyChangedCallback(observer);

        brushPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setColor(brushColor);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(20);
        crosshairPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        crosshairPaint.setColor(Color.RED);
        crosshairPaint.setStyle(Paint.Style.FILL);
        crosshairPaint.setStrokeWidth(4);

        ringWidth = Utils.dpToPxValue(3);
        previewRadius = Utils.dpToPxValue(50);

        // At construction the image size is still 0, so this yields (0,0); onBrushTouch and
        // drawBrushPreview overwrite it.
        previewCenter = mapToView(0.5f, 0.5f);
        scaleUtils = new ScaleUtils();
    }
    private int brushPointerId=-1;
    private Observable.OnPropertyChangedCallback observer;

    // Maps a view point into image coordinates and feeds it to the mask filter
    private void applyStroke(org.opencv.core.Point point) {
        // encloseCenter is where the image center sits in view pixels: scaleUtils' accumulated X
        // and Y, times half the view size, offset from the view center. Y is subtracted because
        // pans record upward drags as positive.
        float encloseCenterX = centerX + (scaleUtils.getAccumulatedX()) * (viewWidth/2f);
        float encloseCenterY = centerY - (scaleUtils.getAccumulatedY()) * (viewHeight/2f);
        // At scale 1 the image spans imageWidth/scaleX view pixels, times the current zoom.
        // Example: image 2000 wide, view 1000, scaleX 2, zoom 1, no pan gives start 0 and end
        // 1000, and a touch at x 250 maps to 250/1*2 = 500. At zoom 2 the start is -500, so x 250
        // gives 750/2*2 = 750.
        float enclosedStartX = encloseCenterX - ((imageWidth/2f) * scaleUtils.getCurrentScale() / scaleX);
        float enclosedStartY = encloseCenterY - ((imageHeight/2f) * scaleUtils.getCurrentScale() / scaleY);

        // Touches outside the displayed image are dropped without reaching the filter or the
        // bitmap.
        if (!(point.x < enclosedStartX || point.y < enclosedStartY
                || point.x > encloseCenterX + ((imageWidth/2f) * scaleUtils.getCurrentScale() / scaleX)
                || point.y > encloseCenterY + ((imageHeight/2f) * scaleUtils.getCurrentScale() / scaleY))) {

            float viewX = (float) point.x - enclosedStartX;
            float viewY = (float) point.y - enclosedStartY;

            float x = (viewX / scaleUtils.getCurrentScale()) * scaleX ;
            float y = (viewY / scaleUtils.getCurrentScale()) * scaleY;

            // Each mode calls the one filter method listed. Any other mode adds no point, but the
            // mask is still read back and pushed.
            switch (touchMode) {
                case TOUCH_MAGIC_BRUSH:
                    maskFilter.addErasePoint(x, y);
                    break;
                case TOUCH_MAGIC_ERASE:
                    maskFilter.addBrushPoint(x, y);
                    break;
                case MANUAL_SELECT_MODE:
                    maskFilter.addManualErasePoint(x, y);
                    break;
                case MANUAL_ERASE_MODE:
                    maskFilter.addManualBrushPoint(x, y);
                    break;
            }

            // The mask is read back after every point, so the display updates while the stroke is
            // in progress.
            maskFilter.getMaskMat(maskMat);
            refreshBitmap();
        }
    }

    /**
     * Builds a white outline path for a cursor circle a quarter of the bitmap width across,
     * centered in that box; setBitmap calls it after fixing cursorWidth.
     */
    private void initCirclePath(){
        circlePaint= new Paint();
        float circleStrokeWidth = Utils.dpToPxValue(4);
        circlePaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(255,255,255,255));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePath = new Path();
        circlePath.addCircle( cursorWidth/2, cursorHeight/2, cursorWidth/2, Path.Direction.CCW);
    }

    /**
     * The loupe is drawn after super so it appears above the view's content.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showPreview) drawBrushPreview(canvas);
    }

    /**
     * Runs color picking while the loading flag is on: moving samples the current bitmap and moves
     * the loupe, and lifting commits the color.
     */
    private boolean onBrushTouch(MotionEvent event) {
        int fingerIndex;
        // ANDing with the masked action gives the same value as getActionMasked, so the pointer
        // index bits are dropped.
        int action = event.getAction() & event.getActionMasked();

        switch (action) {
            // A second finger clears touching, so the later ACTION_UP commits no color.
            case MotionEvent.ACTION_POINTER_DOWN:
                touching = false;
                break;
            case MotionEvent.ACTION_DOWN:

                brushPointerId = event.getPointerId(event.getActionIndex());
                ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.COLOR);
                previewCenter.x = event.getX();
                previewCenter.y = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                fingerIndex = event.findPointerIndex(brushPointerId);
                // For ACTION_MOVE the action index is 0, so sampling happens only while the
                // tracked finger is at index 0; a -1 from findPointerIndex also exits here.
                if (event.getActionIndex() != fingerIndex) {
                    return true;
                }
                int finger_x = (int) event.getX(fingerIndex);
                int finger_y = (int) event.getY(fingerIndex);
                cursorPoint.x = finger_x;
                cursorPoint.y = finger_y;
                // Reads index-0 coordinates, which match fingerIndex after the check above.
                pickColorAt(event.getX(), event.getY());

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Hands the picked color to the editor and clears the loading state; showPreview
                // is also cleared here so invalidate removes the loupe.
                if (!touching) return true;
                activePointerId = -1;
                ImageEditor.getInstance().setLoading(false);
                ImageEditor.getInstance().notifyProgress(brushColor);
                showPreview  =false;

                invalidate();
                break;
        }
        return true;
    }
    private PointF cursorPoint = new PointF();

    /**
     * Handles eraser-mode touches. In TOUCH_ZOOM, or after a second finger, it drives pinch and
     * one-finger pan of the GPU view; otherwise each down and move paints the mask and the lift
     * commits the stroke.
     */
    private boolean onEraseTouch(MotionEvent event) {

        if(touchMode == TouchMode.TOUCH_ZOOM || multiTouch) {
            // The detector sees every event first, so pinches work whatever the switch below does.
            gestureDetector.onTouchEvent(event);

            int fingerIndex;
            int action = event.getAction()&0xff;

            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    touching = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    final int pointerIndex = event.getActionIndex();
                    touchDownPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
                    brushPointerId = event.getPointerId(pointerIndex);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Pans only with one finger and only after a clean ACTION_DOWN; a pinch in
                    // progress is left to the detector.
                    if(!touching || event.getPointerCount() > 1) return true;
                    fingerIndex = event.findPointerIndex(brushPointerId);
                    if (event.getActionIndex() != fingerIndex) {
                        return true;
                    }
                    int finger_x = (int) event.getX(fingerIndex);
                    int finger_y = (int) event.getY(fingerIndex);

                    // Offsets are taken from the touch-down point, not from the last move, and dy
                    // is flipped so an upward drag is positive.
                    float dx = finger_x - touchDownPoint.x;
                    float dy = touchDownPoint.y - finger_y;
                    translateX = scaleUtils.getXTranslation(dx);
                    translateY = scaleUtils.getYTranslation(dy);

                    gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), translateX, translateY);
                    gpuImageView.requestRender();

                    break;

                case MotionEvent.ACTION_UP:
                    // The pan is stored into scaleUtils only if the drag was not interrupted, so
                    // the next drag starts from it; touching is then set true again.
                    if(touching)
                        scaleUtils.setCurrentTranslation(translateX, translateY);
                    touching = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touching = false;
                    break;
            }
            return true;

        } else {
            // Uses the first pointer's coordinates; both DOWN and MOVE add a point.
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction() & 0xff) {
                case MotionEvent.ACTION_MOVE:
                    applyStroke(new org.opencv.core.Point(x, y));
                    break;

                case MotionEvent.ACTION_DOWN:
                    applyStroke(new org.opencv.core.Point(x, y));
                    break;

                case MotionEvent.ACTION_UP:
                    // On lift the filter saves its processed mask, which resetMask later reverts
                    // to, and the final mask is shown.
                    maskFilter.updateProcessedMaskMatArray();
                    maskFilter.getMaskMat(maskMat);
                    refreshBitmap();
                    // onDone sets pendingFinish once the filter's last undo is spent;
                    // finishPending then runs on the main handler after this event.
                    if(pendingFinish) {
                        pendingFinish = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishPending();
                            }
                        });
                    }
                    // A finished stroke enables undo and disables redo on the fragment, which must
                    // be a PortraitEditFragment for the casts.
                    if(fragment!=null) {
                        ((PortraitEditFragment) fragment).setUndoEnabled(true);
                        ((PortraitEditFragment) fragment).setRedoEnabled(false);
                    }
                    break;
            }

            invalidate();
            return true;
        }
    }

    /**
     * Multiplies view coordinates by the view-to-image scale and reads that pixel of the
     * application's current bitmap; for example, scale 2 and a touch at (100, 40) read pixel (200,
     * 80). Outside the image the color gets alpha 0, which drawBrushPreview treats as nothing to
     * draw; inside, alpha is forced to 255.
     */
    private void pickColorAt(float viewX, float viewY) {
        float x = viewX*scaleX;
        float y = viewY*scaleY;
        if ((x<0)||(x>=imageWidth)||(y<0)||(y>=imageHeight))
            brushColor = Color.argb(0,255,255,255);
        else {
            int pixel = LanmeroApplication.getInstance().getCurrentBitmap().getPixel((int)x, (int)y);
            int r = Color.red(pixel);
            int b = Color.blue(pixel);
            brushColor = Color.argb(255, r, Color.green(pixel), b);
        }
    }

    // Draws a magnified view of the image around the cursor, above it or below it near the top edge
    private void drawBrushPreview(Canvas canvas){
        // Alpha 0 marks a pick outside the image.
        if (Color.alpha(brushColor)<= 0)
            return;
        brushPaint.setColor(brushColor);

        // clampPoint also writes the clamped values back into cursorPoint.
        previewCenter = clampPoint(cursorPoint);

        PointF point = new PointF();
        point.x = previewCenter.x;
        // The loupe sits 1.5 radii above the finger. If that puts its center less than one radius
        // from the top, it moves the same distance below instead: with radius 150 and finger y
        // 100, 100 - 225 = -125, so the loupe goes to y 325.
        point.y = previewCenter.y - (previewRadius*3/2);
        if (point.y < previewRadius) point.y = previewCenter.y + (previewRadius*3/2);
        // brushPaint strokes a 20 px ring in the picked color just outside the clip circle.
        canvas.drawCircle(point.x, point.y, previewRadius+ringWidth, brushPaint);

        Path previewPath = new Path();
        previewPath.addCircle(point.x, point.y, previewRadius, Path.Direction.CCW);
        canvas.save();
        canvas.clipPath(previewPath);
        // w and h are the loupe radius in image pixels; both use scaleX, which equals scaleY after
        // onSizeChanged.
        float w = previewRadius*scaleX;
        float h = previewRadius*scaleX;
        int left = (int)(previewCenter.x * scaleX - w);
        if (left<0) left = 0;
        int top = (int)(previewCenter.y*scaleY - h);
        if (top<0) top = 0;
        int right = (int)(previewCenter.x*scaleX + w);
        if (right >= imageWidth) right = imageWidth;
        int bottom = (int)(previewCenter.y*scaleY + h);
        if (bottom >= imageHeight) bottom = imageHeight;
        int srcWidth = right - left;
        int srcHeight = bottom - top;
        // The clamped source is cut down to a square around the finger so the circle is not
        // stretched. Away from the edges the square covers 2*previewRadius view pixels' worth of
        // image and is drawn into a 2*previewRadius destination, so it shows at screen scale; near
        // an edge the square shrinks and the content appears enlarged.
        float halfSide = (srcWidth<srcHeight)? srcWidth/2 : srcHeight/2;
        left = (int)(previewCenter.x*scaleX - halfSide);
        top = (int)(previewCenter.y*scaleY - halfSide);
        right = (int)(previewCenter.x*scaleX + halfSide);
        bottom = (int)(previewCenter.y*scaleY + halfSide);
        Rect srcRect = new Rect(left, top, right, bottom);
        Rect dstRect = new Rect((int)(point.x-previewRadius) , (int)(point.y-previewRadius), (int)(point.x+previewRadius), (int)(point.y+previewRadius));
        canvas.drawBitmap(LanmeroApplication.getInstance().getCurrentBitmap(), srcRect, dstRect, null);
        canvas.restore();

        // The crosshair arms total a fifth of the loupe radius.
        int crossSize = previewRadius / 5;
        canvas.drawLine(point.x - crossSize/2, point.y, point.x + crossSize/2, point.y, crosshairPaint);
        canvas.drawLine(point.x, point.y - crossSize/2, point.x, point.y + crossSize/2, crosshairPaint);
    }
    /**
     * Converts a 0..1 fraction of the image into view pixels from the image's top-left corner,
     * without the centering offset; for example, 0.5 of a 2000 px image at scale 2 gives 500.
     */
    private PointF mapToView(float normalizedX, float normalizedY) {
        normalizedX *= imageWidth;
        normalizedX /= scaleX;
        normalizedY *= imageHeight;
        normalizedY /= scaleY;
        return new PointF(normalizedX + 0f, normalizedY + 0f);
    }

    /**
     * Clamps a view point to the unzoomed image rectangle centered on centerX and centerY,
     * changing the argument and returning a copy. Example: view 1000x1000, image 2000x1000, scale
     * 2 gives minY = 500 - 250 = 250, so y is held between 250 and 750.
     */
    private PointF clampPoint(PointF point) {
        float minX = centerX - imageWidth / 2f / scaleX;
        float minY = centerY - imageHeight / 2f / scaleY;
        point.x = point.x - 0f;
        point.y = point.y - 0f;
        if (point.x < minX) {
            point.x = minX;
        } else if (point.x > minX + visibleRegionWidth) {
            point.x = minX + visibleRegionWidth;
        }
        if (point.y < minY) {
            point.y = minY;
        } else if (point.y > minY + visibleRegionHeight) {
            point.y = minY + visibleRegionHeight;
        }
        return new PointF(point.x + 0f, point.y + 0f);
    }

    /**
     * Reads imageWidth and imageHeight, so setBitmap must run before sizing for the scale to be
     * meaningful; scaleUtils receives the same dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float widthPadding = getPaddingLeft() + getPaddingRight();
        float heightPadding = getPaddingTop() + getPaddingBottom();
        viewWidth = (int)(w - widthPadding);
        viewHeight = (int)(h - heightPadding);
        scaleUtils.setViewDimen(viewWidth, viewHeight, imageWidth, imageHeight);

        scaleX = (float)imageWidth / (float)viewWidth;
        scaleY = (float)imageHeight / (float)viewHeight;

        // The larger ratio wins so the whole image fits, with bands on the other axis. Example: a
        // 2000x1000 image in a 1000x1000 view gives 2 and 1, both become 2, and the visible region
        // is 1000x500.
        scaleX = scaleY = Math.max(scaleX, scaleY);

        visibleRegionHeight = (int) (imageHeight / scaleY);
        visibleRegionWidth = (int) (imageWidth / scaleX);

        // Integer division, so odd sizes round down.
        centerX = viewWidth/2;
        centerY = viewHeight/2;
    }


    /**
     * Rebuilds the mats and display bitmap for the new image. The filter is created only on the
     * first call, so later calls keep the filter and the base mat from that first call.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Height over width, passed to the transform gestures.
        aspectRatio = imageHeight /(float)imageWidth;

        cursorWidth = cursorHeight = bitmap.getWidth() / 4;

        maskMat = new Mat();
        displayMat = new Mat();
        displayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Utils.getConfigOrDefault(bitmap));
        Mat temp = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, temp);
        originalMat = new Mat();
        // Drops the alpha channel from the four-channel mat, so the filter's base has three
        // channels.
        Imgproc.cvtColor(temp, originalMat, Imgproc.COLOR_BGRA2BGR);
        temp.release();
        if(maskFilter==null) {
            maskFilter = new EdgePreservingMaskFilter();
            maskFilter.setBaseMat(originalMat);
            maskFilter.setBrushSize(brushRadius, (float)Math.sqrt(scaleUtils.getCurrentScale()));
            maskFilter.setEdgeStrength(edgeStrength);
        }
        // Allocated as 8-bit single channel at the bitmap size before the filter fills it.
        maskMat.create(displayBitmap.getHeight(), displayBitmap.getWidth(), CvType.CV_8UC1);
        maskFilter.getMaskMat(maskMat);

        // displayMat is filled here, but the bitmap is written from the grayscale maskMat.
        displayMat.create(maskMat.rows(),maskMat.cols(),CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat,  Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);

        initCirclePath();
        pushBitmap(true);
    }

    private void pushBitmap(boolean isFirstRun) {
        ImageEditor.getInstance().setMaskBitmap(displayBitmap);
    }

    /**
     * Passes the radius with the square root of the current zoom. The radius is stored even before
     * the filter exists, so setBitmap can apply it.
     */
    public void setBrushRadius(int size) {
        brushRadius = size;
        if (maskFilter!=null)
            maskFilter.setBrushSize(size, (float)Math.sqrt(scaleUtils.getCurrentScale()));
    }

    /**
     * 10 * 100 / 20 = 50, the percent that maps back to the default edge strength of 10.
     */
    private int edgeStrengthProgress = 10 * 100 / 20;

    public void setEdgeStrength(int strength) {
        edgeStrength = strength;
        if (maskFilter!=null)
            maskFilter.setEdgeStrength(strength);
    }

    /**
     * Redoes one filter step when possible, then always reads the mask back, converts it and
     * pushes it. maskFilter must already exist, which setBitmap ensures.
     */
    @Override
    public void refreshFragment() {
        if(maskFilter.isRedoAvailable()) {
            maskFilter.redo();
            setRedoEnabled(maskFilter.isUndoAvailable());
            setUndoEnabled(maskFilter.isRedoAvailable());
        }
        maskFilter.getMaskMat(maskMat);
        displayMat.create(maskMat.rows(),maskMat.cols(),CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat,  Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        pushBitmap(false);
    }

    /**
     * Steps the filter back one state and redraws. When that empties the filter's undo history,
     * the compare icon is turned off and pendingFinish is set, so the next stroke lift posts
     * finishPending.
     */
    @Override
    public void onDone() {
        if(maskFilter.isUndoAvailable()) {
            maskFilter.undo();
            setRedoEnabled(maskFilter.isUndoAvailable());
            setUndoEnabled(maskFilter.isRedoAvailable());
            if(!maskFilter.isUndoAvailable()) {
                if(hostActivity instanceof CutoutOrOriginalActivity) {
                    ((CutoutOrOriginalActivity) hostActivity).setCompareIconState(false);
                }
                pendingFinish = true;
            }
        }
        maskFilter.getMaskMat(maskMat);
        displayMat.create(maskMat.rows(),maskMat.cols(),CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat,  Imgproc.COLOR_GRAY2RGBA);
        org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        pushBitmap(false);
    }

    private int getBrushRadiusProgress() {
        return brushRadiusProgress;
    }


    private int activePointerId=-1;

    /**
     * When the cutout is inactive and no color pick is running, the event is declined with false
     * so other listeners can take it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isCutoutActive()&&!showPreview){

            if ((event.getAction()&0xff)==MotionEvent.ACTION_DOWN)
                onPointerDown();

            return false;
        }

        int action = event.getAction()&0xff;
        // This switch only tracks touching and multiTouch; the handler chosen at the end does the
        // work.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                onPointerDown();
                break;

            case MotionEvent.ACTION_UP:
                // The lift that ends a multi-touch gesture is consumed here and reaches no
                // handler.
                if (multiTouch) {
                    multiTouch = false;
                    touching = false;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                onPointerMove();
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger in eraser mode reverts the mask to the state saved at the last
                // stroke lift, dropping the part of the stroke the first finger already drew.
                multiTouch = true;
                onPointerDown();
                if (eraserMode) {
                    resetMask();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        // Color picking takes priority over eraser mode, and eraser mode over the layer transform.
        if (showPreview) {
            return onBrushTouch(event);
        } else if (isEraserMode()) {
            return onEraseTouch(event);
        } else if (isCutoutActive()) {
            return onTransformTouch(event);
        } else return true;
    }
    private boolean active;

    private void onModeApplied(){
    }

    private void onPointerDown(){

    }
    private void onPointerMove(){

    }

    /**
     * A one-finger drag moves the editable layer by a fraction of the view size, divided by the
     * zoom; every event goes to the detector first for rotation and scale.
     */
    private boolean onTransformTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                touching = false;
                break;

            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
                ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.TRANSFORM);
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if(!touching) return true;
                // activePointerId is set only on ACTION_DOWN, to pointer 0; once that pointer is
                // gone, moves are ignored.
                int fingerIndex = event.findPointerIndex(activePointerId);
                if (fingerIndex!=-1) {
                    float x = event.getX(fingerIndex);
                    float y = event.getY(fingerIndex);
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    // Dividing by zoomFactor keeps the layer under the finger when zoomed: a 100
                    // px drag on a 1000 px wide view at zoom 2 sends 0.05.
                    dx /= zoomFactor;
                    dy /= zoomFactor;
                    ImageEditor.getInstance().applyTranslateGesture(editable, dx/viewWidth, dy/viewHeight);
                    notifyEdit(true);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                if(!touching) return true;
                activePointerId = -1;
                // Closes the option edit that ACTION_DOWN opened.
                ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.TRANSFORM);
                break;
        }
        return true;
    }

    /**
     * Bumps the editor's change counter on every call and redraws only when forced.
     */
    private void notifyEdit(boolean force) {
        ImageEditor.getInstance().bumpChangeCounter();
        if (force) invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEditable() {
        return editable;
    }

    private boolean editable;


    /**
     * Both queries return false until setBitmap has created the filter.
     */
    public boolean canUndo()
    {
        if(maskFilter!=null)
            return maskFilter.isRedoAvailable();
        else
            return false;
    }

    public boolean canRedo()
    {
        if(maskFilter!=null)
            return maskFilter.isUndoAvailable();
        else
            return false;
    }

    /**
     * Forwards to the fragment; the fragment must be a PortraitEditFragment or the cast throws.
     */
    private void setUndoEnabled(boolean enabled) {
        ((PortraitEditFragment) fragment).setRedoEnabled(enabled);
    }

    private void setRedoEnabled(boolean enabled) {
        ((PortraitEditFragment) fragment).setUndoEnabled(enabled);
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    /**
     * Resets zoom and pan in scaleUtils and re-renders; gpuImageView must be set and not yet
     * released.
     */
    public void setEraserMode(boolean eraserModeEnabled){
        eraserMode = eraserModeEnabled;
        scaleUtils.reset();
        gpuImageView.setImageScaleAndTranslation(scaleUtils.getCurrentScale(), scaleUtils.getScaledXTranslation() , scaleUtils.getScaledYTranslation());
        gpuImageView.requestRender();
    }

    public void toggleEraserMode() {
        setEraserMode(!isEraserMode());
    }
    public void toggleEditable() {
        editable = !editable;
    }

    /**
     * Keeps the previous ratio when the editor has no source bitmap.
     */
    public void updateAspectRatio() {
        Bitmap sourceBitmap = ImageEditor.getInstance().getSourceBitmap();
        if (sourceBitmap != null) {
            aspectRatio = (float) sourceBitmap.getHeight() / sourceBitmap.getWidth();
        }
    }

    /**
     * Unregisters the observer added in the constructor; afterwards gpuImageView is null, so
     * setEraserMode and eraser zoom must not run.
     */
    @Override
    public void releaseViews() {
        super.releaseViews();
        hostActivity = null;
        gpuImageView = null;
        controlTools = null;
        ImageEditor.getInstance().getLoadingFlag().removeOnPropertyChangedCallback(observer);
    }

    /**
     * Only the video background view plays anything; here there is nothing to pause.
     */
    public void pausePlayback() {
    }

    private void finishPending(){

    }
    private void resetMask() {
        // Restores the mask saved at the last stroke lift and shows it.
        maskFilter.revertToLastProcessedMask(maskMat);
        refreshBitmap();
    }
    private void refreshBitmap() {

        // With the other feature on, the single-channel mask is written straight to the bitmap;
        // otherwise it is expanded to RGBA first. displayMat is released after each use and
        // recreated by create on the next call.
        if (Utils.isAnotherFeatureOn()) {
            org.opencv.android.Utils.matToBitmap(maskMat, displayBitmap);
        } else {
            displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(maskMat,displayMat,Imgproc.COLOR_GRAY2RGBA);
            org.opencv.android.Utils.matToBitmap(displayMat, displayBitmap);
            displayMat.release();
        }
        pushBitmap(false);
    }
    @Override
    public void toggleZoom(){
        // Reads zoomEnabled after the superclass call; entering zoom saves the editing mode and
        // leaving restores it.
        super.toggleZoom();
        if(zoomEnabled){
            savedTouchMode = touchMode;
            touchMode = TouchMode.TOUCH_ZOOM;
        }else{
            touchMode = savedTouchMode;
        }
    }
    /**
     * The magic modes use the seek bar for edge strength; the manual modes and zoom use it for
     * brush radius.
     */
    public void setProgress(int percentage){
        if (touchMode == TouchMode.TOUCH_MAGIC_BRUSH
                || touchMode == TouchMode.TOUCH_MAGIC_ERASE) {
            setEdgeStrengthPercent(percentage);
        } else {
            setBrushRadiusPercent(percentage);
        }
    }
    public int getSeekBarPosition() {
        return (touchMode == TouchMode.TOUCH_MAGIC_BRUSH ||
                touchMode == TouchMode.TOUCH_MAGIC_ERASE) ? getEdgeStrengthProgress() : getBrushRadiusProgress();
    }
    private int brushRadiusProgress = 10 * 100 / 20;

    /**
     * 0 maps to 1, 100 to 20, and values in between to ceil(p*20/100); for example, 33 gives
     * ceil(6.6) = 7. The filter is updated only when the radius actually changes.
     */
    public void setBrushRadiusPercent(int percentage) {
        brushRadiusProgress = percentage;
        int tempBrushRadius;
        if(percentage==0)
            tempBrushRadius = 1;
        else if(percentage==100)
            tempBrushRadius = 20;
        else
            tempBrushRadius = (int) Math.ceil(percentage * 20.0F / 100.0F);
        if(brushRadius != tempBrushRadius) {
            setBrushRadius(tempBrushRadius);
        }
    }
    public int getEdgeStrengthProgress() {
        return edgeStrengthProgress;
    }

    /**
     * Uses the same mapping as the brush radius: 50 gives 10 and 1 gives ceil(0.2) = 1. The filter
     * is updated only on change.
     */
    public void setEdgeStrengthPercent(int percentage) {
        edgeStrengthProgress = percentage;
        int tempEdgeStrength;
        if(percentage==0)
            tempEdgeStrength = 1;
        else if(percentage==100)
            tempEdgeStrength = 20;
        else
            tempEdgeStrength = (int) Math.ceil(percentage * 20.0F / 100.0F);
        if(edgeStrength != tempEdgeStrength) {
            setEdgeStrength(tempEdgeStrength);
        }
    }
    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }
    public void setUiControlTools(UiControlTools controlTools) {
        this.controlTools = controlTools;
    }

    /**
     * The four editing modes set both touchMode and savedTouchMode; TOUCH_ZOOM sets only
     * touchMode, so toggleZoom can still return to the editing mode. modeSwitchPending suppresses
     * isModeChange for one call and is then cleared.
     */
    @Override
    public void onModeSelected(TouchMode touchMode, boolean fromTouch) { //called from UiControlTools
        boolean isModeChange = !modeSwitchPending && (controlTools!=null && controlTools.getVisibility()==VISIBLE) && fromTouch;
        modeSwitchPending = false;
        if(controlTools!=null) controlTools.updateBottomDots(false);
        ((PortraitEditFragment)fragment).setPanelEnabled(false);
        switch (touchMode) {
            case TOUCH_MAGIC_BRUSH:
                savedTouchMode = this.touchMode = TouchMode.TOUCH_MAGIC_BRUSH;
                if (isModeChange){
                    ((PortraitEditFragment)fragment).setPanelEnabled(false);
                }
                break;
            case MANUAL_ERASE_MODE:
                savedTouchMode = this.touchMode = TouchMode.MANUAL_ERASE_MODE;
                if (isModeChange){
                    ((PortraitEditFragment)fragment).setPanelEnabled(false);
                }
                break;
            case TOUCH_MAGIC_ERASE:
                savedTouchMode = this.touchMode = TouchMode.TOUCH_MAGIC_ERASE;
                if (isModeChange){
                    ((PortraitEditFragment)fragment).setPanelEnabled(false);
                }
                break;
            case MANUAL_SELECT_MODE:
                savedTouchMode = this.touchMode = TouchMode.MANUAL_SELECT_MODE;
                if (isModeChange){
                    ((PortraitEditFragment)fragment).setPanelEnabled(false);
                }
                break;
            case TOUCH_ZOOM:
                this.touchMode = TouchMode.TOUCH_ZOOM;
                break;
            default:
                break;
        }
        onModeApplied();
    }

}
