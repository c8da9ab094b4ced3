/*
 * A fragment with two horizontal lists for picking a batch background: a category row
 * (primaryCache) and a row of background thumbnails (secondaryCache) for the selected category.
 * updateView builds the category row and chooses the start category, restoring it from the
 * editor's statusText when set. fetchProductBackground then loads that category's product images,
 * refreshes the thumbnail count and posts a scroll to the current selection. Picking a thumbnail
 * or a gallery image builds a Template from a JSON base, places the background with
 * applyBackgroundImage, caches the bitmap in the application's filter bitmap map, attaches the
 * editor's selected item and hands the template to the activity's BatchTemplateFragment. The two
 * paths share selectedCategory, selectedTemplateId, awaitingTemplate and the TemplateEditor
 * instance.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.BatchBGItemData;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.view.BatchTemplateFragment;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.callback.UriTextCallback;
import app.convert.TemplateFeed;
import app.core.BitmapHelper;
import app.core.TemplateEditor;
import app.databinding.BatchMainViewBinding;
import app.glide.GlideApp;
import app.tools.FileUtils;
import editor.LoadingIndicator;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * list fragment for background (BG)
 */
public class BatchBackgroundFragment extends TemplateListFragment {
    /**
     * Base template for the gallery path. showGalleryBitmap parses it with Gson and excludes
     * static and protected fields, then overwrites the background image name and position through
     * applyBackgroundImage. The catalog path uses BatchTemplateFragment.defaultTemplateJson
     * instead of this string.
     */
    public static String defaultTemplateJson = "{\"aspect\":\"0\",\"blendType\":0,\"categoryId\":-1,\"categoryIndex\":0,\"dimension\":\"0\",\"dtAnimated\":0,\"format\":0,\"imageData\":{\"alpha\":1.0,\"assetArray\":[],\"bgImageObj\":{\"active\":0,\"defaultPosOnce\":false,\"defaultReplaced\":false,\"isEditingFlow\":false,\"loop\":0,\"overlayAlpha\":0.0,\"trimEnd\":0,\"trimStart\":0,\"volumeFactor\":0,\"addOutline\":false,\"aspectWH\":1.0,\"blurStrength\":0.0,\"filter\":0,\"filterValue\":0.0,\"imageType\":0,\"imageUid\":0,\"imgName\":\"https://backdrops.example/hd/backdrop/Effects/Bokeh/003.jpg\",\"outlineColor\":\"#FFFFFF\",\"outlineOpacity\":1.0,\"outlineThickness\":0.6,\"outlineUsed\":false,\"width\":1.0,\"xPos\":0.0,\"yPos\":0.0,\"resizeAnchorPoint\":0},\"designItems\":[{\"addReflection\":false,\"addShadow\":false,\"addedFirstTimeShadow\":false,\"angle\":0.0,\"aspect\":0.8922412991523743,\"box\":{\"alpha\":1.0,\"aspectFitMask\":true,\"aspectRatio\":1.1239999532699585,\"assetArray\":[\"https://images.example/hd/images/stproductshowcasev0523bpng/010.png\"],\"bgImageAspectHW\":0.0,\"borderColor\":\"#000000\",\"borderWidth\":0.0,\"entityType\":0,\"fillFrame\":false,\"hideBorder\":false,\"imageUid\":0,\"imgArray\":[{\"addOutline\":false,\"adjust\":\"0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0\",\"aspectWH\":0.8896797299385071,\"blurStrength\":0.0,\"filter\":0,\"filterValue\":0.5,\"imageType\":0,\"imageUid\":1,\"imgName\":\"https://images.example/hd/images/stproductshowcasev0523bpng/010.png\",\"outlineColor\":\"#ffffff\",\"outlineOpacity\":1.0,\"outlineThickness\":0.6000000238418579,\"outlineUsed\":false,\"width\":0.7079999446868896,\"xPos\":0.147061288356781,\"yPos\":0.14480715990066528,\"resizeAnchorPoint\":0}],\"isCutout\":true,\"isImgBehind\":0,\"isMultiImageAnimation\":false,\"lUnliked\":false,\"maintainAspect\":0,\"maskCenterX\":0.0,\"maskCenterY\":0.0,\"maskWidth\":0.0,\"overlayAdd\":false,\"overlayAlpha\":0.0,\"overlayColor\":\"#ffffff\",\"showMaskingOptions\":false,\"svgUrl\":\"default_svg_stroke\",\"resizeAnchorPoint\":0},\"designEntityId\":0,\"designZOrder\":0,\"hFlipped\":false,\"index\":0,\"inputScale\":1.0,\"isLocked\":false,\"isLogo\":false,\"isUserAdded\":false,\"isVisible\":true,\"itemType\":0,\"pro\":0,\"reflectionGap\":0.10000000149011612,\"reflectionLength\":1.0,\"reflectionOpacity\":0.800000011920929,\"replaceAnchor\":0,\"shadowBlur\":0.6000000238418579,\"shadowColor\":\"#000000\",\"shadowColorAltered\":\"#000000\",\"shadowOpacity\":0.6000000238418579,\"vFlipped\":false,\"width\":0.7079999446868896,\"xPos\":0.14600002765655518,\"yPos\":0.14600002765655518,\"resizeAnchorPoint\":0}],\"hRatio\":1.0,\"isCollageTemplate\":false,\"isTransparent\":false,\"ratio\":1.0,\"wRatio\":1.0,\"resizeAnchorPoint\":0},\"imageDisplayNameId\":13000,\"imageFormat\":0,\"imageJson\":\"{\\n  \\\"templateColors\\\" : [\\n\\n  ],\\n  \\\"animatable\\\" : true,\\n  \\\"assetArray\\\" : [\\n\\n  ],\\n  \\\"bgHidden\\\" : 0,\\n  \\\"version\\\" : 0,\\n  \\\"bgAutomationType\\\" : 0,\\n  \\\"wRatio\\\" : 1,\\n  \\\"bgColor\\\" : \\\"#FFFFFF\\\",\\n  \\\"ratio\\\" : 1,\\n  \\\"recentColors\\\" : [\\n\\n  ],\\n  \\\"socialPlatformId\\\" : 8,\\n  \\\"jsonVer\\\" : 0,\\n  \\\"sizeHeigth\\\" : 1080,\\n  \\\"alpha\\\" : 1,\\n  \\\"hRatio\\\" : 1,\\n  \\\"sizeWidth\\\" : 1080,\\n  \\\"designItems\\\" : [\\n    {\\n      \\\"shadowColor\\\" : \\\"#000000\\\",\\n      \\\"itemType\\\" : 0,\\n      \\\"designEntityId\\\" : 0,\\n      \\\"yPos\\\" : 0.14600002765655518,\\n      \\\"vFlipped\\\" : false,\\n      \\\"nonEditable\\\" : false,\\n      \\\"aspect\\\" : 0.89224129915237427,\\n      \\\"hFlipped\\\" : false,\\n      \\\"xPos\\\" : 0.14600002765655518,\\n      \\\"shadowColorAltered\\\" : \\\"#000000\\\",\\n      \\\"shadowBlur\\\" : 0.60000002384185791,\\n      \\\"angle\\\" : 0,\\n      \\\"designZOrder\\\" : 0,\\n      \\\"isUserAdded\\\" : false,\\n      \\\"isLocked\\\" : false,\\n      \\\"addShadow\\\" : false,\\n      \\\"isDummy\\\" : false,\\n      \\\"addReflection\\\" : false,\\n      \\\"width\\\" : 0.70799994468688965,\\n      \\\"anchorPoint\\\" : 0,\\n      \\\"shadowOpacity\\\" : 0.60000002384185791,\\n      \\\"isHidden\\\" : false,\\n      \\\"box\\\" : {\\n        \\\"parentGroupId\\\" : 0,\\n        \\\"aspectRatio\\\" : 1.1239999532699585,\\n        \\\"isCutout\\\" : true,\\n        \\\"assetArray\\\" : [\\n          \\\"https:\\\\/\\\\/images.example\\\\/hd\\\\/images\\\\/stproductshowcasev0523bpng\\\\/010.png\\\"\\n        ],\\n        \\\"borderWidth\\\" : 0,\\n        \\\"overlayAdd\\\" : false,\\n        \\\"svgParentGroupId\\\" : 0,\\n        \\\"rUnliked\\\" : false,\\n        \\\"overlayAlpha\\\" : 0,\\n        \\\"replaceAnchor\\\" : 0,\\n        \\\"aspectFitMask\\\" : true,\\n        \\\"svgUrl\\\" : \\\"default_svg_stroke\\\",\\n        \\\"pathReversed\\\" : 0,\\n        \\\"maskCenterX\\\" : 0,\\n        \\\"overlayColor\\\" : \\\"#ffffff\\\",\\n        \\\"fillFrame\\\" : false,\\n        \\\"maskCenterY\\\" : 0,\\n        \\\"maintainAspect\\\" : 0,\\n        \\\"isMultiImageAnimation\\\" : false,\\n        \\\"lUnliked\\\" : false,\\n        \\\"alpha\\\" : 1,\\n        \\\"imgAspectRatioHW\\\" : 1.1239999532699585,\\n        \\\"showDynamicMedia\\\" : false,\\n        \\\"imgArray\\\" : [\\n          {\\n            \\\"trimEnd\\\" : 60000,\\n            \\\"parentGroupId\\\" : 0,\\n            \\\"volumeFactor\\\" : 1,\\n            \\\"active\\\" : 0,\\n            \\\"yPos\\\" : 0.14480715990066528,\\n            \\\"defaultPosOnce\\\" : true,\\n            \\\"filterInitialized\\\" : true,\\n            \\\"aspectWH\\\" : 0.88967972993850708,\\n            \\\"filter\\\" : 0,\\n            \\\"xPos\\\" : 0.14706128835678101,\\n            \\\"hFlipped\\\" : false,\\n            \\\"vFlipped\\\" : false,\\n            \\\"overlayAdd\\\" : false,\\n            \\\"outlineColor\\\" : \\\"#ffffff\\\",\\n            \\\"trimStart\\\" : 0,\\n            \\\"overlayAlpha\\\" : 0,\\n            \\\"overlayColor\\\" : \\\"#ffffff\\\",\\n            \\\"outlineOpacity\\\" : 1,\\n            \\\"addOutline\\\" : false,\\n            \\\"adjust\\\" : \\\"0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0\\\",\\n            \\\"imgName\\\" : \\\"https:\\\\/\\\\/images.example\\\\/hd\\\\/images\\\\/stproductshowcasev0523bpng\\\\/010.png\\\",\\n            \\\"defaultReplaced\\\" : true,\\n            \\\"width\\\" : 0.70799994468688965,\\n            \\\"loop\\\" : 0,\\n            \\\"imageUid\\\" : 1,\\n            \\\"isEditingFlow\\\" : false,\\n            \\\"blurStrength\\\" : 0,\\n            \\\"outlineThickness\\\" : 0.60000002384185791,\\n            \\\"filterValue\\\" : \\\"0.50\\\",\\n            \\\"imageType\\\" : 0\\n          }\\n        ],\\n        \\\"isOverlay\\\" : false,\\n        \\\"isFXActive\\\" : 0,\\n        \\\"imageUid\\\" : 0,\\n        \\\"maskWidth\\\" : 0,\\n        \\\"entityType\\\" : 0,\\n        \\\"borderColor\\\" : \\\"#000000\\\",\\n        \\\"isImgBehind\\\" : 0,\\n        \\\"hideBorder\\\" : false\\n      },\\n      \\\"xShadowPos\\\" : 0.75,\\n      \\\"yShadowPos\\\" : 0.75,\\n      \\\"reflectionGap\\\" : 0.10000000149011612,\\n      \\\"reflectionLength\\\" : 1,\\n      \\\"reflectionOpacity\\\" : 0.80000001192092896\\n    }\\n  ],\\n  \\\"sceneId\\\" : 0,\\n  \\\"formatId\\\" : 2\\n}\",\"imgUrl\":\"https://backdrops.example/hd/backdrop/Effects/Bokeh/003.jpg\",\"isCustom\":false,\"isSavableTemplate\":true,\"mAspect\":1.0,\"maintainAspect\":0,\"opacity\":\"3.3\",\"pro\":1,\"productImageId\":56583,\"recentColors\":[\"#FFFFFF\",\"#000000\"],\"repeat\":0,\"socialPlatformId\":0,\"templateTypeByFeature\":\"0\",\"thumbUrl\":\"https://backdrops.example/backdrop/Effects/Bokeh/thumb/003.jpg\",\"resizeAnchorPoint\":0}";
    /**
     * Created at most once in createView and reused afterwards, then set to null in onDetach.
     * Delayed and network callbacks check it before touching views.
     */
    private BatchMainViewBinding binding;
    /**
     * Item view of the gallery cell, kept so that picking a catalog thumbnail can reset that cell
     * by calling showGalleryBitmap(null, galleryCellView, null).
     */
    private View galleryCellView = null;
    /**
     * Stays true until the first successful fetchProductBackground response. While it is true,
     * every non-gallery position reports view type 2 instead of 1. It is never set back to true.
     */
    private boolean awaitingTemplate = true;
    /**
     * Holder most recently created by createBgCell. onItemRemoved reads it when the header at
     * position 0 binds, and onDetach clears it.
     */
    private RecyclerView.ViewHolder bgCellHolder;
    /**
     * Product image id, as a string, of the highlighted thumbnail. Each thumbnail's bgView is
     * shown only when its id equals this value. A gallery pick sets it to "-1".
     */
    private String selectedTemplateId;
    private BatchTemplateData batchData;

    /**
     * Keeps the data for createView. The tool decides whether the thumbnail list reserves slot 0
     * for the gallery cell.
     */
    public BatchBackgroundFragment(BatchTemplateData batchData, FilterCreater.TOOLS tool) {
        this.batchData = batchData;
        filterTool = tool;
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int layoutId) {
        // Stored before onResponse runs, because the adapters and callbacks built later inflate
        // layouts and load images through this activity.
        this.activity = activity;
        if (binding == null)
            binding = BatchMainViewBinding.inflate(LayoutInflater.from(activity));
        // Passes the data given at construction to the inherited onResponse on every createView
        // call, not only the first one.
        onResponse(batchData);
        // The root view is reused across calls. Android throws if a view that still has a parent
        // is added to another container, so the root is detached from any earlier parent first.
        if (binding.getRoot().getParent() != null)
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());

        return binding.getRoot();
    }

    /**
     * Loads the product images of the category at `position` and stores them as that category's
     * templates. productId goes through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException before any request is made.
     */
    private void fetchProductBackground(final int position, final String productId) {
        TemplateFeed.fetchProductBatch(Integer.parseInt(productId), 0, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object resp) {
                Log.e("batch-Bg", "onResponse()  : ");
                Log.e("batch-Bg", "productId  : " + productId);
                // selectedCategory changes only when the response arrives, so until then the
                // thumbnail row keeps showing the previous category's templates.
                selectedCategory = categories.get(position);
                selectedCategory.setTemplates(((BatchBGItemData) resp).getBody().storeProductImages);
                // The count includes slot 0 for the gallery cell, which only the batch background
                // tool shows. Three templates give a count of 4 there.
                secondaryCache.refreshCount(getAdapterItemCount());
                if (binding != null) {
                    // Hides the loading view and shows the thumbnails, then posts the scroll that
                    // brings the current category and template into view.
                    toggleProgress(false);
                    scrollToSelected();
                }
                // Set after the count refresh, so rows already bound as type 2 only switch to type
                // 1 when the adapter next rebinds them.
                awaitingTemplate = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The error path hides progress but leaves selectedCategory and awaitingTemplate
                // unchanged.
                if (binding != null)
                    toggleProgress(false);
            }
        }, false, 101);
        // These notifications run right after the request is queued, not when it completes. They
        // redraw both rows with the current search text and selection.
        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }
    }

    /**
     * Opens the gallery page and, when a URI comes back, decodes it and passes the bitmap to
     * showGalleryBitmap. The activity must be an AppBaseActivity for the cast to work. Only the
     * URI callback is acted on; the bitmap and text callbacks do nothing.
     */
    private void pickImageFromGallery(final LanmeroBaseActivity act, final View v) {
        AppBaseActivity activity = (AppBaseActivity) act;

        activity.openGalleryWithToolsAndFlag(new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String overlayId) {
                // Clears the application's shared bitmap, then swaps a content URI for a file URI
                // when the path resolves to an existing file. Otherwise the original URI is kept.
                if (uri != null) {
                    LanmeroApplication.getInstance().setBitmap(null);
                    String path = FileUtils.getPath(getAppContext(), uri);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            uri = Uri.fromFile(file);
                        }
                    }

                }
                Bitmap b = BitmapHelper.decodeFromUri(uri, activity);
                // A failed decode leaves the gallery cell and the template unchanged.
                if (b != null) {
                    showGalleryBitmap(b, v, uri);
                }
            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }

            @Override
            public void onTextChanged(String text) {
            }
        }, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.EDITOR, FilterCreater.TOOLS.BATCH_BACKGROUND,false);
    }

    /**
     * A non-null bitmap shows the picked image in the gallery cell and loads a new template built
     * around it. A null bitmap returns the cell to its add state. Both branches then redraw both
     * lists. v is the view under which the cell's children are looked up.
     */
    private void showGalleryBitmap(Bitmap bitmap, View v, Uri uri) {
        final ImageView imageView = v.findViewById(R.id.img_gallery);
        if (bitmap != null) {
            imageView.setVisibility(View.VISIBLE);
            // Same center-crop-then-round pipeline as loadThumbnail, with an 8dp corner radius.
            GlideApp.with(activity).asBitmap().load(bitmap)
                    .apply(new RequestOptions()
                            .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp))))
                    ).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            v.findViewById(R.id.view_gallery_bg).setVisibility(View.VISIBLE);
            v.findViewById(R.id.bgView).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.img_add_replace_overlay)).setImageResource(R.drawable.ic_replace_overlay);
            v.findViewById(R.id.img_add_replace_overlay).setVisibility(View.VISIBLE);

            // Parsed fresh on every pick, so edits made to an earlier gallery template do not
            // carry over.
            Template newTemplate = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                    .create()
                    .fromJson(defaultTemplateJson, Template.class);

            newTemplate.setCategoryId(newTemplate.getCategoryId());

            // uri.getPath() is the cache key, the background image name and the path given to
            // loadTemplate. All three use the same string.
            LinkedHashMap<String, Bitmap> cacheBitmaps = new LinkedHashMap<>();
            cacheBitmaps.put(uri.getPath(), bitmap);
            cacheBitmaps(cacheBitmaps);

            // The editor's selected item is appended first. Overlay data and mask are then
            // cleared, and only after that is the background placed.
            attachBackgroundItem(newTemplate);
            newTemplate.getImageData().setOverlayData(null);
            newTemplate.getImageData().setOverlayMask(null);
            applyBackgroundImage(newTemplate, uri.getPath());

            // The editor is marked not ready and its resize item is cleared before the resize is
            // applied to the new template.
            TemplateEditor.peekInstance().setReady(false);

            TemplateEditor.peekInstance().setResizeItem(null);
            ((BatchTemplateFragment) activity.getFragment()).applyResizeForTemplate(true, newTemplate);

            // Labels are cleared before loadTemplate so none from the previous template remain.
            TemplateEditor.peekInstance().labels.clear();
            ((BatchTemplateFragment) activity.getFragment()).loadTemplate(newTemplate, uri.getPath());

            // The highlight moves off the catalog thumbnails when they rebind.
            selectedTemplateId = "-1";
        } else {
            // The reset branch hides the preview, its background views and the selection view, and
            // shows the add icon again.
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
            v.findViewById(R.id.view_gallery_bg).setVisibility(View.GONE);
            v.findViewById(R.id.bgView).setVisibility(View.GONE);
            v.findViewById(R.id.bgView).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.img_add_replace_overlay)).setImageResource(R.drawable.selector_add_replace_overlay);
            v.findViewById(R.id.img_add_replace_overlay).setVisibility(View.VISIBLE);
        }
        if(secondaryCache!=null)
        secondaryCache.notifyDataSetChanged();
        if(primaryCache!=null)
        primaryCache.notifyDataSetChanged();
    }

    /**
     * Places the background image to cover the canvas. Width is scaled to the project aspect when
     * the canvas is wider than tall. The image is then centered on the overflowing axis. Because
     * the aspect ratio is forced to 1, height always equals width.
     */
    private void applyBackgroundImage(final Template selected, final String imgUrl) {

        BGImage bgImage = selected.getImageData().getBackgroundImage();
        double projectAspect = selected.getAspect();
        // A template without a background image gets a new BGImage, so the method always leaves
        // one set on the template.
        if (bgImage == null) {
            bgImage = new BGImage();
        }

        bgImage.setImageName(imgUrl);
        bgImage.setAspectRatio(1f);

        // Example: aspect 2 gives width 2. With aspect 0.5 or 1, width stays 1.
        if (projectAspect > 1) {
            bgImage.setWidth(1f * projectAspect);
        } else {
            bgImage.setWidth(1.0);
        }

        double width = bgImage.getWidth();
        double height = width / bgImage.getAspectRatio();

        double bgXPos = 0.0;
        double bgYPos = 0.0;

        // center the background along the axis where it overflows the canvas
        if (projectAspect > 1) {
            // Aspect 2 gives x = 0.5 - 2/2 = -0.5, so half of the extra width overflows on each
            // side, and y stays 0.
            bgXPos = 0.5 - (width / 2.0);
        } else {
            // Aspect 0.5 gives y = 0.5 - 1/(0.5*2) = -0.5. Aspect 1 gives y = 0. Aspect 0 gives
            // negative infinity, because double division does not throw.
            bgYPos = 0.5 - (height / (projectAspect * 2.0));
        }

        bgImage.setX(bgXPos);
        bgImage.setY(bgYPos);

        selected.getImageData().setBackgroundImage(bgImage);
    }

    /**
     * Scrolls the category row to startPage and the thumbnail row to the template whose id matches
     * the editor's tag. With no tag, the template target is index 0.
     */
    private void scrollToSelected() {
        int targetIndex = 0;

        if (!TextUtils.isEmpty(TemplateEditor.peekInstance().getTag())) {
            targetIndex = indexOfTemplate(TemplateEditor.peekInstance().getTag());
            selectedTemplateId = TemplateEditor.peekInstance().getTag();
        }
        final int index = targetIndex;
        // Runs 200 ms later on the main looper so both adapters have processed their count
        // refresh. By then the fragment may have detached, hence the binding check.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding == null)
                    return;
                // The header count shifts the category target. startPage 0 scrolls to position 1,
                // and startPage -1 scrolls to position 0.
                primaryTask.setTargetPosition(startPage + getHeaderCount());
                ((LinearLayoutManager) getCategoryRecycler().getLayoutManager()).startSmoothScroll(primaryTask);
                // Out-of-range indexes, including -1 from a failed lookup, skip the template
                // scroll. With the batch background tool, index 2 targets position 3 because of
                // the gallery slot.
                if (index >= 0 && index < selectedCategory.getTemplates().size()) {
                    secondaryTask.setTargetPosition(filterTool == FilterCreater.TOOLS.BATCH_BACKGROUND ? index + 1 : index);
                    ((LinearLayoutManager) getTemplateRecycler().getLayoutManager()).startSmoothScroll(secondaryTask);
                }
            }
        }, 200);
    }

    /**
     * Shows either the thumbnail list or the loading view, never both at once.
     */
    private void toggleProgress(boolean loading) {
        getTemplateRecycler().setVisibility(loading ? View.GONE : View.VISIBLE);
        getLoadingView().setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the category adapter's bind for header positions. Only position 0 is handled:
     * its selection views follow isRequesting. bgCellHolder is set by then because createBgCell
     * builds the holder for that header.
     */
    @Override
    protected void onItemRemoved(int position) {
        super.onItemRemoved(position);
        if (position != 0)
            return;

        bgCellHolder.itemView.findViewById(R.id.viewBg_cell).setVisibility(isRequesting ? View.VISIBLE : View.GONE);
        bgCellHolder.itemView.findViewById(R.id.img_tick_cell).setVisibility(isRequesting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataLoaded() {
        // The thumbnail adapter and its scroller are created only on the first call. Later calls
        // only refresh the count, and only once a category is selected.
        if (secondaryCache == null) {
            secondaryTask = new LoadingIndicator(activity);
            secondaryCache = new AnimatedAdapter();
            binding.topDivider.setVisibility(View.VISIBLE);
            secondaryCache.setData(getAdapterItemCount(), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = null;

                    // View type 0 is the gallery cell. Types 1 and 2 both use the thumbnail
                    // layout.
                    if (viewType == 0) {
                        holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_overlay_batch_gallery, null, false));
                    } else if (viewType == 1) {
                        holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_overlay_thumb, null, false));
                    }

                    if (viewType == 0) {
                        holder.itemView.findViewById(R.id.cl_overlay_gallery).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // pageStep is set to -1 before the gallery opens, then the tap is
                                // logged.
                                pageStep = -1;
                                AnalyticsTracker.getInstance().logTypedEvent(getAppContext().getResources().getString(R.string.ga_action_batch_design),
                                        getAppContext().getResources().getString(R.string.ga_gallery), getAppContext().getResources().getString(R.string.ga_background));
                                pickImageFromGallery(activity, view);
                            }
                        });
                        holder.itemView.findViewById(R.id.tv_gallery_overlay).setVisibility(View.GONE);
                        // Stored so the catalog path can later reset this cell.
                        galleryCellView = holder.itemView;
                    }


                    if (viewType == 2) {
                        holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_overlay_thumb, null, false));
                    }

                    // Every row gets this listener. The row's tag, set in bindViewHolder, is the
                    // product image id that indexOfTemplate looks up in the selected category.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String templateTag = (String) view.getTag();
                            // The tag becomes both the current tag and the highlighted id.
                            currentTag = templateTag;
                            selectedTemplateId = templateTag;
                            currentTag = templateTag;
                            TemplateEditor.peekInstance().setReady(false);
                            int index = indexOfTemplate(templateTag);

                            final Template template = selectedCategory.getTemplates().get(index);
                            template.setCategoryId(template.getCategoryId());
							AnalyticsTracker.getInstance().logValuedEvent(getAppContext().getResources().getString(R.string.ga_action_batch_design),
									selectedCategory.getGaName(), getAppContext().getResources().getString(R.string.ga_background),
									String.valueOf(template.getProductImageId()));

                            activity.showProcessingDialog(false);
                            // The template's JSON is reset to the shared base before its image
                            // data is used, so each pick starts from the same layout. It is
                            // serialized back after applyBackgroundImage, so the stored JSON
                            // carries the new background position.
                            template.setImageJson(BatchTemplateFragment.defaultTemplateJson);
                            template.getImageData();
                            template.getImageData().setOverlayData(null);
                            template.getImageData().setOverlayMask(null);
                            applyBackgroundImage(template, template.getImgUrl());

                            TemplateEditor.peekInstance().setActiveFilterType(FilterCreater.FilterType.ORIGINAL);
                            template.setImageJson(new GsonBuilder()
                                    .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
                                    .create()
                                    .toJson(template));

                            template.setImageData(template.getImageData());

                            // The bitmap loads asynchronously. Caching, attaching, resizing and
                            // loading happen only when a non-null bitmap arrives.
                            if (template.getImgUrl() != null)
                                fetchTemplateBitmap(template.getImgUrl(), new BitmapLoadCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            // Cached under the image URL, the same key passed to
                                            // loadTemplate.
                                            LinkedHashMap<String, Bitmap> cacheBitmaps = new LinkedHashMap<>();
                                            cacheBitmaps.put(template.getImgUrl(), bitmap);
                                            cacheBitmaps(cacheBitmaps);

                                            attachBackgroundItem(template);
                                            ((BatchTemplateFragment) activity.getFragment()).setUseSelectedImages(true);

                                            TemplateEditor.peekInstance().setResizeItem(null);
                                            ((BatchTemplateFragment) activity.getFragment()).applyResizeForTemplate(true, template);

                                            TemplateEditor.peekInstance().setFilterType(FilterCreater.FilterType.ORIGINAL);

                                            TemplateEditor.peekInstance().labels.clear();
                                            ((BatchTemplateFragment) activity.getFragment()).loadTemplate(template, template.getImgUrl());
                                            // Picking a catalog background returns the gallery
                                            // cell to its add state.
                                            if (galleryCellView != null)
                                                showGalleryBitmap(null, galleryCellView, null);
                                            TemplateEditor.peekInstance().setReady(false);

                                            // The category id and product image id are stored on
                                            // the editor. updateView reads statusText back to
                                            // reopen the same category.
                                            TemplateEditor.peekInstance().statusText = searchText;
                                            TemplateEditor.peekInstance().setCutoutTag(String.valueOf(template.getProductImageId()));
                                        }
                                    }

                                    // Errors are ignored here; the wrapper in fetchTemplateBitmap
                                    // already hides progress.
                                    @Override
                                    public void onRequestError(VolleyError error) {
                                    }
                                });

                            // These run right after the load is queued, so the new highlight shows
                            // before the bitmap arrives.
                            if (primaryCache != null) {
                                primaryCache.notifyDataSetChanged();
                            }
                            if (secondaryCache != null) {
                                secondaryCache.notifyDataSetChanged();
                            }
                        }
                    });

                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    // Batch background tool: position 0 is type 0. Every other position is type 2
                    // until the first response arrives, then type 1.
                    if (position == 0 && filterTool == FilterCreater.TOOLS.BATCH_BACKGROUND) {
                        return 0;
                    }
                    if (awaitingTemplate) {
                        return 2;
                    }

                    return 1;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // Example: with the gallery slot, position 3 binds template 2. For other
                    // tools, position 3 binds template 3.
                    final boolean hasAdjust = filterTool == FilterCreater.TOOLS.BATCH_BACKGROUND;
                    int realPosition = hasAdjust ? position - 1 : position;

                    if (position == 0 && hasAdjust) {
                        if (currentTag != null) {
                            currentTag.equalsIgnoreCase(NO_ID);
                        }
                        if (currentTag != null) {
                            currentTag.equalsIgnoreCase(NO_TAG);
                        }

                        ImageView imgGallery = holder.itemView.findViewById(R.id.img_gallery);

                    } else {
                        Template n = selectedCategory.getTemplates().get(realPosition);

                        ImageView thumbView = holder.itemView.findViewById(R.id.img_overlay_thumb);

                        // Thumbnails use an 8dp corner radius, the same as the gallery preview.
                        loadThumbnail(n.getThumbUrl(), thumbView, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        // Stays unchanged while no id has been selected.
                        if (selectedTemplateId != null) {
                            holder.itemView.findViewById(R.id.bgView)
                                    .setVisibility
                                            (selectedTemplateId.equals(String.valueOf(n.getProductImageId())) ?
                                                    View.VISIBLE : View.GONE);
                        }

                        // The click listener reads this tag to find the template again.
                        holder.itemView.setTag(String.valueOf(n.getProductImageId()));
                    }
                }
            });
            getTemplateRecycler().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getTemplateRecycler().setAdapter(secondaryCache);
        } else if (selectedCategory != null) {
            // Keeps the existing adapter and only updates its count, gallery slot included.
            secondaryCache.refreshCount(getAdapterItemCount());
        }
    }

    /**
     * Shows progress, builds the category adapter once (or refreshes its count), chooses the start
     * category and starts fetching its templates.
     */
    @Override
    public void updateView() {
        toggleProgress(true);
        if (primaryCache == null) {
            primaryTask = new LoadingIndicator(activity);
            // Sets the speed of the category row's smooth scroller.
            primaryTask.setSpeed(0.3f);
            primaryCache = new AnimatedAdapter();
            primaryCache.setData(getItemCount(), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder vh;
                    // getItemViewType maps every category row to the header count (1). Those rows
                    // use the title layout; type 0, the header, goes to createBgCell.
                    if (getHeaderCount() == viewType) {
                        vh = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_batch_overlay_title, null, false));
                        // A category tap stores that category's index and id, redraws the row so
                        // the highlight moves, then fetches its templates.
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleProgress(true);
                                String currentCategory = (String) view.getTag();
                                startPage = indexOfCategory(currentCategory);
                                searchText = currentCategory;
                                if (primaryCache != null) {
                                    primaryCache.notifyDataSetChanged();
                                }
                                fetchProductBackground(startPage, currentCategory);
                            }
                        });
                    } else {
                        vh = createBgCell(viewType);
                    }
                    return vh;
                }

                @Override
                public int getItemViewType(int position) {
                    // With one header, position 0 gets type 0 and every later position gets type
                    // 1.
                    return (getHeaderCount() > position) ? position : getHeaderCount();
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // Example: position 1 binds category 0.
                    final int realPosition = position - getHeaderCount();
                    if (position >= getHeaderCount()) {
                        TextView categoryLabel = holder.itemView.findViewById(R.id.albumTitle);
                        if (categoryLabel != null) {
                            categoryLabel.setText(categories.get(realPosition).getDisplayName());
                            // A category is selected when its product id matches searchText
                            // ignoring case. The selected label gets the semibold font.
                            holder.itemView.setSelected(String.valueOf(categories.get(realPosition).getProductId()).equalsIgnoreCase(searchText));
                            if (holder.itemView.isSelected()) {
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, categoryLabel);
                            } else {
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, categoryLabel);
                            }
                        }
                        holder.itemView.setTag(String.valueOf(categories.get(realPosition).getProductId()));
                    } else {
                        // Header positions do not bind a category; they only update the selection
                        // views.
                        onItemRemoved(position);
                    }
                }
            });
            getCategoryRecycler().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getCategoryRecycler().setAdapter(primaryCache);
        } else {
            primaryCache.refreshCount(getItemCount());
        }

        // A statusText left on the editor by an earlier thumbnail pick restores that category.
        // Otherwise the first category is used.
        if (!TextUtils.isEmpty(TemplateEditor.peekInstance().statusText)) {
            searchText = TemplateEditor.peekInstance().statusText;
            startPage = indexOfCategory(searchText);
            selectedTemplateId = TemplateEditor.peekInstance().getStatusText();
        } else {
            startPage = 0;
        }

        // Re-reads the category at startPage and fetches its templates with that category's
        // product id.
        selectedCategory = categories.get(startPage);
        fetchProductBackground(startPage, String.valueOf(selectedCategory.getProductId()));
    }

    /**
     * Views and the header holder are dropped. Later callbacks see a null binding and skip their
     * view work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        binding = null;
        bgCellHolder = null;
    }

    /**
     * Selects the category whose product id matches, refreshes the thumbnails, scrolls and stores
     * the template as selectedTag. An unknown id leaves startPage at -1 and selectedCategory
     * unchanged.
     */
    @Override
    public void applyTemplate(String template, String productId, String categoryTag, boolean apply, boolean transparent) {
        searchText = productId;
        startPage = indexOfCategory(productId);
        if (startPage != -1) {
            selectedCategory = categories.get(startPage);
            // secondaryCache must already exist. The count includes the gallery slot.
            secondaryCache.refreshCount(getAdapterItemCount());
        }
        toggleProgress(false);
        scrollToSelected();
        selectedTag = template;
    }

    /**
     * Crop happens before rounding, so the corners are cut from the cropped square rather than the
     * full image.
     */
    public <T> void loadThumbnail(T model, ImageView imageView, int cornerRadius) {
        GlideApp.with(activity).asBitmap().load(model)
                .apply(new RequestOptions()
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)))
                ).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Linear, case-insensitive search that returns the first match. It returns -1 when categories
     * is null or nothing matches.
     */
    public int indexOfCategory(String productId) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (String.valueOf(categories.get(i).getProductId()).equalsIgnoreCase(productId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces bgCellHolder on every call, so only the newest holder is tracked. The empty
     * listener makes taps on the cell do nothing.
     */
    protected RecyclerView.ViewHolder createBgCell(int viewType) {
        bgCellHolder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_remove_bg_transparent_cell, null, false));
        bgCellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return bgCellHolder;
    }

    /**
     * putAll replaces any bitmap already stored under the same key.
     */
    private void cacheBitmaps(LinkedHashMap<String, Bitmap> cachedBitmaps) {
        LanmeroApplication.getInstance().getFilterBitmaps().putAll(cachedBitmaps);
    }

    /**
     * Only valid while binding is set, between createView and onDetach.
     */
    protected RecyclerView getTemplateRecycler() {
        return binding.recyChangeBgItem;
    }

    protected RecyclerView getCategoryRecycler() {
        return binding.recyChangeBgTitle;
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected View getLoadingView() {
        // Swapped with the thumbnail list by toggleProgress.
        return binding.progressContainer;
    }

    @Override
    protected void onLoadFailedHelper() {
        super.onLoadFailedHelper();
    }

    /**
     * For other tools the gallery slot is not counted: three templates give 3.
     */
    public int getAdapterItemCount() {
        // For the batch background tool at least 1, because the gallery slot is counted even
        // before any category is loaded.
        return (selectedCategory != null ? selectedCategory.getTemplates().size() : 0) + (filterTool == FilterCreater.TOOLS.BATCH_BACKGROUND ? 1 : 0);
    }

    /******** start of helper methods ********/

    public void attachBackgroundItem(Template newTemplate) {
        // Appends the editor's selected item on top of the template's items. Example: with one
        // item already present, the appended item gets z-order 2. When the editor's output file
        // exists, it is decoded into the shared filter bitmaps under its path. Nothing happens
        // when no item is selected.
        DesignItem selectedItem = TemplateEditor.peekInstance().getSelectedItem();
        if (selectedItem != null) {
            selectedItem.setZOrder(newTemplate.getImageData().getDesignItems().size() + 1);
            newTemplate.getImageData().getDesignItems().add(selectedItem);

            Map<String, Bitmap> cacheds = LanmeroApplication.getInstance().getFilterBitmaps();
            String outputPath = TemplateEditor.peekInstance().getOutputPath();
            if (outputPath != null) {
                File file = new File(outputPath);
                if (file.exists()) {
                    Bitmap b = BitmapHelper.decodeFromUri(Uri.fromFile(file), activity);
                    cacheds.put(outputPath, b);
                }
            }
        }
    }

    /**
     * Wraps the caller's callback. Success forwards the bitmap, which may be null, to the caller
     * if one was given. An error only hides the activity's progress and is not forwarded.
     */
    private void fetchTemplateBitmap(final String imgUrl, final BitmapLoadCallback callback){
        BitmapLoadCallback loadCallback = new BitmapLoadCallback() {
            @Override
            public void onRequestError(VolleyError volleyError) {
                if (activity != null)
                    activity.hideProgress();
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                if(callback != null)
                    callback.onBitmapLoaded(bitmap);
            }
        };


        // Loads the image as a template-type URL through the shared feed image loader.
        FeedImageLoader.getInstance().loadBitmap(imgUrl, UrlTypes.TYPE.template,
                loadCallback, null);

    }

    /******** end of helper methods ********/
}
