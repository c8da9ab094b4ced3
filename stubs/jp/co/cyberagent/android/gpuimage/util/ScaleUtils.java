// Stands in for GPUImage for Android (the fork's util.ScaleUtils): zoom and pan state of a
// GPUImageView. Translations are in GL units (the view spans -1..1 on each axis, y up), so a pan
// of t moves the image centre by t * viewWidth / 2 pixels.
package jp.co.cyberagent.android.gpuimage.util;

public class ScaleUtils {
    private static final float MAX_SCALE = 4.0f;

    private float currentScale = 1.0f;
    private float accumulatedX;
    private float accumulatedY;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    public void setViewDimen(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** Zooms about the view centre: the pan grows with the scale so the centred point stays. */
    public void setCurrentFactor(float scale) {
        if (currentScale != 0f) {
            accumulatedX = accumulatedX * scale / currentScale;
            accumulatedY = accumulatedY * scale / currentScale;
        }
        currentScale = scale;
    }

    /** Multiplies the scale by factor unless that passes the largest zoom; true when applied. */
    public boolean updateScaleFactor(float factor) {
        float scale = currentScale * factor;
        if (scale > MAX_SCALE) {
            return false;
        }
        setCurrentFactor(scale);
        return true;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getScaledXTranslation() {
        return accumulatedX;
    }

    public float getScaledYTranslation() {
        return accumulatedY;
    }

    /** The pan after dragging dx pixels from the committed pan. */
    public float getXTranslation(float dx) {
        return viewWidth == 0 ? accumulatedX : accumulatedX + 2f * dx / viewWidth;
    }

    /** The pan after dragging dy pixels (upwards positive) from the committed pan. */
    public float getYTranslation(float dy) {
        return viewHeight == 0 ? accumulatedY : accumulatedY + 2f * dy / viewHeight;
    }

    public void setCurrentTranslation(float x, float y) {
        accumulatedX = x;
        accumulatedY = y;
    }

    public float getAccumulatedX() {
        return accumulatedX;
    }

    public float getAccumulatedY() {
        return accumulatedY;
    }

    public void reset() {
        currentScale = 1.0f;
        accumulatedX = 0f;
        accumulatedY = 0f;
    }
}
