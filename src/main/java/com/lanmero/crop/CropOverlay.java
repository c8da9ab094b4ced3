/*
 * Draws an interactive crop rectangle over a view and turns finger drags into moves or resizes of
 * that rectangle. Before anything else, a caller must run initCropRect (or setAspectRatio), which
 * sets aspectRatio above zero and creates cropRect. Until that happens, draw and onTouchEvent do
 * nothing. On each ACTION_MOVE, onTouchEvent takes the handle chosen on ACTION_DOWN and the change
 * since the last touch, passes them through computeResizedRect and clampToBounds, and stores the
 * result back in cropRect. notifySizeChanged then reports the crop size in image pixels to the
 * optional listener.
 */
package com.lanmero.crop;

import android.graphics.PointF;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.lanmero.R;

import style.CropStyle;
import com.lanmero.util.Utils;

public class CropOverlay {

    /**
     * Crop area in view pixel coordinates. It stays null until initCropRect runs and is replaced
     * by a new object on most updates, although setCrop edits it in place.
     */
    private RectF cropRect;
    private int imageWidth;
    private int imageHeight;
    /**
     * Width divided by height. A value of 0 means not yet initialised. Both draw and onTouchEvent
     * check for a positive value, and computeResizedRect divides by it when freeAspect is false.
     */
    private double aspectRatio = 0;
    /**
     * Fraction of the limiting view dimension that the initial rect fills. At 1, the rect touches
     * the view on one axis.
     */
    private float scale = 1.f;

    /**
     * Half the side of the square touch box around each corner, and the distance tolerance for
     * edges. The constructor overwrites it from the screen width, and because the field is static
     * every instance shares that value.
     */
    private static float handleSize = 40;
    private final static float baseSize = CropStyle.getBaseSize();

    private final static float strokeSize = CropStyle.getStrokeSize();

    /**
     * Both corner sizes come from the style values in dp. For example, a base of 4 and a stroke of
     * 2 give an inset of 1 and an outer size of 3.
     */
    private final static float cornerInsetSize = baseSize / 2.f - strokeSize / 2.f;

    private final static float cornerOuterSize = baseSize / 2.f + cornerInsetSize;


    private int viewHeight;
    private int viewWidth;
    /**
     * When true, corners resize the width and height independently, and the mid-edge handles 5 to
     * 8 become active and are drawn.
     */
    private boolean freeAspect;
    private Paint dimPaint;
    private Paint gridPaint;
    private Paint cornerPaint;
    private Paint borderPaint;
    private Context context;
    /**
     * Pixel versions of the dp corner sizes, fixed once in the constructor.
     */
    private final float cornerOffset;
    private final float cornerOverhang;
    private final float cornerLength;

    private boolean dragging = false;  // Is the users finger currently on the screen?

    float lastTouchX = -1;                           // Remember the last point position during onTouchEvent.
    float lastTouchY = -1;
    int activeHandle = -1;                      // Current user touched handle. {1: Upper left, 2: Upper right, 3: bottom right, 4: bottom left, 5: Upper line, 6: Right line, 7: Bottom line, 8: Left line, 9: Square}


    private CropListener listener;

    /**
     * Note that the view height comes before the width in this parameter list, while initCropRect
     * takes the width first.
     */
    public CropOverlay(final Context context, int viewHeight, int viewWidth, CropListener listener ) {
        this(context, viewHeight, viewWidth);
        this.listener = listener;
    }

    public CropOverlay(final Context context, int viewHeight, int viewWidth) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.context = context;

        // Touch tolerance around handles and edges
        handleSize = Utils.getScreenWidth(context) * 0.1f;

        // Paints are fetched once here and reused. drawCorners changes the colour of cornerPaint
        // on every draw.
        dimPaint = CropStyle.getDimPaint();
        gridPaint = CropStyle.getGridPaint();
        cornerPaint = CropStyle.getCornerPaint(context);
        borderPaint = CropStyle.getBorderPaint(context);

        // applyDimension converts dp to pixels using the display density, so at density 2.0 a 20
        // dp corner arm becomes 40 px.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        cornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerInsetSize, metrics);
        cornerOverhang = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerOuterSize, metrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
    }

    /**
     * Each corner is drawn as an L shape pushed outward by cornerOffset. The vertical arm runs
     * from cornerOverhang beyond the edge to cornerLength inside it, and the horizontal arm runs
     * cornerLength along the outer side.
     */
    private void drawCorners(final Canvas canvas)
    {
        final float left = cropRect.left;
        final float top = cropRect.top;
        final float right = cropRect.right;
        final float bottom = cropRect.bottom;

        // The dragging flag becomes true on the first ACTION_MOVE and false on ACTION_UP or
        // ACTION_CANCEL, so the handles show the accent colour only while a drag is in progress.
        cornerPaint.setColor( dragging ? ContextCompat.getColor(context, R.color.colorAccent) : Color.WHITE );

        // Upper left
        canvas.drawLine(left - cornerOffset, top - cornerOverhang, left - cornerOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(left, top - cornerOffset, left + cornerLength, top - cornerOffset, cornerPaint);
        // The mid-edge ticks are 2 × cornerLength long and centred on an edge midpoint. They are
        // drawn only in free mode, matching the edge handles that getTouchedHandle enables.
        if(freeAspect){
            canvas.drawLine(((left+right)/2)-cornerLength, top - cornerOffset, ((left+right)/2)+cornerLength, top - cornerOffset, cornerPaint); // Upper
        }

        // Upper right
        canvas.drawLine(right + cornerOffset, top - cornerOverhang, right + cornerOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(right, top - cornerOffset, right - cornerLength, top - cornerOffset, cornerPaint);
        if(freeAspect){
            canvas.drawLine(right + cornerOffset, ((top+bottom)/2)-cornerLength, right + cornerOffset, ((top+bottom)/2)+cornerLength, cornerPaint); // Right
        }

        // Bottom left
        canvas.drawLine(left - cornerOffset, bottom + cornerOverhang, left - cornerOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(left, bottom + cornerOffset, left + cornerLength, bottom + cornerOffset, cornerPaint);
        if(freeAspect){
            canvas.drawLine(((left+right)/2)-cornerLength, bottom + cornerOffset, ((left+right)/2)+cornerLength, bottom + cornerOffset, cornerPaint); // Bottom
        }

        // Bottom right
        canvas.drawLine(right + cornerOffset, bottom + cornerOverhang, right + cornerOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(right, bottom + cornerOffset, right - cornerLength, bottom + cornerOffset, cornerPaint);
        if(freeAspect){
            canvas.drawLine(left - cornerOffset, ((top+bottom)/2)-cornerLength, left - cornerOffset, ((top+bottom)/2)+cornerLength, cornerPaint); // Left
        }

    }

    /**
     * Splits the rect into thirds using two vertical and two horizontal lines. For example, a
     * width of 300 gives dx = 100, with lines at left + 100 and left + 200.
     */
    private void drawGrid(final Canvas canvas){
        float dx = cropRect.width()/3;
        float dy = cropRect.height()/3;
        for(int i = 1; i < 3; i++){
            // A new dash effect is built and set on the shared gridPaint on every loop pass.
            gridPaint.setPathEffect(new DashPathEffect(new float[] {10,10,10}, 0));
            canvas.drawLine(cropRect.left + (i*dx), cropRect.top, cropRect.left + (i*dx), cropRect.bottom, gridPaint); // Vertical lines
            canvas.drawLine(cropRect.left, cropRect.top + (i*dy), cropRect.right, cropRect.top + (i*dy), gridPaint); // Horizontal lines
        }
    }

    /**
     * The top and bottom bands span the full view width, while the side bands cover only the
     * height between the crop top and bottom. As a result, no area is dimmed twice.
     */
    private void drawShade(Canvas canvas){
        canvas.drawRect(0, 0, viewWidth, cropRect.top, dimPaint); // Top
        canvas.drawRect(0, cropRect.bottom, viewWidth, viewHeight, dimPaint); // Bottom
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint); // Left
        canvas.drawRect(cropRect.right,cropRect.top,viewWidth,cropRect.bottom, dimPaint); // Right
    }

    /**
     * Drawing order matters: the shade goes first, then the grid and border, and the corners last
     * so they sit on top.
     */
    public void draw(final Canvas canvas)
    {
        if(aspectRatio > 0 && cropRect != null){
            drawShade(canvas);
            drawGrid(canvas);
            canvas.drawRect(cropRect, borderPaint);
            drawCorners(canvas);
        }
    }



    // Create a new rect based on which handle has moved
    private RectF computeResizedRect(int handle , float xOffset, float yOffset, RectF originalRect)
    {
        RectF newRect = new RectF();
        // Offsets are the finger movement since the previous event. A handle outside 1 to 9, such
        // as -1, leaves newRect all zero, which then fails the minimum-size test in clampToBounds,
        // so the rect stays unchanged.
        switch  (handle){
            case 1: // Upper left
                // With a fixed ratio, the vertical change is derived from xOffset. For example,
                // with a ratio of 2, dragging the upper left corner 20 px right also moves the top
                // down 10 px, so a 200 × 100 rect becomes 180 × 90.
                newRect.set(
                        originalRect.left + xOffset,
                        (float)(originalRect.top + ((!freeAspect) ? (xOffset/aspectRatio) : yOffset)),
                        originalRect.right,
                        originalRect.bottom);
                break;
            case 2: // Upper right
                // The sign is flipped because on this corner, moving the x edge right makes the
                // rect wider, so the top must move up to keep the ratio.
                newRect.set(
                        originalRect.left,
                        (float)(originalRect.top + ((!freeAspect) ? ((xOffset/aspectRatio) * -1) : yOffset)),
                        originalRect.right + xOffset,
                        originalRect.bottom);
                break;
            case 3: // Bottom right
                newRect.set(
                        originalRect.left,
                        originalRect.top,
                        originalRect.right + xOffset,
                        (float)(originalRect.bottom + ((!freeAspect) ? (xOffset/aspectRatio) : yOffset)));
                break;
            case 4: // Bottom left
                newRect.set(
                        originalRect.left + xOffset,
                        originalRect.top,
                        originalRect.right,
                        (float)(originalRect.bottom + ((!freeAspect) ? ((xOffset/aspectRatio) * -1) : yOffset)));
                break;
            // When freeAspect is false, newRect is left empty and the resize is discarded.
            // getTouchedHandle also never returns 5 to 8 in that mode.
            case 5: // Upper line
                if(freeAspect){
                    newRect.set(
                            originalRect.left,
                            originalRect.top + yOffset,
                            originalRect.right,
                            originalRect.bottom);
                }
                break;
            // The edge cases 6 to 8 do not check freeAspect themselves and rely on
            // getTouchedHandle to gate them.
            case 6: // Right line
                newRect.set(
                        originalRect.left,
                        originalRect.top,
                        originalRect.right + xOffset,
                        originalRect.bottom);
                break;
            case 7: // Bottom line
                newRect.set(
                        originalRect.left,
                        originalRect.top,
                        originalRect.right,
                        originalRect.bottom + yOffset);
                break;
            case 8: // Left line
                newRect.set(
                        originalRect.left + xOffset,
                        originalRect.top,
                        originalRect.right,
                        originalRect.bottom);
                break;
            case 9: // Square
                // Move square (limit offset to canvas size)
                newRect.set(
                        originalRect.left + xOffset,
                        originalRect.top + yOffset,
                        originalRect.right + xOffset,
                        originalRect.bottom + yOffset);

                break;
        }

        // Every candidate passes through clampToBounds, which may return the unchanged original
        // rect.
        return clampToBounds(newRect, originalRect, handle);
    }

    private RectF clampToBounds(final RectF newRect, final RectF rect, final int handle ){
        // A minimum size of cornerOverhang + 4 × cornerLength applies on both axes, keeping the
        // corner marks from overlapping. Any smaller result, including an empty rect, is rejected
        // whole.
        if((cornerOverhang + (cornerLength * 4)) > newRect.width() || (cornerOverhang + (cornerLength * 4)) > newRect.height()) return rect;

        final RectF activityRect = new RectF(0,0, viewWidth, viewHeight);
        // RectF.contains counts the edges as inside, so a rect lying exactly on the view border is
        // accepted as it is.
        if(!activityRect.contains(newRect)){
            // When moving, each axis is judged on its own, so a drag can still slide the rect
            // along one axis after the other axis hits a wall. A resize that goes past the view is
            // dropped completely.
            if(handle == 9){ //Override for square because we only want to contain rect inside of activity
                float left = rect.left;
                float top = rect.top;
                float right = rect.right;
                float bottom = rect.bottom;

                // The horizontal part of a move is accepted only if the old rect is not on or past
                // the left or right border, and the new rect stays strictly inside them. Otherwise
                // the old left and right are kept.
                if(!(rect.left <= 0 ||  rect.right >= viewWidth	) && newRect.left > 0 && newRect.right < viewWidth){
                    left = newRect.left;
                    right = newRect.right;
                }
                if(!(rect.top<= 0 || rect.bottom >= viewHeight) && newRect.top > 0 && newRect.bottom < viewHeight){
                    top = newRect.top;
                    bottom = newRect.bottom;
                }

                return new RectF(left, top, right, bottom);
            } else {
                return rect;
            }
        } else {
            return newRect;
        }
    }

    /**
     * This is true when a rect using the full scaled width would be shorter than the view. For
     * example, a 1080 × 1920 view with ratio 1 gives 1080 < 1920, so width is the limit. With
     * ratio 0.5 it gives 2160, so height is the limit.
     */
    private boolean fitsWidth(){
        return (((viewWidth * scale) / aspectRatio) < viewHeight);
    }

    /**
     * The touch box is a square of side 2 × handleSize centred on the given point.
     */
    private RectF createHandleRect(float left,float top) {
        return new RectF(left-handleSize,top-handleSize,left+handleSize,top+handleSize);
    }

    /**
     * Tests run in priority order, and the first match wins: corners, then edges, then the
     * interior. Because of this, a touch near a corner is treated as the corner even though it
     * also lies near two edges.
     */
    private int getTouchedHandle(float x, float y, RectF rect){
        if(createHandleRect(rect.left,rect.top).contains(x,y)){ // Upper left
            return 1;
        }else if(createHandleRect(rect.right,rect.top).contains(x,y)){ // Upper right
            return 2;
        }else if(createHandleRect(rect.right,rect.bottom).contains(x,y)){ // Bottom right
            return 3;
        }else if(createHandleRect(rect.left,rect.bottom).contains(x,y)){ // Bottom left
            return 4;
        }
        // Each edge test compares only one coordinate, so it also matches touches beside the rect
        // along the extension of that line.
        if(Math.abs(rect.top - y) < handleSize && freeAspect){ // Upper line
            return 5;
        }else if(Math.abs(rect.right - x) < handleSize && freeAspect){ // Right line
            return 6;
        }else if(Math.abs(rect.bottom - y) < handleSize && freeAspect){ // Bottom line
            return 7;
        }else if(Math.abs(rect.left - x) < handleSize && freeAspect){ // Left line
            return 8;
        }

        if(rect.contains(x,y)) return 9; // Square

        return -1;
    }

    /**
     * Overwrites the live rect from the crop's start and end points. It does nothing before
     * initCropRect, and it neither clamps nor notifies the listener.
     */
    public void setCrop(Crop crop){
        if(crop != null && cropRect != null && crop.getEnd() != null && crop.getStart() != null){
            cropRect.left = crop.getStart().x;
            cropRect.top = crop.getStart().y;
            cropRect.right = crop.getEnd().x;
            cropRect.bottom = crop.getEnd().y;
        }
    }

    /**
     * Returns the field itself, so changes made by the caller alter what is drawn.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Image dimensions are used only by notifySizeChanged to convert view pixels to image pixels.
     * Setting them does not trigger a notification.
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Keeps the current freeAspect and view size, since -1 skips the size update, and rebuilds a
     * centred rect. This discards any position the user had set.
     */
    public void setAspectRatio(double aspectRatio) {
        initCropRect(aspectRatio, freeAspect, -1, -1);
    }

    /**
     * Builds the largest rect with the given ratio at the current scale, centred in the view. A
     * viewWidth of 0 or less keeps the stored size, and a ratio of 0 or less keeps the old ratio.
     */
    public void initCropRect(double aspectRatio, boolean freeAspect, int viewWidth, int viewHeight){
        if(viewWidth > 0) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        this.freeAspect = freeAspect;
        if(aspectRatio > 0){
            this.aspectRatio = aspectRatio;
        }
        final float cx = (float) (this.viewWidth/2.0);
        final float cy = (float) (this.viewHeight/2.0);
        float height = 0;
        float width = 0;
        // For example, in a 1080 × 1920 view with ratio 0.5 and scale 1, width does not fit, so
        // height is 1920 and width is 960. That gives the rect (60, 0, 1020, 1920).
        if(this.fitsWidth())
        {
            width  = (this.viewWidth  * this.scale);
            height = (float) (width  / this.aspectRatio);
        }
        else
        {
            height = (this.viewHeight * this.scale);
            width = (float) (height * this.aspectRatio);
        }
        cropRect = new RectF(
                cx - (width / 2.f),
                cy - (height / 2.f),
                cx + (width / 2.f),
                cy + (height / 2.f) );
        notifySizeChanged();
    }

    /**
     * Does nothing without a listener or before the rect exists.
     */
    private void notifySizeChanged(){
        if(listener != null){
            if(cropRect != null) {
                // Converts view pixels to image pixels and truncates the result. For example, a
                // crop width of 541 in a 1080 view over a 4000-pixel image gives 2003.7, which
                // truncates to 2003.
                int width = (int) (cropRect.width() * this.imageWidth / viewWidth);
                int height = (int) (cropRect.height() * this.imageHeight / viewHeight);
                // Odd values are rounded up, so the example 2003 becomes 2004 and the listener
                // always receives even sizes.
                if((width % 2) != 0) width+=1;
                if((height % 2) != 0) height+=1;
                listener.onCropSizeChanged(width, height);
            }
        }
    }

    /**
     * The raw action is compared against the constants without masking off the pointer index. The
     * method returns true in every case, so all events are consumed even before initialisation.
     */
    public boolean onTouchEvent(final MotionEvent event)
    {
        if(aspectRatio > 0) {

            final int action = event.getAction();

            final float x =  event.getX();
            final float y =  event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Store the active handle as long as user still holds down his/her finger.
                    activeHandle = getTouchedHandle(x, y, cropRect);
                    break;
                }

                case MotionEvent.ACTION_MOVE:{
                    dragging = true;
                    // The first move after a touch-down only records its position, because
                    // ACTION_UP and ACTION_CANCEL reset lastTouchX to -1. This prevents a jump
                    // from a stale earlier position.
                    if(lastTouchX != -1){
                        // Compute shift from user's drag
                        final float offsetX = x - lastTouchX;
                        final float offsetY = y - lastTouchY;

                        cropRect = computeResizedRect(activeHandle, offsetX, offsetY, cropRect);
                    }

                    // The listener is told on every move, even when clampToBounds left the rect
                    // unchanged.
                    notifySizeChanged();

                    // Remember position of latest touch for next time.
                    lastTouchX = x;
                    lastTouchY = y;

                    break;
                }

                // Only lastTouchX needs resetting, because lastTouchY is read only after
                // lastTouchX passes its check.
                case MotionEvent.ACTION_UP:{
                    dragging = false;
                    lastTouchX = -1;
                    break;
                }

                case MotionEvent.ACTION_CANCEL:{
                    dragging = false;
                    lastTouchX = -1;
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Both point getters return null before initCropRect and otherwise return new copies of the
     * current corners.
     */
    public PointF getTopLeft(){

        if(cropRect != null){
            return new PointF(cropRect.left, cropRect.top);
        }
        return null;
    }

    public PointF getBottomRight(){

        if(cropRect != null){
            return new PointF(cropRect.right, cropRect.bottom);
        }
        return null;
    }

    /**
     * Receives even width and height values in image pixels, as computed by notifySizeChanged.
     */
    public interface CropListener{
        void onCropSizeChanged(int width, int height);
    }
}
