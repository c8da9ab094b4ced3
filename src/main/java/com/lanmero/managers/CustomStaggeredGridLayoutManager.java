/*
 * Staggered grid layout manager whose vertical scrolling stays off until setScrollEnabled(true),
 * since scrollEnabled starts false and canScrollVertically also needs the parent's consent.
 */
package com.lanmero.managers;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private boolean scrollEnabled;

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    protected CustomStaggeredGridLayoutManager() {
        super(0, 0);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
