/*
 * RecyclerView that installs a non-reversed horizontal LinearLayoutManager, with item prefetch
 * disabled, when it is constructed from XML.
 */
package com.lanmero.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a horizontal {@link LinearLayoutManager}.
 */

public class HorizontalRecyclerView extends RecyclerView
{
    private LayoutManager layoutManager;
    private Context appContext;

    public HorizontalRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayoutManager(context);
    }

    private void setupLayoutManager(Context context)
    {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Prefetch is set before setLayoutManager, so the manager is attached with it already off.
        layoutManager.setItemPrefetchEnabled(false);
        appContext = context;
        setLayoutManager(layoutManager);
    }

    public void setCount(int count)
    {
    }


}
