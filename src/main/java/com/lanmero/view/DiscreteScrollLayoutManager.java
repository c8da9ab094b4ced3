/*
 * Tracks scrolling in whole-item steps: currentPosition is the focused item and scrollOffset the
 * signed pixel distance dragged away from it. Both scroll overrides route to scrollBy, which
 * clamps each delta to computeScrollAmount, so the offset stays within one itemSize of the focused
 * item. When scrolling goes idle, trySettle either finishes or starts a DiscreteSmoothScroller to
 * cover pendingOffset; at drag start, normalizeOffset folds whole steps into currentPosition.
 * Adapter callbacks move currentPosition, and b1 reports the firstLayout and positionChanged flags
 * to the ScrollListener and clears them.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityEventCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

/**
 * A {@link RecyclerView.LayoutManager} that scrolls item by item.
 */
public class DiscreteScrollLayoutManager extends RecyclerView.LayoutManager {

    private ScrollListener scrollListener;
    private ItemTransformer itemTransformer;

    private Context context;
    /**
     * Last state seen by h1, compared with the incoming state to detect leaving idle.
     */
    private int scrollState;
    /**
     * Index of the focused item, or -1 after a pass with no items.
     */
    private int currentPosition;
    /**
     * Pixels moved away from currentPosition, positive toward END and negative toward START.
     */
    private int scrollOffset;
    /**
     * Target index of a programmatic smooth scroll, or -1 when none is running.
     */
    private int pendingPosition;
    /**
     * Pixels still to cover by the smooth scroll; while it is non-zero, computeScrollAmount
     * returns its magnitude instead of the per-item limit.
     */
    private int pendingOffset;
    private boolean firstLayout;
    /**
     * Set when adapter changes move currentPosition; b1 reports it and clears it.
     */
    private boolean positionChanged;
    private Point center = new Point();
    /**
     * Children keyed by their j0 value, rebuilt by cacheViews.
     */
    private SparseArray<View> attachedViews = new SparseArray<>();

    /**
     * Pixel length of one step; offsets are measured against it, and it is a divisor in
     * normalizeOffset and DiscreteSmoothScroller.x.
     */
    private int itemSize;
    private int maxScrollDuration;
    private int childHalfWidth;
    private int childHalfHeight;

    protected static class ScrollState {

    }

    /**
     * onScrollStarted and onSettled come from h1, onFirstLayout and onPositionChanged come from
     * b1, and onEdgeChanged comes from computeScrollAmount whenever no pendingOffset is active.
     */
    public interface ScrollListener {

        void onSettled();

        void onScrollStarted();

        void onPositionChanged();

        void onEdgeChanged(boolean pastEdge);

        void onFirstLayout();
    }

    public interface ItemTransformer {

        void transformItem(View item, float position);
    }

    private class DiscreteSmoothScroller extends LinearSmoothScroller {

        public DiscreteSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int x(int dx) {
            // Duration grows with distance up to one item. With itemSize 300 and maxScrollDuration
            // 500: dx 150 gives 250, dx 900 is capped at 300 and gives 500, and dx 1 hits the 0.01
            // floor and gives 5.
            float threshold = Math.min(Math.abs(dx), itemSize);
            return (int) (maxScrollDuration * Math.max(0.01f, threshold / itemSize));
        }

        @Override
        public PointF a(int targetPosition) {
            getScrollState(DiscreteScrollLayoutManager.this);
            throw null;
        }

        @Override
        public int t(View view, int snapPreference) {
            getScrollState(DiscreteScrollLayoutManager.this);
            throw null;
        }

        @Override
        public int u(View view, int snapPreference) {
            getScrollState(DiscreteScrollLayoutManager.this);
            throw null;
        }
    }

    public DiscreteScrollLayoutManager(Context context) {
        this.context = context;
    }

    /**
     * Stores the position only when it differs, then calls x1; scrollOffset and pending state are
     * left as they are.
     */
    @Override
    public void B1(final int position) {
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        x1();
    }

    /**
     * A new adapter with r() above zero resets all offsets and focuses item 0; with an empty
     * adapter the old position is kept.
     */
    @Override
    public void H0(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        if (newAdapter.r() > 0) {
            pendingPosition = -1;
            pendingOffset = 0;
            scrollOffset = 0;
            currentPosition = 0;
        }
        n1();
    }

    @Override
    public void N0(AccessibilityEvent event) {
        super.N0(event);
        // Guarded so that getFirstVisibleView and getLastVisibleView have children at indexes 0
        // and L()-1.
        if (L() > 0) {
            final AccessibilityRecordCompat record = AccessibilityEventCompat.a(event);
            record.a(j0(getFirstVisibleView()));
            record.e(j0(getLastVisibleView()));
        }
    }

    @Override
    public void N1(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        if (currentPosition == position) {
            return;
        }
        // Cancels the current offset, then adds one itemSize per item toward the target. Example:
        // itemSize 300, scrollOffset 40, from 2 to 5 gives -40+900=860; from 2 to 0 gives
        // -40-600=-640.
        pendingOffset = -scrollOffset;
        final Direction direction = Direction.fromDelta(position - currentPosition);
        pendingOffset += direction.applyTo(itemSize * Math.abs(position - currentPosition));
        pendingPosition = position;
        startSmoothScroll();
    }

    @Override
    public void U0(final RecyclerView recyclerView, final int positionStart, final int itemCount) {
        // Keeps focus on the same item when items are inserted at or before it. Example: current
        // 4, 2 inserted at 3 gives min(6, a0()-1); -1 becomes 0.
        int position = currentPosition;
        if (position == -1) {
            position = 0;
        } else if (position >= positionStart) {
            position = Math.min(position + itemCount, a0() - 1);
        }
        setCurrentPosition(position);
    }

    @Override
    public void V0(RecyclerView view) {
        // Clamps into 0..a0()-1; when a0() is 0 this yields -1.
        currentPosition = Math.min(Math.max(0, currentPosition), a0() - 1);
        positionChanged = true;
    }

    /**
     * Example: current 7, three removed from 2 gives 4. If the current item is itself removed, it
     * is set to -1 first, so the result is max(0, -1-itemCount)=0 and setCurrentPosition always
     * flags a change.
     */
    @Override
    public void X0(RecyclerView recyclerView, int positionStart, int itemCount) {
        int position = currentPosition;
        if (a0() == 0) {
            position = -1;
        } else if (currentPosition >= positionStart) {
            if (currentPosition < positionStart + itemCount) {
                currentPosition = -1;
            }
            position = Math.max(0, currentPosition - itemCount);
        }
        setCurrentPosition(position);
    }

    @Override
    public void a1(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, children are dropped and every position and offset returns to its empty
        // value.
        if (state.b() == 0) {
            o1(recycler);
            pendingPosition = -1;
            currentPosition = -1;
            pendingOffset = 0;
            scrollOffset = 0;
            return;
        }
        if (!firstLayout) {
            // firstLayout stays true until b1 clears it, so initChildSize runs only on a pass that
            // begins with no children.
            firstLayout = L() == 0;
            if (firstLayout) {
                initChildSize(recycler);
            }
        }
        updateCenter();
        x(recycler);

        recycleAndFill(recycler);
        transformChildren();
    }

    @Override
    public void b1(RecyclerView.State state) {
        // onFirstLayout takes precedence; a position change on the same pass is not reported and
        // positionChanged stays set for a later call.
        if (firstLayout) {
            if (scrollListener != null) {
                scrollListener.onFirstLayout();
            }
            firstLayout = false;
        } else if (positionChanged) {
            if (scrollListener != null) {
                scrollListener.onPositionChanged();
            }
            positionChanged = false;
        }
    }

    @Override
    public void f1(Parcelable parcelable) {
        final Bundle bundle = (Bundle) parcelable;
        // Expects the Bundle produced by g1.
        currentPosition = bundle.getInt("extra_position");
    }

    @Override
    public Parcelable g1() {
        final Bundle bundle = new Bundle();
        // An unfinished smooth scroll is saved as its target; this also overwrites currentPosition
        // itself.
        if (pendingPosition != -1) {
            currentPosition = pendingPosition;
        }
        bundle.putInt("extra_position", currentPosition);
        return bundle;
    }

    @Override
    public void h1(int newState) {
        // Fires only on the first change away from idle.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && scrollState != newState && scrollListener != null) {
            scrollListener.onScrollStarted();
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!trySettle()) {
                // A correction scroll was started, so scrollState is not updated to idle;
                // onSettled waits for the next idle state, and that scroll does not fire
                // onScrollStarted again.
                return;
            }
            if (scrollListener != null) {
                scrollListener.onSettled();
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // A new drag folds completed steps into currentPosition and cancels any programmatic
            // target.
            normalizeOffset();
        }
        scrollState = newState;
    }

    @Override
    public int A1(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int C1(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public RecyclerView.LayoutParams F() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean l() {
        return true;
    }

    @Override
    public boolean m() {
        return false;
    }

    /**
     * @return the first attached child view
     */
    public View getFirstVisibleView() {
        return K(0);
    }

    /**
     * @return the last attached child view
     */
    public View getLastVisibleView() {
        return K(L() - 1);
    }

    /**
     * Flags a change only when the value differs, so b1 reports real moves only.
     */
    private void setCurrentPosition(final int position) {
        if (currentPosition != position) {
            currentPosition = position;
            positionChanged = true;
        }
    }

    private void normalizeOffset() {
        // Division truncates toward zero: scrollOffset 700 with itemSize 300 gives +2 items and
        // 100 left, and -700 gives -2 items and -100 left.
        if (Math.abs(scrollOffset) > itemSize) {
            final int fullScrolls = scrollOffset / itemSize;
            currentPosition += fullScrolls;
            scrollOffset -= fullScrolls * itemSize;
        }
        // Example: offset 200 is at least 180, so the position moves one item toward END and the
        // offset becomes -(300-200)=-100, measured from the new item.
        if (isPastThreshold()) {
            final Direction direction = Direction.fromDelta(scrollOffset);
            currentPosition += direction.applyTo(1);
            scrollOffset = -computeRemainingOffset(scrollOffset);
        }
        pendingPosition = -1;
        pendingOffset = 0;
    }

    private boolean trySettle() {
        // A finished programmatic scroll lands exactly on its target.
        if (pendingPosition != -1) {
            currentPosition = pendingPosition;
            pendingPosition = -1;
            scrollOffset = 0;
        }
        final Direction direction = Direction.fromDelta(scrollOffset);
        if (Math.abs(scrollOffset) == itemSize) {
            currentPosition += direction.applyTo(1);
            scrollOffset = 0;
        }
        // Example with itemSize 300: offset 200 gives pendingOffset 100 to finish the step, and
        // offset 100 gives -100 to spring back.
        if (isPastThreshold()) {
            pendingOffset = computeRemainingOffset(scrollOffset);
        } else {
            pendingOffset = -scrollOffset;
        }

        if (pendingOffset == 0) {
            return true;
        } else {
            startSmoothScroll();
            return false;
        }
    }

    private int computeRemainingOffset(final int scrollOffset) {
        final Direction direction = Direction.fromDelta(scrollOffset);
        // The direction comes from the parameter, but the magnitude comes from the field; both
        // callers pass the field, so the two agree.
        return direction.applyTo(itemSize - Math.abs(this.scrollOffset));
    }

    private void startSmoothScroll() {
        final RecyclerView.SmoothScroller scroller = new DiscreteSmoothScroller(context);
        // Passes currentPosition to scroller.p before handing the scroller to O1.
        scroller.p(currentPosition);
        O1(scroller);
    }

    private boolean isPastThreshold() {
        // With itemSize 300 the threshold is 180 pixels.
        return Math.abs(scrollOffset) >= itemSize * 0.6f;
    }

    private void updateCenter() {
        center.set(q0() / 2, Y() / 2);
    }

    private void initChildSize(final RecyclerView.Recycler recycler) {
        final View view = recycler.o(0);
        e(view);
        D0(view, 0, 0);

        final int width = U(view);
        final int height = T(view);

        // Halves are integer divisions, so an odd width of 101 gives 50.
        childHalfWidth = width / 2;
        childHalfHeight = height / 2;
        throw null;
    }

    private void cacheViews() {
        // Indexes every child by j0 before calling y on each cached view.
        attachedViews.clear();
        for (int i = 0; i < L(); i++) {
            final View view = K(i);
            attachedViews.put(j0(view), view);
        }
        for (int i = 0; i < attachedViews.size(); i++) {
            final View view = attachedViews.valueAt(i);
            y(view);
        }
    }

    private void recycleAndFill(final RecyclerView.Recycler recycler) {
        cacheViews();
        throw null;
    }

    private float computeChildFraction(final View child) {
        S(child);
        W(child);
        throw null;
    }

    private void transformChildren() {
        // Does nothing without a transformer; otherwise each child is passed with its
        // computeChildFraction value.
        if (itemTransformer != null) {
            for (int i = 0; i < L(); i++) {
                final View view = K(i);
                itemTransformer.transformItem(view, computeChildFraction(view));
            }
        }
    }

    /**
     * Returns scroll amount via calculation the distance to the next item.
     * Calculated amount isn't constrained by any coefficients.
     */
    private int computeScrollAmount(Direction direction) {
        // During a programmatic scroll the remaining pendingOffset is the only limit, and edge
        // callbacks are skipped.
        if (pendingOffset != 0) {
            return Math.abs(pendingOffset);
        }
        int scrollAmount;
        boolean pastEdge = false;
        final int newOffset = direction.applyTo(scrollOffset);
        final boolean towardNext = newOffset > 0;
        if (direction == Direction.START && currentPosition == 0) {
            pastEdge = scrollOffset == 0;
            scrollAmount = pastEdge ? 0 : Math.abs(scrollOffset);
        } else if (direction == Direction.END && currentPosition == a0() - 1) {
            pastEdge = scrollOffset == 0;
            scrollAmount = pastEdge ? 0 : Math.abs(scrollOffset);
        } else {
            // Example: itemSize 300 and scrollOffset 100 toward END allows 200 more toward END but
            // 400 toward START, one full item past the focused one.
            scrollAmount = towardNext? (itemSize - Math.abs(scrollOffset)) : (itemSize + Math.abs(scrollOffset));
        }
        if (scrollListener != null) {
            scrollListener.onEdgeChanged(pastEdge);
        }
        return scrollAmount;
    }

    /**
     * Actual scrolling measured in pixels.
     */
    private int scrollBy(final int delta, final RecyclerView.Recycler recycler) {
        if (L() == 0) {
            return 0;
        }
        final Direction direction = Direction.fromDelta(delta);
        final int available = computeScrollAmount(direction);
        if (available <= 0) {
            return 0;
        }
        // Example: delta -500 with 400 available consumes -400.
        final int consumed = direction.applyTo(Math.min(available, Math.abs(delta)));
        scrollOffset += consumed;
        if (pendingOffset != 0) {
            // Counts the programmatic distance down toward zero as it is consumed.
            pendingOffset -= consumed;
        }
        throw null;
    }

    static ScrollState getScrollState(DiscreteScrollLayoutManager manager) {
        Objects.requireNonNull(manager);
        return null;
    }

}
