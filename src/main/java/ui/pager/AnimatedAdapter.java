/*
 * RecyclerView adapter that keeps only an item count and hands view creation, binding and view
 * types to an AdapterCallback set by setData. Binding the last position tells the load-more
 * listener the current count, so the caller can append data and raise the count. Count changes
 * either refresh everything or, in setCountAnimated, announce only the appended rows. ItemHolder
 * caches views that a callback may use when binding. setData must be called before the list asks
 * for views.
 */
package ui.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

import app.callback.AdapterCallback;
import app.callback.ValueChangeCallback;

public class AnimatedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemHolder extends RecyclerView.ViewHolder {

        private View holderView;

        /**
         * Views of the thumbnail item layouts; null when the inflated layout lacks them.
         */
        public ImageView image;
        public TextView label;
        public View container;
        public View selectionIndicator;
        public View overlay;

        public ItemHolder(View itemView) {
            super(itemView);
            holderView = itemView;
            image = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
            container = itemView.findViewById(R.id.cardContainer);
            selectionIndicator = itemView.findViewById(R.id.selectionIndicator);
            overlay = itemView.findViewById(R.id.overlay);
        }
    }

    private ValueChangeCallback loadMoreListener;
    private AdapterCallback holderProvider;
    /**
     * The only source for getItemCount. setData assigns it without notifying; the other setters
     * notify.
     */
    private int itemCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This fires each time the last row is bound, including rebinds after scrolling, so the
        // listener can receive the same count more than once.
        if (loadMoreListener != null) {
            if (position == getCount() - 1) {
                loadMoreListener.onValueChanged(getCount());
            }
        }
        holderProvider.bindViewHolder(position, holder);
    }

    /**
     * Sets the count and callback without notifying, so call it before attaching the adapter or
     * follow it with updateCount.
     */
    public void setData(int total, AdapterCallback callback) {
        itemCount = total;
        holderProvider = callback;
    }

    public void updateCount(int count) {
        itemCount = count;
        notifyDataSetChanged();
    }

    public void refreshCount(int count) {
        itemCount = count;
        notifyDataSetChanged();
    }

    // Growing lists notify only the appended range, anything else refreshes everything.
    public void setCountAnimated(int count) {

        if (itemCount < count) {
            // For example, going from 10 to 15 gives diff 5 and inserts positions 10 to 14. An
            // equal or smaller count falls through to a full refresh.
            int diff = count - itemCount;
            itemCount = count;
            notifyItemRangeInserted(count - diff, diff);
        } else {
            itemCount = count;
            notifyDataSetChanged();
        }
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

    public void setCount(int count) {
        // Same effect as updateCount: new count plus a full refresh.
        refreshCount(count);
    }

    /**
     * The rows after position move up. The caller sets the new count first (setCount).
     */
    public void removeItemAt(int position) {
        notifyItemRemoved(position);
    }
}
