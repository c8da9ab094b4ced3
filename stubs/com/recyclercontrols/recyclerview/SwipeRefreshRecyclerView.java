/*
 * Stand-in for SwipeRefreshRecyclerView (package com.recyclercontrols.recyclerview), a small
 * third-party widget no registry serves: a RecyclerView inside a SwipeRefreshLayout, with a
 * loader shown until the first adapter is set.
 */
package com.recyclercontrols.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private final ProgressBar loader;

    public SwipeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        content.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loader = new ProgressBar(context);
        content.addView(loader, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        hideLoader();
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * Detaches the adapter so the list's views and their holders can be collected.
     */
    public void release() {
        recyclerView.setAdapter(null);
    }
}
