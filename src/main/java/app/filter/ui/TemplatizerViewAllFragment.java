/*
 * Shows a horizontal strip of template categories above a ViewPager with one TemplateGridFragment
 * page per category. loadTemplates either fetches the category list or wraps the builder's own ids
 * in a one-category list and passes it straight to onResponse, so both paths share the same setup.
 * onResponse stores the categories and picks the starting index, and setupViewPager and
 * setupAdapters then connect the strip and the pager. Swipes and taps keep selectedIndex,
 * selectedCategory and the highlighted strip item in step. Purchase changes are passed to every
 * cached grid, and the cutout quota banner is refreshed.
 */
package app.filter.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.TemplateTags;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.util.FontUtils;
import com.lanmero.view.ReferralBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.actionbar.GenericActionBar;
import app.ads2.AdManager;
import app.analytics.AnalyticsTracker;
import app.callback.ActionCallback;
import app.callback.ActionCallback3;
import app.callback.AdapterCallback;
import app.convert.TemplateFeed;
import app.databinding.TemplateBrowseBinding;
import app.history.TemplatizerHelper;
import com.lanmero.util.Utils;
import ui.pager.AnimatedAdapter;
import ui.pager.FragmentPagerAdapter;

public class TemplatizerViewAllFragment extends BaseFragment implements View.OnClickListener, ActionCallback3,
        Response.Listener, Response.ErrorListener {

    private TemplateBrowseBinding binding;

    /**
     * Read from the "param" argument; the child grids get the same arguments bundle and so read
     * the same builder.
     */
    private TemplatizerBuilder templatizerBuilder;
    /**
     * Null until a response with at least one category arrives.
     */
    private List<TemplateCategory> categories;
    /**
     * Keyed by pager position, so getItem returns the same grid instance for a position every
     * time. recreateActivity and onPurchaseChanged reach the grids through this map.
     */
    private HashMap<Integer, TemplateGridFragment> fragmentCache = new HashMap<>();
    private TemplateCategory selectedCategory;
    /**
     * Starts at 0, is moved by onResponse to the category matching the builder's tag id, and is
     * then updated by every swipe or strip tap.
     */
    private int selectedIndex = 0;
    private FragmentPagerAdapter pagerAdapter;
    private AnimatedAdapter categoryAdapter;

    /**
     * Shows the non-cancelable remove-background purchase sheet only in templatizer mode, when the
     * quota is exhausted and a processed bitmap exists.
     */
    private void showPurchaseDialog() {
        if (templatizerBuilder.isTemplatizer() && templatizerBuilder.isCutoutQuotaExhausted() && LanmeroApplication.getInstance().hasProcessedBitmap()) {
            ReferralBottomSheet mEnhanceSaveDialog = new ReferralBottomSheet(lanmeroActivity).setCancelListener(new ActionCallback() {
                @Override
                public void onAction() {

                }
            });
            mEnhanceSaveDialog.setCancelable(false);
            mEnhanceSaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });

            mEnhanceSaveDialog.showPurchaseSheet(Constants.PurchaseIntentType.REMOVEBG, true);

        }
    }

    /**
     * Hides any earlier error before loading. Only the tagged path makes a network request and
     * shows the spinner.
     */
    private void loadTemplates() {
        showErrorState(false);
        if (templatizerBuilder.hasTagListing()) {
            binding.progressBar.setVisibility(View.VISIBLE);
            // fetchAdditionalTagList used for listing category list.
            TemplateFeed.fetchAdditionalTagList(templatizerBuilder.getProductId(), templatizerBuilder.getTemplateType(), this, this);
        } else {
            TemplateCategory category = new TemplateCategory();
            category.setProductId(templatizerBuilder.getProductId());
            category.setGaName(templatizerBuilder.getGaName());
            category.setTagId(templatizerBuilder.getTagId());
            // Preparing tag data from template data only to reuse category implementation.
            TemplateTags templateTags = new TemplateTags();
            List<TemplateCategory> categoryList = new ArrayList<>();
            categoryList.add(category);
            templateTags.setCategories(categoryList);
            // Called directly, so the single category goes through the same isActivityReady check
            // and setup as a fetched list.
            onResponse(templateTags);
        }
    }

    /**
     * Sets up the strip layout and a page listener, then builds the adapters.
     */
    private void setupViewPager() {
        binding.albumList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        binding.photosListLager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the selection, scrolls the strip to the matching item, redraws
                // the highlight and logs the section as "gaName-tagId".
                selectedIndex = position;
                selectedCategory = categories.get(position);
                binding.albumList.smoothScrollToPosition(position);
                categoryAdapter.notifyDataSetChanged();
                AnalyticsTracker.getInstance().logTypedEvent("ActionTemplateSection", (TextUtils.isEmpty(selectedCategory.getGaName()) ? templatizerBuilder.getGaName() : selectedCategory.getGaName()) + "-" + selectedCategory.getTagId(), templatizerBuilder.isTemplatizer() ? lanmeroActivity.getString(R.string.ga_templatizer) : lanmeroActivity.getString(R.string.ga_template));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupAdapters();
    }


    /**
     * The strip adapter is created once and later only told the new count; the pager adapter is
     * created once. Afterwards the stored selection is applied again, and the banner and the strip
     * visibility are updated.
     */
    private void setupAdapters() {
        if (categoryAdapter == null) {
            categoryAdapter = new AnimatedAdapter();
            categoryAdapter.setData(categories.size(), new AdapterCallback() {

                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // Every category item uses one view type and the same album item layout.
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.album_item_layout, null, false)) {
                    };
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position comes from the tag set in bind.
                            int position = (int) view.getTag();
                            selectCategory(position);
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    TextView categoryName = holder.itemView.findViewById(R.id.album_title);
                    TemplateCategory category = categories.get(position);

                    // A positive tag id shows the tag text and is highlighted by matching tag id.
                    // Any other category shows its display name and is highlighted by matching
                    // product id; the single category built in loadTemplates with tag 0 takes this
                    // path.
                    if (category.getTagId() > 0) {
                        categoryName.setText(categories.get(position).getTagDisplayText());
                        holder.itemView.setSelected(category.getTagId() == selectedCategory.getTagId());
                    } else {
                        categoryName.setText(categories.get(position).getDisplayName());
                        holder.itemView.setSelected(category.getProductId() == selectedCategory.getProductId());
                    }

                    holder.itemView.setTag(position);

                    // The selected item uses the semibold font and the others the regular font.
                    if (holder.itemView.isSelected()) {
                        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, categoryName);
                        holder.itemView.findViewById(R.id.album_title).setBackgroundResource(R.drawable.background_templatizer_category_item);
                    } else {
                        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, categoryName);
                        holder.itemView.findViewById(R.id.album_title).setBackgroundResource(R.drawable.background_templatizer_category_item);
                    }
                }
            });
            binding.albumList.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.refreshCount(categories.size());
        }
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
            pagerAdapter.setPageSource(categories.size(), new FragmentPagerAdapter.PageSource() {
                @Override
                public Fragment getItem(int position) {

                    // A grid is created once per position and reused afterwards, but its
                    // arguments, category and listener are set again each time the pager asks for
                    // it.
                    if (!fragmentCache.containsKey(position)) {
                        TemplateGridFragment categoryFragment = new TemplateGridFragment();
                        fragmentCache.put(position, categoryFragment);
                    }
                    TemplateGridFragment categoryFragment = fragmentCache.get(position);
                    categoryFragment.setArguments(getArguments());
                    categoryFragment.setCategory(categories.get(position));
                    categoryFragment.setListener(TemplatizerViewAllFragment.this);
                    return categoryFragment;
                }

                @Override
                public CharSequence getTitle(int position) {
                    return categories.get(position).getDisplayName();
                }
            });
            binding.photosListLager.setAdapter(pagerAdapter);
        }

        // Applies the stored selection only while it is still a valid index, for example 3 with at
        // least 4 categories.
        if (selectedIndex != -1 && selectedIndex < categories.size()) {
            selectCategory(selectedIndex);
        }

        updateQuotaBanner();

        // The strip is hidden when there is only one category, as with the single category built
        // in loadTemplates.
        binding.albumList.setVisibility(categories.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only in templatizer mode with a processed bitmap: the banner shows when there is no
     * purchase. Its text either says the quota is exhausted or gives the remaining count in plural
     * form, and its title depends on whether a promotion is available.
     */
    private void updateQuotaBanner() {
        if (templatizerBuilder.isTemplatizer() && LanmeroApplication.getInstance().hasProcessedBitmap()) {
            int remCutouts = TemplatizerHelper.remainingCutoutsBeforeUse();
            binding.setExhaustedVisible(!PurchaseManager.getInstance().isAllowed());
            binding.setActionText(templatizerBuilder.isCutoutQuotaExhausted() ?
                    getResources().getString(R.string.string_cutout_quota_exhausted) :
                    getResources().getQuantityString(R.plurals.cutout_left, remCutouts, remCutouts));
            binding.setTitleText(getResources().getString(PurchaseManager.getInstance().isPromotionAvailable() ? R.string.string_continue_with : R.string.unlimited_access));

            binding.cutoutExhaustedLayout.getRoot().setOnClickListener(this);

        }
    }

    /**
     * Moves the pager to the category and redraws the strip so the highlight follows.
     */
    private void selectCategory(int position) {
        selectedCategory = categories.get(position);
        binding.photosListLager.setCurrentItem(position);
        categoryAdapter.notifyDataSetChanged();
        selectedIndex = position;
    }


    /**
     * The message depends on connectivity. The action button retries through onClick, which calls
     * loadTemplates.
     */
    protected void showErrorState(boolean show) {
        if (show) {
            if (Utils.isNetworkConnected()) {
                binding.tvErrorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_error));
                binding.tvErrorMessage.setText(lanmeroActivity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_error);
            } else {
                binding.tvErrorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_internet_issue));
                binding.tvErrorMessage.setText(lanmeroActivity.getResources().getString(R.string.no_connection_found));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            binding.btnAction.setOnClickListener(this);
        }

        binding.noContentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        binding.progressBar.setVisibility(View.GONE);
        showErrorState(true);
    }

    /**
     * Passes the purchase change to every cached grid first, then shows the purchase sheet if
     * needed and refreshes the banner.
     */
    @Override
    public void recreateActivity() {
        if (isActivityReady()) {
            for (Map.Entry<Integer, TemplateGridFragment> entry : fragmentCache.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().onPurchaseChanged();
                }
            }
            showPurchaseDialog();
            updateQuotaBanner();
        }
    }

    /**
     * Refreshes the banner and rebuilds every cached grid for the new purchase state.
     */
    @Override
    public void onPurchaseChanged() {
        super.onPurchaseChanged();
        updateQuotaBanner();
        for (Integer key : fragmentCache.keySet()) {
            if (fragmentCache.get(key) != null) {
                fragmentCache.get(key).onPurchaseChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                lanmeroActivity.onBackPressed();
                break;
            // The premium button opens the remove-background purchase flow.
            case R.id.llPremium:
                getLanmeroActivity().openPurchaseByType(Constants.PurchaseIntentType.REMOVEBG);
                break;
            case R.id.btnAction:
                loadTemplates();
                break;
        }
    }

    /**
     * The root view is reused across recreation. Only the first creation reads the builder, builds
     * the toolbar and starts loading. The toolbar title is "choose a design" in force-edit mode,
     * then the builder's title, then the default designs title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            binding = TemplateBrowseBinding.inflate(inflater);
            this.rootView = binding.getRoot();

            Bundle bundle = getArguments();
            templatizerBuilder = (TemplatizerBuilder) bundle.getSerializable("param");
            Toolbar toolbar = this.rootView.findViewById(R.id.toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);

            toolbar.setVisibility(View.VISIBLE);
            GenericActionBar genericActionBar = new GenericActionBar(lanmeroActivity, templatizerBuilder.isForceEdit() ? lanmeroActivity.getResources().getString(R.string.choose_a_design) : !TextUtils.isEmpty(templatizerBuilder.getTitle()) ? templatizerBuilder.getTitle() :  lanmeroActivity.getResources().getString(R.string.string_designs), this);
            genericActionBar.setBtnAlbumVisibility(false);
            genericActionBar.findViewById(R.id.genricActionBar).setBackgroundResource(R.color.black);
            toolbar.addView(genericActionBar);

            loadTemplates();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // The change-cutout layout is hidden each time the view is created.
        this.rootView.findViewById(R.id.changeCutoutLayout).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.changeCutoutLayout).setOnClickListener(this);

        // A banner ad is requested into llAdView on every view creation.
        AdManager.getInstance().loadBannerById(lanmeroActivity, binding.llAdView, this.getClass().getName(), "edit");


        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the ad view from its container before the fragment is destroyed.
        removeAdView(getContainerLayout());
        super.onDestroy();
    }

    /**
     * A null or empty category list shows the error state. Otherwise, when the builder has a
     * positive tag id, the first category with that tag becomes the selection; with no match the
     * previous selectedIndex stays.
     */
    @Override
    public void onResponse(Object response) {
        if (isActivityReady()) {
            binding.progressBar.setVisibility(View.GONE);
            TemplateTags templateTags = (TemplateTags) response;
            if (templateTags != null && templateTags.getTemplateCategories() != null && templateTags.getTemplateCategories().size() > 0) {
                categories = templateTags.getTemplateCategories();
                if (templatizerBuilder.getTagId() > 0) {
                    for (TemplateCategory category : categories) {
                        if (category.getTagId() == templatizerBuilder.getTagId()) {
                            selectedIndex = categories.indexOf(category);
                            break;
                        }
                    }
                }
                selectedCategory = categories.get(selectedIndex);
                setupViewPager();
            } else {
                showErrorState(true);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "TemplatizerViewAllScreen";
    }

    /**
     * Returns the ad container that onDestroy clears.
     */
    public LinearLayout getContainerLayout() {
        return this.binding.llAdView;
    }
}
