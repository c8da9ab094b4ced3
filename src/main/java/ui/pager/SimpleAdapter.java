/*
 * RecyclerView adapter that keeps only an item count and passes view creation, binding and view
 * types to an AdapterCallback. Binding the last position reports the current count to an optional
 * load-more listener.
 */
package ui.pager;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterCallback;
import app.callback.ValueChangeCallback;

public class SimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ValueChangeCallback loadMoreListener;
    private AdapterCallback holderProvider;
    private int itemCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Runs on every bind of the last position, so repeated scrolling can report the same count
        // again.
        if (loadMoreListener != null) {
            if (position == getCount() - 1) {
                loadMoreListener.onValueChanged(getCount());
            }
        }
        holderProvider.bindViewHolder(position, holder);
    }

    /**
     * Assigns without notifying. Call it before the adapter is attached or use updateCount
     * afterwards; every other method needs the callback set here.
     */
    public void setData(int total, AdapterCallback provider) {
        itemCount = total;
        holderProvider = provider;
    }

    public void updateCount(int count) {
        itemCount = count;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return holderProvider.createViewHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return holderProvider.getItemViewType(position);
    }

    public int getCount() {
        return itemCount;
    }

    public void setLoadMoreListener(ValueChangeCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
