/*
 * A horizontal RecyclerView whose adapter holds only an item count and a pluggable ItemBinder: it
 * builds a holder for each view type and passes every bind to the binder. The adapter is created
 * lazily by getOrCreateAdapter, and setCount, setCountWithBinder and setTemplates change nothing
 * in it until it exists. The view type is fixed for all items after one of the mode setters runs.
 * Otherwise it is chosen per item from the stored templates list and a processed bitmap held by
 * the application.
 */
package com.lanmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.models.Template;
import com.lanmero.util.FontUtils;
import com.lanmero.view.svg.SVGImageView;

import java.util.List;

public class TemplatizerRecyclerView extends RecyclerView {

    private RecyclerView.LayoutManager layoutManager;
    private TemplateAdapter adapter;
    private List<Template> templates;
    private Context context;

    public TemplatizerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Turns off the layout manager's ahead-of-time prefetch, so holders are created and bound
        // only when items are actually laid out, not during idle frames.
        layoutManager.setItemPrefetchEnabled(false);
        // The adapter's onCreateViewHolder builds every item view with this stored context.
        this.context = context;
        this.setLayoutManager(layoutManager);
    }

    /**
     * The count is used only on the first call. Later calls return the existing adapter and ignore
     * both arguments. This method does not attach the adapter to this view, so the caller has to
     * do that.
     */
    public TemplateAdapter getOrCreateAdapter(Context context, int count) {
        if (adapter == null) {
            this.adapter = new TemplateAdapter(context, count);
        }
        return adapter;
    }

    /**
     * The binder is replaced only once an adapter exists; before that, both the binder and the
     * count are dropped.
     */
    public void setCountWithBinder(int count, TemplatizerRecyclerView.ItemBinder binder) {
        if (adapter != null) {
            adapter.setBinder(binder);
        }
        this.setCount(count);
    }

    /**
     * The list is stored even without an adapter, and getItemViewType reads it. When no mode is
     * forced, it needs at least count entries, because get(position) runs for each position below
     * count.
     */
    public void setTemplates(List<Template> templates, int count, TemplatizerRecyclerView.ItemBinder binder) {
        this.templates = templates;
        if (adapter != null) {
            adapter.setBinder(binder);
        }
        this.setCount(count);
    }

    /**
     * notifyDataSetChanged makes the list rebind every visible item with the new count and binder.
     */
    public void setCount(int count) {
        if (adapter != null) {
            adapter.setItemCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    // -1 lets getItemViewType decide per item
    private int forcedViewType = -1;

    /**
     * Once set, the forced type applies to every position, and nothing in this class sets it back
     * to -1.
     */
    public void setTemplateHomeMode() {
        forcedViewType = 5;
    }

    public void setFeaturedMode() {
        forcedViewType = 7;
    }

    public void setStoreHomeMode() {
        forcedViewType = 6;
    }

    /**
     * The type passed in comes from holder.getItemViewType. onBindViewHolder ignores the returned
     * View.
     */
    public interface ItemBinder {
        View bind(int viewType, int position, RecyclerView.ViewHolder holder);
    }

    /**
     * An inner class, so it reads the outer view's context, templates and forcedViewType directly.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int count;
        private TemplatizerRecyclerView.ItemBinder binder;

        public void setItemCount(int count) {
            this.count = count;
        }

        public void setBinder(TemplatizerRecyclerView.ItemBinder binder) {
            this.binder = binder;
        }

        public TemplateAdapter(Context context, int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    StickerItemView itemView = new StickerItemView(context);
                    holder = new StickerItemView.ProductViewHolder(itemView);
                    break;
                case 1:
                    SVGImageView imageView = new SVGImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder = new PlainViewHolder(imageView);
                    break;
                case 2:
                    // With a null root, the layout's own layout_ attributes are not turned into
                    // LayoutParams, so the layout manager supplies default ones when the item is
                    // added.
                    View view = LayoutInflater.from(context).inflate(R.layout.view_layout_category, null);
                    FontUtils.applyFontRecursively(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, view);
                    // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                    holder = new RecyclerView.ViewHolder(view) {
                    };
                    break;
                case 3:
                    View layout = LayoutInflater.from(context).inflate(R.layout.templatizer_image_item_layout, null, false);
                    holder = new FilterItemViewHolder(layout);
                    break;
                case 4:
                    View customizedLayout = LayoutInflater.from(context).inflate(R.layout.templatizer_image_customized_layout, null, false);
                    holder = new CutoutViewHolder(customizedLayout);
                    break;
                case 5:
                    View homeItemLayout = LayoutInflater.from(context).inflate(R.layout.template_home_image_item_layout, null, false);
                    holder = new FilterItemViewHolder(homeItemLayout);
                    break;
                // The featured and store-home modes share one layout.
                case 6:
                case 7:
                    View storeItemLayout = LayoutInflater.from(context).inflate(R.layout.store_home_image_item_layout, null, false);
                    holder = new FilterItemViewHolder(storeItemLayout);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Without a binder, a recycled holder keeps whatever content it showed before.
            if (binder == null) return;
            binder.bind(holder.getItemViewType(), position, holder);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (forcedViewType != -1) return forcedViewType;
            int viewType = 3;
            // For example, with a non-null list whose item is valid and a processed bitmap
            // present, the type is 4, the customized layout. If the list is null or the bitmap is
            // missing, every item gets type 3.
            if (templates != null && templates.get(position).isValidTemplate() && LanmeroApplication.getInstance().getProcessedBitmap2() != null) {
                viewType = 4;
            }
            return viewType;
        }
    }
}
