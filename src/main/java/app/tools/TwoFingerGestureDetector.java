/*
 * A GestureDetector that first passes each event to the standard tap, scroll and fling handling,
 * and then tracks a multi-finger scale itself. On every event it works out the focus as the mean
 * position of the fingers still down, and the span from their average distance from that focus. It
 * also records either the first finger's position or the vector from the first finger to the
 * second. The listener's onScaleBegin, onScale and onScaleEnd calls frame each scale.
 * getScaleFactor compares the current span with the last span the listener accepted.
 */
package app.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TwoFingerGestureDetector
extends GestureDetector {
    private final Context context;
    private float spanX;
    private float spanY;
    private float previousSpanX;
    private boolean inProgress;
    private float previousSpanY;
    private float focusX;
    private float focusY;
    private float currentX;
    private float currentY;
    private float previousY;
    private float previousX;
    private float spanCurrent;
    private float spanPrevious;
    private final TwoFingerListener listener;

    public TwoFingerGestureDetector(Context context, TwoFingerListener twoFingerListener) {
        super(twoFingerListener);
        this.context = context;
        this.listener = twoFingerListener;
    }

    public float getCurrentX() {
        return this.currentX;
    }

    public float getCurrentY() {
        return this.currentY;
    }

    public float getFocusX() {
        return this.focusX;
    }

    public float getFocusY() {
        return this.focusY;
    }

    public float getScaleFactor() {
        float factor;
        // With one finger both spans stay 0, so the guard returns 1.0 instead of dividing by zero.
        if (this.spanPrevious > 0.0f) {
            factor = this.spanCurrent / this.spanPrevious;
            return factor;
        }
        factor = 1.0f;
        return factor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean commitSpans = true;
        // The superclass gets every event first, so tap, scroll and fling callbacks reach the
        // listener whatever happens below.
        super.onTouchEvent(motionEvent);
        int action = motionEvent.getActionMasked();
        boolean gestureEnded = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // a new touch or the end of the gesture stops a running scale
        if (action == MotionEvent.ACTION_DOWN || gestureEnded) {
            if (this.inProgress) {
                this.listener.onScaleEnd(this);
                this.inProgress = false;
            }
            // The stored spans and focus are kept, and the next ACTION_DOWN starts over from them.
            if (gestureEnded) return true;
        }
        boolean pointersChanged = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN;
        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // the lifted pointer is left out of the focus and span
        int skipIndex = pointerUp ? motionEvent.getActionIndex() : -1;
        int pointerCount = motionEvent.getPointerCount();
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < pointerCount; ++i) {
            if (skipIndex == i) continue;
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        // POINTER_UP always arrives with at least two pointers down, so the divisor is never 0.
        // With three fingers and one lifting, the mean uses the other two.
        float divisor = pointerUp ? (float)(pointerCount - 1) : (float)pointerCount;
        float newFocusX = sumX / divisor;
        float newFocusY = sumY / divisor;
        float deviationSumX = 0.0f;
        float deviationSumY = 0.0f;
        for (int i = 0; i < pointerCount; ++i) {
            if (skipIndex == i) continue;
            deviationSumX += Math.abs(motionEvent.getX(i) - newFocusX);
            deviationSumY += Math.abs(motionEvent.getY(i) - newFocusY);
        }
        float deviationX = deviationSumX / divisor;
        float deviationY = deviationSumY / divisor;
        // first pointer's position, or the vector from the first to the second pointer
        float x = motionEvent.getX(0);
        float y = motionEvent.getY(0);
        if (pointerCount > 1) {
            x = motionEvent.getX(1) - motionEvent.getX(0);
            y = motionEvent.getY(1) - motionEvent.getY(0);
        }
        // Doubling the mean deviation gives the distance between two fingers: at x=100 and x=300,
        // the focus is 200, each finger deviates by 100, and spanX is 200.
        float newSpanX = 2.0f * deviationX;
        float newSpanY = 2.0f * deviationY;
        float span = (float)Math.sqrt(newSpanX * newSpanX + newSpanY * newSpanY);
        // When a finger is added or lifted the span jumps, so the current scale ends rather than
        // reporting that jump as a zoom.
        if (this.inProgress && (span == 0.0f || pointersChanged)) {
            this.listener.onScaleEnd(this);
            this.inProgress = false;
        }
        // Setting previous equal to current makes the first factor after a pointer change exactly
        // 1.
        if (pointersChanged) {
            this.spanX = newSpanX;
            this.previousSpanX = newSpanX;
            this.spanY = newSpanY;
            this.previousSpanY = newSpanY;
            this.spanCurrent = span;
            this.spanPrevious = span;
            this.currentX = x;
            this.previousX = x;
            this.currentY = y;
            this.previousY = y;
        }
        // This is checked on every event, so if onScaleBegin returns false, the next event with a
        // nonzero span asks again. A second finger going down can end one scale and begin the next
        // within the same event.
        if (!this.inProgress && span != 0.0f) {
            this.focusX = newFocusX;
            this.focusY = newFocusY;
            this.inProgress = this.listener.onScaleBegin(this);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            this.spanX = newSpanX;
            this.spanY = newSpanY;
            this.currentX = x;
            this.currentY = y;
            this.spanCurrent = span;
            this.focusX = newFocusX;
            this.focusY = newFocusY;
            if (this.inProgress) {
                commitSpans = this.listener.onScale(this);
            }
            // If onScale returns false, the previous values are kept, so the factor builds up from
            // the last accepted span: with 200 accepted, then moves to 220 (rejected) and 240, the
            // factor is 240/200 = 1.2.
            if (commitSpans) {
                this.previousSpanX = this.spanX;
                this.previousSpanY = this.spanY;
                this.previousX = this.currentX;
                this.previousY = this.currentY;
                this.spanPrevious = this.spanCurrent;
            }
        }
        return true;
    }

    /**
     * Every method does nothing or returns false. Because onScaleBegin returns false, a subclass
     * must override it before onScale is ever called.
     */
    public static class TwoFingerListenerAdapter
    implements TwoFingerListener,
    GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(TwoFingerGestureDetector twoFingerGestureDetector) {
        }

        @Override
        public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    }

    /**
     * onScaleBegin's result decides whether a scale starts, and onScale's result decides whether
     * its span becomes the new baseline.
     */
    public static interface TwoFingerListener
    extends GestureDetector.OnGestureListener {
        public boolean onScale(TwoFingerGestureDetector detector);

        public boolean onScaleBegin(TwoFingerGestureDetector detector);

        public void onScaleEnd(TwoFingerGestureDetector detector);
    }

}
