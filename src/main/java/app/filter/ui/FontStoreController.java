/*
 * Builds the font store sheet. createView inflates the header, stores the selected font name and
 * requests the store feed; the response fills a horizontal tab strip and a ViewPager with one
 * FontListFragment per category. addDefaultLists puts a Downloaded page, and a My Fonts page when
 * purchases allow it, ahead of the fetched categories. Tapping a tab sets the pager page, and
 * paging updates currentFontsList and scrolls the strip, so the highlighted tab follows the page.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.FontsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.databinding.FontStoreBinding;
import app.convert.TemplateFeed;
import app.callback.AdapterCallback;
import ui.pager.AnimatedAdapter;
import ui.pager.FragmentPagerAdapter;

public class FontStoreController implements OnClickListener {

    private LanmeroBaseActivity activity;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Fragments by pager position, filled lazily in getItem, so a position keeps the fragment
     * created on its first request.
     */
    private HashMap<Integer, FontListFragment> fragmentCache;
    private FontStoreBinding binding;
    private View rootView;
    private List<FontsList> fontsLists;
    private String selectedFontName;
    /**
     * Category whose tab is highlighted; tabs compare their category id against it when bound.
     */
    private FontsList currentFontsList;
    private AnimatedAdapter albumAdapter;

    public FontStoreController() {
        fragmentCache = new HashMap<Integer, FontListFragment>();
    }

    /**
     * Shows a progress dialog, then, for a non-null and non-empty feed, adds the default lists and
     * builds the pager; the dialog is hidden on success, on an empty or null feed and on error.
     */
    private void fetchFontStores() {
        activity.showProcessingDialog(true);

        TemplateFeed.fetchFontStore(
                new Response.Listener() {

                    @Override
                    public void onResponse(Object responseData) {
                        FontStoreData fontStoreData = (FontStoreData) responseData;

                        if (fontStoreData != null) {
                            if (fontStoreData.body.getFontsList().size() > 0) {
                                fontsLists = fontStoreData.body.getFontsList();
                                // previousCount is the store list size before the defaults are
                                // prepended, so size minus previousCount is the number of
                                // defaults, which is also the index of the first store category.
                                // Example: 5 store lists plus Downloaded and My Fonts gives 7, so
                                // the index is 2.
                                int previousCount = fontsLists.size();
                                addDefaultLists(fontsLists, fontStoreData);
                                currentFontsList = fontsLists.get(fontsLists.size() - previousCount);
                                setupPager();
                            }
                        }
                        activity.hideProgress();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.hideProgress();
                    }
                });
    }

    /**
     * Lays the tab strip out horizontally, links page changes to it, attaches the store binding
     * under the sheet's llDrawerLayout when that view exists, then builds the tabs and the pager.
     */
    private void setupPager() {

        binding.fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        binding.fontListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The strip is scrolled to the page index and all tabs are rebound, so only the
                // new category's tab shows as selected.
                currentFontsList = fontsLists.get(index);
                binding.fontList.scrollToPosition(index);
                albumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }
        });

        ConstraintLayout layout = binding.getRoot();
        LinearLayout baseLayout = ((LinearLayout) rootView.findViewById(R.id.llDrawerLayout));
        if (baseLayout != null) {
            baseLayout.addView(layout);
        }

        setupAlbums();
    }

    private void setupAlbums() {

        if (albumAdapter == null) {
            albumAdapter = new AnimatedAdapter();
            albumAdapter.setData(fontsLists.size(), new AdapterCallback() {

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // Tabs use an anonymous holder; the click listener reads the position tag that
                    // bindViewHolder sets.
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_item_layout, null, false)) {
                    };

                    holder.itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int index = (int) view.getTag();
                            currentFontsList = fontsLists.get(index);
                            binding.fontListPager.setCurrentItem(index);
                            albumAdapter.notifyDataSetChanged();
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    ((TextView) holder.itemView.findViewById(R.id.album_title)).setText(fontsLists.get(position).getDisplayName());
                    holder.itemView.setBackgroundResource((fontsLists.get(position).getId() == currentFontsList.getId()) ? R.drawable.background_templatizer_category_item : R.drawable.background_templatizer_category_item);
                    // The tab whose category id matches that of currentFontsList is drawn as
                    // selected.
                    holder.itemView.setSelected(fontsLists.get(position).getId() == currentFontsList.getId());
                    holder.itemView.setTag(position);
                }
            });

            binding.fontList.setAdapter(albumAdapter);
        } else {
            // On later calls only the tab count is refreshed; the adapter keeps reading the same
            // fontsLists field.
            albumAdapter.refreshCount(fontsLists.size());
        }

        // The pager adapter is created only once, and it needs the activity to be a
        // TemplateStoreActivity for its fragment manager.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(((TemplateStoreActivity) activity).getSupportFragmentManager());
            pagerAdapter.setPageSource(fontsLists.size(), new FragmentPagerAdapter.PageSource() {
                @Override
                public Fragment getItem(int position) {

                    // On the first request for a position, a fragment is created with that
                    // category and the selected name; later requests return the same instance.
                    if (!fragmentCache.containsKey(position)) {
                        FontListFragment fragment = new FontListFragment(activity, fontsLists.get(position), selectedFontName);
                        fragmentCache.put(position, fragment);
                    }
                    return fragmentCache.get(position);
                }

                @Override
                public CharSequence getTitle(int position) {
                    return fontsLists.get(position).getDisplayName();
                }
            });
            binding.fontListPager.setAdapter(pagerAdapter);
        }

        // Opens page 1, which is Downloaded when My Fonts is present and otherwise the first
        // fetched category; the page-change listener updates currentFontsList when the page
        // actually changes.
        binding.fontListPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it defers to the activity's back handling.
        if (view.getId() == R.id.btnBack) {
            ((TemplateStoreActivity) activity).onBackPressed();
        }
    }

    /**
     * The context must be a LanmeroBaseActivity, and setupAlbums further requires a
     * TemplateStoreActivity. The selected name is stored before the fetch so the fragments get it.
     */
    public View createView(Context context, String selectedFontName) {
        activity = (LanmeroBaseActivity) context;
        binding = FontStoreBinding.inflate(LayoutInflater.from(activity));
        // The sheet layout is what the caller receives; the store binding is added inside it
        // later, once the feed arrives.
        rootView = LayoutInflater.from(activity).inflate(R.layout.font_store_bottomsheet_layout, null);
        TextView title = ((TextView) rootView.findViewById(R.id.tvStore));
        title.setText(activity.getResources().getText(R.string.font_library));
        title.setTextColor(activity.getResources().getColor(R.color.white));
        ImageView backButton = ((ImageView) rootView.findViewById(R.id.btnBack));
        backButton.setImageResource(R.drawable.ic_back_revamp);
        backButton.setOnClickListener(this);
        this.selectedFontName = selectedFontName;
        fetchFontStores();
        return rootView;
    }

    /**
     * Both defaults are inserted at index 0, so My Fonts, when allowed, ends up before Downloaded.
     * Each starts with an empty family list and a random id, and the fragment loads its contents
     * later.
     */
    public void addDefaultLists(List<FontsList> fontsListLists, FontStoreData fontStoreData) {
        FontsList fontsList = new FontsList();
        fontsList.setDisplayName(activity.getResources().getString(R.string.string_downloaded));
        fontsList.setFontClass(new ArrayList<FontClass>());
        fontsList.setId(UUID.randomUUID().toString());
        fontsListLists.add(0, fontsList);
        if (PurchaseManager.getInstance().isAllowed()) {
            FontsList fontsListObj = new FontsList();
            fontsListObj.setDisplayName(activity.getResources().getString(R.string.string_my_fonts));
            fontsListObj.setFontClass(new ArrayList<FontClass>());
            fontsListObj.setId(UUID.randomUUID().toString());
            fontsListLists.add(0, fontsListObj);
        }
    }
}
