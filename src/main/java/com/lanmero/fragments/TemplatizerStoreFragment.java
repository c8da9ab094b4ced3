/*
 * Shows a vertical list of template categories for a TemplatizerBuilder read from the fragment
 * arguments, with an optional header row previewing the current template. The first onCreateView
 * starts a load: the home-page path converts home sections into TemplateTags, the tag path fetches
 * one tag's categories, and both end in onResponse, which installs the list and adapter or shows
 * an error view. Further pages are fetched twenty at a time from onValueChanged and appended by
 * templateTagsListener. Adapter positions are offset by headerCount before reaching the base
 * class, and setTemplate must run before the first onCreateView for the header to appear.
 */
package com.lanmero.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.pager.SimpleAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ActionCallback;
import app.callback.ActionCallback3;
import app.callback.ValueChangeCallback;
import app.databinding.FragmentTemplatizerStoreBinding;
import app.databinding.RemoveBgImageviewBinding;
import app.convert.TemplateFeed;
import app.glide.GlideApp;
import app.history.TemplatizerHelper;
import app.home.sections.PlaceholderHolder;
import app.ui.template.TemplateCategoryAdapter;
import com.lanmero.util.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.models.HomePageTemplateProductsModel;
import com.lanmero.models.TemplateTags;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.portrait.PortraitCutoutActivity;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.view.EmptyStateView;
import com.lanmero.view.ReferralBottomSheet;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplatizerStoreFragment extends RecyclerFragment implements View.OnClickListener,
        EmptyStateView.RetryListener, ValueChangeCallback {

    /**
     * Template shown in the header row; only set through setTemplate, and its presence decides
     * headerCount.
     */
    private Template template;

    private TemplatizerBuilder builder;

    private TemplateCategoryAdapter adapter;

    /**
     * Set to true by pull-to-refresh or retry; nothing in this class sets it back, and it is
     * passed to each later page fetch.
     */
    private boolean refreshing = false;

    public enum Templatizer {
        TemplatizerCustom,
        TemplatizerStore,
        TemplatizerViewAll,
        none
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    private View errorView;
    private View rootView2;
    private FragmentTemplatizerStoreBinding layoutBinding;


    /**
     * Views
     */
    public void clearErrorView() {
        // Guards against a binding that has no empty-content container.
        if (null != layoutBinding.emptyContent) {
            layoutBinding.emptyContent.removeAllViews();
            layoutBinding.emptyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // 1030 is the code openPortraitCutout passes to launchForResult, so a return from the
        // cutout screen redraws every row.
        if (requestCode == 1030) {
            // Refresh data
            listAdapter.notifyDataSetChanged();
        } else {
            // Let parent handle if needed
            super.onActivityResultReceived(requestCode, resultCode, data);
        }
    }

    protected void showNoInternetState(boolean isNetworkError) {
        // Each call in this class passes false, so only the listener is attached and the
        // no-content container is hidden.
        if (isNetworkError) {
            layoutBinding.errorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_internet_issue));
            layoutBinding.errorMessage.setText(lanmeroActivity.getResources().getString(R.string.no_connection_found));
            layoutBinding.errorIcon.setImageResource(R.drawable.ic_no_internet);
        }
        layoutBinding.actionButton.setOnClickListener(this);
        layoutBinding.noContentContainer.setVisibility(isNetworkError ? View.VISIBLE : View.GONE);
    }

    public void showErrorOrEmptyView() {
        if (isActivityReady()) {
            // A non-empty list always wins over the error view, so a failed refresh leaves
            // existing rows in place.
            if (items != null && items.size() > 0) {
                return; // We have data, no need for error view
            }

            // errorView is only built by onResponse and onErrorResponse; before either has run
            // nothing is shown.
            if (errorView != null) {
                // Show an error view
                if (null != listAdapter) {
                    // Dropping the adapter count to zero hides stale rows behind the error view.
                    listAdapter.updateCount(0);
                }
                layoutBinding.emptyContent.removeAllViews();
                layoutBinding.emptyContent.addView(errorView);
                layoutBinding.emptyContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * b is passed to the tag feed as its refresh flag. The home page path does not use it. When
     * offline, no request is made, and the network error view is shown while no items exist.
     */
    private void loadTemplates(boolean b) {
        // Load templates here
        if (Utils.isNetworkConnected()) {
            // The home-page response goes through handleTemplateProducts before onResponse; the
            // tag path starts at offset 0 and reports straight to this fragment.
            if (builder.isHomePage()) {
                loadTemplateTags();
            } else {
                TemplateFeed.fetchAdditionalTagsDetail(builder.getTagId(), builder.getTagName(), 0, this, this, b);
            }
        } else {
            // A bare VolleyError has no network response, so onErrorResponse picks the network
            // error view.
            onErrorResponse(new VolleyError());
        }

    }

    private void openPortraitCutout() {
        Intent intent = new Intent(lanmeroActivity, PortraitCutoutActivity.class);
        intent.putExtra("param1", false);
        intent.putExtra("param2", false);
        intent.putExtra("param3", true);
        launchForResult(intent, 1030);
    }

    private void setupRecyclerView() {
        // The list is rebuilt from scratch each time onResponse installs new items, since this
        // method creates a fresh adapter.
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(lanmeroActivity, RecyclerView.VERTICAL, false);
        swipeRefreshView.setLayoutManager(listLayoutManager);

        listAdapter = new SimpleAdapter();
        // The fragment is the adapter's data source, answering item count, view types, holders and
        // binding.
        listAdapter.setData(getItemCount(), this);
        listAdapter.setLoadMoreListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setAdapter(listAdapter);
    }

    private void loadTemplateTags() {
        TemplateFeed.fetchHomePageTemplates(
                this::handleTemplateProducts,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplatizerStoreFragment.this.onErrorResponse(error);
                    }
                }
        );
    }

    private void handleTemplateProducts(final Object m) {

        // Anything other than a successful model is dropped without reaching onResponse, so no
        // error view is shown for it.
        if (m instanceof HomePageTemplateProductsModel) {
            HomePageTemplateProductsModel model = (HomePageTemplateProductsModel) m;
            if (model.isSuccess()) {

                TemplateTags tags = new TemplateTags();
                List<TemplateCategory> list = new ArrayList<>();

                for (HomePageTemplateProductsModel.Section section : model.getSections()) {
                    String type = section.getType();
                    // Section types are compared case-insensitively, and a section is kept only
                    // when its store product has at least one template.
                    if (type.equalsIgnoreCase("templates") && section.getStoreProduct() != null && section.getStoreProduct().getTemplates() != null && section.getStoreProduct().getTemplates().size() > 0) {
                        TemplateCategory category = section.getStoreProduct();
                        // A non-empty localized title wins; otherwise the category's own tag title
                        // is used.
                        category.setTag(!TextUtils.isEmpty(section.getLocalizedTitle()) ? section.getLocalizedTitle() : category.getTagTitle());
                        list.add(category);
                    } else {
                        if (type.equalsIgnoreCase("removebg") && section.getStoreProduct() != null && section.getStoreProduct().getTemplates() != null && section.getStoreProduct().getTemplates().size() > 0) {
                            TemplateCategory category = section.getStoreProduct();
                            category.setTag(!TextUtils.isEmpty(section.getLocalizedTitle()) ? section.getLocalizedTitle() : category.getTagTitle());
                            list.add(category);
                        }
                    }
                }

                tags.setCategories(list);

                // Routed through the same handler as tag responses so both paths install the list
                // the same way.
                onResponse(tags);
            }
        }
    }

    private void hideBadgeIfFits(RemoveBgImageviewBinding binding) {
        // Sizes are read after layout, which is why the caller posts this method.
        int containerWidth = binding.imageViewBg.getWidth();
        int containerHeight = binding.imageViewBg.getHeight();
        boolean fits = TemplateCategoryAdapter.applyTemplateLayout(
                template,
                binding.imageViewCutout,
                binding.imageViewCutoutShadow,
                binding.imageViewCutoutReflection,
                containerWidth,
                containerHeight
        );
        // The badge image is only hidden when the cutout layout fits; otherwise its visibility is
        // left as it was.
        if (fits) {
            binding.image.setVisibility(View.GONE);
        }
    }

    private void updatePremiumBanner() {
        final int remainingRemoveBgCount = TemplatizerHelper.remainingCutoutsBeforeUse();
        layoutBinding.setShowEmptyState(!PurchaseManager.getInstance().isPremium());
        // When the quota is exhausted the subtitle says so; otherwise it uses the plural form for
        // the remaining count, e.g. 3 gives the form chosen for 3.
        layoutBinding.setSubtitle(builder.isQuotaExhausted() ? getResources().getString(R.string.string_cutout_quota_exhausted) :
                getResources().getQuantityString(R.plurals.cutout_left, remainingRemoveBgCount, remainingRemoveBgCount));
        layoutBinding.setTitle(getResources().getString(PurchaseManager.getInstance().hasTrialOffer() ? R.string.string_continue_with
                : R.string.string_continue));

        layoutBinding.cutoutExhausted.getRoot().setOnClickListener(this);
        layoutBinding.cutoutExhausted.getRoot().setVisibility(PurchaseManager.getInstance().isPremium() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAction:
                loadTemplates(true);
                break;
            case R.id.cardContainer:
            case R.id.btnEdit:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_tool_remove_bg),
                        lanmeroActivity.getResources().getString(R.string.ga_string_edit),
                        lanmeroActivity.getResources().getString(R.string.ga_templatizer));
                // Editing needs quota even for premium users; for a premium user with no quota
                // showPremiumDialog shows nothing, so the tap only logs the event.
                if (!builder.isQuotaExhausted()) {
                    TemplatizerHelper helper = new TemplatizerHelper();
                    helper.setFromRemoveBg(true);
                    helper.runRemoveBgAction(builder.getOriginalImage(), builder.getCutoutImage(),
                            template, lanmeroActivity);
                } else {
                    showPremiumDialog();
                }
                break;
            case R.id.changeCutoutLayout:
                // The picker receives the current builder, while the callback launches the
                // templatizer with a newly built default builder.
                TemplatizerHelper.pickImageForTemplatizer(getLanmeroActivity(), new ActionCallback() {
                    @Override
                    public void onAction() {
                        TemplatizerHelper.launchTemplatizerActivity(lanmeroActivity, new TemplatizerBuilder().build());
                    }
                }, builder);
                break;
            case R.id.btnSave:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_tool_remove_bg),
                        lanmeroActivity.getResources().getString(R.string.ga_save),
                        lanmeroActivity.getResources().getString(R.string.ga_templatizer));
                // Saving is allowed either with quota left or for any premium user.
                if (!builder.isQuotaExhausted() || PurchaseManager.getInstance().isPremium()) {
                    TemplatizerHelper helper = new TemplatizerHelper();
                    helper.setFromRemoveBg(true);
                    helper.prepareTemplateForExport(lanmeroActivity, template, builder.getOriginalImage(), builder.getCutoutImage());
                } else {
                    showPremiumDialog();
                }
                break;

            case R.id.llPremium:
                getLanmeroActivity().openPurchaseByType(Constants.PurchaseIntentType.REMOVEBG);
                break;

            case R.id.ic_cross:
                lanmeroActivity.onBackPressed();
                break;

            case R.id.magic_cutout_options:
            case R.id.refine:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_tool_remove_bg),
                        lanmeroActivity.getResources().getString(R.string.ga_string_refine),
                        lanmeroActivity.getResources().getString(R.string.ga_templatizer));
                // The current bitmap is cleared before launching the cutout screen, whose result
                // comes back as request 1030.
                LanmeroApplication.getInstance().setCurrentBitmap(null);
                this.openPortraitCutout();
                break;

            default:
                break;

        }

    }

    @Override
    public void onValueChanged(int itemRemaining) {

        // Nothing to page when the list is empty or missing
        if (items == null || items.size() == 0) return;

        // Pages are 20 rows, so a loaded count that is a multiple of 20 implies more may follow;
        // e.g. 40 loaded rows with no pending load triggers a fetch at offset 40, while 37 does
        // not.
        if (((getLoadedItemCount()) % 20 == 0)
                && pendingLoads <= 0 /*no pending loaders*/
        ) {

            // Add a loading row
            pendingLoads = 1;

            // Posting defers the count change to a later pass of the UI thread instead of changing
            // the adapter inside this callback.
            swipeRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.updateCount(getItemCount());
                }
            });

            // The offset is the loaded count, so hidden positions are not skipped over when
            // paging.
            TemplateFeed.fetchAdditionalTagsDetail(builder.getTagId(), builder.getTagName(),
                    getLoadedItemCount(), templateTagsListener, templateErrorListener, refreshing);
        }

    }

    @Override
    public int getItemCount() {

        // We need to check pending loaders for additional views

        if (items != null) {

            // For example 12 categories, one pending loader and a header give 14 rows.
            int size = items.size() + pendingLoads + headerCount;
            return size;
        }

        // Without data only the header row, if any, is counted.
        return headerCount;
    }

    Response.Listener templateTagsListener = new Response.Listener() {
        @Override
        public void onResponse(final Object m) {

            if (isActivityReady()) {
                // Cleared first so every branch below drops the loader row when it recounts.
                pendingLoads = 0;
                if (m instanceof TemplateTags) {
                    TemplateTags tags = (TemplateTags) m;
                    if (tags.getTemplateCategories() != null) {
                        // Appends to the list installed by onResponse, so later pages follow the
                        // first in request order.
                        items.addAll(tags.getTemplateCategories());
                        listAdapter.updateCount(getItemCount());
                    } else {
                        // Show empty size
                        listAdapter.updateCount(getItemCount());
                    }

                } else {
                    // Show empty size
                    listAdapter.updateCount(getItemCount());
                }
            }

        }
    };

    Response.ErrorListener templateErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (isActivityReady()) {

                // Remove the loading row
                pendingLoads = 0;
                // Recounting after clearing pendingLoads removes the loader row; the fetched page
                // is simply not added.
                listAdapter.updateCount(getItemCount());

            }

        }
    };

    protected TemplateCategory getTemplateAt(int position) {
        if (position >= 0 && position < items.size()) {
            // The cast assumes every item is a TemplateCategory, which holds for the lists built
            // by the handlers here.
            return (TemplateCategory) items.get(position);
        }
        return null;
    }

    /**
     * Swipe refresh section
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            // Offline, the spinner is stopped at once and the host shows its network error instead
            // of requesting.
            swipeRefreshView.setRefreshing(true);
            refreshing = true;
            loadTemplates(refreshing);
        } else {
            swipeRefreshView.stopRefreshing();
            lanmeroActivity.showNetworkError();

        }
    }

    /**
     * View Holder and adapter section
     */

    @Override
    public void bindItem(int pos, RecyclerView.ViewHolder viewHolder) {
        TemplateCategoryAdapter.CategoryViewHolder holder = (TemplateCategoryAdapter.CategoryViewHolder) viewHolder;
        // Positions here already have the header removed; with 10 categories, position 9 gets 85dp
        // of bottom padding.
        if (pos == items.size() - 1) {
            holder.itemView.setPadding(0, 0, 0, Utils.dpToPx(85));
        } else
            holder.itemView.setPadding(0, 0, 0, 0);
        adapter.bindCategory(viewHolder, getTemplateAt(pos));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return adapter.createCategoryHolder(parent, viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is built once and reused; later calls only detach it from its previous
        // parent, since a view can have only one parent.
        if (rootView2 == null) {
            layoutBinding = FragmentTemplatizerStoreBinding.inflate(inflater);
            rootView2 = layoutBinding.getRoot();
            swipeRefreshView = layoutBinding.recyclerView;
            // The builder must be supplied under "param" in the arguments or the calls below fail
            // on null.
            this.builder = (TemplatizerBuilder) getArguments().getSerializable("param");
            if (!LanmeroApplication.getInstance().hasProcessedBitmap()) {
                LanmeroApplication.getInstance().setProcessedBitmap(null);
            }
            ImageView btnBack = rootView2.findViewById(R.id.ic_cross);
            btnBack.setOnClickListener(this);
            adapter = new TemplateCategoryAdapter(lanmeroActivity, this, builder);
            // setTemplate must run before this first view creation for the header row to exist.
            headerCount = template != null ? 1 : 0;

            layoutBinding.progressBar.setVisibility(View.VISIBLE);
            // false is the non-refresh flag for the first tag fetch.
            loadTemplates(false);
        } else if (rootView2.getParent() != null) {
            ((ViewGroup) rootView2.getParent()).removeView(rootView2);
        }

        if (!LanmeroApplication.getInstance().hasProcessedBitmap()) {
            LanmeroApplication.getInstance().setProcessedBitmap(null);
        }

        lanmeroActivity.setCurrentFragment(this);

        return rootView2;
    }

    @Override
    public void onDestroy() {
        LanmeroApplication.getInstance().setProcessedBitmap2(null);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read again here so the builder is set even when the cached root skips the read in
        // onCreateView.
        this.builder = (TemplatizerBuilder) getArguments().getSerializable("param");

        if (!LanmeroApplication.getInstance().hasProcessedBitmap()) {
            LanmeroApplication.getInstance().setProcessedBitmap(null);
        }
    }

    @Override
    public void bindViewHolder(int pos, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof PlaceholderHolder) {
            final RemoveBgImageviewBinding binding = ((PlaceholderHolder) viewHolder).getBinding();
            binding.imageViewBg.setVisibility(View.VISIBLE);
            binding.imageViewFg.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            binding.imageViewBg.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The reciprocal is passed on; an aspect of 2.0 sets 0.5 on both images and the card.
            binding.imageViewBg.setAspectRatio(1.0f / template.getAspect());
            binding.imageViewFg.setAspectRatio(1.0f / template.getAspect());
            binding.cardContainer.setmAspectRatio(1.0f / template.getAspect());

            if (!TextUtils.isEmpty(template.getThumbForegroundUrl())) {
                GlideApp.with(lanmeroActivity)
                        .load(template.getThumbForegroundUrl())
                        .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.dp12))))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.imageViewFg);
                binding.imageViewFg.setVisibility(View.VISIBLE);
            } else {
                binding.imageViewFg.setVisibility(View.GONE);
            }
            // Unlike the foreground, the background view keeps its earlier visibility when it has
            // no URL.
            if (!TextUtils.isEmpty(template.getThumbBackgroundUrl())) {
                GlideApp.with(lanmeroActivity)
                        .load(template.getThumbBackgroundUrl())
                        .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.dp12))))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.imageViewBg);
            }

            if (!TextUtils.isEmpty(template.getCoordinate())) {
                // Posting waits until the background has been laid out so hideBadgeIfFits reads
                // real sizes.
                binding.imageViewBg.post(() -> hideBadgeIfFits(binding));
            }

        } else {
            // Non-header rows are shifted back by the header count before reaching the base
            // binding.
            super.bindViewHolder(pos - headerCount, viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // Type 2 is the header type assigned by getItemViewType below; all other types go to the
        // base mapping.
        if (viewType == 2) {
            final RemoveBgImageviewBinding binding = RemoveBgImageviewBinding.inflate(
                    LayoutInflater.from(lanmeroActivity), parent, false);
            binding.magicCutoutOptions.setOnClickListener(this);
            binding.getRoot().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            binding.btnSave.setOnClickListener(this);
            binding.btnEdit.setOnClickListener(this);
            binding.cardContainer.setOnClickListener(this);
            binding.refine.setOnClickListener(this);
            // The frame border is shown for one specific product image id only.
            if (template != null && template.getProductImageId() == 72423) {
                binding.frameBorder.setVisibility(View.VISIBLE);
            } else {
                binding.frameBorder.setVisibility(View.GONE);
            }

            return new PlaceholderHolder(binding);
        } else {
            return super.createViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one header, position 0 is the header and position 1 maps to item 0 in the base
        // class, which still yields type 0.
        if (position < headerCount) {
            return 2;
        }
        return super.getItemViewType(position - headerCount);
    }

    @Override
    public String getScreenName() {
        return lanmeroActivity.getString(R.string.ga_templatizer_screen);
    }

    @Override
    public void onFragmentReady() {
        super.onFragmentReady();
        updatePremiumBanner();
    }

    public void showPremiumDialog() {
        // Shows the purchase sheet only when the quota is exhausted and the user is not premium;
        // in every other case nothing happens.
        if (builder.isQuotaExhausted() && !PurchaseManager.getInstance().isPremium()) {
            ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(lanmeroActivity)
                    .setCancelListener(new ActionCallback() {
                        @Override
                        public void onAction() {
                            //Not implementing
                        }
                    })
                    .setCancelableOnTouchOutside(false);
            // The dismiss listener does nothing; closing the sheet leaves the screen as it is.
            referralBottomSheet.setOnDismissListener(dialog -> ignoreDismiss(dialog));
            referralBottomSheet.showPurchaseSheet(
                    Constants.PurchaseIntentType.REMOVEBG,
                    true);
        }
    }

    private static void ignoreDismiss(DialogInterface dialog) {
    }

    @Override
    public void onResponse(Object response) {

        if (isActivityReady()) {
            // Spinner, progress bar and no-content container are cleared whether or not the
            // response carries data.
            swipeRefreshView.stopRefreshing();
            layoutBinding.progressBar.setVisibility(View.GONE);
            showNoInternetState(false);
            if (response != null && response instanceof TemplateTags) {

                TemplateTags tags = (TemplateTags) response;

                if (tags.getTemplateCategories() != null && tags.getTemplateCategories().size() > 0) {

                    // The response's own list becomes the backing list, so later pages appended by
                    // templateTagsListener go into that same list.
                    items = (ArrayList) tags.getTemplateCategories();

                    // Start the list here onwards
                    setupRecyclerView();

                    if (items != null && items.size() > 0) {
                        clearErrorView();
                        listAdapter.updateCount(getItemCount());

                        // Non-premium users see the purchase sheet when the quota is gone and the
                        // premium banner refreshed on each successful load.
                        if (!PurchaseManager.getInstance().isPremium()) {
                            showPremiumDialog();
                            updatePremiumBanner();
                        }

                        return;
                    }
                }
            }

            // An empty response only shows an error view when nothing has been loaded yet;
            // otherwise the current rows stay.
            if (items == null) {
                EmptyStateView emptyStateView = new EmptyStateView(lanmeroActivity, this);

                if (Utils.isNetworkConnected()) {
                    errorView = emptyStateView.getGenericErrorView();
                } else {
                    errorView = emptyStateView.getNetworkErrorView();
                }
                errorView.setBackgroundColor(lanmeroActivity.getColor(R.color.app_background));
                showErrorOrEmptyView();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (isActivityReady()) {
            swipeRefreshView.stopRefreshing();
            layoutBinding.progressBar.setVisibility(View.GONE);
            showNoInternetState(false);
            EmptyStateView emptyStateView = new EmptyStateView(lanmeroActivity, this);
            if (volleyError.networkResponse != null) {
                // Online with a status above 200 gives the generic view. A status of 200 or being
                // offline gives the network view. No response at all gives the network view.
                if (volleyError.networkResponse.statusCode > 200 && Utils.isNetworkConnected()) {
                    errorView = emptyStateView.getGenericErrorView();
                } else {
                    errorView = emptyStateView.getNetworkErrorView();
                }
            } else {
                errorView = emptyStateView.getNetworkErrorView();
            }
            errorView.setBackgroundColor(lanmeroActivity.getColor(R.color.app_background));
            showErrorOrEmptyView();
        }
    }

    @Override
    public void onRetry() {
        // The retry sets refreshing, so this fetch and later page fetches pass true.
        layoutBinding.progressBar.setVisibility(View.VISIBLE);
        clearErrorView();
        refreshing = true;
        swipeRefreshView.setVisibility(View.VISIBLE);
        loadTemplates(refreshing);
    }

}
