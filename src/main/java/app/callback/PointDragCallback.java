package app.callback;

import android.graphics.PointF;

/**
 * Reports a dragged point with the two radii of its overlay.
 */
public interface PointDragCallback {
    void onPointDrag(PointF point, float width, float height);
}
