/*
 * Builds the portrait-tools row of the home list: a horizontal list of the tools from
 * HomeToolRepository, each showing its icon and title. A tap logs an analytics event and opens the
 * portrait gallery for that tool. The holder also makes a property callback that scrolls the list
 * one pixel per change of a float value. The holder never registers that callback itself; the
 * owner gets it through getScrollCallback and must add it to the observable.
 */
package app.home.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.databinding.ObservableFloat;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.HomePageTemplateProductsModel;

import java.util.List;

import app.analytics.AnalyticsTracker;
import app.callback.AdapterCallback;
import app.databinding.LayoutPortraitHomepageBinding;
import app.databinding.ViewPortraitHomepageBinding;
import app.tools.HomeToolRepository;
import app.tools.ToolRegistry.ToolItem;
import ui.pager.AnimatedAdapter;

/**
 * Portrait tools strip at the top of the home list. The strip creeps sideways on each tick of the
 * home screen's scroll value (see getScrollCallback); a tap opens the portrait editor's gallery
 * for that tool.
 */
public class SectionHeaderHolder extends SectionHolder {
    private final BaseFragment fragment;
    private final List<ToolItem> tools;
    private final Observable.OnPropertyChangedCallback scrollCallback;

    public SectionHeaderHolder(LayoutPortraitHomepageBinding binding, BaseFragment fragment) {
        super(binding);
        this.fragment = fragment;
        // The tool list is read once here, and the adapter's item count is fixed to its size at
        // this moment.
        tools = HomeToolRepository.getInstance().getPortraitTools();
        binding.tvTitle.setText(R.string.ga_portrait);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        AnimatedAdapter adapter = new AnimatedAdapter();
        adapter.setData(tools.size(), new AdapterCallback() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Inflated with no parent, so the item's layout_ attributes from the XML are not
                // applied. Each holder gets its own click listener.
                ViewPortraitHomepageBinding itemBinding = ViewPortraitHomepageBinding.inflate(LayoutInflater.from(getActivity()));
                itemBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the ToolItem set in bindViewHolder, so a click reports
                        // whichever tool the recycled view shows at that moment.
                        ToolItem item = (ToolItem) view.getTag();
                        // The three strings are the home action, the tapped tool's label and the
                        // portrait section name, each looked up as a resource before logging.
                        AnalyticsTracker.getInstance().logTypedEvent(getActivity().getResources().getString(R.string.ga_action_home),
                                getActivity().getResources().getString(item.gaLabelRes),
                                getActivity().getResources().getString(R.string.ga_portrait));
                        getActivity().openPortraitGallery(item);
                    }
                });
                return new RecyclerView.ViewHolder(itemBinding.getRoot()) {
                };
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                // The binding is rebuilt from itemView instead of being kept in the holder, since
                // bind only looks up the children of the view it is given.
                ViewPortraitHomepageBinding itemBinding = ViewPortraitHomepageBinding.bind(holder.itemView);
                ToolItem tool = tools.get(position);
                itemBinding.imgPortraitTool.setImageResource(tool.iconRes);
                itemBinding.tvPortraitToolName.setText(tool.titleRes);
                holder.itemView.setTag(tool);
            }

            @Override
            public int getItemViewType(int position) {
                // There is a single view type, so any holder can be recycled for any position.
                return 0;
            }
        });
        binding.recyclerView.setAdapter(adapter);

        // Values of -1 and below mean the ticking stopped (see HomeFragment.startScrollLoop).
        scrollCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Changes are ignored while the activity is not ready, or while the value is -1 or
                // below. Otherwise each change moves the list 1 pixel to the right, so 60 changes
                // a second creep it 60 pixels.
                if (SectionHeaderHolder.this.fragment.isActivityReady()
                        && sender instanceof ObservableFloat && ((ObservableFloat) sender).getValue() > -1) {
                    ((LayoutPortraitHomepageBinding) viewBinding).recyclerView.scrollBy(1, 0);
                }
            }
        };
    }

    /**
     * The row's content does not depend on the section, so there is nothing to bind.
     */
    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {
    }

    public Observable.OnPropertyChangedCallback getScrollCallback() {
        return scrollCallback;
    }

    public static SectionHeaderHolder create(LayoutInflater inflater, BaseFragment fragment) {
        return new SectionHeaderHolder(LayoutPortraitHomepageBinding.inflate(inflater), fragment);
    }
}
