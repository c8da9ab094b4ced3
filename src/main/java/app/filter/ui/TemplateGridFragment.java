/*
 * Shows one category's templates in a two-column staggered grid, loading them page by page through
 * TemplateFeed and handling the Volley success and error callbacks itself. onCreateView resets
 * paging and calls retryLoad, which picks the tagged or the by-product request from the
 * TemplatizerBuilder found under the "param" argument. onResponse either replaces templateData or
 * appends a new page to it, and then setupTemplateGrid builds the adapter or updates its count.
 * The adapter shows one cell per template plus a trailing footer whose spinner is visible only
 * while isLoadingMore is set. onValueChanged asks for the next page, onRefresh restarts from
 * offset zero, and tapping a cell passes its template to the templatizer, to TemplatizerHelper or
 * to a purchase sheet, depending on the builder and the purchase state.
 */
package app.filter.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.template.models.TemplateDataList;
import com.lanmero.view.ReferralBottomSheet;

import java.util.List;

import app.callback.ActionCallback;
import app.callback.ActionCallback3;
import app.callback.AdapterCallback;
import app.core.FontManager;
import app.analytics.AnalyticsTracker;
import app.convert.TemplateFeed;
import app.databinding.TemplateListingBinding;
import app.databinding.TemplateViewAllItemBinding;
import app.glide.GlideApp;
import app.history.TemplatizerHelper;
import app.ui.template.TemplateCategoryAdapter;
import com.lanmero.util.Utils;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplateGridFragment extends TemplateStoreBaseFragment implements Response.Listener, Response.ErrorListener {

    /**
     * Created on the first setupTemplateGrid call; onPurchaseChanged sets it to null so that the
     * next setup builds a fresh adapter instead of only changing the count.
     */
    private AnimatedAdapter templateAdapter;
    /**
     * True while a next-page request is in flight. It makes onResponse append instead of replace,
     * keeps onErrorResponse from covering the grid with the error state, and shows the footer
     * spinner.
     */
    private boolean isLoadingMore = false;
    /**
     * Templates gathered across all loaded pages; null until the first successful response, so
     * getTemplateCount reports 0 until then.
     */
    private TemplateDataList templateData;
    private TemplatizerBuilder templatizerBuilder;
    /**
     * Number of extra adapter positions after the templates; with 1 there is exactly one footer
     * slot.
     */
    private int pageSize = 1;
    /**
     * Stored by setListener and cleared in onDestroy.
     */
    private ActionCallback3 categoryListener = null;
    /**
     * Normally supplied by the parent pager through setCategory; if it is still null when
     * retryLoad runs, a category is built from the builder's product id, GA name and tag id.
     */
    private TemplateCategory selectedCategory;

    /**
     * Set once a load-more response brings no templates; blocks further paging until onRefresh or
     * a new view resets it.
     */
    private boolean isEndReached;
    /**
     * Offset sent with each request: 0 for the first page or a refresh, and the current template
     * count for a load-more.
     */
    private int pageOffset;
    /**
     * Set only by pull-to-refresh; it is passed to the feed call and tells both callbacks to stop
     * the refresh indicator.
     */
    private boolean isRefreshing;

    /**
     * Shows the non-cancelable remove-background purchase sheet, but only when the builder reports
     * the cutout quota as used up; the click handler also checks the purchase state before calling
     * this.
     */
    private void showPurchaseDialog() {
        if (templatizerBuilder.isCutoutQuotaExhausted()) {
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
     * The first call creates the adapter and attaches it to the list; later calls keep it and
     * animate it to the new total count.
     */
    private void setupTemplateGrid() {
        if (templateAdapter == null) {
            templateAdapter = new AnimatedAdapter();
            templateAdapter.setData(getTotalItemCount(), new AdapterCallback() {
                @Override
                public int getItemViewType(int position) {
                    // Every template gets its own view type; -1 marks the loading footer.
                    if (position < getTemplateCount()) {
                        return position;
                    } else {
                        return -1;
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // The footer uses a blank layout; ProgressViewHolder finds the progress bar
                    // inside it.
                    if (viewType == -1) {
                        return new ProgressViewHolder(layoutInflater.inflate(R.layout.layout_blank_view, parent, false));
                    }
                    // Inflated without a parent; bind replaces its layout params with
                    // staggered-grid params anyway.
                    return new TemplateViewHolder(TemplateViewAllItemBinding.inflate(LayoutInflater.from(lanmeroActivity)));
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    if (position < getTemplateCount()) {
                        TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
                        // Fresh params on every bind make each template cell one column wide with
                        // wrap height; the footer instead changes its existing params to span both
                        // columns.
                        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                        lp.setFullSpan(false);
                        holder.itemView.setLayoutParams(lp);

                        Template template = templateData.getTemplates().get(position);
                        // The position tag is what the TemplateViewHolder click listener uses to
                        // find the tapped template in templateData.
                        holder.itemView.setTag(position);
                        // One specific product image id shows the frame border. Every other
                        // template hides it, which also resets a recycled cell.
                        if (template.getProductImageId() == 72423) {
                            templateViewHolder.binding.frameBorder.setVisibility(View.VISIBLE);
                        } else {
                            templateViewHolder.binding.frameBorder.setVisibility(View.GONE);
                        }

                        templateViewHolder.binding.cardContainer.setmAspectRatio(1 / template.getAspect());

                        // Outside templatizer mode, the pro badge shows for pro templates when
                        // PurchaseManager does not allow them; in templatizer mode its visibility
                        // is left unchanged.
                        if (!templatizerBuilder.isTemplatizer()) {
                            templateViewHolder.binding.proIcon.setVisibility(template.isPro() && !PurchaseManager.getInstance().isAllowed() ? View.VISIBLE : View.GONE);
                        }

                        // The layered preview needs both a valid template and a processed bitmap
                        // held by the application; otherwise the cell falls back to the single
                        // thumbnail in the else branch.
                        if (template.isValidTemplate() && LanmeroApplication.getInstance().getProcessedBitmap2() != null) {

                            // The posted layout step below reads the template back from this tag
                            // when it runs, so a cell rebound in the meantime is laid out for its
                            // current template.
                            templateViewHolder.binding.imageBackground.setTag(template);

                            templateViewHolder.binding.imageBackground.setVisibility(View.VISIBLE);
                            templateViewHolder.binding.imageForeground.setVisibility(View.VISIBLE);
                            // Both layers fill the card so that the aspect-ratio views set their
                            // height from the card width.
                            templateViewHolder.binding.imageForeground.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            templateViewHolder.binding.imageBackground.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            templateViewHolder.binding.imageBackground.setAspectRatio(1 / template.getAspect());
                            templateViewHolder.binding.imageForeground.setAspectRatio(1 / template.getAspect());
                            templateViewHolder.binding.cardContainer.setmAspectRatio(1 / template.getAspect());

                            // With no foreground URL the foreground layer is hidden, so a recycled
                            // cell does not keep the previous template's overlay.
                            if (!TextUtils.isEmpty(template.getThumbForegroundUrl())) {
                                GlideApp.with(lanmeroActivity)
                                        .load(template.getThumbForegroundUrl())
                                        .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(templateViewHolder.binding.imageForeground);
                                templateViewHolder.binding.imageForeground.setVisibility(View.VISIBLE);
                            } else {
                                templateViewHolder.binding.imageForeground.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(template.getThumbBackgroundUrl())) {
                                GlideApp.with(lanmeroActivity)
                                        .load(template.getThumbBackgroundUrl())
                                        .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(templateViewHolder.binding.imageBackground);
                            }

                            // Important block: We are modify the center bitmap layer according to coordinate available inside template data.
                            if (!TextUtils.isEmpty(template.getCoordinate())) {
                                // Posting defers the work until after layout, when getWidth and
                                // getHeight return measured sizes instead of 0.
                                templateViewHolder.binding.imageBackground.post(() -> {
                                    // applyTemplateLayout places the cutout, shadow and reflection
                                    // views for the measured background size; when it returns true
                                    // the plain image view is hidden.
                                    if (TemplateCategoryAdapter.applyTemplateLayout(
                                            (Template) templateViewHolder.binding.imageBackground.getTag(),
                                            templateViewHolder.binding.imageCutout,
                                            templateViewHolder.binding.imageCutoutShadow,
                                            templateViewHolder.binding.imageCutoutReflection,
                                            templateViewHolder.binding.imageBackground.getWidth(),
                                            templateViewHolder.binding.imageBackground.getHeight())) {
                                        templateViewHolder.binding.image.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else {
                            // Fallback path: every layered view is hidden and only the single
                            // image view is shown.
                            templateViewHolder.binding.imageCutout.setVisibility(View.GONE);
                            templateViewHolder.binding.imageBackground.setVisibility(View.GONE);
                            templateViewHolder.binding.imageForeground.setVisibility(View.GONE);
                            templateViewHolder.binding.imageCutoutReflection.setVisibility(View.GONE);
                            templateViewHolder.binding.imageCutoutShadow.setVisibility(View.GONE);
                            templateViewHolder.binding.image.setVisibility(View.VISIBLE);

                            templateViewHolder.binding.image.setAspectRatio(1 / template.getAspect());

                            // Puts the image back at the top-left of the card so a recycled view
                            // starts from the origin.
                            templateViewHolder.binding.image.setX(0);
                            templateViewHolder.binding.image.setY(0);

                            templateViewHolder.binding.image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            templateViewHolder.binding.image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                            holder.itemView.setLayoutParams(lp);

                            // Clearing the bitmap first stops a recycled cell from showing the old
                            // thumbnail while Glide loads the new one.
                            templateViewHolder.binding.image.setImageBitmap(null);
                            GlideApp.with(lanmeroActivity)
                                    .load(template.getThumbUrl())
                                    .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(templateViewHolder.binding.image);
                        }

                    } else {
                        // Footer: it spans both columns, and its spinner shows only during a
                        // load-more.
                        ProgressViewHolder progressViewHolder = ((ProgressViewHolder) holder);
                        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) progressViewHolder.itemView.getLayoutParams();
                        lp.setFullSpan(true);
                        progressViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // Registers this fragment as the adapter's load-more listener.
            templateAdapter.setLoadMoreListener(this);
            binding.photosList.setAdapter(templateAdapter);
        } else {
            // View types equal positions, so the pool can hold a separate scrap set for each
            // position; clearing it discards holders left over from the previous list.
            binding.photosList.getRecyclerView().getRecycledViewPool().clear();
            templateAdapter.setCountAnimated(getTotalItemCount());
        }
    }

    /**
     * Templates plus footer slots: for example, 40 templates give 41 positions, and position 40 is
     * the footer.
     */
    private int getTotalItemCount() {
        return getTemplateCount() + pageSize;
    }

    /**
     * Returns 0 before the first response so the adapter starts with only the footer.
     */
    private int getTemplateCount() {
        return templateData != null ? templateData.getTemplates().size() : 0;
    }

    private void clearAdState() {
        // Passes null store data to FontManager each time the view is created.
        FontManager.getInstance().loadStoreData(null);
    }

    /**
     * Fills in selectedCategory if it is missing, then requests the page at pageOffset. Tagged
     * listings send the category's tag id, and the plain listing sends only the product id. This
     * fragment receives both the result and the error.
     */
    @Override
    protected void retryLoad() {
        super.retryLoad();
        if (selectedCategory == null) {
            selectedCategory = new TemplateCategory();
            selectedCategory.setProductId(templatizerBuilder.getProductId());
            selectedCategory.setGaName(templatizerBuilder.getGaName());
            selectedCategory.setTagId(templatizerBuilder.getTagId());
        }
        if (templatizerBuilder.hasTagListing()) {
            TemplateFeed.fetchTaggedProductTemplates(templatizerBuilder.getProductId(), selectedCategory.getTagId(), templatizerBuilder.getTemplateType(), pageOffset, this, this, isRefreshing);
        } else {
            TemplateFeed.fetchTemplatesByProduct(templatizerBuilder.getProductId(), pageOffset, this, this, isRefreshing, templatizerBuilder.getTemplateType());
        }
    }

    @Override
    protected boolean shouldTrackPurchase() {
        return false;
    }

    /**
     * Only a failed first page or refresh shows the error state. A failed load-more keeps the grid
     * and clears isLoadingMore so that a later scroll can retry.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (isActivityReady()) {
            if (!isLoadingMore) {
                updateErrorState(true);
            }
            isLoadingMore = false;
            if (isRefreshing) {
                binding.photosList.stopRefreshing();
            }
            isRefreshing = false;
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the adapter from scratch so that the pro badges and the layered previews are worked
     * out again for the new purchase state.
     */
    @Override
    public void onPurchaseChanged() {
        if (isActivityReady()) {
            super.onPurchaseChanged();
            templateAdapter = null;
            setupTemplateGrid();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                getLanmeroActivity().onBackPressed();
                break;
        }
    }

    /**
     * The root view survives across view recreation. A reused root is detached from its old parent
     * before it is returned. Each call resets paging and starts a new load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lanmeroActivity = (AppBaseActivity) getActivity();
        if (this.rootView == null) {
            binding = TemplateListingBinding.inflate(inflater);
            this.rootView = binding.getRoot();
            StaggeredGridLayoutManager layoutManager;
            // Two vertical columns, which the footer spans by using full-span params.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            binding.photosList.setLayoutManager(layoutManager);
            binding.photosList.setOnRefreshListener(this);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            templatizerBuilder = (TemplatizerBuilder) bundle.getSerializable("param");
            // Without a tag listing, the list gets a top margin of half the horizontal margin.
            if (!templatizerBuilder.hasTagListing()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.photosList.getLayoutParams();
                params.topMargin = lanmeroActivity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
                binding.photosList.setLayoutParams(params);
            }
        }

        // When the application has no processed bitmap, null is stored explicitly as the processed
        // bitmap.
        if (!LanmeroApplication.getInstance().hasProcessedBitmap()) {
            LanmeroApplication.getInstance().setProcessedBitmap(null);
        }

        binding.progressBar.setVisibility(View.VISIBLE);

        // A new view always starts again from the first page, with no load-more pending.
        isEndReached = false;
        isLoadingMore = false;
        pageOffset = 0;

        retryLoad();
        clearAdState();
        return this.rootView;
    }

    /**
     * Detaches the adapter and drops the references; the adapter callbacks and the click listeners
     * read these fields.
     */
    @Override
    public void onDestroy() {
        binding.photosList.setAdapter(null);
        templateAdapter = null;
        categoryListener = null;
        templatizerBuilder = null;
        selectedCategory = null;
        templateData = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every visible cell on resume so that badges and previews reflect any state that
        // changed while the fragment was away.
        if (templateAdapter != null) {
            templateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The response is cast to TemplateDataList. During a load-more it is appended to the existing
     * list. Otherwise, or when no list exists yet, it replaces templateData.
     */
    @Override
    public void onResponse(Object response) {
        if (isActivityReady()) {
            binding.progressBar.setVisibility(View.GONE);
            if (isRefreshing) {
                binding.photosList.stopRefreshing();
            }
            TemplateDataList templateDataList = (TemplateDataList) response;
            if (isLoadingMore && templateData != null) {
                List<Template> templates = templateDataList.getTemplates();
                // A null or empty page marks the end, so onValueChanged stops asking for more.
                if (templates != null && templates.size() > 0) {
                    templateData.getTemplates().addAll(templateDataList.getTemplates());
                } else {
                    isEndReached = true;
                }

            } else {
                templateData = templateDataList;
            }
            isRefreshing = false;
            isLoadingMore = false;

            // A response without a template list shows the error state instead of the grid.
            if (!isActivityReady() || templateData == null || templateData.getTemplates() == null) {
                updateErrorState(true);
            } else {
                updateErrorState(false);
                setupTemplateGrid();
            }
        }
    }

    /**
     * Non-static because its click handler reads the fragment's templateData, selectedCategory and
     * templatizerBuilder.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        private TemplateViewAllItemBinding binding;

        public TemplateViewHolder(TemplateViewAllItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Template template = templateData.getTemplates().get(position);
                    if (template.getProductImageId() == 72423) {
                        binding.frameBorder.setVisibility(View.VISIBLE);
                    }
                    // The analytics key uses the category's GA name when there is one, and the
                    // builder's otherwise; it is sent as "name-tagId".
                    String storeKey = !TextUtils.isEmpty(selectedCategory.getGaName()) ? selectedCategory.getGaName() : templatizerBuilder.getGaName();
                    // In templatizer mode with no processed bitmap yet, a new builder carrying
                    // this template, the product, the tag and the title opens the templatizer; tag
                    // id -1 sets the my-template flag.
                    if (!LanmeroApplication.getInstance().hasProcessedBitmap() && templatizerBuilder.isTemplatizer()) {
                        AnalyticsTracker.getInstance().logTypedEvent(getContext().getResources().getString(R.string.ga_action_all_remove_bg), storeKey + "-" + selectedCategory.getTagId(), getContext().getResources().getString(R.string.ga_templatizer));
                        String title = !TextUtils.isEmpty(selectedCategory.getDisplayName()) ? selectedCategory.getDisplayName() : templatizerBuilder.getTitle();
                        getLanmeroActivity().openTemplatizer(new TemplatizerBuilder().setTemplate(template).setProductId(templatizerBuilder.getProductId()).setTagId(selectedCategory.getTagId()).setTitle(title).setTemplateType(templatizerBuilder.getTemplateType()).setMyTemplate(selectedCategory.getTagId() == -1).setGaName(storeKey).build());
                    } else {
                        TemplatizerHelper helper = new TemplatizerHelper();
                        helper.setForceEdit(templatizerBuilder.isForceEdit());
                        // With a bitmap in templatizer mode, an exhausted quota without a purchase
                        // leads to the purchase sheet, and anything else runs the
                        // remove-background action.
                        if (templatizerBuilder.isTemplatizer()) {
                            if (templatizerBuilder.isCutoutQuotaExhausted() && !PurchaseManager.getInstance().isAllowed()) {
                                showPurchaseDialog();
                            } else {
                                helper.runRemoveBgAction(storeKey, selectedCategory.getTagId(), template, getLanmeroActivity());
                            }
                        } else {
                            // Outside templatizer mode, the template starts as a home template.
                            helper.startHomeTemplate(storeKey + "-" + selectedCategory.getTagId(), template, getLanmeroActivity(), false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for the footer; progressBar may be shown or hidden on each bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * When offline, the refresh indicator stops and a network error shows, and the loaded data
     * stays untouched. When online, paging resets to offset 0 and the next response replaces the
     * list.
     */
    @Override
    public void onRefresh() {
        if (Utils.isNetworkConnected()) {
            isRefreshing = true;
            isEndReached = false;
            pageOffset = 0;
            retryLoad();
        } else {
            binding.photosList.stopRefreshing();
            lanmeroActivity.showNetworkError();
        }
    }

    /**
     * Asks for the next page only when nothing is loading, the end has not been reached, and the
     * count is a nonzero multiple of 20. For example, 40 templates trigger a load at offset 40,
     * but 37 do not.
     */
    @Override
    public void onValueChanged(int value) {
        List<Template> templates = templateData.getTemplates();
        if (!isEndReached && !isLoadingMore && templates != null && templates.size() > 0 && templates.size() % 20 == 0) {
            isLoadingMore = true;
            pageOffset = getTemplateCount();
            isRefreshing = false;
            retryLoad();
        }
    }

    /**
     * Must be set before retryLoad runs so that the fetch and the analytics use this category; the
     * parent pager sets it every time it hands out this fragment.
     */
    public void setCategory(TemplateCategory category) {
        selectedCategory = category;
    }


    public void setListener(ActionCallback3 listener) {
        this.categoryListener = listener;
    }
}
