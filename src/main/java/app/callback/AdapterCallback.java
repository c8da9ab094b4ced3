package app.callback;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of a list adapter that only knows its item count.
 */
public interface AdapterCallback<VH extends RecyclerView.ViewHolder> {
    VH createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(int position, VH holder);

    int getItemViewType(int position);
}
