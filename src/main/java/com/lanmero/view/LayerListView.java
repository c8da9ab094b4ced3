/*
 * Shows the host's layers as a vertical RecyclerView whose AnimatedAdapter calls back into this
 * class to create and bind rows. The layer list belongs to BlendModePanel.LayerHost. This class
 * reads it for counts and rows, reorders it in place while a row is dragged, and reports
 * selection, new-layer taps and the final drag result back to the host. createView must run before
 * refresh or any drag, because it creates the adapter and the recycler view.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterCallback;
import app.tools.TextDrawable;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;
import image.effects.LayerFilter;
import ui.pager.AnimatedAdapter;

import java.util.Collections;

public class LayerListView implements View.OnClickListener, AdapterCallback {

    private RecyclerView recyclerView;
    private AnimatedAdapter adapter;
    private AppBaseActivity activity;

    private BlendModePanel.LayerHost callback;

    public LayerListView(Context context, BlendModePanel.LayerHost callback) {
        activity = (AppBaseActivity) context;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_item_layer, parent, false);
        // Every row shares this click handler; the tag set in bindViewHolder tells rows apart from
        // the new-layer button.
        view.setOnClickListener(this);

        return new LayerViewHolder(view);
    }

    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layer_list, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        view.findViewById(R.id.btn_new_layer).setOnClickListener(this);

        adapter = new AnimatedAdapter();
        // The adapter only gets a count; rows are built from the host list in bindViewHolder.
        adapter.setData(callback.getLayerList().size(), this);

        LayerDragCallback dragCallback = new LayerDragCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        return view;
    }

    public void refresh() {
        // Before createView there is no adapter and refresh does nothing.
        if (adapter != null) {
            adapter.setData(callback.getLayerList().size(), this);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public boolean moveLayer(int fromPosition, int toPosition) {
        // Adjacent swaps move one item and shift the ones between by one; e.g. 0 to 3 swaps (0,1),
        // (1,2), (2,3), so the old first layer ends at index 3 and layers 1 to 3 move up.
        if(fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(callback.getLayerList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(callback.getLayerList(), i, i - 1);
            }
        }

        adapter.notifyItemMoved(fromPosition, toPosition);
        // Always true, so the touch helper accepts every move.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Row views carry a tag (set in bindViewHolder). The new-layer button
        // has none.
        if (view.getTag() != null) {
            int position = recyclerView.getChildAdapterPosition(view);
            LayerFilter.Layer layer = callback.getLayerList().get(position);

            // Tapping the already current layer does nothing; otherwise the full rebind redraws
            // both selection backgrounds.
            if (callback.getCurrentLayer() != layer) {
                callback.selectLayer(position);
                adapter.notifyDataSetChanged();
            }
        } else {
            final int layers = callback.getLayerList().size();

            // With purchase access or fewer than two layers, the button makes the canvas
            // non-interactive; otherwise it commits the current layer edit, e.g. two layers
            // without purchase commit instead.
            if (PurchaseManager.getInstance().isAllowed() || layers < 2) {
                callback.setCanvasInteractive(false);
            } else {
                callback.commitLayerEdit();
            }
        }
    }

    @Override
    public void bindViewHolder(final int position, RecyclerView.ViewHolder holder) {
        LayerViewHolder layerViewHolder = (LayerViewHolder) holder;
        final PhotoLayer layer = (PhotoLayer) callback.getLayerList().get(position);

        if (layer.getBitmap() != null) {
            layerViewHolder.thumbnail.setImageBitmap(layer.getBitmap());
        } else {
            // Layers without a bitmap get a 60×60 round placeholder with the letter T in the app
            // colour.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(60)
                    .height(60)
                    .endConfig()
                    .round()
                    .build("T", activity.getResources().getColor(R.color.app_default));

            layerViewHolder.thumbnail.setImageDrawable(drawable);
        }

        if (callback.getCurrentLayer() == layer) {
            layerViewHolder.thumbnail.setBackground(ContextCompat.getDrawable(activity, R.drawable.layer_thumb_bg_selected));
        } else {
            layerViewHolder.thumbnail.setBackground(ContextCompat.getDrawable(activity, R.drawable.layer_thumb_bg));
        }

        // Hidden layers show the visibility icon and the overlay background; visible layers hide
        // both.
        if (layer.hidden) {
            layerViewHolder.visibilityButton.setVisibility(View.VISIBLE);
            layerViewHolder.backgroundView.setVisibility(View.VISIBLE);

        } else {
            layerViewHolder.visibilityButton.setVisibility(View.GONE);
            layerViewHolder.backgroundView.setVisibility(View.GONE);
        }

        // The position tag marks this view as a row for onClick.
        layerViewHolder.itemView.setTag(position);
    }

    private void reorderLayers(int dragFromPosition, int dragToPosition) {
        // Called once per drag with the net move, after moveLayer has already reordered the list
        // step by step.
        callback.moveLayer(dragFromPosition, dragToPosition);
    }

    class LayerDragCallback extends ItemTouchHelper.Callback {

        /**
         * -1 means no drag in progress; onMove fills these and clearView resets them.
         */
        private int dragFromPosition = -1;
        private int dragToPosition = -1;

        public LayerDragCallback() {
        }

        @Override
        public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Reports only a drag that ended away from its start; e.g. moves 4 to 3 then 3 to 2
            // record from 4 and to 2, while a drag that returns to its start reports nothing.
            if (dragFromPosition != -1 && dragToPosition != -1 && dragFromPosition != dragToPosition) {
                reorderLayers(dragFromPosition, dragToPosition);
            }

            dragToPosition = dragFromPosition = -1;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();

            if (dragFromPosition == -1) {
                dragFromPosition = fromPosition;
            }

            dragToPosition = toPosition;

            return moveLayer(fromPosition, toPosition);
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {

        }

        @Override
        public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            int swipeFlags = 0;

            // Rows drag only vertically; with no swipe flags, onSwiped is never reached.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    public class LayerViewHolder extends RecyclerView.ViewHolder {

        private RoundedCornerSquareImageView thumbnail;
        private ImageView visibilityButton;
        View backgroundView;

        public LayerViewHolder(View itemView) {
            super(itemView);
            thumbnail = (RoundedCornerSquareImageView) itemView.findViewById(R.id.imgFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            visibilityButton = (ImageView) itemView.findViewById(R.id.visibleButton);
        }
    }
}
