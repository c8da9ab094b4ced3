/*
 * Builds a horizontal list of filter options for the selected draw item, with each row showing a
 * thumbnail of the item's source in that filter. createView captures the selected FilteredDrawItem
 * and a downscaled preview bitmap, then the adapter binds rows from the option list. A row click
 * reads the filter type from the row's tag, applies it to the item, bumps the editor revision and
 * rebinds every row to move the highlight. Thumbnails not in bitmapCache are rendered one at a
 * time on a background thread by FilterPreviewTask, then shown and cached on the main thread
 * through the handler. createView must run before any click or render.
 */
package app.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.template.draw.FilteredDrawItem;
import com.lanmero.util.FilterCreater.OptionType;
import com.lanmero.util.FontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.callback.AdapterCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.databinding.FilterMenuBinding;
import app.databinding.FilterViewBinding;
import app.math.TemplateEditor;
import app.glide.GlideApp;
import editor.options.FilterOption;
import editor.options.OptionMenus;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class FilterPanel implements View.OnClickListener {

    private Context context;
    /**
     * Type highlighted in the list; createView sets it from the item and onClick keeps it equal to
     * the item's filter.
     */
    private OptionType selectedType;
    private FilteredDrawItem drawView;
    private List<FilterOption> items;
    /**
     * Read by FilterPreviewTask on the executor thread as the input for every thumbnail.
     */
    Bitmap previewBitmap;
    private AnimatedAdapter adapter;
    /**
     * Single thread, so thumbnails render one after another in submission order.
     */
    private ExecutorService executor;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the panel must be
     * built on the main thread for results to land there.
     */
    Handler handler;
    /**
     * Filter type to finished thumbnail; written by createView and FilterPreviewPost, read by
     * bindViewHolder, all on the main thread.
     */
    Map<OptionType, Bitmap> bitmapCache;
    private FilterMenuBinding binding;

    public FilterPanel(Context context) {
        this.context = context;
        this.bitmapCache = new HashMap<>();
        this.executor = ExecutorFactory.newSingleThreadExecutor();
        this.handler = new Handler();
    }

    /**
     * Keeps the row binding so bindViewHolder reaches its views without lookups.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        private FilterViewBinding binding;

        public FilterViewHolder(FilterViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Crops to fill, rounds corners by the half-margin dimension and cross-fades in; used for
     * cached and freshly rendered thumbnails alike.
     */
    final void applyPreview(ImageView image, Bitmap bitmap) {
        GlideApp.with(this.context).load(bitmap).apply(new RequestOptions().transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(this.context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))).transition(DrawableTransitionOptions.withCrossFade()).into(image);
    }


    @Override
    public void onClick(View view) {
        // The tag is the row's OptionType, set at the end of bindViewHolder.
        OptionType filter = (OptionType) view.getTag();
        this.selectedType = filter;
        drawView.setFilterType(filter);
        TemplateEditor.getInstance().bumpRevision();
        // Rebinds every row so the old selection loses its highlight and the new one gains it.
        adapter.notifyDataSetChanged();
    }


    public View createView() {
        // Must run before any click, because onClick uses drawView. The selected item must be a
        // FilteredDrawItem, or the cast throws.
        this.drawView = (FilteredDrawItem) TemplateEditor.getInstance().getSelectedItem().getValue();
        this.selectedType = this.drawView.getFilterType();
        // Small copy of the source used to render the filter thumbnails
        this.previewBitmap = BitmapHelper.limitToPixels(this.drawView.loadSourceBitmap(), 40000);
        // WARM and AZURE are seeded with the unfiltered preview, so those rows show the plain
        // source and never start a render.
        this.bitmapCache.put(OptionType.FILTER_WARM, this.previewBitmap);
        this.bitmapCache.put(OptionType.FILTER_AZURE, this.previewBitmap);
        this.binding = FilterMenuBinding.inflate(LayoutInflater.from(this.context));
        this.items = OptionMenus.buildFilterOptions();
        this.adapter = new AnimatedAdapter();
        // The row count is fixed from items here; positions index straight into items.
        this.adapter.setData(this.items.size(), new AdapterCallback() {
            @Override
            public int getItemViewType(int position) {
                // One view type, so any recycled holder fits any position.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                FilterViewHolder holder = new FilterViewHolder(FilterViewBinding.inflate(LayoutInflater.from(FilterPanel.this.context)));
                holder.itemView.setOnClickListener(FilterPanel.this);
                return holder;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                FilterViewHolder holder = (FilterViewHolder) viewHolder;
                FilterOption item = FilterPanel.this.items.get(position);
                holder.binding.txtOptions.setText(item.label);
                holder.binding.txtOptions.setBackground(null);

                // A cache hit shows at once; each bind that misses submits a render, until a
                // result for that type is cached.
                if (FilterPanel.this.bitmapCache.get(item.getType()) != null) {
                    applyPreview(holder.binding.imgOptions, FilterPanel.this.bitmapCache.get(item.getType()));
                } else {
                    FilterPanel.this.loadPreview(holder.binding.imgOptions, item.getType());
                }

                // The NONE row shows a placeholder instead of a thumbnail; INVISIBLE keeps the
                // image's space so rows line up.
                holder.binding.noneImage.setVisibility((item.getType() == OptionType.NONE ? View.VISIBLE : View.GONE));
                holder.binding.noneImage.setSelected(item.getType() == OptionType.NONE && item.getType() == FilterPanel.this.selectedType);
                holder.binding.imgOptions.setVisibility(item.getType() == OptionType.NONE ? View.INVISIBLE : View.VISIBLE);
                holder.binding.viewSelection.setVisibility(View.GONE);
                holder.itemView.setSelected(item.getType() == FilterPanel.this.selectedType);
                // Selected row gets white semibold text, the rest gray regular.
                if (item.getType() == FilterPanel.this.selectedType) {
                    holder.binding.txtOptions.setTextColor(FilterPanel.this.context.getColor(R.color.white));
                    FontUtils.applyFont(FilterPanel.this.context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, holder.binding.txtOptions);
                } else {
                    holder.binding.txtOptions.setTextColor(FilterPanel.this.context.getColor(R.color.gray_5));
                    FontUtils.applyFont(FilterPanel.this.context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, holder.binding.txtOptions);
                }
                // Both branches hide the slider and background and show the transparency overlay
                // only when selected; they differ only in the background drawable.
                if (position == 0) {
                    holder.binding.sliderBlur.setVisibility(View.GONE);
                    holder.binding.txtOptionsBg.setVisibility(View.GONE);
                    holder.binding.txtOptionsBg.setImageResource(R.drawable.rounded_corner_dark);
                    holder.binding.viewTransparency.setVisibility(item.getType() == FilterPanel.this.selectedType ? View.VISIBLE : View.GONE);
                } else {
                    holder.binding.sliderBlur.setVisibility(View.GONE);
                    holder.binding.viewTransparency.setVisibility(item.getType() == FilterPanel.this.selectedType ? View.VISIBLE : View.GONE);
                    holder.binding.txtOptionsBg.setImageResource(R.drawable.ic_bg_filter_gradient);
                    holder.binding.txtOptionsBg.setVisibility(View.GONE);
                }
                // Set last; onClick reads it, and FilterPreviewPost compares it to decide whether
                // a late result still belongs to this row.
                holder.itemView.setTag(item.getType());
            }
        });
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        this.binding.recyclerView.setAdapter(this.adapter);
        return this.binding.getRoot();
    }

    // Renders the thumbnail in the background; the result is shown and cached on the main thread
    private void loadPreview(ImageView image, OptionType filter) {
        // The task keeps the image view, so a row recycled before the render ends is checked by
        // tag rather than overwritten.
        this.executor.submit(new FilterPreviewTask(this, filter, image));
    }
}
