/*
 * Bottom sheet behavior that can be frozen: while locked, touch, intercept, nested scroll and
 * fling callbacks are skipped or answered false, so gestures neither drag nor settle the sheet.
 * When unlocked, every callback falls through to BottomSheetBehavior unchanged.
 */
package com.lanmero.template.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts true and nothing here changes it, so each override below takes its locked branch.
     */
    private boolean locked = true;

    public LockableBottomSheetBehavior() {
    }

    /**
     * This constructor lets the behavior be named in a layout attribute and read its settings from
     * XML.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, V child, View dependency) {
        // Skipping the parent stops the sheet from settling to a new state when a nested scroll
        // ends.
        if(!locked) {
            super.onStopNestedScroll(parent, child, dependency);
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !locked ? super.onTouchEvent(parent, child, event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Declining interception and consuming nothing lets touches reach the child views instead
        // of dragging the sheet.
        return !locked ? super.onInterceptTouchEvent(parent, child, event) : false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return !locked ? super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY) : false;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        if(!locked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Declining the start means the coordinator does not route the later pre-scroll and fling
        // calls for that gesture here.
        return !locked ? super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes) : false;
    }
}
