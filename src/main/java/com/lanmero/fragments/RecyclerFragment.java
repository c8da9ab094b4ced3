/*
 * Supplies shared row handling for list fragments that answer a SimpleAdapter's callbacks
 * themselves: view type, holder creation and binding for rows backed by the items list. Rows fall
 * into three view-type ranges: 0 for Stickers or TemplateCategory items, 1 for the load-more row
 * past the end of items, and any other value, formed as position plus 10, for rows the referral
 * ads adapter creates and binds. Subclasses supply category holders and their binding through
 * createItemViewHolder and bindItem, and the row total through getItemCount.
 */
package com.lanmero.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ui.pager.SimpleAdapter;
import app.callback.AdapterCallback;
import app.ui.template.TemplateCategoryAdapter;

import com.android.volley.Response;
import com.lanmero.R;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.view.ReferralAdsAdapter;
import com.lanmero.view.stickers.Stickers;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.util.ArrayList;

public abstract class RecyclerFragment extends BaseFragment implements
        Response.Listener,
        Response.ErrorListener,
        AdapterCallback,
        SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshRecyclerView swipeRefreshView;
    protected ReferralAdsAdapter extraAdapter;
    protected SimpleAdapter listAdapter;
    /**
     * Backing rows; getItemAt checks bounds, but getLoadedItemCount and getItemViewType read its
     * size directly, so it must be set before they run.
     */
    protected ArrayList items;
    /**
     * Positions subtracted from the loaded count; a null list counts as none hidden.
     */
    protected ArrayList<Integer> hiddenPositions;
    /**
     * Load-more rows expected after the items while a page request is in flight.
     */
    protected int pendingLoads = 0;
    protected int headerCount = 0;

    protected Object getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int getLoadedItemCount() {
        // For example, 25 items with 5 hidden positions gives 20.
        int hiddenItemCount = (hiddenPositions == null) ? 0 : hiddenPositions.size();
        return items.size() - hiddenItemCount;
    }

    /**
     * scroll info
     */
    @Override
    public void onScrolled(int pos) {
        // The base getItemCount returns 0, so unless a subclass overrides it no row is refreshed
        // here.
        if (listAdapter != null && getItemCount() > pos)
            listAdapter.notifyItemChanged(pos);
    }


    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void bindItem(int position, RecyclerView.ViewHolder viewHolder) {
    }


    /**
     * :: View Holder Section ::
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // Full span stretches the loader row across every column when it sits in a staggered
            // grid.
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);

        // A position past the list end yields a null item and falls through to the size check; an
        // in-range item of another class, say at position 3, gets type 13.
        if (item != null && (item instanceof Stickers)) {
            // Stickers Element
            return 0;
        } else if (item != null && (item instanceof TemplateCategory)) {
            // Template Category Element
            return 0;
        } else if (position >= items.size()) {
            // LoadMore
            return 1;
        } else {
            // VIEW_TYPE_ITEM_START 10
            return position + 10;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnVal;

        // Type 0 goes to the subclass, 1 to the shared loader layout, every other type to the ads
        // adapter.
        if (viewType == 0) {
            // VIEW_TYPE_ITEM
            returnVal = createItemViewHolder(parent, viewType);
        } else if (viewType == 1) {
            // VIEW_TYPE_MORE_LOADER
            View rowView = layoutInflater.inflate(R.layout.layout_load_more, parent, false);
            returnVal = new LoadMoreViewHolder(rowView);
        } else {
            // VIEW_TYPE_ADS Item
            returnVal = extraAdapter.createAdViewHolder(parent, viewType);

        }

        return returnVal;
    }

    @Override
    public void bindViewHolder(int pos, RecyclerView.ViewHolder viewHolder) {
        // Load-more holders match neither branch and are left unbound.
        if (viewHolder instanceof TemplateCategoryAdapter.CategoryViewHolder) {
            bindItem(pos, viewHolder);
        } else if (viewHolder instanceof ReferralAdsAdapter.AdViewHolder) {
            extraAdapter.bindAdViewHolder(pos, viewHolder, swipeRefreshView);
        }
    }

    /**
     * Adapter Interface
     */

    protected int getItemCount() {
        return 0;
    }

}
