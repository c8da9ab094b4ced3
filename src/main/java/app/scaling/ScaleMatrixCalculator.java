/*
 * Turns a ScalableType into an Android Matrix that places content of imageSize inside a view of
 * viewSize. The factors are relative to content already stretched to fill the view, which is why
 * FIT_XY is the identity and native size scales by image size over view size. getMatrix dispatches
 * to fit, crop, native-size and inside variants. Each works out per-axis factors and passes them
 * to pivotMatrix, which anchors the scaling at a corner, an edge midpoint or the center of the
 * view.
 */
package app.scaling;

import android.graphics.Matrix;

import com.lanmero.scalablevideo.PivotPoint;
import com.lanmero.scalablevideo.ScalableType;

public class ScaleMatrixCalculator {

    private Dimensions viewSize;
    private Dimensions imageSize;

    public ScaleMatrixCalculator(Dimensions viewSize, Dimensions imageSize) {
        this.viewSize = viewSize;
        this.imageSize = imageSize;
    }

    /**
     * Shrinks the image to fit when it is larger than the view on either axis; otherwise it keeps
     * native size around the center. A 400x300 image in an 800x600 view gives factors 0.5 and 0.5
     * about (400, 300).
     */
    private Matrix centerInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return fitCenterMatrix();
        }

        return pivotOriginalMatrix(PivotPoint.CENTER);
    }

    /**
     * Same rule as centerInsideMatrix, anchored at the bottom-right corner.
     */
    private Matrix endInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return fitEndMatrix();
        }

        return pivotOriginalMatrix(PivotPoint.RIGHT_BOTTOM);
    }

    /**
     * The larger view-to-image ratio makes the content cover the view and overflow on one axis.
     * For a 1920x1080 image in a 1080x1920 view, scaleX is 0.5625 and scaleY about 1.778, giving
     * factors of about 3.16 and 1. The stretched width of 1080 thus becomes about 3413, which is
     * the image width times 1.778.
     */
    private Matrix cropMatrix(PivotPoint pivotPoint) {
        float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        float scale = Math.max(scaleX, scaleY);
        return pivotMatrix(scale / scaleX, scale / scaleY, pivotPoint);
    }

    /**
     * The smaller ratio keeps all of the content inside the view. The same 1920x1080 image in a
     * 1080x1920 view gets factors 1 and about 0.316, shrinking the stretched height of 1920 to
     * 607.5. Because the division is done in float, a zero size gives infinite or NaN factors
     * rather than an exception.
     */
    private Matrix fitMatrix(PivotPoint pivotPoint) {
        float scaleX = (float) viewSize.getWidth() / imageSize.getWidth();
        float scaleY = (float) viewSize.getHeight() / imageSize.getHeight();
        return pivotMatrix(Math.min(scaleX, scaleY) / scaleX, Math.min(scaleX, scaleY) / scaleY, pivotPoint);
    }

    private Matrix scaleMatrix(float scaleX, float scaleY, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, px, py);
        return matrix;
    }

    /**
     * Pivot coordinates are in view pixels; the pivot point stays fixed while the content scales
     * around it.
     */
    private Matrix pivotMatrix(float scaleX, float scaleY, PivotPoint pivot){
        switch (pivot) {
            case LEFT_TOP:      return scaleMatrix(scaleX, scaleY, 0, 0);
            case LEFT_CENTER:   return scaleMatrix(scaleX, scaleY, 0, viewSize.getHeight() / 2F);
            case LEFT_BOTTOM:   return scaleMatrix(scaleX, scaleY, 0, viewSize.getHeight());
            case CENTER_TOP:    return scaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, 0);
            case CENTER:        return scaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, viewSize.getHeight() / 2F);
            case CENTER_BOTTOM: return scaleMatrix(scaleX, scaleY, viewSize.getWidth() / 2F, viewSize.getHeight());
            case RIGHT_TOP:     return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), 0);
            case RIGHT_CENTER:  return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight() / 2F);
            case RIGHT_BOTTOM:  return scaleMatrix(scaleX, scaleY, viewSize.getWidth(), viewSize.getHeight());

            default:            throw new IllegalArgumentException("Illegal PivotPoint");
        }
    }

    /**
     * Same as pivotOriginalMatrix anchored at the top-left corner.
     */
    private Matrix originalSizeMatrix() {
        float scaleX = (float) imageSize.getWidth() / viewSize.getWidth();
        float scaleY = (float) imageSize.getHeight() / viewSize.getHeight();
        return pivotMatrix(scaleX, scaleY, PivotPoint.LEFT_TOP);
    }

    private Matrix pivotOriginalMatrix(PivotPoint pivot) {
        float scaleX = (float) imageSize.getWidth() / viewSize.getWidth();
        float scaleY = (float) imageSize.getHeight() / viewSize.getHeight();
        return pivotMatrix(scaleX, scaleY, pivot);
    }

    private Matrix startInsideMatrix() {
        if (imageSize.getWidth() > viewSize.getWidth() || imageSize.getHeight() > viewSize.getHeight()) {
            return fitStartMatrix();
        }

        return pivotOriginalMatrix(PivotPoint.LEFT_TOP);
    }


    /**
     * A type without a case here yields null, so callers must handle a null matrix.
     */
    public Matrix getMatrix(ScalableType type) {
        switch (type) {
            case NONE: return originalSizeMatrix();
            case FIT_XY: return fitXYMatrix();
            case FIT_CENTER: return fitCenterMatrix();
            case FIT_START: return fitStartMatrix();
            case FIT_END: return fitEndMatrix();
            case LEFT_TOP: return pivotOriginalMatrix(PivotPoint.LEFT_TOP);
            case LEFT_CENTER: return pivotOriginalMatrix(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM: return pivotOriginalMatrix(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP: return pivotOriginalMatrix(PivotPoint.CENTER_TOP);
            case CENTER: return pivotOriginalMatrix(PivotPoint.CENTER);
            case CENTER_BOTTOM: return pivotOriginalMatrix(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP: return pivotOriginalMatrix(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER: return pivotOriginalMatrix(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM: return pivotOriginalMatrix(PivotPoint.RIGHT_BOTTOM);
            case LEFT_TOP_CROP: return cropMatrix(PivotPoint.LEFT_TOP);
            case LEFT_CENTER_CROP: return cropMatrix(PivotPoint.LEFT_CENTER);
            case LEFT_BOTTOM_CROP: return cropMatrix(PivotPoint.LEFT_BOTTOM);
            case CENTER_TOP_CROP: return cropMatrix(PivotPoint.CENTER_TOP);
            case CENTER_CROP: return cropMatrix(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP: return cropMatrix(PivotPoint.CENTER_BOTTOM);
            case RIGHT_TOP_CROP: return cropMatrix(PivotPoint.RIGHT_TOP);
            case RIGHT_CENTER_CROP: return cropMatrix(PivotPoint.RIGHT_CENTER);
            case RIGHT_BOTTOM_CROP: return cropMatrix(PivotPoint.RIGHT_BOTTOM);
            case START_INSIDE: return startInsideMatrix();
            case CENTER_INSIDE: return centerInsideMatrix();
            case END_INSIDE: return endInsideMatrix();
            default: return null;
        }
    }

    private Matrix fitEndMatrix() {
        return fitMatrix(PivotPoint.RIGHT_BOTTOM);
    }

    private Matrix fitStartMatrix() {
        return fitMatrix(PivotPoint.LEFT_TOP);
    }

    private Matrix fitCenterMatrix() {
        return fitMatrix(PivotPoint.CENTER);
    }

    /**
     * Content already stretched to the view needs no change, so both factors are 1.
     */
    private Matrix fitXYMatrix() {
        return pivotMatrix(1F, 1F, PivotPoint.LEFT_TOP);
    }
}
