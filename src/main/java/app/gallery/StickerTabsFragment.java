/*
 * Loads the pattern sticker sets and shows them as a horizontal strip of set titles above a
 * ViewPager with one StickerPageFragment per set. Both adapters are built on the first
 * setupAdapters call with an empty list. After that, only their counts are refreshed, when a
 * non-empty response arrives. Tapping a title and swiping the pager both write selectedIndex and
 * rebind the strip, keeping the highlighted title and the visible page in step. Pages are created
 * on demand and cached by position in a map, which onPageSelected also reads to find the scroll
 * target.
 */
package app.gallery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.behaviour.BottomSheetBehavior;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.Stickers;
import com.lanmero.util.FontUtils;
import com.lanmero.view.stickers.StickersList;

import java.util.ArrayList;
import java.util.HashMap;

import ui.pager.AnimatedAdapter;
import ui.pager.FragmentPagerAdapter;
import app.callback.AdapterCallback;
import app.databinding.FillFragmentBinding;
import app.request.StickerLoader;

public class StickerTabsFragment extends ActivityFragment implements View.OnClickListener, Response.ErrorListener,
        Response.Listener<Object> {

    /**
     * type is the pattern URL type, set in onCreateView; selectedIndex is the highlighted title
     * and the current page.
     */
    private int type, selectedIndex;
    private FillFragmentBinding binding;
    private AnimatedAdapter titleAdapter;
    private FragmentPagerAdapter pagerAdapter;
    private ArrayList<Stickers> stickers = new ArrayList<>();
    /**
     * Pages by position, filled by the pager's getItem; later calls for a position return the same
     * instance.
     */
    private HashMap<Integer, StickerPageFragment> pages = new HashMap<>();
    private BottomSheetBehavior<View> sheetBehavior;

    /**
     * Shows the progress bar, then requests page 0 of the sets for type; this fragment receives
     * both the response and the error callback.
     */
    private void loadStickers(boolean cache) {
        setLoading(true);
        StickerLoader.fetchStickers(type, 0, this, this, cache);
    }

    /**
     * Creates each adapter on the first call. Later calls only update its item count to
     * stickers.size(), so the list must be replaced before calling again.
     */
    private void setupAdapters() {
        if (titleAdapter == null) {
            titleAdapter = new AnimatedAdapter();
            titleAdapter.setData(stickers.size(), new AdapterCallback() {

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_title_item_layout, null, false)) {};
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the position set in bindViewHolder; rebinding every
                            // title moves the selected state and the semibold font to the tapped
                            // one.
                            int index = (int) v.getTag();
                            selectedIndex = index;
                            binding.fillListPager.setCurrentItem(selectedIndex);
                            titleAdapter.notifyDataSetChanged();
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int i, RecyclerView.ViewHolder holder) {
                    TextView label = holder.itemView.findViewById(R.id.album_title);
                    label.setText(stickers.get(i).getDisplayName());
                    // Only the selected title is marked selected and set in semibold; every other
                    // one is reset to regular, since recycled views may carry the old style.
                    holder.itemView.setSelected(i == selectedIndex);
                    holder.itemView.setTag(i);
                    if (holder.itemView.isSelected()) {
                        FontUtils.applyFontRecursively(hostActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, label);
                    } else {
                        FontUtils.applyFontRecursively(hostActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, label);
                    }
                }

                @Override
                public int getItemViewType(int index) {
                    return 0;
                }
            });
            binding.albumList.setAdapter(titleAdapter);
        } else {
            titleAdapter.refreshCount(stickers.size());
        }
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
            pagerAdapter.setPageSource(stickers.size(), new FragmentPagerAdapter.PageSource() {
                @Override
                public Fragment getItem(int position) {
                    // A page is made once per position from the application's supplier, given its
                    // position and set, and reused afterwards.
                    if (!pages.containsKey(position)) {
                        StickerPageFragment page = BaseApplication.getBaseApplication().getFilterTools();
                        page.setPosition(position);
                        page.bindStickers(stickers.get(position));
                        pages.put(position, page);
                    }
                    return pages.get(position);
                }

                @Override
                public CharSequence getTitle(int position) {
                    return stickers.get(position).getDisplayName();
                }
            });
            binding.fillListPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setCountAndRefresh(stickers.size());
        }
    }

    @Override
    public void onPageLoaded(int state) {
        super.onPageLoaded(state);
        // State 3 centers the progress bar, state 4 centers it only horizontally, and any other
        // state leaves its gravity unchanged.
        switch (state) {
            case 3:
                if (binding != null) {
                    binding.progressBar.setGravity(Gravity.CENTER);
                }
            break;
            case 4:
                if (binding != null) {
                    binding.progressBar.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionBarBack) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            binding = FillFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.albumList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                    false));
            type = UrlTypes.TYPE.pattern.getType();
            binding.actionBarBack.setOnClickListener(this);
            binding.fillListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the title strip in step with a swipe and hands the page's scroll
                    // target, from the cached page map, to the bottom sheet.
                    selectedIndex = position;
                    binding.albumList.scrollToPosition(position);
                    titleAdapter.notifyDataSetChanged();
                    if (sheetBehavior != null) {
                        sheetBehavior.setScrollView(pages.get(position).getScrollTarget());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Adapters are set up with the still-empty list before loading, and loadStickers(true)
            // passes true as the cache flag.
            setupAdapters();
            loadStickers(true);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        updateVisibility();
        return rootView;
    }

    @Override
    public void onResponse(Object response) {
        // Ignored once the activity is not ready. A response that is not a StickersList, or whose
        // list is null or empty, only hides the progress bar and keeps the current sets.
        if (isActivityReady()) {
            setLoading(false);
            if (response != null && response instanceof StickersList) {
                StickersList stickers = (StickersList) response;
                if (stickers.getStickers() != null && stickers.getStickers().size() > 0) {
                    // screenTitle takes the promotional SKU id, and the response list replaces the
                    // field before the adapters are refreshed.
                    screenTitle = stickers.getPromotionalSkuId();
                    this.stickers = stickers.getStickers();
                    setupAdapters();
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return hostActivity.getString(R.string.ga_gallery_fill_screen);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        setLoading(false);
    }

    /**
     * Assumes the direct parent is the GalleryFragment, unlike the parent-or-grandparent lookup in
     * the fill grids.
     */
    public GalleryFragment getParentGalleryFragment() {
        return (GalleryFragment) getParentFragment();
    }

    /**
     * Needs the binding, so it works only after onCreateView.
     */
    public void setLoading(boolean loading) {
        binding.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void updateVisibility() {
        binding.topBar.setVisibility(getParentGalleryFragment().getBuilder().isShowHints() ? View.GONE : View.VISIBLE);
    }
}
