/*
 * Builds one design per photo in the application's undo-bitmap map and shows the designs in a
 * two-column staggered grid. Batch tools (template, background, resize, logo position, logo) are
 * applied to every design at once, and export renders the designs one after another. Position i
 * ties together three things: the i-th undo-bitmap key, the TemplateEditor cutout entry stored
 * under cutoutKeyPrefix plus that key, and the i-th entry of displayTemplates, so any pass that
 * adds or drops entries must keep them in step. displayTemplates is what the grid binds and export
 * renders, sourceTemplates is a snapshot that filter and resize passes copy from, and
 * processedTemplates collects resize results. Startup runs onCreateView, syncBitmapCache(true),
 * setupView, loadTemplates, refreshGrid and a delayed preview walk from index 0, while a new
 * gallery selection merges only the added photos.
 */
package com.lanmero.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.models.Filters;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.models.TemplateTags;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.BGImage;
import com.lanmero.template.models.BatchResizeCategory;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Image;
import com.lanmero.template.models.ImageData;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateDataList;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import app.analytics.AnalyticsTracker;
import app.actionbar.GenericActionBar;
import app.batch2.BatchLogoTool;
import app.batch2.BatchToolViewFactory;
import app.callback.AdapterCallback;
import app.callback.BooleanCallback;
import app.callback.SimpleActionCallback;
import app.callback.TemplateCallback;
import app.callback.TemplateSelectCallback;
import app.callback.UriTextCallback;
import app.convert.TemplateFeed;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.TemplateEditor;
import app.databinding.BatchListingItemBinding;
import app.databinding.CollageFragmentBinding;
import app.databinding.TemplateListingBinding;
import com.lanmero.util.Utils;
import app.history.TemplatizerHelper;
import editor.LoadingIndicator;
import editor.options.OptionMenus;
import ui.dialog.ResizeDialog;
import ui.pager.AnimatedAdapter;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the click listener for the toolbar export and edit-selection buttons, the error retry
 * button, the shade overlays and grid cells, dispatching on the clicked view id in onClick.
 */
public class BatchTemplateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root layout binding, inflated once in onCreateView and set to null in onDestroy, so
     * callbacks that touch it check isActivityReady first.
     */
    private CollageFragmentBinding binding;
    /**
     * Grid layout binding, inflated again by both setupView and showEditedLayout; its root is
     * swapped into binding.listContainer each time.
     */
    private TemplateListingBinding gridBinding;
    /**
     * Bottom tool panel factory, recreated by refreshToolPanel whenever tags or batch data arrive.
     */
    private BatchToolViewFactory toolPanel;
    /**
     * Last accepted batch-template response; loadBatchData reuses it instead of fetching again
     * when it already lists store products.
     */
    private BatchTemplateData batchData;
    private TemplateTags templateTags;
    private LinearLayout adContainer;
    /**
     * Grid adapter; refreshGrid creates it only while it is null, which is why openImageSelector
     * nulls it to get fresh captured keys after a new selection.
     */
    AnimatedAdapter templateAdapter;
    /**
     * Snapshot list written by rebuildTemplateList; processPhotoAt and rebuildProcessedTemplates
     * take copies from it, so changes to displayTemplates that are not snapshotted are lost on the
     * next filter or resize pass.
     */
    private TemplateDataList sourceTemplates;
    /**
     * Templates the grid binds and export renders, one per photo, in the same order as the
     * undo-bitmap keys.
     */
    TemplateDataList displayTemplates;
    /**
     * Collector for resized templates during a processPhotoAt chain; reset at index 0 and copied
     * into displayTemplates when the last index finishes.
     */
    TemplateDataList processedTemplates;
    /**
     * Main-thread handler created in onCreateView; setupView, showEditedLayout and
     * applyFilterToItems post to it, so it must exist before those run.
     */
    private Handler mainHandler;
    private GenericActionBar toolbar;
    /**
     * Smooth scroller handed to the tab strip's layout manager; its target is reset on every tab
     * bind and again before each click scroll.
     */
    protected LoadingIndicator toolbarLayoutManager;
    /**
     * Smooth scroller used by the preview walks to bring the cell being processed into view.
     */
    protected LoadingIndicator gridLayoutManager;
    /**
     * Cutout states added by the most recent syncBitmapCache, i.e. the photos that are new to this
     * screen; addNewImagesToTemplates and showEditedLayout use its size to find where new
     * templates start.
     */
    LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries;
    /**
     * Prefixed cache keys whose photo is no longer in the undo-bitmap map, recorded by
     * syncBitmapCache so addNewImagesToTemplates can drop the matching templates.
     */
    List<String> removedKeys;
    /**
     * Reloaded from OptionMenus on every processPhotoAt step.
     */
    private BatchResizeCategory batchResizeCategory;
    /**
     * Target size passed to TemplateEditor.resizeAsync; set by applyResize or
     * applyResizeForTemplate before each resize.
     */
    private ResizeCategory.ResizeItem resizeItem;
    /**
     * Callback passed to processPhotoAt; kept across the chain of steps and called 500 ms after
     * the last template is resized.
     */
    private BooleanCallback pendingCallback;
    /**
     * Tab position of the current tool, from 0 for the template tab to 4 for the logo tab, set by
     * switchTool and used for the scroll after a tab click.
     */
    private int selectedToolIndex;
    AlertDialog exitDialog;
    /**
     * Half the screen width less a 20dp margin, i.e. the width of one grid column.
     */
    private int thumbWidth = 0;
    /**
     * When true, addNewImagesToTemplates sizes each new template and its background to the new
     * photo instead of keeping the stored template's size.
     */
    private boolean useSelectedImages = false;
    /**
     * Tool selected on first show; tab clicks replace it with the clicked tab's tag.
     */
    private FilterCreater.TOOLS currentTool = FilterCreater.TOOLS.BATCH_TEMPLATE;
    private BatchLogoTool designItemFactory = new BatchLogoTool();
    /**
     * True while a preview walk runs; back, export and edit-selection clicks are ignored until the
     * walk's delayed end clears it.
     */
    private boolean isBusy = false;
    /**
     * Makes the custom-size dialog appear only once per chain; after the user picks a size, later
     * steps reuse customWidth and customHeight until setCustomSizeAsked(false) is called.
     */
    private boolean customSizeAsked = false;
    /**
     * Both custom dimensions start at 1 so the first dialog can be seeded with a 1:1 ratio and gcd
     * never gets zeros.
     */
    private int customHeight = 1;
    private int customWidth = 1;
    /**
     * Guard that stops a second resize chain from starting while one runs; cleared by
     * clearCacheAndRefresh and by dismissing the custom-size dialog.
     */
    boolean isCustomResizing = false;
    /**
     * False while a processPhotoAt chain runs and set back to true 500 ms after its last step.
     */
    public boolean isIdle = true;
    private Map<Integer, TemplateView> thumbnailViews = new HashMap<>();
    /**
     * Set by onPause, onDestroy and the loader's cancel action; the export chain checks it before
     * and after each render and stops. Only the export button sets it back to false, not onResume.
     */
    private boolean isStopped = false;
    /**
     * Set by the exit button of the confirmation dialog so the following goBack passes to the base
     * class instead of asking again.
     */
    boolean exitConfirmed = false;
    /**
     * Default design used when no template has been chosen: a 1080 by 1080 canvas with a white
     * background and one design item whose box is a cutout, so findBackgroundItem finds a slot for
     * each photo.
     */
    public static String defaultTemplateJson = "{\n" +
            "  \"templateColors\" : [\n" +
            "\n" +
            "  ],\n" +
            "  \"animatable\" : true,\n" +
            "  \"assetArray\" : [\n" +
            "\n" +
            "  ],\n" +
            "  \"bgHidden\" : 0,\n" +
            "  \"version\" : 0,\n" +
            "  \"bgAutomationType\" : 0,\n" +
            "  \"wRatio\" : 1,\n" +
            "  \"bgColor\" : \"#FFFFFF\",\n" +
            "  \"ratio\" : 1,\n" +
            "  \"recentColors\" : [\n" +
            "\n" +
            "  ],\n" +
            "  \"socialPlatformId\" : 8,\n" +
            "  \"jsonVer\" : 0,\n" +
            "  \"sizeHeigth\" : 1080,\n" +
            "  \"alpha\" : 1,\n" +
            "  \"hRatio\" : 1,\n" +
            "  \"sizeWidth\" : 1080,\n" +
            "  \"designItems\" : [\n" +
            "    {\n" +
            "      \"shadowColor\" : \"#000000\",\n" +
            "      \"itemType\" : 0,\n" +
            "      \"designEntityId\" : 0,\n" +
            "      \"yPos\" : 0.14600002765655518,\n" +
            "      \"vFlipped\" : false,\n" +
            "      \"nonEditable\" : false,\n" +
            "      \"aspect\" : 0.89224129915237427,\n" +
            "      \"hFlipped\" : false,\n" +
            "      \"xPos\" : 0.14600002765655518,\n" +
            "      \"shadowColorAltered\" : \"#000000\",\n" +
            "      \"shadowBlur\" : 0.60000002384185791,\n" +
            "      \"angle\" : 0,\n" +
            "      \"designZOrder\" : 0,\n" +
            "      \"isUserAdded\" : false,\n" +
            "      \"isLocked\" : false,\n" +
            "      \"addShadow\" : false,\n" +
            "      \"isDummy\" : false,\n" +
            "      \"addReflection\" : false,\n" +
            "      \"width\" : 0.70799994468688965,\n" +
            "      \"anchorPoint\" : 0,\n" +
            "      \"shadowOpacity\" : 0.60000002384185791,\n" +
            "      \"isHidden\" : false,\n" +
            "      \"box\" : {\n" +
            "        \"parentGroupId\" : 0,\n" +
            "        \"aspectRatio\" : 1.1239999532699585,\n" +
            "        \"isCutout\" : true,\n" +
            "        \"assetArray\" : [\n" +
            "          \"https:\\/\\/cdn.example\\/hd\\/images\\/stproductshowcasev0523bpng\\/010.png\"\n" +
            "        ],\n" +
            "        \"borderWidth\" : 0,\n" +
            "        \"overlayAdd\" : false,\n" +
            "        \"svgParentGroupId\" : 0,\n" +
            "        \"rUnliked\" : false,\n" +
            "        \"overlayAlpha\" : 0,\n" +
            "        \"replaceAnchor\" : 0,\n" +
            "        \"aspectFitMask\" : true,\n" +
            "        \"svgUrl\" : \"default_svg_stroke\",\n" +
            "        \"pathReversed\" : 0,\n" +
            "        \"maskCenterX\" : 0,\n" +
            "        \"overlayColor\" : \"#ffffff\",\n" +
            "        \"fillFrame\" : false,\n" +
            "        \"maskCenterY\" : 0,\n" +
            "        \"maintainAspect\" : 0,\n" +
            "        \"isMultiImageAnimation\" : false,\n" +
            "        \"lUnliked\" : false,\n" +
            "        \"alpha\" : 1,\n" +
            "        \"imgAspectRatioHW\" : 1.1239999532699585,\n" +
            "        \"showDynamicMedia\" : false,\n" +
            "        \"imgArray\" : [\n" +
            "          {\n" +
            "            \"trimEnd\" : 60000,\n" +
            "            \"parentGroupId\" : 0,\n" +
            "            \"volumeFactor\" : 1,\n" +
            "            \"active\" : 0,\n" +
            "            \"yPos\" : 0.14480715990066528,\n" +
            "            \"defaultPosOnce\" : true,\n" +
            "            \"filterInitialized\" : true,\n" +
            "            \"aspectWH\" : 0.88967972993850708,\n" +
            "            \"filter\" : 0,\n" +
            "            \"xPos\" : 0.14706128835678101,\n" +
            "            \"hFlipped\" : false,\n" +
            "            \"vFlipped\" : false,\n" +
            "            \"overlayAdd\" : false,\n" +
            "            \"outlineColor\" : \"#ffffff\",\n" +
            "            \"trimStart\" : 0,\n" +
            "            \"overlayAlpha\" : 0,\n" +
            "            \"overlayColor\" : \"#ffffff\",\n" +
            "            \"outlineOpacity\" : 1,\n" +
            "            \"addOutline\" : false,\n" +
            "            \"adjust\" : \"0.0|0.0|0.0|0.0|0.0|0.0|0.0|0.0\",\n" +
            "            \"imgName\" : \"https:\\/\\/cdn.example\\/hd\\/images\\/stproductshowcasev0523bpng\\/010.png\",\n" +
            "            \"defaultReplaced\" : true,\n" +
            "            \"width\" : 0.70799994468688965,\n" +
            "            \"loop\" : 0,\n" +
            "            \"imageUid\" : 1,\n" +
            "            \"isEditingFlow\" : false,\n" +
            "            \"blurStrength\" : 0,\n" +
            "            \"outlineThickness\" : 0.60000002384185791,\n" +
            "            \"filterValue\" : \"0.50\",\n" +
            "            \"imageType\" : 0\n" +
            "          }\n" +
            "        ],\n" +
            "        \"isOverlay\" : false,\n" +
            "        \"isFXActive\" : 0,\n" +
            "        \"imageUid\" : 0,\n" +
            "        \"maskWidth\" : 0,\n" +
            "        \"entityType\" : 0,\n" +
            "        \"borderColor\" : \"#000000\",\n" +
            "        \"isImgBehind\" : 0,\n" +
            "        \"hideBorder\" : false\n" +
            "      },\n" +
            "      \"xShadowPos\" : 0.75,\n" +
            "      \"yShadowPos\" : 0.75,\n" +
            "      \"reflectionGap\" : 0.10000000149011612,\n" +
            "      \"reflectionLength\" : 1,\n" +
            "      \"reflectionOpacity\" : 0.80000001192092896\n" +
            "    }\n" +
            "  ],\n" +
            "  \"sceneId\" : 0,\n" +
            "  \"formatId\" : 2\n" +
            "}";

    /**
     * Cutout entries are keyed as this prefix plus the undo-bitmap key; for the key /img/a.jpg the
     * entry is /batch_cutout/img/a.jpg, and syncBitmapCache splits on the prefix to get /img/a.jpg
     * back.
     */
    public static String cutoutKeyPrefix = "/batch_cutout";
    /**
     * Static, so it outlives this fragment; holds the last template serialized by loadTemplates,
     * generateTemplates or addImageToAll, and addNewImagesToTemplates parses it as the base for
     * newly added photos. It stays empty until one of those has run.
     */
    public static String templateJson = "";
    /**
     * Last logo position chosen through applyFilter.
     */
    private FilterCreater.FilterType currentFilter = FilterCreater.FilterType.TOP_RIGHT;
    /**
     * Builds the horizontal tool tab strip. Each bound tab stores its TOOLS value as its tag; a
     * click reads the tag, switches the tool, scrolls to the tab and rebinds every tab so the
     * selected look moves.
     */
    private void setupToolMenu() {
        AnimatedAdapter adapter = new AnimatedAdapter();
        toolbarLayoutManager = new LoadingIndicator(getHostActivity());
        toolbarLayoutManager.setSpeed(0.3f);
        adapter.setData(FilterCreater.getBatchTools().size(), new AdapterCallback() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Inflated without a parent; the RecyclerView supplies layout params when it
                // attaches the row.
                View view = LayoutInflater.from(lanmeroActivity).inflate(R.layout.view_batch_overlay_title, null, false);
                RecyclerView.ViewHolder thumbnailHolder = new AnimatedAdapter.ItemHolder(view);
                thumbnailHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag was written in bindViewHolder, so the click acts on whatever
                        // tool this row was last bound to.
                        currentTool = (FilterCreater.TOOLS) view.getTag();
                        switchTool(currentTool);

                        // Index 0 uses the RecyclerView's own smooth scroll; other tabs reuse the
                        // shared scroller with a fresh target, because bindViewHolder overwrites
                        // that target on every bind.
                        if (selectedToolIndex > 0) {
                            toolbarLayoutManager.setTargetPosition(selectedToolIndex);
                            binding.tabRecycler.getLayoutManager().startSmoothScroll(toolbarLayoutManager);
                        } else {
                            binding.tabRecycler.smoothScrollToPosition(selectedToolIndex);
                        }
                        // Rebinding every tab is what moves the selected state and the semibold
                        // font to the new tab.
                        adapter.notifyDataSetChanged();
                    }
                });

                thumbnailHolder.itemView.findViewById(R.id.tabText).setBackground(lanmeroActivity.getResources().getDrawable(R.drawable.selector_bg_grey_batch_alpha70_blue_8dp));
                return thumbnailHolder;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                TextView textView = holder.itemView.findViewById(R.id.albumTitle);
                if (textView != null) {
                    textView.setText(getToolTitle(FilterCreater.getBatchTools().get(position)));
                    // The selected state drives both the background selector set in
                    // createViewHolder and the font choice below.
                    holder.itemView.setSelected(currentTool == FilterCreater.getBatchTools().get(position));
                    if (holder.itemView.isSelected()) {
                        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, textView);
                    } else {
                        FontUtils.applyFontRecursively(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
                    }
                }
                holder.itemView.setTag(FilterCreater.getBatchTools().get(position));
                // The target follows each bind, so after a full rebind it points at the last bound
                // tab until the next click resets it.
                toolbarLayoutManager.setTargetPosition(position);
            }

            @Override
            public int getItemViewType(int position) {
                // One row type for every tool tab.
                return 0;
            }
        });

        binding.tabRecycler.setLayoutManager(new LinearLayoutManager(lanmeroActivity, LinearLayoutManager.HORIZONTAL, false));
        binding.tabRecycler.setAdapter(adapter);
    }

    /**
     * Shows or hides a grid cell's progress spinner together with its shade, so the two never
     * disagree.
     */
    final void updateHolderVisibility(BatchTemplateViewHolder holder, boolean visible) {
        holder.binding.batchProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.binding.progressShade.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the template's cutout item where the cut-out region sat in the original photo, with x
     * and width measured against the photo width and y against its height. For a 1000 by 800 photo
     * cropped at left 100, top 200 to a 500 by 400 cutout, the item gets x 0.1, y 0.25, width 0.5
     * and aspect 1.25. position must index both the undo-bitmap keys and an existing cutout entry.
     */
    final void applyOriginalFilter(Template template, int position) {
        LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
        // The order of the undo-bitmap keys decides which photo's cutout belongs to this template
        // position.
        List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
        DesignItem currentItem = findBackgroundItem(template);
        if (currentItem != null) {
            // As in fitItemToTemplate: a collage template gets its photo's cutout in the box.
            template.getImageData().setCollageTemplate(true);
            TemplateEditor.CutoutState state = newBitmapEntries.get(cutoutKeyPrefix + keys.get(position));
            // While the cutout is still being made, the item keeps its current geometry.
            if (state.isDone()) {
                Bitmap cropped = state.getCutoutBitmap();
                TemplateEditor.CropResult result = state.getResult();
                float normalizedX = (float) result.cropLeft / state.getSourceBitmap().getWidth();
                float normalizedY = (float) result.cropTop / state.getSourceBitmap().getHeight();
                currentItem.setX(normalizedX);
                currentItem.setY(normalizedY);
                currentItem.setWidth((float) cropped.getWidth() / state.getSourceBitmap().getWidth());
                currentItem.setAspect((float) cropped.getWidth() / cropped.getHeight());
            }
        }
    }

    /**
     * Refreshes the sourceTemplates snapshot from the given list: each template is copied, and the
     * imageJson read from the original before its image data is reset is written back onto the
     * copy.
     */
    private void rebuildTemplateList(List<Template> items) {
        List<Template> updated = new LinkedList<>();
        for (int i = 0; i < items.size(); i++) {
            Template tmp = items.get(i).copy();
            String json = items.get(i).getImageJson();
            tmp.setImageData(null);
            tmp.setImageData(tmp.getImageData());
            tmp.setImageJson(json);
            updated.add(tmp);
        }
        TemplateDataList.DataBody body = new TemplateDataList.DataBody();
        body.setStoreProductImages(updated);
        // Replaces the snapshot wholesale, so later processPhotoAt and rebuildProcessedTemplates
        // calls see exactly this list.
        sourceTemplates = new TemplateDataList();
        sourceTemplates.setBody(body);
    }

    /**
     * Grid cell holder; its binding gives access to both the raw-photo card and the template
     * preview container, and its itemView tag carries the adapter position written at bind time.
     */
    public static class BatchTemplateViewHolder extends RecyclerView.ViewHolder {
        private BatchListingItemBinding binding;

        public BatchTemplateViewHolder(BatchListingItemBinding inflate) {
            super(inflate.getRoot());
            binding = inflate;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                }
            });
        }
    }

    /**
     * Shows or hides the top and bottom shade overlays; they are shown while previews are being
     * prepared and hidden at the end of each preview walk, and while shown their taps go to
     * onClick.
     */
    private void setSelectionBarVisible(boolean isVisibility) {
        binding.shadeTop.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        binding.shadeTop.setOnClickListener(isVisibility ? this : null);
        binding.shadeBottom.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        binding.shadeBottom.setOnClickListener(isVisibility ? this : null);
    }

    /**
     * Re-fits the cutout item into the template's own slot; templates without a cutout item are
     * left alone.
     */
    final void applyTemplateFilter(Template template, int position) {
        DesignItem currentItem = findBackgroundItem(template);
        if (currentItem != null) {
            fitItemToTemplate(template, position, currentItem);
        }
    }

    /**
     * Fits a photo's cutout into the item's existing box while keeping the box centre. Width is
     * imageRatio times the item's scale ratio, and height is that scale ratio unless the cutout is
     * narrower than wide-square and not wider than the item. Example: a 400 by 200 cutout gives
     * imageRatio 2; with item width 0.6, scale ratio 0.5 and aspect 1, height stays 0.5, width
     * becomes 1.0, x moves left by 0.2, y is unchanged and aspect becomes 2. The cutout entry for
     * position must already hold a cutout bitmap.
     */
    private void fitItemToTemplate(Template template, int position, DesignItem currentItem) {
        LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
        List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
        TemplateEditor.CutoutState state = newBitmapEntries.get(cutoutKeyPrefix + keys.get(position));
        ImageData dataBackUp = template.getImageData();
        // Marks the template as a collage template before its item is moved, as
        // applyOriginalFilter does.
        dataBackUp.setCollageTemplate(true);
        int bitmapW = state.getCutoutBitmap().getWidth();
        int bitmapH = state.getCutoutBitmap().getHeight();
        float imageRatio = (float) bitmapW / bitmapH;
        AspectRatio ratio = new AspectRatio();
        ratio.width = bitmapW;
        ratio.height = bitmapH;
        float prevWidth = currentItem.getWidth();
        float prevHeight = currentItem.getScaleRatio();
        float prevX = currentItem.getX();
        float prevY = currentItem.getY();
        double aspectRatio = currentItem.getAspect();
        currentItem.getWidth();
        currentItem.getScaleRatio();
        // Starting height: the item's scale ratio for a wide cutout, otherwise the item width
        // times the cutout ratio; the branch below may overwrite it.
        float newHeight = imageRatio > 1 ? prevHeight : prevWidth * imageRatio;
        float newWidth;
        // Both branches give the same width; only the second also resets the height to the item's
        // scale ratio.
        if (imageRatio > aspectRatio) {
            newWidth = imageRatio * prevHeight;
        } else {
            newWidth = imageRatio * prevHeight;
            newHeight = prevHeight;
        }
        // Shifting by half the old height minus half the new height keeps the vertical centre
        // where it was.
        float newY = prevY + (prevHeight / 2) - newHeight / 2;

        // Same centring horizontally, using the old and new widths.
        currentItem.setX(prevX + (prevWidth / 2) - newWidth / 2);
        currentItem.setY(newY);
        currentItem.setWidth(newWidth);
        currentItem.setAspect(imageRatio);
    }

    /**
     * Walks displayTemplates from level onward, loading each template's background image into a
     * collage project and then saving the template's serialized form into its imageJson before
     * moving on. The callback fires once, after the last template. A template without a background
     * image ends the walk there, and the callback is not called.
     */
    private void renderTemplateAt(Template template, int level, BooleanCallback callback) {
        // Levels beyond the list end the walk.
        if (level > displayTemplates.getTemplates().size()) return;
        TemplateProject project = TemplateProject.createForCollage(template, true, level);
        if (template.getImageData().getBackgroundImage() != null) {
            project.setBackgroundImage(template.getImageData().getBackgroundImage().getImageName(), new TemplateProject.ItemCallback() {
                @Override
                public void onResult(DrawItem item) {
                    // Static and protected fields are left out of the JSON, the same Gson setup
                    // used for every serialization in this class.
                    String json = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(template);
                    template.setImageJson(json);
                    template.setImageData(template.getImageData());
                    // At the last index the callback ends the walk; with a null callback the next
                    // check also fails, so the walk ends anyway.
                    if (level >= displayTemplates.getTemplates().size() - 1) {
                        BooleanCallback cb = callback;
                        if (cb != null) {
                            cb.onBoolean(true);
                            return;
                        }
                    }
                    // Moves to the next template only after this one's background has loaded, so
                    // backgrounds load one at a time in list order.
                    if ((level + 1) < displayTemplates.getTemplates().size()) {
                        renderTemplateAt(displayTemplates.getTemplates().get(level + 1), level + 1, callback);
                    }
                }
            });
        }
    }

    /**
     * Creates the grid adapter on first use, or only animates the item count afterwards. Each
     * position gets its own view type, so createViewHolder knows its template and cutout entry.
     * Cells show the raw photo until that photo's cutout is done, then a live TemplateView preview
     * that opens the editor when tapped.
     */
    private void refreshGrid() {
        List<Bitmap> currentBitmaps = new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values());

        // The cutout map and undo-bitmap keys are captured once here and used by every later bind
        // of this adapter, so a new photo selection needs a new adapter (openImageSelector nulls
        // templateAdapter for this).
        LinkedHashMap<String, TemplateEditor.CutoutState> cutoutEntries = TemplateEditor.peekInstance().getCutoutEntries();
        List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());

        if (templateAdapter == null) {
            templateAdapter = new AnimatedAdapter();
            templateAdapter.setData(getTemplateCount(), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // viewType equals the adapter position because getItemViewType returns the
                    // position.
                    Template template = displayTemplates.getTemplates().get(viewType);
                    BatchTemplateViewHolder holderDefault = new BatchTemplateViewHolder(BatchListingItemBinding.inflate(LayoutInflater.from(lanmeroActivity)));

                    holderDefault.binding.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    holderDefault.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (int) view.getTag();
                            BatchTemplateViewHolder holder = (BatchTemplateViewHolder) gridBinding.photosList.getRecyclerView().findViewHolderForAdapterPosition(position);
                        }
                    });

                    // Looks up this position's cutout entry to decide which container the cell
                    // shows first.
                    String key = cutoutKeyPrefix + keys.get(viewType);
                    TemplateEditor.CutoutState state = cutoutEntries.get(key);
                    View view = holderDefault.binding.containerTemplateViewItem.getRoot();
                    int thumbWidth = BatchTemplateFragment.this.thumbWidth;
                    int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
                    float aspectRatio = template.getAspect();
                    AspectCardView templateLayout = view.findViewById(R.id.aspectCardView);
                    // The template aspect is height over width (heights below are width times
                    // aspect), so the card gets its inverse; a 1080 by 1350 template has aspect
                    // 1.25 and the card 0.8.
                    templateLayout.setmAspectRatio(1f / template.getAspect());
                    int desiredWidth = (Utils.getScreenWidth(lanmeroActivity) - getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)) / 2;
                    int desiredHeight = (int) (desiredWidth * template.getAspect());
                    view.setOnClickListener(BatchTemplateFragment.this);
                    // A finished cutout shows the template preview container; otherwise the
                    // raw-photo card stays visible until a later rebind.
                    if (state.isDone()) {
                        holderDefault.binding.containerTemplateViewItem.getRoot().setVisibility(View.VISIBLE);
                        holderDefault.binding.cardContainer.setVisibility(View.GONE);
                    } else {
                        holderDefault.binding.containerTemplateViewItem.getRoot().setVisibility(View.GONE);
                        holderDefault.binding.cardContainer.setVisibility(View.VISIBLE);
                    }
                    return holderDefault;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    if (holder instanceof BatchTemplateViewHolder) {
                        // Positions past the template list are left as they are.
                        if (position >= getProcessedCount()) return;
                        String key = cutoutKeyPrefix + keys.get(position);
                        TemplateEditor.CutoutState state = cutoutEntries.get(key);
                        // Cutout not done yet: the cell shows the source photo at full size in the
                        // card, sized to the photo's width-to-height ratio, with the cutout image
                        // hidden.
                        if (!state.isDone()) {
                            BatchTemplateViewHolder viewHolder = (BatchTemplateViewHolder) holder;
                            // Not full span, so the cell fills one of the two staggered columns.
                            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                            layoutParams.setFullSpan(false);
                            holder.itemView.setLayoutParams(layoutParams);
                            holder.itemView.setTag(position);
                            viewHolder.binding.image.setVisibility(View.VISIBLE);
                            viewHolder.binding.image.setX(0);
                            viewHolder.binding.image.setY(0);
                            viewHolder.binding.image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            viewHolder.binding.image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.itemView.setLayoutParams(layoutParams);
                            viewHolder.binding.image.setImageBitmap(null);
                            // Keeps the logo visibility on only when the editor holds a logo
                            // bitmap and visibility was already on; in every other case it is
                            // switched off.
                            if (TemplateEditor.peekInstance().hasBitmap() && TemplateEditor.peekInstance().isVisible()) {
                                TemplateEditor.peekInstance().setVisible(true);
                            } else {
                                TemplateEditor.peekInstance().setVisible(false);
                            }
                            viewHolder.binding.image.setImageBitmap(state.getSourceBitmap());
                            viewHolder.binding.image.setVisibility(View.VISIBLE);
                            viewHolder.binding.imageViewCutout.setVisibility(View.GONE);

                            float aspect;
                            // Height over width, then inverted, giving width over height; a 1200
                            // by 900 photo gives 1.333.
                            aspect = (float) state.getSourceBitmap().getHeight() / state.getSourceBitmap().getWidth();
                            aspect = 1f / aspect;
                            viewHolder.binding.cardContainer.setmAspectRatio(aspect);
                            viewHolder.binding.image.setAspectRatio(aspect);
                        } else {
                            BatchTemplateViewHolder viewHolder = (BatchTemplateViewHolder) holder;
                            GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.WRAP_CONTENT);
                            holder.itemView.setLayoutParams(layoutParams);
                            holder.itemView.setTag(position);
                            Template template = displayTemplates.getTemplates().get(position);
                            ImageData data = template.getImageData();
                            if (data != null) {
                                TemplateView templatePreviewView;
                                if (TemplateEditor.peekInstance().viewsByIndex.get(position) != null) {
                                    templatePreviewView = TemplateEditor.peekInstance().viewsByIndex.get(position);
                                } else {
                                    templatePreviewView = new TemplateView(lanmeroActivity);
                                    TemplateEditor.peekInstance().viewsByIndex.put(position, templatePreviewView);
                                }
                                templatePreviewView.initialize(template, 0, position);
                                int desiredWidth = 0;
                                float aspectRatio = template.getAspect();
                                int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
                                desiredWidth = (Utils.getScreenWidth(lanmeroActivity) - getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)) / 2;
                                int desiredHeight = (int) (desiredWidth * aspectRatio);
                                templatePreviewView.setId(R.id.BatchTemplateView);
                                LinearLayout parentLayout = viewHolder.binding.containerTemplateViewItem.contentFrame;
                                // A cached preview may still be attached to another cell, and
                                // Android throws when adding a view that already has a parent, so
                                // the view is detached first.
                                parentLayout.removeAllViews();

                                if (templatePreviewView.getParent() != null) {
                                    ((ViewGroup) templatePreviewView.getParent()).removeView(templatePreviewView);
                                }

                                parentLayout.addView(templatePreviewView);

                                ImageData imgData = template.getImageData();
                                if (imgData != null) {
                                    // The border frame shows only when the template has a
                                    // non-empty background colour.
                                    String bgColor = imgData.getBackgroundColor();
                                    if (!TextUtils.isEmpty(bgColor)) {
                                        viewHolder.binding.containerTemplateViewItem.contentFrameBorder.setVisibility(View.VISIBLE);
                                    } else
                                        viewHolder.binding.containerTemplateViewItem.contentFrameBorder.setVisibility(View.GONE);
                                } else {
                                    viewHolder.binding.containerTemplateViewItem.contentFrameBorder.setVisibility(View.GONE);
                                }

                                templatePreviewView.setTag(position);
                                // Opens this template in the editor. Users without a purchase can
                                // open only the first template; any other position sends them to
                                // the pro page.
                                templatePreviewView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int position = (int) v.getTag();

                                        if (!PurchaseManager.getInstance().isAllowed() && position != 0) {
                                            lanmeroActivity.openProPage();
                                        } else {
                                            // Editor setup runs off the main thread on a fresh
                                            // single-thread executor, and only opening the
                                            // editor's result handler is posted back.
                                            ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Template clickedTemplate = displayTemplates.getTemplates().get(position);
                                                    Template duplicate = clickedTemplate.copy();
                                                    duplicate.getImageData().setCollageTemplate(true);
                                                    // labels maps a grid position to an editor project
                                                    // id. The first tap creates a project from a copy of
                                                    // the template, and later taps reopen the stored
                                                    // project with the clicked template.
                                                    if (TemplateEditor.peekInstance().labels.get(position) == null) {
                                                        app.math.TemplateEditor.createForTemplate(duplicate);
                                                        TemplateEditor.peekInstance().labels.put(position, app.math.TemplateEditor.getInstance().getProject().getProjectId());
                                                    } else {
                                                        app.math.TemplateEditor.createForTemplateWithKey(TemplateEditor.peekInstance().labels.get(position), clickedTemplate);
                                                        TemplateEditor.peekInstance().labels.put(position, app.math.TemplateEditor.getInstance().getProject().getProjectId());
                                                    }
                                                    // The position is passed as the watermark level, the
                                                    // same value given to TemplateView and
                                                    // TemplateProject elsewhere.
                                                    app.math.TemplateEditor.getInstance().getProject().setWatermarkLevel(position);
                                                    TemplateEditor.peekInstance().setProject(app.math.TemplateEditor.getInstance().getProject());
                                                    TemplatizerHelper helper = new TemplatizerHelper();
                                                    helper.setBusy(true);
                                                    // Hands the cutout, its preview bitmap and the photo
                                                    // file to the application object so the editor opens
                                                    // on this photo.
                                                    String key = cutoutKeyPrefix + keys.get(position);

                                                    TemplateEditor.CutoutState state = cutoutEntries.get(key);
                                                    LanmeroApplication.getInstance().setProcessedBitmap2(state.getCutoutBitmap());
                                                    LanmeroApplication.getInstance().setSourceBitmap2(state.getPreviewBitmap());
                                                    LanmeroApplication.getInstance().setFirstUri(Uri.fromFile(new File(keys.get(position))));
                                                    // Points the cutout item's first image at the photo
                                                    // file before the project images are saved.
                                                    DesignItem currentItem = findBackgroundItem(duplicate);
                                                    if (currentItem != null) {
                                                        currentItem.getBox().getImgArray().get(0).setSourcePath(keys.get(position));
                                                        app.math.TemplateEditor.getInstance().saveImagesAt(true, currentItem.getBox().getImgArray().get(0).getLastModified());
                                                    }

                                                    helper.openTemplateEditor(lanmeroActivity, duplicate);
                                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // When the editor returns a template, it replaces
                                                            // the displayTemplates entry with the same
                                                            // productImageId, which is why those ids must be
                                                            // unique on this screen. The cutout bitmap at that
                                                            // index is then refreshed from the edited image
                                                            // label, and the grid is rebuilt after 300 ms.
                                                            TemplateEditor.peekInstance().setFrameData(new TemplateCallback() {
                                                                @Override
                                                                public void onTemplate(Template template) {
                                                                    if (template == null) return;
                                                                    executor.submit(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
                                                                                Template originalTemplate = displayTemplates.getTemplates().get(i);
                                                                                if (originalTemplate.getProductImageId() == template.getProductImageId()) {
                                                                                    displayTemplates.getTemplates().set(i, template);
                                                                                    // The snapshot is rebuilt right after the swap so
                                                                                    // later filter passes start from the edited
                                                                                    // template.
                                                                                    rebuildTemplateList(displayTemplates.getTemplates());
                                                                                    template.getImageData().setCollageTemplate(true);
                                                                                    DesignItem currentItem = findBackgroundItem(template);
                                                                                    if (currentItem != null) {
                                                                                        Bitmap bmp = BitmapHelper.decodeFromUri(Uri.parse(currentItem.getBox().getImgArray().get(0).getImageLabel()), lanmeroActivity);
                                                                                        if (bmp != null) {
                                                                                            LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
                                                                                            // Here the index is taken in the cutout map's own
                                                                                            // key order, which matches the undo-bitmap order
                                                                                            // only when both maps were filled in the same order.
                                                                                            List<String> keys = new ArrayList<String>(newBitmapEntries.keySet());
                                                                                            TemplateEditor.CutoutState state = newBitmapEntries.get(keys.get(i));
                                                                                            state.setCutoutBitmap(bmp);
                                                                                        }
                                                                                    }
                                                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                                                    handler.postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            clearCacheAndRefresh();
                                                                                        }
                                                                                    }, 300);
                                                                                    // Only the first template with a matching id is
                                                                                    // replaced.
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                                // The width and height recomputed here only matter through the
                                // ratio: the preview card gets the template's width-to-height
                                // ratio.
                                desiredWidth = (Utils.getScreenWidth(lanmeroActivity) - getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)) / 2;
                                desiredHeight = (int) (desiredWidth * aspectRatio);
                                viewHolder.binding.containerTemplateViewItem.aspectCardView.setmAspectRatio(1f / aspectRatio);
                            }
                            holder.itemView.setTag(position);
                        }
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // One view type per position, so holders are never reused across positions and
                    // createViewHolder can read the position from viewType.
                    return position;
                }
            });

            gridBinding.photosList.setAdapter(templateAdapter);
        } else {
            // With an existing adapter only the count changes, animated; the keys captured at
            // creation stay as they were.
            templateAdapter.setCountAnimated(getTemplateCount());
        }

        // Gives the list 12dp side margins by changing its existing layout params in place.
        ConstraintLayout.LayoutParams originalLayoutParams = (ConstraintLayout.LayoutParams) gridBinding.photosList.getLayoutParams();
        int margin12dp = lanmeroActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_12);
        originalLayoutParams.setMargins(margin12dp, 0, margin12dp, 0);
    }

    /**
     * Merges a new gallery selection into displayTemplates. Templates whose cutout image matches a
     * removed key, or that key's saved source path, are dropped. Then each newly added photo gets
     * a copy of the template stored in templateJson, with user-added non-logo items removed, so
     * the layout and logo carry over. templateJson must already hold a serialized template.
     */
    private void addNewImagesToTemplates() {
        List<Bitmap> currentBitmaps = new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values());
        List<Template> itemsToRemove = new ArrayList<>();
        // removedKeys holds prefixed cache keys, compared against the first image name of each
        // template's design items.
        for (int i = 0; i < removedKeys.size(); i++) {
            String key = removedKeys.get(i);
            for (Template template : displayTemplates.getTemplates()) {
                DesignItem item = findItemByImage(template, key);
                if (item == null) {
                    // When the key itself does not match, the file path saved for that key in the
                    // editor is tried instead.
                    String sourcePath = TemplateEditor.peekInstance().savedPaths.get(key);
                    if (!TextUtils.isEmpty(sourcePath))
                        item = findItemByImage(template, sourcePath);
                }

                if (item != null) {
                    itemsToRemove.add(template);
                }
            }
        }
        for (Template item : itemsToRemove) {
            displayTemplates.getTemplates().remove(item);
        }

        // The base template comes from the last serialized template, not from any entry left in
        // displayTemplates.
        Template template = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().fromJson(templateJson, Template.class);
        List<DesignItem> designItemsToRemove = new ArrayList<>();
        for (DesignItem item : template.getImageData().getDesignItems()) {
            // User-added items other than logos are removed, so only the layout items and the logo
            // reach the new templates.
            if (item.isUserAdded() && !item.isLogo()) {
                designItemsToRemove.add(item);
            }
        }

        template.getImageData().getDesignItems().removeAll(designItemsToRemove);
        List<String> keys = new ArrayList<String>(newBitmapEntries.keySet());
        // New templates are appended after the ones left, so with useSelectedImages the bitmap at
        // startIndex plus i is taken as the i-th new photo. Three templates with one removed and
        // two photos added give startIndex 2 and bitmaps 2 and 3.
        int startIndex = displayTemplates.getTemplates().size();

        for (int i = 0; i < keys.size(); i++) {
            Template newTemplate = template.copy();
            if (useSelectedImages) {
                Bitmap bitmap = currentBitmaps.get(startIndex + i);
                // Ratios are height over width, and the dimension string is width-dash-height; a
                // 1200 by 900 photo gives 0.75 and 1200-900.
                float aspect = (float) bitmap.getHeight() / bitmap.getWidth();
                newTemplate.setDimensionRatio(aspect);
                newTemplate.setDimension(bitmap.getWidth() + "-" + bitmap.getHeight());
                ImageData imageData = newTemplate.getImageData();
                if (imageData != null) {
                    imageData.setRatio(aspect);
                    imageData.setHeightRatio(bitmap.getHeight());
                    imageData.setWidthRatio(bitmap.getWidth());
                    if (imageData.getBackgroundImage() != null) {
                        newTemplate.getImageData().setBackgroundColor(null);
                        newTemplate.getImageData().setBackgroundColorAltered(null);
                        // The base template's background label is reused for every new template.
                        setBackgroundImage(newTemplate, bitmap, template.getImageData().getBackgroundImage().getImageLabel());
                        // Writes the width-to-height ratio, the same value setBackgroundImage
                        // stored.
                        float aspectF = 1;
                        aspectF = aspectF / aspect;
                        imageData.getBackgroundImage().setAspectRatio(aspectF);
                    }
                }
            }
            // Ids are unique within this screen. The editor callback uses them to find which template
            // was edited.
            newTemplate.setProductImageId(randomSeed());
            newTemplate.setMaintainAspect(1);
            // The JSON is taken before the image data is reset so imageJson keeps the fully set-up
            // template.
            String json = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(newTemplate);
            newTemplate.setImageData(null);
            newTemplate.setImageData(newTemplate.getImageData());
            newTemplate.setImageJson(json);
            ImageData duplicateData = newTemplate.getImageData();
            newTemplate.setImageData(duplicateData);

            // Appending keeps new templates at the end, lining up with the new photos at the end
            // of the undo-bitmap order.
            displayTemplates.getTemplates().add(newTemplate);
        }
        // With photo-sized templates, backgrounds are loaded starting at the first new template,
        // and the start index is passed as both the template and the level.
        if (useSelectedImages) {
            if (newBitmapEntries.size() > 0) {
                int startIndex2 = displayTemplates.getTemplates().size() - newBitmapEntries.size();
                renderTemplateAt(displayTemplates.getTemplates().get(startIndex2), displayTemplates.getTemplates().size() - newBitmapEntries.size(), null);
            }
        }
    }

    /**
     * Builds the first grid. It fetches tool data when online, makes one default template per
     * photo, creates the adapter, and starts the preview walk from index 0 after 200 ms before
     * swapping the grid into the list container. An exception in loadTemplates or refreshGrid
     * skips the container swap.
     */
    private void setupView() {
        gridBinding = TemplateListingBinding.inflate(LayoutInflater.from(lanmeroActivity));
        View parent = gridBinding.getRoot();
        gridBinding.photosList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // One grid column: on a 1080 px screen with a 20dp margin of 60 px, (1080 - 60) / 2 = 510
        // px.
        thumbWidth = (Utils.getScreenWidth(lanmeroActivity) - lanmeroActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp)) / 2;
        gridBinding.noContentContainer.setVisibility(View.GONE);
        gridBinding.progressBar.setVisibility(View.GONE);
        gridLayoutManager = new LoadingIndicator(getHostActivity());

        // Without a network connection the tool panel is not filled here.
        if (Utils.isNetworkConnected()) {
            loadBatchData(false);
            prefetchTags();
        }

        try {
            loadTemplates(null, false, "");
            refreshGrid();

            // The 200 ms delay lets the grid lay out its first cells; renderPreviewAt looks up the
            // cell holder and shows its progress overlay only when one is attached.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderPreviewAt(0);
                }
            }, 200);
            binding.listContainer.removeAllViews();
            binding.listContainer.addView(parent);
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * Rebuilds displayTemplates with one copy of the given template per photo, or of the default
     * template when none is given, each sized to its photo. With isResize, backgrounds load in
     * sequence first and the ORIGINAL placement is then applied to all; otherwise the snapshot is
     * refreshed at once. assetArray is used as the background image label.
     */
    private void loadTemplates(Template template, boolean isResize, String assetArray) {
        displayTemplates = new TemplateDataList();
        List<Template> updated = new ArrayList<>();
        if (template == null) {
            // The default JSON is also stored as the template's imageJson, so the base template
            // carries its serialized form into every copy.
            Template tmp = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().fromJson(defaultTemplateJson, Template.class);
            template = tmp;
            tmp.setImageJson(defaultTemplateJson);
            template.setImageData(template.getImageData());
        }

        List<Bitmap> currentBitmaps = new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values());
        // Iterates in undo-bitmap order, the order every other pass uses for position i.
        for (int i = 0; i < LanmeroApplication.getInstance().getUndoBitmaps().size(); i++) {
            Template newTemplate = template.copy();

            // Each template gets a fresh sequential id, which the editor callback in refreshGrid
            // matches on.
            newTemplate.setProductImageId(randomSeed());
            Bitmap bitmap = currentBitmaps.get(i);
            // Height over width, as in addNewImagesToTemplates: a 1000 by 1500 photo gives 1.5 and
            // the dimension 1000-1500.
            float aspect = (float) bitmap.getHeight() / bitmap.getWidth();
            newTemplate.setDimensionRatio(aspect);
            newTemplate.setDimension(bitmap.getWidth() + "-" + bitmap.getHeight());
            newTemplate.setMaintainAspect(1);
            ImageData imageData = newTemplate.getImageData();
            if (imageData != null) {
                imageData.setRatio(aspect);
                imageData.setHeightRatio(bitmap.getHeight());
                imageData.setWidthRatio(bitmap.getWidth());
                if (imageData.getBackgroundImage() != null) {
                    newTemplate.getImageData().setBackgroundColor(null);
                    newTemplate.getImageData().setBackgroundColorAltered(null);
                    setBackgroundImage(newTemplate, bitmap, assetArray);
                    float aspectF = 1;
                    // The background keeps the photo's width-to-height ratio.
                    aspectF = aspectF / aspect;
                    imageData.getBackgroundImage().setAspectRatio(aspectF);
                }
            }
            String json = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(newTemplate);
            // Overwritten on every pass, so templateJson ends as the last photo's template.
            templateJson = json;
            newTemplate.setImageJson(json);
            ImageData duplicateData = newTemplate.getImageData();
            newTemplate.setImageData(duplicateData);
            updated.add(newTemplate);
        }
        TemplateDataList.DataBody body = new TemplateDataList.DataBody();
        body.setStoreProductImages(updated);
        displayTemplates.setBody(body);
        // The snapshot, ORIGINAL placement and hiding the progress dialog wait until the last
        // background has loaded.
        if (isResize) {
            renderTemplateAt(displayTemplates.getTemplates().get(0), 0, new BooleanCallback() {
                @Override
                public void onBoolean(boolean isSkipTapped) {
                    rebuildTemplateList(updated);
                    applyFilterToAll(FilterCreater.FilterType.ORIGINAL);
                    lanmeroActivity.hideProgress();
                }
            });
        } else {
            rebuildTemplateList(updated);
        }
    }

    /**
     * Shows the grid after a new gallery selection. The shades go up while new photos are merged
     * into displayTemplates and the adapter is rebuilt; after 200 ms only the newly added photos
     * are walked, starting at the template count minus the number of new entries. The caller must
     * have nulled templateAdapter and run syncBitmapCache first.
     */
    private void showEditedLayout() {
        gridBinding = TemplateListingBinding.inflate(LayoutInflater.from(lanmeroActivity));
        View parent = gridBinding.getRoot();
        gridBinding.photosList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        thumbWidth = (Utils.getScreenWidth(lanmeroActivity) - lanmeroActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_20dp )) / 2;
        gridBinding.noContentContainer.setVisibility(View.GONE);
        gridBinding.progressBar.setVisibility(View.GONE);
        try {
            // The shades stay up until renderPreviewsFrom reaches the end.
            setSelectionBarVisible(true);
            addNewImagesToTemplates();
            refreshGrid();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int startIndex = displayTemplates.getTemplates().size() - newBitmapEntries.size();
                    renderPreviewsFrom(startIndex);
                }
            }, 200);
            binding.listContainer.removeAllViews();
            binding.listContainer.addView(parent);
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * Rebuilds the bottom panel from the current tags, batch data and logo titles, then shows the
     * view for the current tool.
     */
    private void refreshToolPanel() {
        toolPanel = new BatchToolViewFactory(lanmeroActivity, templateTags);
        toolPanel.setFilters(FilterCreater.getResizeFilters());
        toolPanel.setTemplateData(lanmeroActivity, batchData);
        toolPanel.setItems(designItemFactory.buildTitles());
        binding.bottomLayout.removeAllViews();
        binding.bottomLayout.addView(toolPanel.createToolView(currentTool));
    }

    /**
     * Accepts only a successful response with at least one store product; anything else calls
     * showErrorState(false), which only hides the no-content container.
     */
    private void handleBatchData(BatchTemplateData data) {
        if (data != null && data.isSuccess() && data.getBody() != null && data.getBody().getStoreProducts() != null && data.getBody().getStoreProducts().size() > 0) {
            batchData = data;
            refreshToolPanel();
        } else {
            showErrorState(false);
        }
    }

    /**
     * Opens the gallery for a new batch selection. On return, the adapter and cached previews are
     * dropped and the cutout cache is synced without a reset, so finished cutouts of kept photos
     * survive and only added photos are processed.
     */
    private void openImageSelector() {
        lanmeroActivity.startGalleryActivity(new UriTextCallback() {
            @Override
            public void onUriSelected(Uri uri, String fileName) {
                templateAdapter = null;
                TemplateEditor.peekInstance().viewsByIndex.clear();
                syncBitmapCache(false);
                showEditedLayout();
            }

            @Override
            public void onTextChanged(String savePath) {

            }

            @Override
            public void onBitmapSelected(Bitmap bitmap) {

            }
        }, new GalleryBuilder().setTool(FilterCreater.TOOLS.BATCH).setSecondaryTool(FilterCreater.TOOLS.BATCH).setAllowVideo(false).setAllowCamera(true).setShowHeader(false).build());
    }

    /**
     * Asks before leaving. The negative button is the exit action: it sets exitConfirmed and
     * presses back again, which goBack then lets through. The positive button is the cancel action
     * and only closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(lanmeroActivity, R.style.CustomDialogTheme);
        CharSequence title = getString(R.string.batch_template_exit);
        builder.setMessage(title);
        CharSequence exitButton = getString(R.string.string_exit);
        CharSequence saveDialog = getString(R.string.save_draft);
        CharSequence cancelButton = getString(R.string.cancel);

        builder.setNegativeButton(exitButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitConfirmed = true;
                if (isActivityReady()) {
                    lanmeroActivity.onBackPressed();
                }
            }
        });
        builder.setPositiveButton(cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Stores the tags and rebuilds the bottom panel with them.
     */
    private void handleTemplateTags(TemplateTags tags) {
        templateTags = tags;
        refreshToolPanel();
    }

    /**
     * Exports templates one at a time starting at index. The loader shows index plus 1 of the
     * total, and each template renders at its width times 1000 px, with height that times its
     * aspect (width 1 and aspect 1.25 give 1000 by 1250). The next index starts from the render's
     * completion callback, and running past the end dismisses the loader with a saved toast.
     * isStopped halts the chain between templates.
     */
    private void exportTemplateAt(int index) {
        if (!isStopped && displayTemplates != null && displayTemplates.getTemplates() != null) {
            if (index >= displayTemplates.getTemplates().size()) {
                LanmeroApplication.getInstance().dismissLoader();
                Toast.makeText(lanmeroActivity, R.string.image_saved, Toast.LENGTH_LONG).show();
                return;
            }
            Template template = displayTemplates.getTemplates().get(index);

            int max = displayTemplates.getTemplates().size();
            // The loader is created for the first template with a cancel action; later steps only
            // update its counter.
            if (LanmeroApplication.getInstance().getLoaderDialog() == null) {
                LanmeroApplication.getInstance().showLoaderWithSize(getActivity(), false, "", index + 1, max);
                LanmeroApplication.getInstance().setCancelCallback(() -> cancelProcessing());
            } else {
                LanmeroApplication.getInstance().updateDownloadText(index + 1, max);
            }
            TemplateView templatePreviewView = new TemplateView(lanmeroActivity);
            templatePreviewView.initialize(template, 0, index);
            // Checked again after the loader appears so a pause or cancel during setup skips the
            // render.
            if (isStopped) return;

            TemplatizerHelper.renderTemplate(template, lanmeroActivity, false, false,
                    (int) (template.getWidth() * 1000f),
                    (int) (template.getWidth() * 1000f * template.getAspect()),
                    index, new SimpleActionCallback() {
                        @Override
                        public void onSimpleAction() {
                            // A stop during the render prevents the next template from starting,
                            // leaving the loader as it is.
                            if (isStopped) return;
                            exportTemplateAt(index + 1);
                        }
                    });
        }
    }

    /**
     * Reuses cached batch data when it lists store products. Otherwise, when online, it fetches
     * template tags and rebuilds the panel with them, with a fetch error showing the full error
     * state; offline only hides the no-content container.
     */
    private void loadBatchData(boolean isForcedNetwork) {
        if (batchData != null && batchData.getBody() != null && batchData.getBody().getStoreProducts().size() > 0) {
            handleBatchData(batchData);
        } else {
            if (Utils.isNetworkConnected()) {
                TemplateFeed.fetchTemplateTags(new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Volley responses may arrive after the view is gone, so the binding is
                        // touched only while the activity is ready.
                        if (isActivityReady()) {
                            lanmeroActivity.hideProgress();
                            binding.progressBar.setVisibility(View.GONE);
                            handleTemplateTags((TemplateTags) response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isActivityReady()) {
                            lanmeroActivity.hideProgress();
                            binding.progressBar.setVisibility(View.GONE);
                            showErrorState(true);
                        }
                    }
                }, false);
            } else {
                showErrorState(false);
            }
        }
    }

    /**
     * Processes preview index by scrolling the grid to the cell, marking the walk busy, showing
     * the cell's progress overlay if the cell is attached, and passing the fragment, holder and
     * index to TemplateEditor.loadEntry. Once index reaches the editor's entry count, the shades
     * are hidden and the busy flag cleared after 300 ms.
     */
    final void renderPreviewAt(int index) {
        if (index >= TemplateEditor.peekInstance().getEntryCount()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionBarVisible(false);
                    isBusy = false;
                }
            }, 300);
            return;
        }
        gridLayoutManager.setTargetPosition(index);
        gridBinding.photosList.getRecyclerView().getLayoutManager().startSmoothScroll(gridLayoutManager);

        isBusy = true;
        BatchTemplateViewHolder vh = ((BatchTemplateViewHolder) gridBinding.photosList.getRecyclerView().findViewHolderForAdapterPosition(index));
        if (vh != null) {
            updateHolderVisibility(vh, true);
        }
        TemplateEditor.peekInstance().loadEntry(new PreviewReadyCallback(this, vh, index), index);
    }

    /**
     * Walks previews from index, starting after a new selection. Unlike renderPreviewAt, the
     * overlay shows only for cells whose cutout is not ready, and reaching the end also refreshes
     * the sourceTemplates snapshot.
     */
    final void renderPreviewsFrom(int index) {
        if (index >= TemplateEditor.peekInstance().getEntryCount()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionBarVisible(false);
                    isBusy = false;
                    rebuildTemplateList(displayTemplates.getTemplates());
                }
            }, 300);
            return;
        }
        gridLayoutManager.setTargetPosition(index);
        gridBinding.photosList.getRecyclerView().getLayoutManager().startSmoothScroll(gridLayoutManager);

        isBusy = true;
        BatchTemplateViewHolder vh = ((BatchTemplateViewHolder) gridBinding.photosList.getRecyclerView().findViewHolderForAdapterPosition(index));
        if (vh != null) {
            LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
            List<String> keys = new ArrayList<String>(newBitmapEntries.keySet());
            // The index is applied to the cutout map's own key order.
            TemplateEditor.CutoutState state = newBitmapEntries.get(keys.get(index));
            if (state.isDone() && state.getCutoutBitmap() != null) {
                updateHolderVisibility(vh, false);
            } else
                updateHolderVisibility(vh, true);
        }
        TemplateEditor.peekInstance().loadEntry(new BitmapReadyCallback(this, vh, index), index);
    }

    /**
     * Maps a tool to its tab label; the template tab and any tool not listed fall back to the
     * template string.
     */
    private String getToolTitle(FilterCreater.TOOLS tool) {
        int key = R.string.string_template;
        switch (tool) {
            case BATCH_BACKGROUND:
                key = R.string.string_background;
                break;
            case BATCH_RESIZE:
                key = R.string.string_selfie_resize;
                break;
            case BATCH_POSITION:
                key = R.string.string_position;
                break;
            case BATCH_LOGO:
                key = R.string.string_logo;
                break;
            default:
                break;
        }

        return getResources().getString(key);
    }

    /**
     * Brings the cutout cache in line with the undo-bitmap map. Entries whose photo is gone are
     * removed and recorded in removedKeys, reset then clears whatever is left, and each photo
     * without an entry gets a new not-done entry, which also goes into newBitmapEntries. Photos
     * above 1920 by 1080 pixels are scaled down first.
     */
    private void syncBitmapCache(boolean reset) {
        newBitmapEntries = new LinkedHashMap<>();
        removedKeys = new ArrayList<>();
        LinkedHashMap<String, TemplateEditor.CutoutState> cachedItems = TemplateEditor.peekInstance().getCutoutEntries();
        List<String> cacheKeys = new ArrayList<>(cachedItems.keySet());
        for (String cacheKey : cacheKeys) {
            String key = cacheKey;
            // Strips the prefix to recover the photo key; an entry without the prefix is compared
            // as it stands.
            if (cacheKey.contains(cutoutKeyPrefix))
                key = cacheKey.split(cutoutKeyPrefix)[1];
            List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
            if (!keys.contains(key)) {
                removedKeys.add(cacheKey);
            }
        }
        for (String removedKey : removedKeys) {
            cachedItems.remove(removedKey);
        }

        // Clearing comes after removedKeys is filled, so a reset still reports which photos were
        // dropped, and every current photo is then re-added as new.
        if (reset)
            cachedItems.clear();

        List<Bitmap> currentBitmaps = new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values());
        List<String> currentKeys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
        for (int i = 0; i < currentBitmaps.size(); i++) {
            String key = cutoutKeyPrefix + currentKeys.get(i);
            if (!cachedItems.containsKey(key)) {
                TemplateEditor.CutoutState state = new TemplateEditor.CutoutState();
                // Pixel counts are compared, not sides: a 4000 by 3000 photo has 12,000,000
                // pixels, more than 2,073,600, so it is limited to that count.
                if (1920 * 1080 < currentBitmaps.get(i).getWidth() * currentBitmaps.get(i).getHeight()) {
                    Bitmap processInput = BitmapHelper.limitToPixels(currentBitmaps.get(i), 1920 * 1080);
                    state.setSourceBitmap(processInput);
                } else
                    state.setSourceBitmap(currentBitmaps.get(i));
                // New entries start not done, so the grid shows the raw photo until the cutout is
                // ready.
                state.setDone(false);
                cachedItems.put(key, state);
                newBitmapEntries.put(key, state);
            }
        }
    }

    /**
     * Sets the resize target from the filter label, then resizes one template and continues the
     * chain. Original uses the photo's pixel size, square uses 1:1, and custom asks for a size
     * once and returns until the dialog answers. Any other non-empty label is read as
     * width:height, so 4:5 gives 4 by 5. Labels are compared ignoring case.
     */
    private void applyResize(int templateLevel, Bitmap decoded, Template componentObject, Filters.Filter filter) {
        if (filter.getLabel().equalsIgnoreCase(lanmeroActivity.getString(R.string.string_original))) {
            int h = decoded.getHeight();
            int w = decoded.getWidth();
            resizeItem = new ResizeCategory.ResizeItem(w, h);
            resizeItem.setTitle(filter.getLabel());
            resizeItem.setFormatId(0);
        } else if (filter.getLabel().equalsIgnoreCase(lanmeroActivity.getString(R.string.square))) {
            resizeItem = new ResizeCategory.ResizeItem(1, 1);
            resizeItem.setTitle(filter.getLabel());
            resizeItem.setFormatId(0);
        } else if (filter.getLabel().equalsIgnoreCase(lanmeroActivity.getString(R.string.custom))) {
            // The dialog is seeded with the editor's stored resize size, or with the stored custom
            // size, reduced by gcd; 1920 by 1080 becomes 16:9.
            if (!customSizeAsked) {
                lanmeroActivity.hideProgress();
                customSizeAsked = true;
                if (TemplateEditor.peekInstance().getResizeItem() != null) {
                    customWidth = TemplateEditor.peekInstance().getResizeItem().getWidth();
                    customHeight = TemplateEditor.peekInstance().getResizeItem().getHeight();
                }
                int commonDivisor = gcd(customWidth, customHeight);
                ResizeCategory.ResizeItem resizeItem = new ResizeCategory.ResizeItem(customWidth / commonDivisor, customHeight / commonDivisor);
                final ResizeDialog resizeDialogFragment = new ResizeDialog();
                Bundle args = new Bundle();
                args.putSerializable("param1", resizeItem);
                resizeDialogFragment.setArguments(args);
                resizeDialogFragment.setResizeListener(new ResizeDialog.ResizeListener() {
                    public void onResize(int width, int height) {
                        int divisor = gcd(width, height);
                        TemplateEditor.peekInstance().setFilterType(filter.getType());
                        TemplateEditor.peekInstance().setFilter(filter);
                        // The chosen ratio is stored as height:width reduced by gcd, so 1920 by
                        // 1080 is stored as 9:16.
                        TemplateEditor.peekInstance().setSourcePath(height / divisor + ":" + width / divisor);
                        binding.bottomLayout.removeAllViews();
                        binding.bottomLayout.addView(toolPanel.createToolView(currentTool));
                        customHeight = height;
                        customWidth = width;
                        BatchTemplateFragment.this.resizeItem = new ResizeCategory.ResizeItem(width, height);
                        BatchTemplateFragment.this.resizeItem.setTitle(filter.getLabel());
                        BatchTemplateFragment.this.resizeItem.setFormatId(0);
                        resizeDialogFragment.dismiss();
                        // The chain restarts at index 0 with the new size. customSizeAsked is now
                        // true, so each step takes the stored custom size instead of opening the
                        // dialog again.
                        processPhotoAt(0, null, filter);
                    }
                });
                resizeDialogFragment.setDismissListener(new ResizeDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        isCustomResizing = false;
                    }
                });
                resizeDialogFragment.show(lanmeroActivity.getSupportFragmentManager(), "TemplateCustomResizeDialogFragment");
                // The chain waits here; onResize starts it again.
                return;
            }
            resizeItem = new ResizeCategory.ResizeItem(customWidth, customHeight);
            resizeItem.setTitle(filter.getLabel());
            resizeItem.setFormatId(0);

        } else if (!TextUtils.isEmpty(filter.getLabel())) {
            // A label without a colon or with non-numeric parts throws from the array access or
            // Integer.parseInt.
            String[] values = filter.getLabel().split(":");
            int w = Integer.parseInt(values[0]);
            int h = Integer.parseInt(values[1]);
            resizeItem = new ResizeCategory.ResizeItem(w, h);
            resizeItem.setTitle(filter.getLabel());
            resizeItem.setFormatId(0);
        }
        // A resize titled original in any case clears the editor's resize item; any other title
        // stores it.
        if (!resizeItem.getTitle().equalsIgnoreCase("original")) {
            TemplateEditor.peekInstance().setResizeItem(resizeItem);
        } else
            TemplateEditor.peekInstance().setResizeItem(null);
        TemplateProject project = TemplateProject.createForCollage(componentObject, true, templateLevel);
        TemplateEditor.peekInstance().setProject(project);
        project.updateResizeItem();
        TemplateEditor.peekInstance().setupCanvasSize(componentObject);
        // The resize result goes to applyResizeAndContinue, which calls processPhotoAt for the
        // next index.
        applyResizeAndContinue(componentObject, templateLevel, filter);
    }

    /**
     * Sizes the background so the photo covers the canvas in units of canvas width. When the
     * canvas is relatively taller than the photo, the width grows past 1 and the image is centred
     * horizontally; otherwise the width is 1 and the image is centred vertically. A 1600 by 900
     * photo on a square canvas gets width 1.778, x -0.389 and y 0; a 900 by 1600 photo gets width
     * 1, x 0 and y -0.389.
     */
    private void setBackgroundImage(Template template, Bitmap decoded, String label) {
        // Without a bitmap the template is left untouched.
        if (decoded == null) {
            return;
        }

        int width = decoded.getWidth();
        int height = decoded.getHeight();
        float aspectRatio = (float) width / height;
        float heightToWidthRatio = 1f / aspectRatio;
        BGImage backgroundImage = template.getImageData().getBackgroundImage();
        double canvasAspectRatio = template.getAspect();

        double x;
        double y;

        // A template without a background gets a new one, attached at the end.
        if (backgroundImage == null)
            backgroundImage = new BGImage();

        backgroundImage.setImageName(label);
        backgroundImage.setAspectRatio(aspectRatio);
        // Template aspect and heightToWidthRatio are both height over width, so this compares
        // canvas shape with photo shape.
        if (canvasAspectRatio > heightToWidthRatio) {
            double newWidth = aspectRatio * canvasAspectRatio;
            backgroundImage.setWidth(newWidth);
        } else {
            backgroundImage.setWidth(1);
        }

        double newHeight = backgroundImage.getWidth() / backgroundImage.getAspectRatio();

        if (canvasAspectRatio > heightToWidthRatio) {
            x = 0.5 - backgroundImage.getWidth() / 2.0;
        } else {
            x = 0.0;
        }

        if (canvasAspectRatio > heightToWidthRatio) {
            y = 0.0;
        } else {
            // The background height is divided by the canvas aspect to convert it from width units
            // to canvas-height units before centring.
            y = 0.5 - newHeight / (2 * canvasAspectRatio);
        }

        backgroundImage.setX(x);
        backgroundImage.setY(y);

        template.getImageData().setBackgroundImage(backgroundImage);
    }

    /**
     * Clears the bottom panel, logs the tab, and loads that tab's content. The template tab goes
     * through loadBatchData, the background tab fetches batch templates, and the resize, position
     * and logo tabs rebuild the panel from data already held.
     */
    private void switchTool(FilterCreater.TOOLS tool) {
        binding.bottomLayout.removeAllViews();
        switch (tool) {
            case BATCH_TEMPLATE:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_batch_menu), lanmeroActivity.getResources().getString(R.string.ga_batch_templates), lanmeroActivity.getResources().getString(R.string.ga_batch));
                loadBatchData(false);
                selectedToolIndex = 0;
                break;
            case BATCH_BACKGROUND:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_batch_menu), lanmeroActivity.getResources().getString(R.string.ga_background), lanmeroActivity.getResources().getString(R.string.ga_batch));
                loadTemplatesFromServer();
                selectedToolIndex = 1;
                break;
            case BATCH_RESIZE:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_batch_menu), lanmeroActivity.getResources().getString(R.string.ga_resize), lanmeroActivity.getResources().getString(R.string.ga_batch));
                refreshToolPanelTab();
                selectedToolIndex = 2;
                break;
            case BATCH_POSITION:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_batch_menu), lanmeroActivity.getResources().getString(R.string.ga_position), lanmeroActivity.getResources().getString(R.string.ga_batch));
                refreshToolPanelTab();
                selectedToolIndex = 3;
                break;
            case BATCH_LOGO:
                AnalyticsTracker.getInstance().logTypedEvent(lanmeroActivity.getResources().getString(R.string.ga_action_batch_menu), lanmeroActivity.getResources().getString(R.string.ga_logo), lanmeroActivity.getResources().getString(R.string.ga_batch));
                refreshToolPanelTab();
                selectedToolIndex = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Re-centres every cutout item after a CENTER pass that ran with a resize item. Width is the
     * cutout's share of the photo width times scale times the photo's width-to-height ratio, and
     * the item is centred on the template width and on the scaled cutout height. For a 1000 by 800
     * photo, a 500 by 400 cutout and scale 0.8: width 0.5 * 0.8 * 1.25 = 0.5, x (1 - 0.5) / 2 =
     * 0.25 on a width-1 template, y (1 - 0.5 * 0.8) / 2 = 0.3.
     */
    public void recenterCenterFilter() {
        LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
        List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
        for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
            Template template = displayTemplates.getTemplates().get(i);
            DesignItem currentItem = findBackgroundItem(template);
            if (currentItem != null) {
                double scale = TemplateEditor.peekInstance().getScale() / 100;
                TemplateEditor.CutoutState state = newBitmapEntries.get(cutoutKeyPrefix + keys.get(i));
                if (state.isDone()) {
                    Bitmap cropped = state.getCutoutBitmap();
                    int x = state.getResult().cropTop;
                    int bitmapWidth = state.getSourceBitmap().getWidth();
                    int bitmapHeight = state.getSourceBitmap().getHeight();
                    float importRatio = 1f / ((float) state.getSourceBitmap().getHeight() / state.getSourceBitmap().getWidth());
                    currentItem.setWidth((float) cropped.getWidth() / state.getSourceBitmap().getWidth() * scale * importRatio);
                    currentItem.setAspect((float) cropped.getWidth() / cropped.getHeight());
                    float xOffset = (template.getWidth() - currentItem.getWidth()) / 2;
                    double yOffset = (1.0 - (float) state.getCutoutBitmap().getHeight() / state.getSourceBitmap().getHeight() * scale) / 2.0;
                    currentItem.setX(xOffset);
                    currentItem.setY(yOffset);
                }
            }
        }
    }

    /**
     * Remembers the chosen logo position and moves every logo to it.
     */
    public void applyFilter(Filters.Filter filter) {
        applyFilterToItems(currentFilter = filter.getType());
    }

    /**
     * Moves a logo to one of seven anchor spots with 5% margins and sets its z order to count;
     * non-logo items are ignored. The item height (width over item aspect) is divided by aspect,
     * the canvas height in width units, to give a y offset. With width 0.2, item aspect 2 and
     * aspect 1.25, BOTTOM_RIGHT gives x 0.75 and y 0.95 - 0.08 = 0.87. Any other type puts the
     * logo at 0, 0.
     */
    public void positionItemByFilter(DesignItem item, FilterCreater.FilterType type, int count, float aspect) {
        if (!item.isLogo())
            return;
        int layerIndex = count;
        item.setZOrder(layerIndex);
        float currentItemWidth = item.getWidth();
        float currentItemHeight = item.getWidth() / item.getAspect();
        float newX = 0;
        float newY = 0;

        switch (type) {
            case TOP_LEFT:
                newX = 0.05f;
                newY = 0.05f;
                break;
            case BOTTOM_RIGHT:
                newX = 0.95f - currentItemWidth;
                newY = 0.95f - currentItemHeight / aspect;
                break;
            case TOP_RIGHT:
                newX = 0.95f - currentItemWidth;
                newY = 0.05f;
                break;
            case BOTTOM_LEFT:
                newX = 0.05f;
                newY = 0.95f - currentItemHeight / aspect;
                break;
            case CENTER:
                newX = 0.5f - currentItemWidth / 2;
                newY = 0.5f - currentItemHeight / aspect / 2;
                break;
            case CENTER_TOP:
                newX = 0.5f - currentItemWidth / 2;
                newY = 0.05f;
                break;
            case CENTER_BOTTOM:
                newX = 0.5f - currentItemWidth / 2;
                newY = 0.95f - currentItemHeight / aspect;
                break;
            default:
                break;
        }
        item.setX(newX);
        item.setY(newY);
        // The box gets the same position as the item.
        item.getBox().setX(newX);
        item.getBox().setY(newY);
    }

    /**
     * Sets a 1:1 resize item titled Original or Custom and rebuilds the editor project and canvas
     * size for the template; unlike applyResize, it neither resizes nor continues a chain.
     */
    public void applyResizeForTemplate(boolean isOriginal, Template template) {
        if (isOriginal) {
            resizeItem = new ResizeCategory.ResizeItem(1, 1);
            resizeItem.setTitle("Original");
            resizeItem.setFormatId(0);
        } else {
            resizeItem = new ResizeCategory.ResizeItem(1, 1);
            resizeItem.setTitle("Custom");
            resizeItem.setFormatId(0);
        }
        TemplateProject project = TemplateProject.createForCollage(template, true, 0);
        TemplateEditor.peekInstance().setProject(project);
        project.updateResizeItem();
        TemplateEditor.peekInstance().setupCanvasSize(template);
    }

    /**
     * Back is ignored during a preview walk; otherwise it asks first and leaves only after the
     * exit button was pressed.
     */
    @Override
    public void goBack() {
        if (isBusy)
            return;
        if (exitConfirmed)
            super.goBack();
        else
            confirmExit();
    }

    /**
     * With true, fills the error texts for the current connection state, routes the retry button
     * to onClick and shows the container. With false, only the container is hidden.
     */
    protected void showErrorState(boolean shouldUseTable) {
        if (shouldUseTable) {
            if (Utils.isNetworkConnected()) {
                binding.errorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_error));
                binding.errorMessage.setText(lanmeroActivity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.errorIcon.setImageResource(R.drawable.ic_error);
            } else {
                binding.errorHeader.setText(lanmeroActivity.getResources().getString(R.string.string_internet_issue));
                binding.errorMessage.setText(lanmeroActivity.getResources().getString(R.string.no_connection_found));
                binding.errorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            binding.actionButton.setOnClickListener(this);
        }
        binding.noContentContainer.setVisibility(shouldUseTable ? View.VISIBLE : View.GONE);
    }

    /**
     * On the executor, sets every logo's width to the template width times the editor's brush
     * radius and its aspect from the editor bitmap. Then it queues the move of all logos to the
     * editor's default position, submitted after the resize task.
     */
    public void applyScaleToItems() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                float scale = TemplateEditor.peekInstance().getBrushRadius();
                for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
                    Template template = displayTemplates.getTemplates().get(i);
                    DesignItem logoItem = findFlaggedItem(template);
                    if (logoItem != null) {
                        logoItem.setWidth(template.getWidth() * scale);
                        Bitmap bitmap = TemplateEditor.peekInstance().getBitmap();
                        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        logoItem.setAspect(aspectRatio);
                        logoItem.getBox().setAspectRatio(aspectRatio);
                    }
                }
            }
        });

        applyFilterToItems(TemplateEditor.peekInstance().getDefaultFilterType());
    }

    /**
     * Sets every logo's alpha to 1 or 0 and its visibility from the editor flag, refreshes its
     * aspect from the editor bitmap, and redraws the grid. This runs on the calling thread, unlike
     * the other logo passes.
     */
    public void refreshItemOpacity() {
        boolean newVisibility = TemplateEditor.peekInstance().isVisible();
        for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
            Template template = displayTemplates.getTemplates().get(i);
            DesignItem logoItem = findFlaggedItem(template);
            if (logoItem != null) {
                logoItem.getBox().setAlpha(newVisibility ? 1f : 0f);
                logoItem.setVisible(TemplateEditor.peekInstance().isVisible());
                Bitmap bitmap = TemplateEditor.peekInstance().getBitmap();
                float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                logoItem.setAspect(aspectRatio);
                logoItem.getBox().setAspectRatio(aspectRatio);
            }
        }

        clearCacheAndRefresh();
    }

    /**
     * Returns the first design item whose box's first image name equals label, or null. Each
     * matching candidate must have at least one image in its box.
     */
    public DesignItem findItemByImage(Template template, String label) {
        if (template.getImageData() != null && template.getImageData().getDesignItems() != null) {
            for (int i = 0; i < template.getImageData().getDesignItems().size(); i++) {
                DesignItem designItem = template.getImageData().getDesignItems().get(i);
                if (designItem != null && designItem.getBox() != null && designItem.getBox().getImgArray().get(0).getImageName().equals(label)) {
                    return designItem;
                }
            }
        }
        return null;
    }

    /**
     * The photo slot: the first non-logo item whose box is a cutout. Every placement pass uses it
     * to find where a photo's cutout goes.
     */
    public DesignItem findBackgroundItem(Template template) {
        if (template.getImageData() != null && template.getImageData().getDesignItems() != null) {
            for (int i = 0; i < template.getImageData().getDesignItems().size(); i++) {
                DesignItem designItem = template.getImageData().getDesignItems().get(i);
                if (designItem != null && !designItem.isLogo() && designItem.getBox() != null && designItem.getBox().isCutout()) {
                    return designItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first logo item, which the logo passes treat as the template's only logo.
     */
    public DesignItem findFlaggedItem(Template template) {
        if (template.getImageData() != null && template.getImageData().getDesignItems() != null) {
            for (int i = 0; i < template.getImageData().getDesignItems().size(); i++) {
                DesignItem designItem = template.getImageData().getDesignItems().get(i);
                if (designItem.isLogo()) {
                    return designItem;
                }
            }
        }
        return null;
    }

    /**
     * Updates the pro badge and rebuilds all previews; the lock on opening templates reads the
     * purchase state at tap time, so it needs no further change.
     */
    @Override
    public void onPurchaseChanged() {
        super.onPurchaseChanged();
        toolbar.findViewById(R.id.textPro).setVisibility(PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
        clearCacheAndRefresh();
    }

    /**
     * Routes toolbar, retry and shade clicks by view id. Export checks the purchase before the
     * busy flag, logs the count and starts the export chain at 0 with isStopped cleared. Edit
     * selection opens the gallery unless a preview walk is running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAction:
                loadTemplatesFromServer();
                break;
            case R.id.btnBack:
                if (isBusy) return;
                confirmExit();
                break;
            case R.id.action_export:
                if (!PurchaseManager.getInstance().isAllowed()) {
                    lanmeroActivity.openProPage();
                    return;
                }
                if (isBusy) return;
                // No templates means no export and no loader.
                int count = displayTemplates != null && displayTemplates.getTemplates() != null ? displayTemplates.getTemplates().size() : 0;
                if (count > 0) {
                    AnalyticsTracker.getInstance().logFormattedEvent(getContext().getResources().getString(R.string.ga_action_export_batch),
                            getContext().getResources().getString(R.string.ga_save),
                            getContext().getResources().getString(R.string.ga_batch),
                            String.valueOf(count),
                            getContext().getResources().getString(R.string.jpeg));

                    resetExportState();
                    isStopped = false;
                    exportTemplateAt(0);

                }
                break;
            case R.id.editSelection:
                if (isBusy) return;
                openImageSelector();
                AnalyticsTracker.getInstance().logTypedEvent(getContext().getResources().getString(R.string.ga_action_batch_menu), getContext().getResources().getString(R.string.ga_select), getContext().getResources().getString(R.string.ga_batch));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the root view and toolbar only once and afterwards detaches the kept root from its
     * old parent. Every call resets the logo bitmap map, shows the shades, creates the editor
     * instance, rebuilds the cutout cache from scratch and rebuilds the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            binding = CollageFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            rootView.setBackgroundResource(R.color.app_default);
            Toolbar androidToolbar = rootView.findViewById(R.id.toolbar);
            androidToolbar.setContentInsetsAbsolute(0, 0);
            androidToolbar.setVisibility(View.VISIBLE);
            toolbar = new GenericActionBar(lanmeroActivity, null, this);
            toolbar.setBtnAlbumVisibility(false);
            toolbar.setEditSelectionVisible(true);
            View layout = toolbar.findViewById(R.id.tvTitle);
            layout.setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_export).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.action_export).setOnClickListener(this);
            toolbar.findViewById(R.id.editSelection).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.textPro).setVisibility(PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
            androidToolbar.addView(toolbar);
            adContainer = rootView.findViewById(R.id.llAdView);
            setupToolMenu();
            switchTool(currentTool);
            prefetchTags();
        } else {
            if (((ViewGroup) rootView.getParent()) != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        mainHandler = new Handler(Looper.getMainLooper());
        LanmeroApplication.getInstance().setFilterBitmaps(new LinkedHashMap<String, Bitmap>());
        setSelectionBarVisible(true);
        lanmeroActivity.setCurrentFragment(this);
        // Runs before syncBitmapCache and setupView, which reach the editor only through
        // peekInstance.
        TemplateEditor.getInstance(lanmeroActivity);
        // A reset gives every current photo a fresh not-done cutout entry, so all of them appear
        // in newBitmapEntries and the first walk processes them all.
        syncBitmapCache(true);
        setupView();
        binding.bottomDummy.setVisibility(View.VISIBLE);
        LanmeroApplication.getInstance().useCache = true;

        return rootView;
    }

    /**
     * Stops any running export and drops the binding; late network callbacks avoid it through
     * isActivityReady.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAdView(getAdContainer());
        isStopped = true;
        binding = null;
        lanmeroActivity.setCurrentFragment(null);
    }

    /**
     * Halts a running export at its next check; onResume does not undo this, and only the export
     * button clears the flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        isStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LanmeroApplication.getInstance().useCache = true;
        lanmeroActivity.setCurrentFragment(this);
        toolbar.findViewById(R.id.textPro).setVisibility(PurchaseManager.getInstance().isAllowed() ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops every cached TemplateView so each bound cell builds a new preview, rebinds the whole
     * grid, and frees the guard that blocks a new resize chain. templateAdapter must exist, so
     * this can run only after refreshGrid.
     */
    public void clearCacheAndRefresh() {
        TemplateEditor.peekInstance().viewsByIndex.clear();
        templateAdapter.notifyDataSetChanged();
        isCustomResizing = false;
    }

    /**
     * Replaces displayTemplates with copies of the snapshot, so each filter pass starts from the
     * snapshot instead of stacking on earlier moves.
     */
    public void rebuildProcessedTemplates() {
        List<Template> templates = sourceTemplates.getTemplates();
        List<Template> updated = new ArrayList<Template>();
        for (int i = 0; i < templates.size(); i++) {
            Template tmp = templates.get(i).copy();
            ImageData data = tmp.getImageData();
            updated.add(tmp);
        }
        TemplateDataList built = new TemplateDataList();
        TemplateDataList.DataBody body = new TemplateDataList.DataBody();
        body.setStoreProductImages(updated);
        built.setBody(body);
        displayTemplates = built;
    }

    /**
     * One step of the resize chain. Index 0 opens the progress dialog and starts an empty
     * processedTemplates, or returns at once while a chain is already running. Each step copies
     * the snapshot template at index, places its cutout by the active filter type and resizes it
     * against the photo at the same index; applyResizeAndContinue then calls the next index.
     */
    public void processPhotoAt(int index, BooleanCallback callback, Filters.Filter filter) {
        pendingCallback = callback;
        isIdle = false;
        if (index == 0) {
            if (isCustomResizing) return;
            isCustomResizing = true;
            lanmeroActivity.showProcessingDialog(true);
            processedTemplates = new TemplateDataList();
            TemplateDataList.DataBody body = new TemplateDataList.DataBody();
            body.setStoreProductImages(new ArrayList<Template>());
            processedTemplates.setBody(body);
        }
        // Steps read sourceTemplates, so the snapshot must be current before a chain starts.
        Template template = sourceTemplates.getTemplates().get(index).copy();
        if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.ORIGINAL) {
            applyOriginalFilter(template, index);
        } else {
            applyTemplateFilter(template, index);
        }
        batchResizeCategory = OptionMenus.loadBatchResizeCategory();
        applyResize(index, new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values()).get(index), template, filter);
    }

    private void resetExportState() {
    }

    private void refreshToolPanelTab() {
        refreshToolPanel();
    }

    /**
     * Grid item count, which is the number of display templates or 0 before any exist.
     */
    private int getTemplateCount() {
        return getProcessedCount();
    }

    // Largest number dividing both values.
    private int gcd(int first, int second) {
        int divisor = 1;
        // Tries every i up to the larger value and keeps the last common divisor: 1920 and 1080
        // give 120. Two zeros give 1, and a zero with any n gives n.
        for (int i = 1; i <= first || i <= second; i++) {
            if (first % i == 0 && second % i == 0) {
                divisor = i;
            }
        }
        return divisor;
    }

    /**
     * Inclusive at both ends: (3, 5) returns 3, 4 or 5. max must be at least min, or
     * Random.nextInt throws.
     */
    public static int randomInRange(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * Null displayTemplates counts as 0.
     */
    private int getProcessedCount() {
        TemplateDataList list = displayTemplates;
        return list != null ? list.getTemplates().size() : 0;
    }

    /**
     * Ids are handed out in order starting at 2000, so no two templates of this screen share one.
     */
    private int nextProductImageId = 2000;

    /**
     * Returns the next id in sequence; synchronized because generateTemplates calls it on the
     * executor while loadTemplates and addNewImagesToTemplates call it on the main thread.
     */
    private synchronized int randomSeed() {
        return nextProductImageId++;
    }

    /**
     * Run by the loader's cancel action; the export chain stops before its next template.
     */
    private void cancelProcessing() {
        isStopped = true;
    }

    /**
     * On the executor, builds one copy of the given template per photo. With isResize, each copy
     * is sized to its photo, its background takes the first logo-bitmap key, its cutout item takes
     * the i-th key, and it is re-fitted by the active filter type. Without it, the cutout item
     * takes the i-th cutout key. The new list is snapshotted, then installed on the main thread,
     * where the active filter is applied to all.
     */
    private void generateTemplates(Template template, boolean isResize) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                TemplateDataList built = new TemplateDataList();
                List<Template> updated = new ArrayList<>();
                List<Bitmap> currentBitmaps = new ArrayList<Bitmap>(LanmeroApplication.getInstance().getUndoBitmaps().values());
                for (int i = 0; i < LanmeroApplication.getInstance().getUndoBitmaps().size(); i++) {
                    Template newTemplate = template.copy();
                    newTemplate.setProductImageId(randomSeed());
                    newTemplate.setImageData(newTemplate.getImageData());
                    Bitmap bitmap = currentBitmaps.get(i);
                    if (isResize) {
                        float aspect = (float) bitmap.getHeight() / bitmap.getWidth();
                        newTemplate.setDimensionRatio(aspect);
                        newTemplate.setDimension(bitmap.getWidth() + "-" + bitmap.getHeight());
                        newTemplate.setMaintainAspect(1);
                        ImageData imageData = newTemplate.getImageData();
                        if (imageData != null) {
                            imageData.setRatio(aspect);
                            imageData.setHeightRatio(bitmap.getHeight());
                            imageData.setWidthRatio(bitmap.getWidth());
                            // The application's filter-bitmap map is emptied in onCreateView and
                            // filled by addImageToAll; the background label needs at least one
                            // entry there.
                            List<String> filterKeys = new ArrayList<String>(LanmeroApplication.getInstance().getFilterBitmaps().keySet());
                            if (imageData.getBackgroundImage() != null) {
                                newTemplate.getImageData().setBackgroundColor(null);
                                newTemplate.getImageData().setBackgroundColorAltered(null);
                                setBackgroundImage(newTemplate, bitmap, filterKeys.get(0));
                                imageData.getBackgroundImage().setAspectRatio(1f / aspect);
                            }
                            DesignItem currentItem = findBackgroundItem(newTemplate);
                            if (currentItem != null) {
                                List<Image> images = currentItem.getBox().getImgArray();
                                // A copy keeps its original image name when there are fewer keys
                                // than photos.
                                if (images != null && images.get(0) != null && filterKeys.size() > i) {
                                    images.get(0).setImageName(filterKeys.get(i));
                                }
                                if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.TEMPLATE) {
                                    fitItemToTemplate(newTemplate, i, currentItem);
                                } else if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.ORIGINAL) {
                                    applyOriginalFilter(newTemplate, i);
                                }
                            }
                        }
                    } else {
                        List<String> cutoutKeys = new ArrayList<String>(TemplateEditor.peekInstance().getCutoutEntries().keySet());
                        DesignItem currentItem = findBackgroundItem(newTemplate);
                        if (currentItem != null) {
                            List<Image> images = currentItem.getBox().getImgArray();
                            if (images != null && images.get(0) != null && cutoutKeys.size() > i) {
                                images.get(0).setImageName(cutoutKeys.get(i));
                            }
                        }
                    }
                    String json = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(newTemplate);
                    newTemplate.setImageJson(json);
                    // As in loadTemplates, the last copy's JSON becomes the base for photos added
                    // later.
                    templateJson = json;
                    updated.add(newTemplate);
                }
                TemplateDataList.DataBody body = new TemplateDataList.DataBody();
                body.setStoreProductImages(updated);
                built.setBody(body);
                rebuildTemplateList(updated);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped on the main thread, so the grid never reads a
                        // half-built list.
                        displayTemplates = built;
                        applyFilterToAll(TemplateEditor.peekInstance().getActiveFilterType());
                        lanmeroActivity.hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Resizes one template with the current resize target and reports through a
     * TemplateFetchCallback built with this fragment, the index and the caller's callback.
     */
    final void resizeTemplate(Template template, int index, TemplateSelectCallback callback) {
        TemplateEditor.peekInstance().resizeAsync(template, resizeItem, new TemplateFetchCallback(this, index, callback));
    }

    /**
     * Finishes one resize step. The result is appended and its logo moved to the editor's default
     * spot with its own z order. The next index runs while displayTemplates has more entries;
     * after the last, displayTemplates becomes copies of the collected results. Then, on the main
     * thread, the grid refreshes only when no callback is pending, and 500 ms later isIdle is set
     * and the pending callback is called.
     */
    private void applyResizeAndContinue(Template template, int index, Filters.Filter filter) {
        TemplateEditor.peekInstance().resizeAsync(template, resizeItem, new TemplateSelectCallback() {
            @Override
            public void onTemplateSelected(boolean success, Template resized) {
                processedTemplates.getTemplates().add(resized);
                DesignItem logoItem = findFlaggedItem(resized);
                if (logoItem != null) {
                    positionItemByFilter(logoItem, TemplateEditor.peekInstance().getDefaultFilterType(), logoItem.getZOrder(), resized.getWidth() * resized.getAspect());
                    logoItem.setVisible(TemplateEditor.peekInstance().isVisible());
                }
                // The chain length follows displayTemplates while each step reads sourceTemplates
                // at the same index, so both lists must have the same length.
                if (index + 1 < displayTemplates.getTemplates().size()) {
                    processPhotoAt(index + 1, pendingCallback, filter);
                } else {
                    displayTemplates = new TemplateDataList();
                    TemplateDataList.DataBody body = new TemplateDataList.DataBody();
                    List<Template> updated = new ArrayList<>();
                    body.setStoreProductImages(updated);
                    displayTemplates.setBody(body);
                    for (int i = 0; i < processedTemplates.getTemplates().size(); i++) {
                        updated.add(processedTemplates.getTemplates().get(i).copy());
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingCallback == null) {
                                clearCacheAndRefresh();
                                lanmeroActivity.hideProgress();
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isIdle = true;
                                    if (pendingCallback != null) {
                                        pendingCallback.onBoolean(true);
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies a chosen template to every photo, using sign as the background image label and
     * loading backgrounds in sequence.
     */
    public void loadTemplate(Template template, String sign) {
        loadTemplates(template, true, sign);
    }

    /**
     * Applies a chosen template to every photo on the executor; see generateTemplates.
     */
    public void loadTemplateWithFilter(Template template, boolean isResize) {
        generateTemplates(template, isResize);
    }

    /**
     * Passing false makes the next custom-size step open the dialog again.
     */
    public void setCustomSizeAsked(boolean asked) {
        customSizeAsked = asked;
    }

    @Override
    public String getScreenName() {
        return "TemplatizerViewAllScreen";
    }

    /**
     * On the executor, sets every design item's visibility from the editor and moves each logo to
     * the given spot with z order one above the item count. The snapshot is rebuilt after each
     * item so later passes keep the move, and the grid refreshes on the main thread at the end.
     */
    public void applyFilterToItems(FilterCreater.FilterType type) {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
                    Template template = displayTemplates.getTemplates().get(i);
                    for (int n = 0; n < template.getImageData().getDesignItems().size(); n++) {
                        DesignItem currentItem = template.getImageData().getDesignItems().get(n);
                        currentItem.setVisible(TemplateEditor.peekInstance().isVisible());
                        positionItemByFilter(currentItem, type, template.getImageData().getDesignItems().size() + 1, template.getWidth() * template.getAspect());
                        rebuildTemplateList(displayTemplates.getTemplates());
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lanmeroActivity.hideProgress();
                        clearCacheAndRefresh();
                    }
                });
            }
        });
    }

    /**
     * Takes effect at the next addNewImagesToTemplates, i.e. the next gallery selection.
     */
    public void setUseSelectedImages(boolean useSelectedImages) {
        this.useSelectedImages = useSelectedImages;
    }

    /**
     * On the executor, restarts from the snapshot, records the filter type and places each cutout
     * item by it. ORIGINAL restores the photo position, CENTER without a resize item centres the
     * scaled cutout, and TEMPLATE fits it to the slot. On the main thread, an active resize item
     * runs the full resize chain (re-centring afterwards for CENTER); otherwise the grid just
     * refreshes.
     */
    public void applyFilterToAll(FilterCreater.FilterType type) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                rebuildProcessedTemplates();
                LinkedHashMap<String, TemplateEditor.CutoutState> newBitmapEntries = TemplateEditor.peekInstance().getCutoutEntries();
                List<String> keys = new ArrayList<String>(LanmeroApplication.getInstance().getUndoBitmaps().keySet());
                TemplateEditor.peekInstance().setActiveFilterType(type);
                for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
                    Template template = displayTemplates.getTemplates().get(i);
                    DesignItem designItem = findBackgroundItem(template);
                    if (designItem != null) {
                        if (type == FilterCreater.FilterType.ORIGINAL) {
                            applyOriginalFilter(template, i);
                        } else if (type == FilterCreater.FilterType.CENTER && TemplateEditor.peekInstance().getResizeItem() == null) {
                            template.getImageData().setCollageTemplate(true);
                            // As in recenterCenterFilter but without the photo's width-to-height
                            // factor: a 500 px cutout of a 1000 px photo at scale 0.8 is 0.4 wide,
                            // centred at x 0.3 on a width-1 template; a 400 of 800 px height gives
                            // y (1 - 0.4) / 2 = 0.3.
                            double scale = TemplateEditor.peekInstance().getScale() / 100;
                            TemplateEditor.CutoutState state = newBitmapEntries.get(cutoutKeyPrefix + keys.get(i));
                            if (state.isDone()) {
                                Bitmap cropped = state.getCutoutBitmap();
                                TemplateEditor.CropResult result = state.getResult();
                                double computedWidth = (float) cropped.getWidth() / state.getSourceBitmap().getWidth() * scale;
                                designItem.setWidth(computedWidth);
                                designItem.setAspect((float) cropped.getWidth() / cropped.getHeight());
                                float newX = (template.getWidth() - designItem.getWidth()) / 2;
                                double newY = (1.0 - (float) state.getCutoutBitmap().getHeight() / state.getSourceBitmap().getHeight() * scale) / 2;
                                designItem.setX(newX);
                                designItem.setY(newY);
                            }
                        } else if (type == FilterCreater.FilterType.TEMPLATE) {
                            TemplateEditor.CutoutState state = newBitmapEntries.get(cutoutKeyPrefix + keys.get(i));
                            fitItemToTemplate(template, i, designItem);
                        }
                    }
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a resize target set, filter placement alone is not enough, so every
                        // template goes through the resize chain with the editor's stored filter.
                        if (TemplateEditor.peekInstance().getResizeItem() != null) {
                            processPhotoAt(0, new BooleanCallback() {
                                @Override
                                public void onBoolean(boolean status) {
                                    if (TemplateEditor.peekInstance().getActiveFilterType() == FilterCreater.FilterType.CENTER) {
                                        recenterCenterFilter();
                                        clearCacheAndRefresh();
                                        lanmeroActivity.hideProgress();
                                    } else {
                                        clearCacheAndRefresh();
                                        lanmeroActivity.hideProgress();
                                    }
                                }
                            }, TemplateEditor.peekInstance().getFilter());
                        } else {
                            clearCacheAndRefresh();
                            lanmeroActivity.hideProgress();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches batch templates and passes the response to handleBatchData; a failure hides the
     * progress bar and the no-content container.
     */
    public void loadTemplatesFromServer() {
        TemplateFeed.fetchBatchTemplates(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object jsonObject) {
                if (isActivityReady()) {
                    lanmeroActivity.hideProgress();
                    binding.progressBar.setVisibility(View.GONE);
                    handleBatchData((BatchTemplateData) jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isActivityReady()) {
                    binding.progressBar.setVisibility(View.GONE);
                    showErrorState(false);
                }
            }
        }, false, 101);
    }

    /**
     * On the executor, sets every logo's alpha to the editor's quality value over 100 (60 gives
     * 0.6) and refreshes its aspect from the editor bitmap, then redraws the grid on the main
     * thread.
     */
    public void updateTemplateItems() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                int alpha = TemplateEditor.peekInstance().getQuality();

                for (int i = 0; i < displayTemplates.getTemplates().size(); i++) {
                    Template template = displayTemplates.getTemplates().get(i);
                    DesignItem logoItem = findFlaggedItem(template);

                    if (logoItem != null) {
                        Bitmap bitmap = TemplateEditor.peekInstance().getBitmap();
                        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        logoItem.setAspect(aspectRatio);
                        logoItem.getBox().setAspectRatio(aspectRatio);
                        logoItem.getBox().setAlpha(alpha / 100f);
                    }
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheAndRefresh();
                    }
                });
            }
        });
    }

    /**
     * Makes the same batch-template request as loadTemplatesFromServer; this fragment ignores both
     * the response and any error.
     */
    public void prefetchTags() {
        TemplateFeed.fetchBatchTemplates(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false, 101);
    }

    /**
     * Returned so onDestroy can remove the ad view from it.
     */
    public LinearLayout getAdContainer() {
        return adContainer;
    }

    /**
     * Adds a logo from `sourcePath` to every template. If the first template already has a logo,
     * each template's logos are removed first, so the new one replaces them. The logo takes the
     * aspect of the decoded file (the editor's bitmap is set only after this is submitted). The
     * editor keeps a copy of the last logo added.
     */
    public void addImageToAll(String sourcePath) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The first template decides whether logos are replaced; at least one template
                // must exist, and a null item list there ends the pass without changes.
                List<DesignItem> firstItems = displayTemplates.getTemplates().get(0).getImageData().getDesignItems();
                if (firstItems == null)
                    return;
                boolean containsLogo = false;

                for (DesignItem designItem : firstItems) {
                    if (designItem.isLogo())
                        containsLogo = true;
                }
                for (int n = 0; n < displayTemplates.getTemplates().size(); n++) {
                    List<DesignItem> items = displayTemplates.getTemplates().get(n).getImageData().getDesignItems();

                    if (containsLogo) {
                        // Iterates over a copy so items can be removed from the real list during
                        // the loop.
                        for (DesignItem designItem : new ArrayList<>(items)) {
                            if (designItem.isLogo()) {
                                items.remove(designItem);
                            }
                        }
                    }
                    DesignItem currentItem = BatchLogoTool.createDefaultItem();
                    currentItem.getBox().getImgArray().get(0).setImageName(sourcePath);
                    // The file is decoded again for every template; when decoding fails the new
                    // logo keeps the default item's aspect.
                    Bitmap bitmap = BitmapHelper.decodeFromUri(Uri.fromFile(new File(sourcePath)), lanmeroActivity);
                    if (bitmap != null) {
                        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        currentItem.setAspect(aspectRatio);
                        currentItem.getBox().setAspectRatio(aspectRatio);
                    }
                    // The new logo is ordered above every item already in the list.
                    currentItem.setZOrder(items.size() + 1);
                    currentItem.setVisible(TemplateEditor.peekInstance().isVisible());
                    items.add(currentItem);
                    TemplateEditor.peekInstance().setSelectedItem(currentItem.deepCopy());
                }

                // Storing the first template's JSON lets addNewImagesToTemplates give photos added
                // later the same logo.
                String json = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(displayTemplates.getTemplates().get(0));
                templateJson = json;
                // The snapshot is rebuilt so filter and resize passes that copy from it keep the
                // new logo.
                rebuildTemplateList(displayTemplates.getTemplates());
                Map<String, Bitmap> bitmaps = LanmeroApplication.getInstance().getFilterBitmaps();
                // The logo bitmap is kept under its path in the application map; generateTemplates
                // reads that map's keys for background and image labels.
                if (sourcePath != null && new File(sourcePath).exists()) {
                    bitmaps.put(sourcePath, BitmapHelper.decodeFromUri(Uri.fromFile(new File(sourcePath)), lanmeroActivity));
                }

                Handler handler2 = new Handler(Looper.getMainLooper());
                // The grid redraw must run on the main thread, so it is posted from the executor.
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheAndRefresh();
                    }
                });
            }
        });
    }
}
