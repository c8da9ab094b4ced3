package com.lanmero.behaviour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The material bottom sheet, whose nested-scrolling child can be swapped, as a pager's pages
 * each bring their own list.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BottomSheetCallback callback) {
        setBottomSheetCallback(callback);
    }

    /**
     * The sheet follows the nested scrolls of this view from now on. The material class keeps
     * that child in a package-private field.
     */
    public void setScrollView(View scrollView) {
        try {
            Field field = com.google.android.material.bottomsheet.BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            field.set(this, new WeakReference<>(scrollView));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
