/*
 * Shows one template category as a paged staggered grid and returns the chosen template to the
 * calling activity. onCreateView starts retryLoad, whose response replaces templateData, or
 * appends a page while loadingMore; setupAdapter then builds or resizes the adapter, which calls
 * onValueChanged to ask for more. A tap checks pro access. In gallery mode it picks an image and
 * returns a deep link; otherwise it downloads what the option type needs and finishes with a
 * result. The setters are read at view creation and on each request.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.template.models.TemplateDataList;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.DynamicHeightImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsTracker;
import app.callback.AdapterCallback;
import app.callback.BooleanCallback;
import app.callback.UriTextCallback;
import app.convert.TemplateFeed;
import app.convert.TemplateFiles;
import app.databinding.TemplateListingBinding;
import app.glide.GlideApp;
import app.math.TemplateEditor;
import app.tools.FileUtils;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;


public class TemplateStoreListFragment extends TemplateStoreBaseFragment {
    private FilterCreater.OptionType optionType =  FilterCreater.OptionType.TEMPLATE_TEXT;
    private TemplateCategory category;
    private TemplateDataList templateData;
    private AnimatedAdapter adapter;
    private boolean loadingMore = false;
    private boolean refreshing;
    private boolean reachedEnd;
    /**
     * One extra adapter slot after the templates holds the loading-more footer.
     */
    private int headerCount = 1;
    /**
     * Index of the first template to request: 0 for a fresh load or refresh, and the current
     * template count when loading more.
     */
    private int offset;
    private int pageSize =  101;
    /**
     * Read only in gallery mode, where they are passed to pickImageForTemplate as the URL type and
     * the backdrop id.
     */
    private int partnerId = -1;
    private int resourceType = -1;
    private boolean searchMode;
    private boolean galleryMode;

    /**
     * The adapter is built once and attached to the list. Later responses only update its item
     * count, which is the template count plus headerCount.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new AnimatedAdapter();
            adapter.setData(getAdapterCount(), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // View type 0 is a template cell. Any other type is the footer, inflated
                    // against parent so it carries the grid layout params that bindViewHolder
                    // casts.
                    if(viewType==0) {
                        return new TemplateItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.template_store_item_layout,null,false));
                    }else{
                        View view = layoutInflater.inflate(R.layout.layout_blank_view, parent, false);
                        return new ProgressViewHolder(view);
                    }
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    // Positions past the templates belong to the footer, which is stretched across
                    // all columns.
                    if(position < getTemplateCount()) {
                        Template template = templateData.getTemplates().get(position);
                        final TemplateItemHolder templateItemHolder = (TemplateItemHolder) viewHolder;
                        // The thumbnail ratio is the inverse of the template aspect, so aspect 2
                        // gives 0.5. The click handler reads back the position tag set here.
                        templateItemHolder.thumbnail.setAspectRatio(1.0f / template.getAspect());
                        viewHolder.itemView.setTag(position);

                        // The pro badge shows only for pro templates while purchases do not allow
                        // them.
                        templateItemHolder.itemView.findViewById(R.id.proIconStoreItem).setVisibility(!template.isPro() || PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
                        GlideApp.withFragment(lanmeroActivity).load(template.getThumbUrl())
                                .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                .transition(DrawableTransitionOptions.withCrossFade()).into(templateItemHolder.thumbnail);
                    }else {
                        ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);

                        // The footer spinner is visible only while a next page is loading.
                        ProgressViewHolder progressViewHolder = (ProgressViewHolder)viewHolder;
                        progressViewHolder.progressBar.setVisibility(loadingMore ? View.VISIBLE:View.GONE);
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    if(position < getTemplateCount())
                        return 0;
                    else
                        return 1;
                }
            });
            // The adapter calls the fragment's onValueChanged to trigger loading more.
            adapter.setLoadMoreListener(TemplateStoreListFragment.this);
            binding.photosList.setAdapter(adapter);
        } else {
            adapter.refreshCount(getAdapterCount());
        }
    }


    private class TemplateItemHolder extends RecyclerView.ViewHolder {
        private DynamicHeightImageView thumbnail;

        public TemplateItemHolder(View v) {
            super(v);
            thumbnail = (DynamicHeightImageView) v.findViewById(R.id.image);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in bindViewHolder gives the template's index in the current
                    // data.
                    int position = (int) v.getTag();
                    final Template template = templateData.getTemplates().get(position);
                    // Free templates open for everyone and pro ones only when purchases allow
                    // them; otherwise the pro page opens.
                    if (PurchaseManager.getInstance().isAllowed() || !template.isPro()) {
                        if(galleryMode){
                            pickImageForTemplate(template,position,resourceType,partnerId);

                        }else {
                            // The analytics label comes from getOptionLabel, for example
                            // "Stickers" for the sticker type.
                            AnalyticsTracker.getInstance().logValuedEvent("ActionTemplateStore", category.getGaName(), getOptionLabel(), "Static");
                            onTemplateSelected(template);
                        }
                    } else {
                        lanmeroActivity.openProPage();
                    }

                }
            });
        }
    }

    private void onTemplateSelected(final Template template) {
        if (lanmeroActivity.isActivityAlive()&&template!=null) {
            // Illustrations and stickers need only their single image file. It is downloaded,
            // loaded into the editor project by returnWithFonts, and then returned.
            if(optionType== FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS||optionType==FilterCreater.OptionType.TEMPLATE_STICKER){
                final ArrayList<String> urls = new ArrayList<>();
                urls.add(template.getImgUrl());
                lanmeroActivity.showProcessingDialog(true);
                TemplateFiles.downloadAssets(urls, new BooleanCallback() {
                    @Override
                    public void onBoolean(boolean result) {
                        if (lanmeroActivity.isActivityAlive()) {
                            if (result) {
                                returnWithFonts(template, urls);
                            } else {
                                lanmeroActivity.showErrorResId(R.string.error_loading_media);
                            }
                            lanmeroActivity.hideProgress();
                        }
                    }

                });
            }else{
                if(template.getImageData()!=null) {
                    // The TEMPLATE type returns the template through the application object
                    // without downloading anything, with or without image data. Other types need
                    // image data and go through loadTemplate, ending in onTemplateClick.
                    if(optionType== FilterCreater.OptionType.TEMPLATE) {
                        Intent returnIntent = new Intent();
                        LanmeroApplication.getInstance().setTemplate(template);
                        returnIntent.putExtra("param2", optionType);
                        lanmeroActivity.setResult(Activity.RESULT_OK, returnIntent);
                        lanmeroActivity.finish();
                    }else {
                        showProcessingDialog(lanmeroActivity,template);
                        loadTemplate(new OnTemplateReadyListener() {
                            @Override
                            public void onTemplateReady(Template t) {
                                onTemplateClick(t);
                            }
                        }, lanmeroActivity, template);
                    }
                }else{
                    if(optionType== FilterCreater.OptionType.TEMPLATE){
                        Intent returnIntent = new Intent();
                        LanmeroApplication.getInstance().setTemplate(template);
                        returnIntent.putExtra("param2", optionType);
                        lanmeroActivity.setResult(Activity.RESULT_OK, returnIntent);
                        lanmeroActivity.finish();
                    }else {
                        // Without image data, only the TEMPLATE type can proceed.
                        lanmeroActivity.showErrorResId(R.string.error_loading_media);
                    }
                }


            }
        }
    }

    /**
     * Opens the gallery and, once an image is picked, returns it with a deep link built from
     * backdropId and the product id. A null URI does nothing. A URI whose path resolves to an
     * existing file is replaced by a file URI.
     */
    public void pickImageForTemplate(final Template template, final int position,final int urlTypeId,final int backdropId ) {
        final AppBaseActivity activity = (AppBaseActivity) this.getContext();
        UriTextCallback callback = new UriTextCallback() {

            @Override
            public void onUriSelected(Uri uri, String tag) {
                if(uri != null) {
                    LanmeroApplication.getInstance().setCurrentBitmap(null);
                    String filePath = FileUtils.getPath(activity, uri);
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            uri = Uri.fromFile(new File(filePath));
                        }
                    }
                    // The URL type decides both the deep-link path and the drawer id sent back as
                    // FILTER_ID.
                    boolean isBackdrop = urlTypeId == UrlTypes.TYPE.backdrop.getType();
                    // For example, backdropId 12 and product id 345 give
                    // "editor.example/backdrop/12/345", the form the editor's tools read.
                    String deepLink  = isBackdrop ? "editor.example/"+"backdrop/":"editor.example/"+"sticker/";
                    deepLink += backdropId+"/"+template.getProductImageId();
                    Intent intent = new Intent();
                    intent.putExtra("IMAGE_URI",uri);
                    intent.putExtra("DEEPLINK_URL",deepLink);
                    intent.putExtra("FILTER_ID",isBackdrop? R.id.drawer_social_backdrop:R.id.drawer_instant_stickers);
                    lanmeroActivity.setResult(Activity.RESULT_OK,intent);
                    lanmeroActivity.finish();

                }
            }

            @Override
            public void onTextChanged(String text) {
            }


            @Override
            public void onBitmapSelected(Bitmap bitmap) {
            }
        };

        activity.openGalleryForResult(callback, GalleryActivity.PAGE.GALLERY);
    }


    /**
     * Stores the template on the application object, returns the option type as param2 and closes
     * the activity.
     */
    private void returnTemplateResult(Template template, boolean isLutLoaded) {
        Intent returnIntent = new Intent();
        LanmeroApplication.getInstance().setTemplate(template);
        returnIntent.putExtra("param2", optionType);
        lanmeroActivity.setResult(Activity.RESULT_OK, returnIntent);
        lanmeroActivity.finish();
    }


    @Override
    protected void retryLoad() {
        super.retryLoad();

        // Without a category no request is made, and the progress bar stays as the caller left it.
        if(category == null){
            return;
        }

        Response.Listener<TemplateDataList> lis = new Response.Listener<TemplateDataList>() {
            @Override
            public void onResponse(TemplateDataList list) {
                binding.progressBar.setVisibility(View.GONE);
                if (refreshing) {
                    binding.photosList.stopRefreshing();
                }
                // While loading more, a non-empty page is appended and an empty page marks the
                // end. Every other response replaces the whole list.
                if (loadingMore && templateData != null) {
                    List<Template> templates = list.getTemplates();
                    if (templates != null && templates.size() > 0) {
                        templateData.getTemplates().addAll(list.getTemplates());
                    } else {
                        reachedEnd = true;
                    }
                } else {
                    templateData = list;
                }

                refreshing = false;
                loadingMore = false;

                // A null list, a null template list or a finished activity shows the error panel
                // instead of the grid.
                if (!lanmeroActivity.isActivityAlive() || templateData == null || templateData.getTemplates() == null) {
                    updateErrorState(true);
                } else {
                    updateErrorState(false);
                    setupAdapter();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed next page keeps the existing grid and shows no error panel.
                if (!loadingMore) {
                    updateErrorState(true);
                }
                if (refreshing) {
                    binding.photosList.stopRefreshing();
                }
                refreshing = false;
                loadingMore = false;
                binding.progressBar.setVisibility(View.GONE);
            }
        };

        // Search mode queries by product and otherwise by placement, both with the current offset
        // and page size. The refreshing flag is passed on to the feed as well.
        if(searchMode) {
            TemplateFeed.fetchTemplatesByProduct(category.getProductId(), offset,lis, errorListener,refreshing,pageSize);
        }else {
            TemplateFeed.fetchPlacementTemplates(category.getProductId(), offset, lis, errorListener,refreshing,pageSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept between creations. A reused root is detached from its old parent,
        // since a view can have only one parent. Each creation resets paging and starts a fresh
        // load.
        if (this.rootView == null) {
            binding = TemplateListingBinding.inflate(inflater);
            this.rootView = binding.getRoot();
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
            binding.photosList.setLayoutManager(staggeredGridLayoutManager);
            binding.photosList.setOnRefreshListener(this);
        } else {
            if (this.rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) this.rootView.getParent();
                parent.removeView(rootView);
            }
        }
        reachedEnd = false;
        loadingMore = false;
        offset = 0;
        binding.progressBar.setVisibility(View.VISIBLE);
        retryLoad();

        return this.rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0. Without a network the spinner stops at once and a
        // network error is shown.
        if(Utils.isNetworkConnected()){
            refreshing = true;
            reachedEnd = false;
            offset = 0;
            retryLoad();
        }else{
            binding.photosList.stopRefreshing();
            lanmeroActivity.showNetworkError();
        }

    }

    @Override
    public void onValueChanged(int value) {

        List<Template> templates = templateData.getTemplates();

        // More is requested only when the list is not finished, no page is in flight and its size
        // is a non-zero multiple of 20. So 40 templates request offset 40, while 37 trigger no
        // request.
        if (!reachedEnd && !loadingMore && templates != null && templates.size() > 0 && templates.size() % 20 == 0) {
            loadingMore = true;
            offset = getTemplateCount();
            refreshing = false;
            retryLoad();
        }
    }

    private int getAdapterCount() {
        return getTemplateCount() + headerCount;
    }


    private String getOptionLabel() {
        switch (optionType) {
            case TEMPLATE_TEXT: {
                return "Text";
            }
            case TEMPLATE_SHAPE: {
                return "Shape";
            }
            case TEMPLATE_ILLUSTRATIONS: {
                return "Illustrations";
            }
            case TEMPLATE_STICKER: {
                return "Stickers";
            }
            case TEMPLATE:
                return "Template";
            case FONT_STORE:
                return "Font";
            default:
                return "Others";
        }

    }

    private int getTemplateCount(){
        return templateData != null ? templateData.getTemplates().size() : 0;
    }

    /**
     * Shape, illustration, sticker and backdrop grids use 3 columns and the rest use 2. The count
     * is read when onCreateView creates the layout manager.
     */
    private int getSpanCount() {
        switch (optionType) {
            case TEMPLATE_SHAPE:
            case TEMPLATE_ILLUSTRATIONS:
            case TEMPLATE_STICKER:
            case BACKDROP:
                return 3;
            default:
                return 2;
        }
    }


    private void onTemplateClick(Template template) {
        returnWithFonts(template, template.getAssetUrls());
    }

    /**
     * Loads the given files into the editor project and then returns the template. A null list
     * returns nothing.
     */
    private void returnWithFonts(final Template template, List<String> result) {
        if (result != null) {
            TemplateEditor.getInstance().getProject().loadBitmaps((ArrayList<String>) result, new BooleanCallback() {
                @Override
                public void onBoolean(boolean result) {
                    returnTemplateResult(template, result);
                }

            });
        }
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Needed before the view is created, because retryLoad makes no request without a category.
     */
    public void setCategory(TemplateCategory category) {
        this.category = category;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setGalleryMode(boolean galleryMode) {
        this.galleryMode = galleryMode;
    }

    /**
     * Sets the column count, the selection path and the analytics label. The column count does not
     * change once the view exists.
     */
    public void setOptionType(FilterCreater.OptionType optionType) {
        this.optionType = optionType;
    }
}
