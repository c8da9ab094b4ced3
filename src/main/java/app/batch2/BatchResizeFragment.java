/*
 * Shows a horizontal strip of resize options for a batch edit and writes the chosen option into
 * the shared TemplateEditor instance. createView inflates the binding once, detaches its root and
 * calls onDataLoaded. The first onDataLoaded call builds the adapter, and every call
 * smooth-scrolls to the option that matches the editor's filter type. Tapping an option stores the
 * filter, its type and usually a size string as the source path, then asks BatchTemplateFragment
 * to reprocess the first photo. The "custom" item shows a size string in place of its icon.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterCallback;
import app.analytics.AnalyticsTracker;
import app.core.TemplateEditor;
import app.databinding.BatchMainViewBinding;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.BatchTemplateFragment;
import editor.LoadingIndicator;
import ui.pager.AnimatedAdapter;

import java.util.ArrayList;

public class BatchResizeFragment extends TemplateListFragment {

    private ArrayList<Filters.Filter> filters;
    private BatchMainViewBinding binding;
    private FilterCreater.FilterType selectedType;
    private FilterCreater.FilterType defaultType = FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
    /**
     * Set only by the constructor.
     */
    private BatchTemplateData batchData;

    public BatchResizeFragment(BatchTemplateData batchTemplateData) {
        this.batchData = batchTemplateData;
    }

    /**
     * Scans the resize list for the editor's current filter type and returns the first match; for
     * example, a match on the third filter returns 2, and no match returns -1.
     */
    private int getSelectedFilterIndex() {
        int i = 0;
        for (Filters.Filter filter : FilterCreater.getResizeFilters().getFilters()) {
            if (filter.getType() == TemplateEditor.peekInstance().getFilterType()) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void onDataLoaded() {
        filters = FilterCreater.getResizeFilters().getFilters();
        if (secondaryCache == null) {
            // Created once and later reused as the smooth scroller that scrolls the list to the
            // selected item.
            secondaryTask = new LoadingIndicator(activity);

            secondaryCache = new AnimatedAdapter();

            // The cast requires the recycler's layout params to be RelativeLayout params; the
            // centering rules are added only on the first load.
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) binding.recyChangeBgItem.getLayoutParams();
            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            binding.recyChangeBgItem.setLayoutParams(lParams);

            secondaryCache.setData(filters.size(), new AdapterCallback() {

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.batch_resize_layout, null, false));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Filters.Filter filter = (Filters.Filter) v.getTag();
                            AnalyticsTracker.getInstance().logSimpleEvent(
                                    getAppContext().getResources().getString(R.string.ga_action_batch_resize),
                                    filter.getValue());
                            // There is no check against the current selection, so every tap, even
                            // on the selected item, writes the editor state and reprocesses the
                            // photo.
                            selectedType = filter.getType();
                            TemplateEditor.peekInstance().setFilter(filter);
                            TemplateEditor.peekInstance().setFilterType(filter.getType());
                            // "square" is stored as the ratio "1:1". Other labels, except
                            // "custom", are stored as the source path as they are, and only those
                            // branches refresh the adapters.
                            if (filter.getLabel().equalsIgnoreCase("square")) {
                                TemplateEditor.peekInstance().setSourcePath("1:1");
                                if (primaryCache != null)
                                    primaryCache.notifyDataSetChanged();
                                if (secondaryCache != null)
                                    secondaryCache.notifyDataSetChanged();
                            } else if (!filter.getLabel().equalsIgnoreCase("custom")) {
                                TemplateEditor.peekInstance().setSourcePath(filter.getLabel());
                                if (primaryCache != null)
                                    primaryCache.notifyDataSetChanged();
                                if (secondaryCache != null)
                                    secondaryCache.notifyDataSetChanged();
                            }
                            // For "custom", the source path is left unchanged and the custom-size
                            // flag on BatchTemplateFragment is reset to false.
                            if (filter.getLabel().equalsIgnoreCase("custom"))
                                ((BatchTemplateFragment) (activity.getFragment())).setCustomSizeAsked(false);
                            ((BatchTemplateFragment) (activity.getFragment())).processPhotoAt(0, null, filter);
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // Fetched again on every bind, so each item reads the current list.
                    filters = FilterCreater.getResizeFilters().getFilters();
                    ImageView icon = holder.itemView.findViewById(R.id.resize_image_thumb);
                    TextView text = holder.itemView.findViewById(R.id.resize_textView);
                    TextView sizeText = holder.itemView.findViewById(R.id.resize_textView_innerText);

                    Filters.Filter filter = filters.get(position);
                    icon.setImageDrawable(getAppContext().getResources().getDrawable(filter.getPosition()));
                    text.setText(filter.getLabel());

                    holder.itemView.setTag(filters.get(position));
                    // While no type is selected, highlighting is skipped and the view keeps its
                    // previous styling.
                    if (selectedType != null) {
                        holder.itemView.setSelected(selectedType.equals(filters.get(position).getType()));
                        holder.itemView.findViewById(R.id.bgView).setVisibility(selectedType.equals(filters.get(position).getType()) ? View.VISIBLE : View.GONE);
                        TextView textView = (TextView) holder.itemView.findViewById(R.id.resize_textView);
                        textView.setTextColor(selectedType.equals(filters.get(position).getType()) ? getAppContext().getResources().getColor(R.color.button_left) : getAppContext().getResources().getColor(R.color.color_default));
                    }

                    // The custom item shows text instead of an icon: the editor's source path if a
                    // resize item is set, otherwise "1:1".
                    if (filter.getLabel().equalsIgnoreCase("custom")) {
                        if (TemplateEditor.peekInstance().getResizeItem() != null) {
                            sizeText.setText(TemplateEditor.peekInstance().getSourcePath());
                            sizeText.setVisibility(View.VISIBLE);
                            icon.setVisibility(View.GONE);

                        } else {

                            sizeText.setText("1:1");
                            sizeText.setVisibility(View.VISIBLE);
                            icon.setVisibility(View.GONE);
                        }
                    } else {
                        // Every other item hides the size text and shows its icon.
                        sizeText.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // Each position gets its own view type, so holders are never reused across
                    // positions.
                    return position;
                }

            });

            getFilterList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getFilterList().setAdapter(secondaryCache);
        } else if (selectedCategory != null) {
            // Only the item count is refreshed, and only when a category is selected.
            secondaryCache.refreshCount(filters.size());
        }
        int filterIndex = getSelectedFilterIndex();
        // Scrolls only when the editor's type is in the list; for -1 the list stays where it is.
        if (filterIndex >= 0) {
            secondaryTask.setTargetPosition(filterIndex);
            ((LinearLayoutManager) getFilterList().getLayoutManager()).startSmoothScroll(secondaryTask);
        }
        // Unlike the position list, this uses the editor's filter type, not its active filter
        // type; it is read after the scroll is started.
        selectedType = TemplateEditor.peekInstance().getFilterType();
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int position) {
        this.activity = activity;
        if (binding == null) {
            binding = BatchMainViewBinding.inflate(LayoutInflater.from(activity));
        }

        // A view can have only one parent, so a reused root is detached before it is returned
        // again.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent())
                    .removeView(binding.getRoot());
        }
        onDataLoaded();
        return binding.getRoot();
    }

    protected RecyclerView getFilterList() {
        return binding.recyChangeBgItem;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    protected ProgressBar getLoadingView() {
        // No loading spinner is shown for this list.
        return null;
    }

    @Override
    public void updateView() {
        onDataLoaded();
        // The divider is shown on updates but not on the first createView.
        showDivider();
    }

    @Override
    public void applyTemplate(String category, String text, String id, boolean isBatch, boolean changeActiveIndex) {

    }

    public void showDivider() {
        binding.topDivider.setVisibility(View.VISIBLE);
        // Recolors the divider every time it is shown.
        binding.topDivider.setBackgroundColor(getAppContext().getColor(R.color.duo_end_color));
    }

}
