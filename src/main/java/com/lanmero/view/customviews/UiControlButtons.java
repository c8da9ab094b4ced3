/*
 * Selection lives in selectedIndex, where -1 means none, and is mirrored onto each child's
 * selected state. Each child gets a click listener when it is added, and that listener routes taps
 * to setSelectedIndex.
 */
package com.lanmero.view.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Row of tab buttons (its children) of which one is selected. Tapping a child selects it; each
 * selection marks the child selected and tells the CheckedChangeListener the child index.
 */
public class UiControlButtons extends LinearLayout {

    public interface CheckedChangeListener {
        void onCheckedChanged(int buttonIndex);
    }

    private CheckedChangeListener checkedChangeListener;
    private int selectedIndex = -1;

    public UiControlButtons(Context context) {
        super(context);
    }

    public UiControlButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiControlButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Replaces any click listener the child had before it was added; a listener set on the
        // child afterwards replaces this one.
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, so it follows later insertions and removals.
                setSelectedIndex(indexOfChild(v));
            }
        });
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Not range-checked: -1 or an index past the end unselects every child. The listener runs
        // on every call, including for the current index and for calls from code.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(index);
        }
    }
}
