/*
 * Binds a home-screen section that shows a horizontal row of tool cards. Each bind reloads the
 * tool list from the HomeToolRepository singleton. It then sets the header from the section's
 * localized title, or from a fallback string when that title is empty. The adapter is built on the
 * first bind only; later binds just refresh its count. Each card's view carries its ToolItem as a
 * tag, and the click listener reads that tag to log an analytics event and pick the page to open.
 */
package app.home.sections;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.models.HomePageTemplateProductsModel;

import java.util.List;

import app.analytics.AnalyticsTracker;
import app.callback.AdapterCallback;
import app.databinding.HomeTrendingToolsBinding;
import app.databinding.SplashTrendingBinding;
import app.tools.HomeToolRepository;
import app.tools.ToolRegistry.ToolItem;
import ui.pager.AnimatedAdapter;

public class EditingToolsHolder extends SectionHolder {
    /**
     * Created lazily on the first bind; whether it is null decides between full setup and a count
     * refresh.
     */
    private AnimatedAdapter adapter;
    /**
     * Replaced on every bind and read by position in the adapter callbacks, so it must match the
     * count last given to the adapter.
     */
    private List<ToolItem> tools;

    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {
        HomeTrendingToolsBinding binding = (HomeTrendingToolsBinding) viewBinding;
        tools = HomeToolRepository.getInstance().getTools();

        if (!TextUtils.isEmpty(section.getLocalizedTitle())) {
            binding.trendingToolsTitle.setText(section.getLocalizedTitle());
        } else {
            binding.trendingToolsTitle.setText(getActivity().getResources().getString(R.string.editing_tools));
        }
        // The layout manager and adapter are attached only once, so repeated binds of a recycled
        // holder do not rebuild the list.
        if (adapter == null) {
            adapter = new AnimatedAdapter();
            binding.trendingToolsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            // A null tool list gives a count of zero, so bindViewHolder is never asked to index
            // into it.
            adapter.setData(tools != null ? tools.size() : 0, new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    ToolCardHolder holder = new ToolCardHolder(SplashTrendingBinding.inflate(LayoutInflater.from(getActivity())));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is the ToolItem set during bindViewHolder, so a click acts
                            // on whichever tool the recycled card currently shows.
                            ToolItem item = (ToolItem) view.getTag();
                            AnalyticsTracker.getInstance().
                                    logTypedEvent(getActivity().getResources().getString(R.string.ga_action_home),
                                            getActivity().getResources().getString(item.gaLabelRes),
                                            getActivity().getResources().getString(R.string.ga_photo_editor));
                            // Routing goes by the tool's id: the "more" id opens the template
                            // store, the remove-bg id opens the templates page, and any other id
                            // opens the gallery for that item.
                            if (item.id == R.id.trending_tools_more) {
                                if (getActivity() != null) {
                                    ((LanmeroActivity)getActivity()).openTemplateStorePage();
                                }
                            } else if (item.id == R.id.drawer_remove_bg) {
                                getActivity().openTemplatesPage();
                            } else {
                                getActivity().openGalleryForItem(item);
                            }
                        }
                    });
                    return holder;

                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    ((ToolCardHolder) holder).bindTool(tools.get(position));
                    // Tagging the item view here keeps the clicked view's tag equal to the tool at
                    // this position.
                    holder.itemView.setTag(tools.get(position));
                }

                @Override
                public int getItemViewType(int position) {
                    // There is a single view type, so every row is a ToolCardHolder.
                    return 0;
                }
            });
            binding.trendingToolsList.setAdapter(adapter);
        } else {
            // The count is updated before notifyDataSetChanged so that rebinding uses the list
            // just loaded.
            adapter.refreshCount(tools != null ? tools.size() : 0);
            adapter.notifyDataSetChanged();
        }

    }

    public EditingToolsHolder(HomeTrendingToolsBinding binding) {
        super(binding);
    }

    public static EditingToolsHolder create(LayoutInflater inflater) {
        return new EditingToolsHolder(HomeTrendingToolsBinding.inflate(inflater));
    }
}
