/*
 * Shows a horizontal strip of position options and a scale slider for a batch edit, and keeps both
 * in step with the shared TemplateEditor instance. createView inflates the binding once, detaches
 * it from any earlier parent and then calls onDataLoaded, so it must run before updateView. The
 * first onDataLoaded call builds the adapter and the slider listener; later calls only resync the
 * selection. Tapping an option stores its type as the editor's active filter type and asks
 * BatchTemplateFragment to apply it to every photo. The slider is enabled only while CENTER is the
 * selected type.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterCallback;
import app.analytics.AnalyticsTracker;
import app.core.TemplateEditor;
import app.databinding.LayoutPositionBatchBinding;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.view.BatchTemplateFragment;
import editor.LoadingIndicator;
import ui.pager.AnimatedAdapter;

import java.util.ArrayList;

public class BatchPositionFragment extends TemplateListFragment {

    private ArrayList<Filters.Filter> filters;
    private LayoutPositionBatchBinding binding;
    /**
     * Mirrors the editor's active filter type; it decides which item is highlighted and whether
     * the slider is enabled.
     */
    private FilterCreater.FilterType selectedType;
    private FilterCreater.FilterType defaultType = FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
    FilterCreater.FilterType originalType = FilterCreater.FilterType.ORIGINAL;

    @Override
    public void onDataLoaded() {
        // Fetched again on every call, so a later call reads the current list from FilterCreater.
        filters = FilterCreater.getSelfieResizeFilters().getFilters();
        // The adapter, slider listener and layout manager are built only once; a null adapter
        // marks the first call.
        if (secondaryCache == null) {
            secondaryTask = new LoadingIndicator(activity);
            secondaryCache = new AnimatedAdapter();
            binding.sliderText.setVisibility(View.VISIBLE);
            binding.seekBar.setVisibility(View.VISIBLE);
            // The seek bar progress is the scale shifted down by 30.
            int scale = (int) TemplateEditor.peekInstance().getScale();
            // For example, a scale of 80 gives progress 50, and progress 0 stands for a scale of
            // 30.
            binding.seekBar.setProgress(scale - 30);

            binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so programmatic progress changes also write the
                    // scale back; progress 50 becomes scale 80.
                    TemplateEditor.peekInstance().setScale(progress + 30);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((BatchTemplateFragment) (activity.getFragment())).applyFilterToAll(FilterCreater.FilterType.CENTER);
                    AnalyticsTracker.getInstance().logSimpleEvent(
                            getAppContext().getResources().getString(R.string.ga_action_batch_position),
                            getAppContext().getResources().getString(R.string.ga_scale));

                }
            });

            secondaryCache.setData(filters.size(), new AdapterCallback() {

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // Inflated without a parent; RecyclerView attaches the item view itself.
                    RecyclerView.ViewHolder holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.batch_resize_layout, null, false));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is the filter set in bindViewHolder, so a click acts on the
                            // filter currently bound to this view.
                            Filters.Filter filter = (Filters.Filter) v.getTag();
                            // Logged on every tap, including taps on the item that is already
                            // selected.
                            AnalyticsTracker.getInstance().logSimpleEvent(
                                    getAppContext().getResources().getString(R.string.ga_action_batch_position),
                                    filter.getValue());
                            // A repeated tap on the selected type skips the editor update, the
                            // apply-to-all call and the refresh.
                            if (selectedType != filter.getType()) {
                                selectedType = filter.getType();
                                TemplateEditor.peekInstance().setActiveFilterType(filter.getType());
                                setCenterSelected(filter.getType());
                                ((BatchTemplateFragment) (activity.getFragment())).applyFilterToAll(selectedType);
                                // Both adapters are refreshed so the old highlight is cleared and
                                // the new one is drawn.
                                if (primaryCache != null)
                                    primaryCache.notifyDataSetChanged();
                                if (secondaryCache != null)
                                    secondaryCache.notifyDataSetChanged();
                            }
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    filters = FilterCreater.getSelfieResizeFilters().getFilters();
                    ImageView icon = holder.itemView.findViewById(R.id.resize_image_thumb);
                    TextView text = holder.itemView.findViewById(R.id.resize_textView);

                    Filters.Filter filter = filters.get(position);
                    // The filter's position value is used as a drawable resource id.
                    icon.setImageDrawable(getAppContext().getResources().getDrawable(filter.getPosition()));
                    text.setText(filter.getLabel());

                    holder.itemView.setTag(filters.get(position));
                    // While no type is selected, selection styling is skipped and the view keeps
                    // whatever styling it had.
                    if (selectedType != null) {
                        holder.itemView.setSelected(selectedType.equals(filters.get(position).getType()));
                        holder.itemView.findViewById(R.id.bgView).setVisibility(selectedType.equals(filters.get(position).getType()) ? View.VISIBLE : View.GONE);
                        TextView textView = (TextView) holder.itemView.findViewById(R.id.resize_textView);
                        textView.setTextColor(selectedType.equals(filters.get(position).getType()) ? getAppContext().getResources().getColor(R.color.app_theme_gallery_color) : getAppContext().getResources().getColor(R.color.color_default));
                        FontUtils.applyFont(activity, holder.itemView.isSelected() ? FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD : FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) holder.itemView.findViewById(R.id.resize_textView));
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // Each position returns its own view type, so a holder is never shared between
                    // two positions.
                    return position;
                }

            });

            getFilterList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getFilterList().setAdapter(secondaryCache);
        } else if (selectedCategory != null) {
            // Only the item count is refreshed, and only when a category is selected.
            secondaryCache.refreshCount(filters.size());
        }
        // Runs after either branch, so a type changed elsewhere in the editor shows up on the next
        // load.
        selectedType = TemplateEditor.peekInstance().getActiveFilterType();
        setCenterSelected(selectedType);
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int position) {
        this.activity = activity;
        if (binding == null) {
            binding = LayoutPositionBatchBinding.inflate(LayoutInflater.from(activity));
        }

        // A view can have only one parent; adding one that still has a parent throws
        // IllegalStateException.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent())
                    .removeView(binding.getRoot());
        }
        onDataLoaded();
        return binding.getRoot();
    }

    protected RecyclerView getFilterList() {
        return binding.positionRecycler;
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
    }

    @Override
    public void applyTemplate(String category, String text, String id, boolean isBatch, boolean isEraser) {
    }



    /**
     * Enables the slider and whitens its label only for CENTER; any other type, or null, disables
     * it and greys the label.
     */
    private void setCenterSelected(FilterCreater.FilterType filterType) {
        binding.seekBar.setEnabled(filterType == FilterCreater.FilterType.CENTER);
        binding.sliderText.setTextColor((filterType == FilterCreater.FilterType.CENTER ? BaseApplication.getBaseApplication().getColor(R.color.pure_white) : BaseApplication.getBaseApplication().getColor(R.color.grey_color)));
    }
}
