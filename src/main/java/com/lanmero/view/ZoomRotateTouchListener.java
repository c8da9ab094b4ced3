/*
 * Turns a single-pointer drag into a combined resize and rotation of a ZoomLayout about its
 * center. ACTION_DOWN takes a snapshot of the layout's params, size, margins and rotation, the raw
 * touch position and the center. Each later ACTION_MOVE scales the snapshot size by how far the
 * touch now is from the center compared with the down point. It also adds to the rotation the
 * angle swept around the center since the last handled move. Moves of under 5 pixels on both axes
 * are ignored until they add up.
 */
package com.lanmero.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ZoomRotateTouchListener implements View.OnTouchListener {
    private int originalWidth;
    private int originalHeight;
    private FrameLayout.LayoutParams lparams;
    private TouchPoint downPoint;
    private TouchPoint center;
    private ZoomLayout zoomLayout;
    private double rotation;
    private int originalLeft;
    private int originalTop;
    /**
     * -1 marks that no ACTION_DOWN has been seen yet.
     */
    private float lastX = -1;
    private float lastY = -1;

    public ZoomRotateTouchListener(ZoomLayout zoomLayout, String bottomSeekBar) {
        this.zoomLayout = zoomLayout;
    }

    private float distance(TouchPoint p1, TouchPoint p2) {
        // Distance truncated to two decimals; for example, sqrt(2) = 1.41421 becomes 141
        // hundredths = 1.41, and points (0,0) and (3,4) give 5.0.
        double scaledDistance = (Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) * 100);
        return ((int) scaledDistance) / 100.0f;
    }

    private void updateCenter() {
        // Center in the parent's coordinates, from the layout's left/top edge plus half its size.
        int viewCenterX = zoomLayout.getLeft() + zoomLayout.getWidth() / 2;
        int viewCenterY = zoomLayout.getTop() + zoomLayout.getHeight() / 2;
        center = new TouchPoint(viewCenterX, viewCenterY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lparams = (FrameLayout.LayoutParams) zoomLayout.getLayoutParams();
                downPoint = pointFromEvent(event);
                originalWidth = lparams.width;
                originalHeight = lparams.height;
                originalLeft = lparams.leftMargin;
                originalTop = lparams.topMargin;
                // Fractional degrees are dropped when the starting rotation is read.
                rotation = (int) zoomLayout.getRotation();
                lastX = event.getRawX();
                lastY = event.getRawY();
                updateCenter();
                break;

            case MotionEvent.ACTION_MOVE:
                float posX = event.getRawX();
                float posY = event.getRawY();
                // lastX/lastY are not updated on an ignored move, so small steps build up until
                // one axis moves 5 pixels or more from the last handled position.
                if((lastX != -1 && Math.abs(posX - lastX) < 5) && (Math.abs(posY-lastY) < 5)) {
                    return false;
                }
                TouchPoint movePoint = pointFromEvent(event);
                float oldDistance = distance(center, downPoint);
                float newDistance = distance(center, movePoint);
                // Scale is relative to the down snapshot, not the previous move, so it does not
                // compound. Example: a down point 100 from the center, now at 150, gives 1.5, and
                // a 200-wide layout becomes 300.
                float scale = newDistance / oldDistance;
                int newWidth = (int) (originalWidth * scale);
                int newHeight = (int) (originalHeight * scale);
                // Shifts the margins back by half the growth so the center stays fixed: 300 - 200
                // = 100, so leftMargin drops by 50.
                int newLeft = originalLeft - (newWidth - originalWidth)/2;
                int newTop = originalTop - (newHeight - originalHeight)/2;
                lparams.leftMargin = newLeft;
                lparams.topMargin = newTop;
                lparams.width = newWidth;
                lparams.height = newHeight;
                zoomLayout.setLayoutParams(lparams);
                zoomLayout.captureBaseParams();
                int[] parentLoc = new int[2];
                ((View) zoomLayout.getParent()).getLocationOnScreen(parentLoc);
                // Raw screen positions are made relative to the center by subtracting the parent's
                // screen offset; the difference of the two atan2 angles is the angle swept since
                // the last handled move.
                double rotDegree = Math.toDegrees(Math.atan2(posY - center.y - parentLoc[1], posX - center.x - parentLoc[0])
                        - Math.atan2(lastY - center.y - parentLoc[1], lastX - center.x - parentLoc[0]));
                // The remainder keeps the total rotation between -360 and 360 degrees.
                rotation = (rotation + rotDegree) % 360;
                zoomLayout.setRotation((float)rotation);
                lastX = posX;
                lastY = posY;
                break;
        }
        return true;
    }

    private TouchPoint pointFromEvent(MotionEvent event) {
        // Down and move points are built the same way, by offsetting the event's view-local
        // position by the layout's right and bottom edges, so their distances to the center are
        // compared on the same basis.
        return new TouchPoint(zoomLayout.getRight() + (int)event.getX(),
                zoomLayout.getBottom() + (int)event.getY());
    }
}
