/*
 * Drives an expandable RecyclerView list of filter groups whose children are single filters, each
 * shown with a thumbnail made by running a GPUImage filter over the source bitmap through a
 * FilterLoader. Tapping a header expands that group, collapses groups of other filter types and
 * scrolls it to the top. Tapping a child records its group and child index as the selection,
 * reports it to the FilterProvider and rebinds every row. Binding reads these shared selection
 * fields to highlight the chosen filter and show its slider. Scrolling relies on the layout
 * manager captured when the adapter is attached.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.lanmero.R;
import com.lanmero.models.Filters;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import java.util.ArrayList;

import app.callback.FilterProvider;
import app.core.FilterLoader;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterAdapter extends com.expandablerecyclerview.ExpandableRecyclerViewAdapter<FilterAdapter.GroupViewHolder, FilterAdapter.ItemViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Group holding the current selection; selectedIndex is the child index inside it. Both start
     * at the first group and its first child.
     */
    private Filters selectedFilter;
    private int selectedIndex;
    private ArrayList<Filters> filters;
    private FilterProvider filterManager;
    private FilterLoader thumbnailCache;
    private Bitmap sourceBitmap;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * The groups list must be non-empty, since its first group becomes the initial selection. The
     * same list backs the base adapter and the lookups in selectGroup and scrollToFilter.
     */
    public FilterAdapter(Context context, FilterProvider filterManager, Bitmap image, ArrayList<Filters> groups) {
        super(groups);
        this.context = context;
        this.filterManager = filterManager;
        this.inflater = LayoutInflater.from(context);
        this.sourceBitmap = image;
        this.thumbnailCache = new FilterLoader();
        // Prepares the thumbnail loader before any row is bound.
        this.thumbnailCache.initCache();

        this.filters = groups;
        this.selectedFilter = groups.get(0);
        this.selectedIndex = 0;
    }

    /**
     * Groups of a different filter type are collapsed before the chosen one is expanded. Matching
     * is by filter type, so another group with the chosen group's type keeps its current state.
     */
    private void selectGroup(Filters selectedGroup) {
        if (filters != null) {
            // Collapse all other groups
            for (int i = 0; i < filters.size(); i++) {
                Filters group = filters.get(i);
                if (isGroupExpanded(group) && group.getFilterType() != selectedGroup.getFilterType()) {
                    collapseGroup(group);
                }
            }
        }

        expandGroup(selectedGroup);
    }

    /**
     * Finds the first group with the same filter type and scrolls it to the top with zero offset;
     * if none matches, position 0 is used. The group index is used as the adapter position, which
     * holds while the groups above are collapsed, as selectGroup arranges just before this in
     * onGroupClick. Nothing scrolls before attach sets layoutManager.
     */
    private void scrollToFilter(Filters selectedGroup) {
        if (filters != null) {
            int groupIndexToScroll = 0;
            for (int i = 0; i < filters.size(); i++) {
                Filters g = filters.get(i);
                if (g.getFilterType() == selectedGroup.getFilterType()) {
                    groupIndexToScroll = i;
                    break;
                }
            }
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(groupIndexToScroll, 0);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The cast needs a LinearLayoutManager or a subclass; any other manager throws
        // ClassCastException here.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Toggles the selected group, the first one after construction, so it opens once the list
        // is attached.
        toggleGroup(selectedFilter);
    }

    /**
     * An unexpanded group is expanded with the others collapsed and scrolled into view; an
     * expanded one is only collapsed. The selection fields are not touched, and true is returned
     * either way.
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        ExpandableGroup group = getExpandableGroup(flatPos);
        if (!isGroupExpanded(flatPos)) {
            selectGroup((Filters) group);
            scrollToFilter((Filters) group);
        } else {
            collapseGroup(group);
        }
        return true;
    }


    @Override
    public void onBindChildViewHolder(FilterAdapter.ItemViewHolder holder, final int flatPosition, ExpandableGroup group, int flatIndex) {

        Filters filtersGroup = (Filters) group;
        Filters.Filter filter = (Filters.Filter) group.getItems().get(flatIndex);

        // The group goes in the default tag and the child index under the adapter_position key;
        // onClick and the loader callback read both back to learn which filter this recycled row
        // now shows.
        holder.itemView.setTag(group);
        holder.itemView.setTag(R.id.adapter_position, flatIndex);
        holder.itemView.setOnClickListener(this);
        holder.titleText.setText(filter.getLabel());

        // The filter at selectedIndex in the selected group is the one to highlight. Matching is
        // by filter type, so a child of any group with that type is highlighted too.
        Filters.Filter selected = selectedFilter.getItems().get(selectedIndex);

        if (filter.getType() == selected.getType()) {
            holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
            holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.app_theme_color));
            holder.backgroundView.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
            holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
            holder.backgroundView.setVisibility(View.INVISIBLE);
        }

        // The slider shows only on the highlighted filter and only when the provider reports the
        // group's filter as applicable.
        if (filter.getType() == selected.getType() && filterManager.isFilterApplicable(filtersGroup)) {
            holder.sliderImage.setVisibility(View.VISIBLE);
        } else {
            holder.sliderImage.setVisibility(View.GONE);
        }

        thumbnailCache.loadFilter(filter, new FilterLoader.FilterCallback() {
            // Applies this filter's GPUImage filter to the full source bitmap; returns null if
            // rendering throws.
            @Override
            public Bitmap createBitmap() {
                GPUImage gpuImage;
                Bitmap imageFiltered = null;

                gpuImage = new GPUImage(context);
                gpuImage.setImage(sourceBitmap);
                gpuImage.setFilter(filterManager.createFilter(filter.getType()));
                try {
                    imageFiltered = gpuImage.getBitmapWithFilterApplied();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return imageFiltered;
            }

            @Override
            public void onFilterReady(FilterCreater.FilterType filterType, Bitmap imageFiltered) {
                // The holder may have been rebound to another filter meanwhile
                ExpandableGroup filtersGroup = (ExpandableGroup) holder.itemView.getTag();
                int flatIndex = (int) holder.itemView.getTag(R.id.adapter_position);
                Filters.Filter filter = (Filters.Filter) filtersGroup.getItems().get(flatIndex);

                // A result whose type no longer matches the bound filter is dropped rather than
                // shown on the wrong row.
                if (filterType == filter.getType()) {
                    setThumbnail(holder.filterImage, imageFiltered);
                }
            }
        });
    }


    /**
     * Headers are never highlighted, so each bind resets them to the unselected look.
     */
    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupNumber, ExpandableGroup group) {
        Filters filters = (Filters) group;
        holder.itemView.setTag(filters);
        holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
        holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
        holder.backgroundView.setVisibility(View.INVISIBLE);
        holder.sliderImage.setVisibility(View.GONE);

        // The badge is hidden when purchases allow access or the group is collapsed, so it appears
        // only on an expanded group for a user without access.
        if (PurchaseManager.getInstance().isAllowed() || !filters.isExpanded()) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));

        // A selected index other than -1 is passed as a drawable resource id for the header image;
        // -1 falls back to a plain theme-color fill.
        if(filters.getSelectedIndex()!=-1)
        {
            holder.filterImage.setImageDrawable(ContextCompat.getDrawable(context,filters.getSelectedIndex()));
        }else {
            holder.filterImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.app_theme_color)));
        }

        holder.titleText.setText(filters.getGroupTitle());
    }


    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View filterListItem = inflater.inflate(R.layout.view_effect_listview_item, parent, false);
        return new ItemViewHolder(filterListItem);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View filterGroupListItem = inflater.inflate(R.layout.view_effect_listview_group_item, parent, false);
        return new GroupViewHolder(filterGroupListItem);
    }

    /**
     * Only child rows carry this listener. selectedFilter is compared by reference, so
     * filterChanged is true only when the tap lands in a different group object; the provider gets
     * that flag with the group and child index. notifyDataSetChanged then rebinds every row to
     * move the highlight.
     */
    @Override
    public void onClick(View view) {
        Filters group = (Filters) view.getTag();

        if (group != null) {
            boolean filterChanged = false;
            if (selectedFilter != group) {
                selectedFilter = group;
                filterChanged = true;
            }

            selectedIndex = (int) view.getTag(R.id.adapter_position);
            filterManager.applyFilter(group, (Integer) view.getTag(R.id.adapter_position), filterChanged);

            notifyDataSetChanged();
        }
    }


    private void setThumbnail(ImageView imageView, Bitmap thumbnail) {
        imageView.setImageBitmap(thumbnail);
    }

    public class GroupViewHolder extends com.expandablerecyclerview.viewholders.GroupViewHolder {

        public ImageView filterImage;
        public ImageView sliderImage;
        public ImageView proBadge;
        public TextView titleText;
        public View backgroundView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            filterImage = itemView.findViewById(R.id.imgFilter);
            proBadge = itemView.findViewById(R.id.imgPro);
            sliderImage = itemView.findViewById(R.id.imgSlider);
            titleText = itemView.findViewById(R.id.titleFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
        }

        @Override
        public void expand() {
            super.expand();
        }
    }


    public class ItemViewHolder extends com.expandablerecyclerview.viewholders.ChildViewHolder {

        public ImageView filterImage;
        public ImageView sliderImage;
        public TextView titleText;
        public View backgroundView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            filterImage =itemView.findViewById(R.id.imgFilter);
            sliderImage =itemView.findViewById(R.id.imgSlider);
            titleText =itemView.findViewById(R.id.titleFilter);
            backgroundView =itemView.findViewById(R.id.viewBg);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
        }
    }
}
