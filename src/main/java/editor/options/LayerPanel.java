/*
 * Shows the project's draw items as a horizontal strip of layer thumbnails, with a seek bar that
 * moves the selected layer through the project's drawing order. show() rebuilds a sorted copy of
 * the items, builds the adapter and listeners on first use, and slides the panel into the
 * container. Tapping a thumbnail selects it and moves the seek bar to match. Dragging the seek bar
 * reorders the project's own list and renumbers every z-order. hide() removes the panel and clears
 * the editor's selection, and resetSelection() later reselects the chosen layer if it is
 * interactive.
 */
package editor.options;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.pager.AnimatedAdapter;
import app.animation.ViewTransitions;
import app.callback.AdapterCallback;
import app.databinding.LayerOptionBinding;
import app.databinding.TemplateLayerOptionItemBinding;
import app.math.TemplateEditor;
import app.glide.GlideApp;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.view.TemplateActivity;

import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerPanel {
    private AnimatedAdapter adapter;
    private LayerOptionBinding binding;
    /**
     * Index into items, not into the project's list, so thumbnail positions and the seek bar both
     * refer to this copy.
     */
    private int selectedIndex = 0;
    /**
     * Sorted copy of the project's draw items with the first croppable item taken out; adapter
     * positions index this list.
     */
    private List<DrawItem> items;
    private LanmeroBaseActivity activity;
    /**
     * Set by show() and cleared only by resetSelection(), not by hide().
     */
    private boolean visible = false;
    private ViewGroup container;
    private Observable observedItem;
    private final Observable.OnPropertyChangedCallback propertyCallback =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int propertyId) {

                }
            };

    public LayerPanel(LanmeroBaseActivity activity, ViewGroup container){
        this.activity = activity;
        this.container = container;
        this.binding = LayerOptionBinding.inflate(LayoutInflater.from(activity));
    }

    /**
     * A null bitmap clears the view so that a recycled holder does not keep showing the previous
     * item's thumbnail. Otherwise the bitmap is center-cropped and then rounded, with a corner
     * radius of the half horizontal margin dimension.
     */
    private void loadThumbnail(ImageView view, Bitmap bmp){
        if(bmp != null) {
            GlideApp.withFragment(activity)
                    .loadBitmap(bmp)
                    .apply(
                            new RequestOptions().transform(
                                    new MultiTransformation<Bitmap>(
                                            new CenterCrop(),
                                            new RoundedCorners(
                                                    activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)
                                            )
                                    )
                            )
                    )
                    .into(view);
        }else{
            view.setImageBitmap(null);
        }
    }

    /**
     * Selection always resets to the first layer. The seek bar range follows the layer count, so
     * four layers give a maximum of 3.
     */
    private void refreshItems(){
        selectedIndex = 0;
        items = new ArrayList<>();
        items.addAll(TemplateEditor.getInstance().getProject().getDrawItems());
        Collections.sort(items, new Comparator<DrawItem>(){
            @Override
            public int compare(DrawItem a, DrawItem b){
                // Croppable items sort ahead of the layers; they are removed below anyway.
                if(a.isCroppable() && b.isCroppable()) return 0;
                if(a.isCroppable()) return -1;
                if(b.isCroppable()) return 1;
                return ((DesignItem)a.getItem()).getIndex() -
                        ((DesignItem)b.getItem()).getIndex();
            }
        });
        // The croppable item is not listed as a layer
        for(DrawItem item: items) if(item.isCroppable()){
            items.remove(item);
            break;
        }
        binding.layerSeekBar.setMax(items.size() - 1);
        // A layer's z-order is one above its seek bar position, so z-order 3 starts the bar at 2.
        // Anything below 1 is clamped to 0.
        int startProgress = ((DesignItem)items.get(selectedIndex).getItem()).getZOrder() - 1;
        if(startProgress < 0) startProgress = 0;
        binding.layerSeekBar.setProgress(startProgress);
        binding.layerTvProgress.setText(String.valueOf(startProgress));

        // The adapter and all listeners are built only once, and later calls only update the item
        // count.
        if(adapter == null) setupAdapter();
        else {
            adapter.updateCount(items.size());
            binding.recyLayerOption.scrollToPosition(selectedIndex);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        TemplateLayerOptionItemBinding binding;
        public ItemHolder(TemplateLayerOptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the adapter position set in bindViewHolder. The progress is
                    // set from code, so fromUser is false and the seek bar listener does not
                    // reorder anything.
                    selectedIndex = (int)view.getTag();
                    adapter.notifyDataSetChanged();
                    LayerPanel.this.binding.layerSeekBar.setProgress(
                            ((DesignItem)
                            items.get(selectedIndex).getItem()).getZOrder() - 1);
                }
            });

            // This button calls bringToFront on its item rather than changing visibility. Its icon
            // is refreshed through notifyDataSetChanged.
            binding.layerOptionShowHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    TemplateEditor.getInstance().bringToFront(items.get(position));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    private void setupAdapter(){
        binding.recyLayerOption.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new  AnimatedAdapter();
        adapter.setData(items.size(), new AdapterCallback() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                ItemHolder itemHolder = (ItemHolder)holder;
                DrawItem item = items.get(position);
                Bitmap bmp = item.getBitmap();

                loadThumbnail(itemHolder.binding.layerOptionImage, bmp);

                itemHolder.binding.viewSelection.setVisibility(position == selectedIndex?
                        View.VISIBLE:View.GONE);
                itemHolder.itemView.setSelected(position == selectedIndex);
                // Both tags carry the position so the click listeners in ItemHolder can look up
                // the item in items.
                itemHolder.itemView.setTag(position);

                itemHolder.binding.layerOptionShowHide.setTag(position);
                // A layer that is not interactive shows the other eye icon and is marked
                // activated.
                itemHolder.binding.layerOptionShowHide.setImageResource(item.isInteractive()?
                        R.drawable.ic_feather_eye_off_grey : R.drawable.ic_feather_eye_off);
                itemHolder.binding.layerOptionShowHide.setSelected(position == selectedIndex);
                itemHolder.binding.layerOptionShowHide.setActivated(!item.isInteractive());

            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(TemplateLayerOptionItemBinding.inflate(
                        LayoutInflater.from(activity)));
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        binding.recyLayerOption.setAdapter(adapter);

        binding.layerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                binding.layerTvProgress.setText(String.valueOf(progress));
                if(fromUser){
                    // Move the selected item to the chosen layer and renumber the z-order
                    DrawItem item = items.get(selectedIndex);
                    TemplateEditor editor = TemplateEditor.getInstance();
                    List<DrawItem> allItems = editor.getProject().getDrawItems();
                    // Progress p puts the item at project index p + 1: dragging to 2 puts it at
                    // index 3.
                    allItems.remove(item);
                    allItems.add(progress + 1, item);

                    // Each non-croppable item gets its list index as its z-order, so a layer
                    // dropped at progress 2 gets z-order 3. The click handler and refreshItems
                    // turn that back into 2 by subtracting 1.
                    for(int j = 0; j < allItems.size(); ++j){
                        DrawItem draw = allItems.get(j);
                        if(!draw.isCroppable())
                            ((DesignItem)draw.getItem()).setZOrder(j);
                    }
                    Collections.sort(
                            allItems,
                            new Comparator<DrawItem>() {
                                @Override
                                public int compare(DrawItem a, DrawItem b) {
                                    // Any comparison involving a croppable item counts as equal,
                                    // so that item is not ordered against the layers by this sort.
                                    if(a.isCroppable() || b.isCroppable()) return 0;
                                    return ((DesignItem)a.getItem()).getZOrder() -
                                            ((DesignItem)b.getItem()).getZOrder();
                                }
                            }
                    );
                    // Bumps the editor's revision once the project list has been reordered and
                    // renumbered.
                    TemplateEditor.getInstance().bumpRevision();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.singleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * The panel's view is detached before the slide-out starts. The editor's selection is cleared
     * and the bottom margin reset. The cast requires the activity to be a TemplateActivity and
     * throws ClassCastException otherwise.
     */
    public void hide(){
        container.removeAllViews();
        ViewTransitions.slideOutWithDuration(container,
                192, false,
                300);
        TemplateEditor.getInstance().clearCache();
        TemplateEditor.getInstance().clearSelectionAndRefresh();
        ((TemplateActivity) activity).applyBottomMargin(0);
    }
    /**
     * This only acts while the panel is marked visible. It hit-tests the selected interactive
     * layer at (0, 0) before selecting it in the editor, and then marks the panel hidden in every
     * case.
     */
    public void resetSelection(){
        if(!isVisible()) {
            visible = false;
            return;
        }
        DrawItem item = items.get(selectedIndex);
        if(item.isInteractive()){
            item.findHitChild(0.0F, 0.0F);
            TemplateEditor.getInstance().selectAndNotify(item);
        }
        visible = false;
    }

    public void show(){
        visible = true;
        // refreshItems must run before the view is added, because it builds items and, on first
        // use, the adapter.
        refreshItems();
        container.addView(binding.getRoot());
        ViewTransitions.animateSlideIn(container,
                192, false,
                300);
        // The callback is detached from the previously observed item first, so it is registered on
        // only the current selection.
        if(observedItem != null) observedItem.removeOnPropertyChangedCallback(propertyCallback);
        observedItem = TemplateEditor.getInstance().getSelectedItem();
        observedItem.addOnPropertyChangedCallback(propertyCallback);
    }

    public boolean isVisible(){
        return visible;
    }
}
