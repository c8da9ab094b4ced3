/*
 * Implements the backdrop editing screen, a brush-mask view that cuts the subject out of a photo
 * and composites it over a chosen backdrop image in a GPU preview. getPopulatedView builds the
 * menu in a "removing background" state, and getOverlappingView starts automatic masking on the
 * downscaled working bitmap. When masking finishes, the mask passes through applyMaskBitmap into
 * previewBitmap and the tools appear. Backdrops come from a fetched sticker list (tab 1), stock
 * categories (tab 2), or an album or URI pick, and the handlers shown all end in
 * applyFilteredBitmap, which crops the image into maskBitmap and rebuilds the filter.
 * completeAction renders the result at the original resolution.
 */
package com.lanmero.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StickerAdapter;
import app.analytics.AnalyticsTracker;
import app.animation.ViewTransitions;
import app.callback.ActionPairCallback;
import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.callback.LoadCallback;
import app.callback.ReadyCallback;
import app.callback.SimpleActionCallback;
import app.callback.StickerSelectCallback;
import app.callback.UriTextCallback;
import app.core.GalleryImages;
import app.core.HomeSettings;
import app.tools.ActivityUtils;
import app.tools.ScreenClosedEvent;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.talrefen.onnx.BackgroundImageProcessor;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.PixabayActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.constants.UrlConstants;
import com.lanmero.enums.TouchMode;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.models.Categories;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.FilterPresets;
import com.lanmero.util.Utils;
import com.lanmero.view.customviews.UiControlButtons;
import com.lanmero.view.stickers.Sticker;
import com.lanmero.view.stickers.StickersList;

import image.effects.PresetShaderFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import listeners.RemovalCallback;

import app.glide.GlideApp;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ui.pager.AnimatedAdapter;
import ui.pager.AnimatedAdapter.ItemHolder;

/**
 * Serves as its own adapter callback: AnimatedAdapter asks it for holders, bindings and view
 * types, and each bound item routes its clicks back to onClick.
 */
public class BackdropView extends BrushMaskView implements ActionPairCallback, AdapterCallback, UriTextCallback, LoadCallback {
    /**
     * Upper bound on the working bitmap's pixel count; setBitmap downscales any larger image to
     * fit under it.
     */
    private int maxPixelCount = 691200;
    /**
     * Downscaled working copy of the photo, used as the auto-mask input, as the GPU preview image
     * and as the target size in cropToBackdrop.
     */
    private Bitmap scaledBitmap;
    /**
     * Holds the backdrop image cropped to scaledBitmap's size, and the filter uses it as its
     * bitmap, while previewBitmap is the mask. setBitmap starts it as a blank bitmap.
     */
    private Bitmap maskBitmap;

    private View menuView;
    private View removingBgContainer;
    private UiControlButtons controlButtons;

    private PresetShaderFilter gpuFilter;
    private GPUImageView gpuImageView;

    /**
     * True from startAutoMask until finishAction runs. While it is set, refreshAdapters does
     * nothing and loadStickerImage passes false as its last argument.
     */
    private boolean maskPending;

    private Categories categories;
    private Categories.Category selectedCategory;

    private Stickers selectedStickers;
    private Sticker selectedSticker;

    /**
     * Parsed from the deeplink by setDeeplinkUrl and matched against product ids and product image
     * ids in fetchStickers.
     */
    private String deeplinkCategoryId = "0";
    private String deeplinkStickerId = "0";

    private int categoryIndex = 0;
    private int stickerIndex = 0;

    /**
     * Tab 0 shows the brush tools, tab 1 the sticker groups and tab 2 the stock categories; the
     * sticker tab is the default.
     */
    private int selectedTab = 1;

    private RecyclerView optionsRecyclerView;
    private RecyclerView.Adapter categoryAdapter;
    private StickerAdapter stickersAdapter;
    private ArrayList<Stickers> stickersList;
    protected LoadCallback firstTouchListener;
    /**
     * Index in stickersList of the group chosen in fetchStickers. It is at least 1 there, so the
     * album entry at 0 is never the default group.
     */
    private int stickersIndex;
    /**
     * Bridges StickerAdapter events: choosing the album entry opens the album, and selecting a
     * sticker goes to the private onStickerChosen.
     */
    private StickerSelectCallback stickersListener = new StickerSelectCallback() {

        @Override
        public void onStickerChosen(Stickers stickers) {
            // A negative product id marks the album entry that fetchStickers inserts with id -2. A
            // throwaway view tagged -2 sends the tap through onClick's album branch.
            if (stickers != null && Integer.parseInt(stickers.getProductId()) < 0) {
                View view = new View(activity);
                view.setTag(-2);
                onClick(view);
            }
        }

        @Override
        public void onStickerSelected(int index, Stickers stickers) {
            BackdropView.this.onStickerChosen(index, stickers);
        }
    };

    /**
     * Position of the deeplinked sticker inside the selected group. It stays 0 when no sticker
     * matches.
     */
    private int initialStickerIndex = 0;
    /**
     * Set by resetMaskCancel. Once it is true, auto-mask results are neither applied nor followed
     * by finishAction.
     */
    private boolean maskCancelled = false;
    private LanmeroBaseActivity activity;
    private BaseFragment baseFragment;

    /**
     * Reverses the masking state set by getPopulatedView: tools and tabs become visible, and the
     * hint and progress container are hidden. finishAction calls it once masking is done.
     */
    private void showControls() {
        menuView.findViewById(R.id.rlTools).setVisibility(View.VISIBLE);
        menuView.findViewById(R.id.controlButtons).setVisibility(View.VISIBLE);
        menuView.findViewById(R.id.tvSuggestionText).setVisibility(View.GONE);
        menuView.findViewById(R.id.removingBgContainer).setVisibility(View.GONE);
        ((LanmeroFragment) baseFragment).hideSeekPanel();
        ((LanmeroFragment) baseFragment).updateRedoState(false);
        showEdgeHint = true;
    }
    private ItemHolder cachedHolder = null;

    /**
     * Records the index, resolves the sticker from the selected group, and loads its image either
     * from a URL or from a bundled icon resource.
     */
    private void selectSticker(int index, boolean refreshAdapter) {
        stickerIndex = index;
        // When the index is out of range, the previous selectedSticker is kept and its image is
        // loaded again.
        if (selectedStickers != null && index < selectedStickers.getStickers().size()) {
            selectedSticker = selectedStickers.getStickers().get(index);
        }

        if (refreshAdapter) {
            refreshAdapters();
        }

        // A sticker with no image URL is drawn from its bundled icon; the -1 resource id marks the
        // URL path in loadStickerImage.
        if (selectedSticker != null && TextUtils.isEmpty(selectedSticker.getImgUrl())) {
            loadStickerImage(null, selectedSticker.getIconResId());

        } else if (selectedSticker != null) {
            loadStickerImage(selectedSticker.getImgUrl(), -1);
        }
    }

    /**
     * Replaces the contents of the options strip with a new horizontal RecyclerView for the
     * current tab.
     */
    private void buildOptions() {
        // Returns early in every tab, so the category strip cannot be built until the sticker
        // fetch has delivered a non-empty list.
        if (stickersList == null || stickersList.size() == 0) return;

        LinearLayout categoryOptions = menuView.findViewById(R.id.imageOptions);
        categoryOptions.removeAllViews();
        categoryOptions.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));

        int indexToScroll = isStickerTab() ? stickerIndex : categoryIndex;
        int verticalPadding = Utils.dpToPxFor(activity, 2);

        if (isStickerTab()) {
            optionsRecyclerView = new RecyclerView(activity);
            optionsRecyclerView.setPadding(0, verticalPadding, 0, verticalPadding);
            optionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            optionsRecyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));
            // The sticker adapter is created once and reused across rebuilds, so its selection
            // survives tab switches. The category adapter is recreated on every build.
            if (stickersAdapter == null) {
                stickersAdapter = new StickerAdapter(activity, stickersList, stickersIndex == -1 ? -1 : stickersList.indexOf(selectedStickers), initialStickerIndex, stickersListener);
            }
            optionsRecyclerView.setAdapter(stickersAdapter);
            // Marks the deeplinked or initial sticker again in the reused adapter.
            if (selectedStickers != null && initialStickerIndex > -1) {
                stickersAdapter.selectChild(initialStickerIndex, selectedStickers);
            }
            categoryOptions.addView(optionsRecyclerView);
        } else {
            optionsRecyclerView = new RecyclerView(activity);
            optionsRecyclerView.setPadding(0, verticalPadding, 0, verticalPadding);
            optionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            optionsRecyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));

            // The adapter gets the item count and this view as its callback, which supplies
            // createViewHolder, bindViewHolder and getItemViewType.
            categoryAdapter = new AnimatedAdapter();
            ((AnimatedAdapter) categoryAdapter).setData(getCount(), this);
            optionsRecyclerView.setAdapter(categoryAdapter);
            categoryOptions.addView(optionsRecyclerView);
            // Scrolls to the selected category so it is visible after the rebuild.
            optionsRecyclerView.scrollToPosition(indexToScroll);
        }
    }

    /**
     * In the category tab the count has one extra item for the stock-search entry at position 0.
     * For example, 20 hits give 21 items.
     */
    private int getCount() {
        if (isStickerTab() && stickersList != null && stickersList.size() > 0) {
            return stickersList.size();
        } else if (categories != null && categories.getHits() != null) {
            return categories.getHits().size() + 1;
        }
        return 0;
    }

    /**
     * Reads backdrop config JSON from the saved preference, or from the bundled raw resource when
     * none is saved. Any read or parse failure, including a null parsed list, yields an empty
     * list.
     */
    private ArrayList<Stickers> getBackdropList() {
        String savedConfig = HomeSettings.getString(activity, "PREFF_BACKDROPS");
        ArrayList<Stickers> backgrounds;
        try {
            String configJson = TextUtils.isEmpty(savedConfig) ? Utils.readStream(LanmeroApplication.getBaseApplication().getResources().openRawResource(R.raw.backdrop_config)) : savedConfig;
            Gson gson = new Gson();
            StickersList list = gson.fromJson(configJson, StickersList.class);
            backgrounds = list.getStickers();
        } catch (Exception e) {
            backgrounds = new ArrayList<>();
            e.printStackTrace();
        }
        return backgrounds;
    }

    /**
     * Null bitmaps are ignored. Otherwise the image is cropped to the working size and the filter
     * is rebuilt with it as the new backdrop.
     */
    private void applyFilteredBitmap(Bitmap outputBitmap) {
        if (outputBitmap != null) {
            cropToBackdrop(outputBitmap);
            onPreviewUpdated(true);
        }
    }

    /**
     * Requests the sticker groups with a fixed category id of 1 and start 0, with caching off.
     * Responses and errors are ignored once the fragment is no longer active.
     */
    private void fetchStickers() {
        String url = UrlConstants.CATEGORY_PRODUCTS_URL.replace("<categoryId>", String.valueOf(1))
                .replace("<start>", String.valueOf(0));

        FeedConfig<StickersList> config = new FeedConfig<StickersList>(url, StickersList.class,
                new Response.Listener<StickersList>() {
                    @Override
                    public void onResponse(StickersList response) {
                        if (isFragmentActive()) {
                            stickersList = response.getStickers();
                            // An album entry with id -2 and no stickers is put at the front, which
                            // shifts every fetched group up by one index.
                            Stickers backdrop = new Stickers(-2, activity.getString(R.string.album), R.drawable.ic_photo_album_black);
                            backdrop.setStickers(new ArrayList<>());
                            stickersList.add(0, backdrop);
                            // Example: if the deeplinked category is not found, the index -1
                            // becomes 1, the first fetched group. A match at index 3 stays 3.
                            stickersIndex = Math.max(1, findStickersIndex(deeplinkCategoryId));
                            if (stickersIndex < stickersList.size()) {
                                selectedStickers = stickersList.get(stickersIndex);
                                // The default sticker id "0" is not empty, so the loop runs. The
                                // last match wins, and when nothing matches, selectedSticker is
                                // left unchanged and initialStickerIndex stays 0.
                                if (!TextUtils.isEmpty(deeplinkStickerId)) {
                                    List<Sticker> stickers = stickersList.get(stickersIndex).getStickers();
                                    for (int i = 0; i < stickers.size(); i++) {
                                        if (stickers.get(i).getProductImageId().equals(deeplinkStickerId)) {
                                            selectedSticker = stickers.get(i);
                                            initialStickerIndex = i;
                                        }
                                    }
                                } else {
                                    selectedSticker = stickersList.get(stickersIndex).getStickers().get(0);
                                }

                            } else if (stickersList.size() == 1) {
                                ArrayList<Sticker> backdrops = FilterPresets.getBackdropStickers(activity);
                                selectedSticker = backdrops.get(0);
                            } else if (stickersList.size() > 1) {
                                selectedStickers = stickersList.get(1);
                                selectedSticker = stickersList.get(1).getStickers().get(0);
                            }
                            // Loads the initial sticker's image without rebuilding, then
                            // refreshAdapters rebuilds the strip; the rebuild is skipped while
                            // masking is still pending.
                            if (initialStickerIndex > -1 && selectedStickers != null) {
                                selectSticker(initialStickerIndex, false);
                            }
                            refreshAdapters();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFragmentActive()) {
                    activity.showNetworkError();
                }
            }
        });
        config.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Marks masking as pending, shows the scanner, and hands runAutoMask a callback that restores
     * the UI once the scanner has been hidden.
     */
    private void startAutoMask() {
        maskPending = true;
        getFragment().setScannerActive(true, null);
        runAutoMask(new SimpleActionCallback() {
            @Override
            public void onSimpleAction() {
                // After a cancel this is skipped, so maskPending stays true and the tools remain
                // hidden.
                if (!maskCancelled) {
                    // finishAction is passed as the completion of hiding the scanner, so the
                    // controls appear only after that transition.
                    getFragment().setScannerActive(false, () -> finishAction());
                }
            }

            // Clears the pending flag before refreshAdapters, which would otherwise return without
            // doing anything.
            private void finishAction() {
                maskPending = false;
                getFragment().onPrepareAction();
                showControls();
                refreshAdapters();

            }
        });
    }


    /**
     * Returns the index of the first group whose product id equals the given id as a
     * case-insensitive string. It returns -1 when there is no list or no match.
     */
    private int findStickersIndex(String deeplinkCategoryId) {
        if (stickersList != null) {
            for (Stickers stickers : stickersList) {
                if (("" + stickers.getProductId()).equalsIgnoreCase(deeplinkCategoryId)) {
                    return stickersList.indexOf(stickers);
                }
            }
        }
        return -1;
    }

    /**
     * Ignored until some sticker has been selected. The reference comparison avoids reloading the
     * image when the same sticker is picked again.
     */
    private void onStickerChosen(int index, Stickers stickers) {
        if (selectedSticker != null) {
            stickerIndex = index;
            selectedStickers = stickers;
            if (selectedStickers.getStickers().get(stickerIndex) != selectedSticker) {
                selectedSticker = selectedStickers.getStickers().get(index);
                selectSticker(index, false);
            }
        }
    }

    /**
     * Switches the menu between brush tools and an options strip, then reloads the backdrop for
     * the resulting tab.
     */
    private void onTabSelected(int selectedId) {
        switch (selectedId) {
            case 0:
                selectedTab = selectedId;
                menuView.findViewById(R.id.imageOptions).setVisibility(View.GONE);
                menuView.findViewById(R.id.controlTools).setVisibility(View.VISIBLE);
                break;
            case 1:
                selectedTab = selectedId;
                buildOptions();
                menuView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.controlTools).setVisibility(View.GONE);
                break;
            case 2:
                if (categories != null) {
                    selectedTab = selectedId;
                    buildOptions();
                    menuView.findViewById(R.id.imageOptions).setVisibility(View.VISIBLE);
                    menuView.findViewById(R.id.controlTools).setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(activity, PixabayActivity.class);
                    intent.putExtra("type", UrlTypes.TYPE.backdrop);
                    intent.putExtra("drawer_id", R.id.drawer_social_backdrop);
                    baseFragment.launchForResult(intent, 1005);
                    controlButtons.setSelectedIndex(selectedTab);
                }
                break;
        }
        // Tab 0 matches neither branch of refreshSelection, so switching to the brush tools
        // reloads nothing.
        refreshSelection();
    }

    private void refreshSelection() {
        if (isStickerTab()) {
            selectSticker(stickerIndex, false);
        } else if (isCategoryTab()) {
            selectCategory(categoryIndex, selectedCategory, categories, false);
        }
    }

    /**
     * Each call inflates a new menu and replaces the controlButtons and brushControls references.
     */
    private void createMenuView() {
        menuView = inflater.inflate(R.layout.view_backdrop_filter_menu, null);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        controlButtons = menuView.findViewById(R.id.controlButtons);
        brushControls = menuView.findViewById(R.id.controlTools);
        removingBgContainer = menuView.findViewById(R.id.removingBgContainer);

        controlButtons.setOnCheckedChangeListener(id -> onTabSelected(id));

        brushControls.setModule("backdrop");
        brushControls.setProEnabled(true);
        brushControls.rebuild();
        brushControls.setTouchModeListener(this);
        // Users with paid access start in magic erase mode, and others start in manual erase mode.
        if (ActivityUtils.hasPaidAccess()) {
            brushControls.selectModeQuietly(TouchMode.TOUCH_MAGIC_ERASE);
        } else {
            brushControls.selectModeQuietly(TouchMode.MANUAL_ERASE_MODE);
        }
        controlButtons.setSelectedIndex(selectedTab);
    }

    /**
     * Null-guarded because it also runs from onFinish and from purchase events, which can arrive
     * before the menu exists.
     */
    private void refreshOptions() {
        if (menuView != null) {
            buildOptions();
        }

        if (brushControls != null) {
            brushControls.rebuild();
        }
    }

    // Scales the backdrop to cover the working bitmap and crops it around the centre
    private void cropToBackdrop(Bitmap inputBitmap) {
        // Example: with a 1000×800 working bitmap and a 1920×1080 input, the aspect of 1.778 gives
        // 1000×562. Because 562 < 800, the height becomes 800 and the width (int)(1000/562×800) =
        // 1423. That gives posX = 211 and posY = 0.
        float bitmapAspectRatio = (float) inputBitmap.getWidth() / inputBitmap.getHeight();
        int widthBigger = scaledBitmap.getWidth();
        int heightBigger = (int) (scaledBitmap.getWidth() / bitmapAspectRatio);
        float ratioWidth = ((float) widthBigger / heightBigger);
        // For a portrait 1080×1920 input, the height of 1777 already covers 800, so the width
        // stays 1000 and posY is (1777−800)/2 = 488.
        if (heightBigger < scaledBitmap.getHeight()) {
            heightBigger = scaledBitmap.getHeight();
            widthBigger = (int) (ratioWidth * heightBigger);
        }
        int posX = Math.abs((widthBigger - scaledBitmap.getWidth()) / 2);
        int posY = Math.abs((heightBigger - scaledBitmap.getHeight()) / 2);
        Bitmap scaled = Bitmap.createScaledBitmap(inputBitmap, widthBigger, heightBigger, true);
        // The crop always has exactly scaledBitmap's size, so the backdrop lines up pixel for
        // pixel with the mask.
        maskBitmap = Bitmap.createBitmap(scaled, posX, posY, scaledBitmap.getWidth(), scaledBitmap.getHeight());
    }

    /**
     * A non-empty URL is loaded through the activity. Otherwise a resource id other than -1 is
     * decoded with Glide. When neither is given, nothing happens.
     */
    public void loadStickerImage(final String url, int bitmapId) {
        if (!TextUtils.isEmpty(url)) {
            // The last argument is the inverse of maskPending.
            activity.loadFrame(url, new BitmapLoadCallback() {
                @Override
                public void onRequestError(VolleyError error) {
                    activity.hideProgress();
                    activity.showNetworkError();
                    // Refreshes the category items in both the error and success cases.
                    if (categoryAdapter != null)
                        categoryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onBitmapLoaded(Bitmap outputBitmap) {
                    activity.hideProgress();
                    applyFilteredBitmap(outputBitmap);
                    if (categoryAdapter != null)
                        categoryAdapter.notifyDataSetChanged();
                }
            }, !maskPending);
        } else if (bitmapId != -1) {
            // Decoding is capped at the application's maximum resolution. Progress is hidden only
            // when a resource arrives.
            GlideApp.with(activity)
                    .asBitmap()
                    .load(bitmapId)
                    .override(LanmeroApplication.getBaseApplication().getMaxResolutionWidth(), LanmeroApplication.getBaseApplication().getMaxResolutionHeight())
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                activity.hideProgress();
                                applyFilteredBitmap(resource);
                                if (categoryAdapter != null)
                                    categoryAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }

    }

    private boolean isStickerTab() {
        return selectedTab == 1;
    }

    private boolean isCategoryTab() {
        return selectedTab == 2;
    }

    /**
     * Hides the seekbar panel as soon as a brush stroke begins.
     */
    @Override
    public void onStrokeStart() {
        ((LanmeroFragment) baseFragment).hideSeekbarPanel();
    }

    @Override
    public void updateToolbar() {
    }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public boolean canApply() {
        return super.canApply();
    }

    /**
     * View type 1, which only position 0 gets, inflates the group layout used for the stock-search
     * entry.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == 1 ? R.layout.view_backdrop_listview_group_item : R.layout.view_backdrop_listview_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Both actions collapse the main view in the same way.
     */
    @Override
    public void onFirstAction() {
        ViewTransitions.hideMainViewAndCollapse(baseFragment);
    }

    @Override
    public void onSecondAction() {
        ViewTransitions.hideMainViewAndCollapse(baseFragment);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    /**
     * Forces the category tab and marks it in the buttons. It then either rebuilds the adapter or
     * refreshes it, and loads the category's large image.
     */
    public void selectCategory(int index, Categories.Category category,
                               Categories categories, boolean recreateAdapter) {
        categoryIndex = index;
        this.categories = categories;
        selectedCategory = category;
        if (!isCategoryTab()) {
            selectedTab = 2;
            controlButtons.setSelectedIndex(2);
        }
        // Recreating the adapter picks up a new hit count, for example after fresh search results.
        if (recreateAdapter && optionsRecyclerView != null) {
            categoryAdapter = new AnimatedAdapter();
            ((AnimatedAdapter) categoryAdapter).setData(getCount(), this);
            optionsRecyclerView.setAdapter(categoryAdapter);
            optionsRecyclerView.scrollToPosition(categoryIndex);
        } else if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }

        // The category must be non-null here, because its large image URL is read directly.
        loadStickerImage(selectedCategory.getLargeImageUrl(), -1);
    }

    /**
     * Resets the sticker position, refreshes the current list, and then decodes the URI as a JPEG
     * through onUriSelected.
     */
    public void loadImageFromUri(Uri uri, boolean recreateAdapter) {
        stickerIndex = 0;
        if (recreateAdapter && optionsRecyclerView != null) {
            categoryAdapter = new AnimatedAdapter();
            ((AnimatedAdapter) categoryAdapter).setData(getCount(), this);
            optionsRecyclerView.setAdapter(categoryAdapter);
            optionsRecyclerView.scrollToPosition(categoryIndex);
        } else {
            if (isStickerTab()) {
                if (stickersAdapter != null)
                    stickersAdapter.notifyDataSetChanged();
            } else {
                if (categoryAdapter != null)
                    categoryAdapter.notifyDataSetChanged();
            }
        }
        onUriSelected(uri, "image/jpeg");
    }

    /**
     * Rebuilds the options strip and refreshes its adapter. The whole method is skipped while
     * masking is pending, and finishAction calls it again afterwards.
     */
    public void refreshAdapters() {
        if (!maskPending) {
            buildOptions();
            // When stickersList is non-empty, buildOptions has already created the sticker
            // adapter, so the notify branch normally runs.
            if (optionsRecyclerView != null && isStickerTab()) {
                if (stickersAdapter == null) {
                    stickersAdapter = new StickerAdapter(activity, stickersList, stickersIndex == -1 ? -1 : stickersIndex, initialStickerIndex, stickersListener);
                    optionsRecyclerView.setAdapter(stickersAdapter);
                    optionsRecyclerView.scrollToPosition(initialStickerIndex);
                } else {
                    stickersAdapter.notifyDataSetChanged();
                    optionsRecyclerView.scrollToPosition(initialStickerIndex);
                }
            } else if (categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPreviewUpdated(boolean shouldResetImage) {
        // true rebuilds the filter with the current backdrop (maskBitmap) and mask. false only
        // swaps the mask and re-renders, building the filter first if no true call has made it yet.
        if (shouldResetImage || gpuFilter == null) {
            gpuFilter = new PresetShaderFilter();
            gpuFilter.setBitmap(maskBitmap);
            gpuFilter.setMask(previewBitmap);
            gpuImageView.setFilter(gpuFilter);
        } else {
            gpuFilter.setMask(previewBitmap);
            gpuImageView.requestRender();
        }
    }

    /**
     * Forwards to the parent, then selects the category and rebuilds the adapter so the new hit
     * list is shown.
     */
    @Override
    public void onCategorySelected(int index, Categories.Category category, Categories categories) {
        super.onCategorySelected(index, category, categories);
        selectCategory(index, category, categories, true);
    }

    /**
     * Puts the working bitmap and the existing filter back into the GPU view. Then
     * onPreviewUpdated(false) either builds the filter, if there is none yet, or refreshes the
     * mask.
     */
    @Override
    public void onEnter() {
        gpuImageView.resetImage(scaledBitmap);
        gpuImageView.setFilter(gpuFilter);
        onPreviewUpdated(false);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Shows the backdrop tutorial after the parent has cancelled.
        TutorialsManager.getInstance().launchTutorial(activity, TutorialsManager.Type.BACKDROP);
    }

    /**
     * Each call shows the brush-size slider and starts a new auto-mask run. The menu from
     * getPopulatedView must already exist when that run finishes, because showControls reads it.
     */
    @Override
    public View getOverlappingView() {
        ((LanmeroFragment) baseFragment).showSlider(this, getBrushRadiusProgress(), false, false );
        ((LanmeroFragment) baseFragment).showSeekbarPanel();
        startAutoMask();
        return this;
    }

    @Override
    public View getPopulatedView() {
        // Starts in the masking state; showControls later reverses these three visibility
        // settings.
        createMenuView();
        menuView.findViewById(R.id.rlTools).setVisibility(View.GONE);
        menuView.findViewById(R.id.controlButtons).setVisibility(View.GONE);
        menuView.findViewById(R.id.removingBgContainer).setVisibility(View.VISIBLE);
        AnalyticsTracker.getInstance().logTypedEvent
                (activity.getResources().getString(R.string.ga_action_tools_photo),
                        activity.getResources().getString(R.string.ga_backdrop), "PhotoEditor");
        return menuView;
    }

    @Override
    public void completeAction(boolean fromBack, ReadyCallback callback) {
        // The GPU view goes back to the full-resolution photo before any save filter is attached.
        gpuImageView.resetImage(originalBitmap);
        if (fromBack) {
            // The mask is rebuilt at the original size, and the working-size backdrop is scaled up
            // to match. For example, a 1108×624 backdrop becomes 1920×1080 for a 1920×1080
            // original.
            Bitmap mask = createScaledBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());
            Bitmap resizedImage = Bitmap.createScaledBitmap(maskBitmap, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), true);
            PresetShaderFilter backdropFilter = new PresetShaderFilter();
            backdropFilter.setBitmap(resizedImage);
            backdropFilter.setMask(mask);
            gpuImageView.updateSaveFilter(backdropFilter);
        }
        // The callback runs whether or not the save filter was attached.
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * Only acts while masking is pending. It flags the run as cancelled so its result is dropped,
     * and stops the scanner.
     */
    public void resetMaskCancel() {
        if (maskPending) {
            maskCancelled = true;
            getFragment().stopScanner();
            getFragment().setBgBlackVisible(false);
        }
    }

    /**
     * Decodes the picked image on a worker thread and applies it on the main thread, showing
     * progress throughout.
     */
    @Override
    public void onUriSelected(Uri uri, String mimeType) {
        activity.showProgressWithTitle(true, activity.getString(R.string.string_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with a working width of 1108 and a 1080-wide view, the decode target is
                // 1108 by bitmapHeight. Otherwise the view's full size is used, because the height
                // follows the same width comparison.
                int preferredWidth = bitmapWidth > gpuImageView.getWidth() ? bitmapWidth : gpuImageView.getWidth();
                int preferredHeight = bitmapWidth > gpuImageView.getWidth() ? bitmapHeight : gpuImageView.getHeight();
                final Bitmap bitmap = Utils.rotateBitmapByExif(GalleryImages.getInstance().loadScaledBitmap(uri, preferredWidth, preferredHeight), uri);
                // Views, adapters and the filter are touched only after posting back to the main
                // looper.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The image is applied only if the fragment still shows a BackdropView
                        // editor.
                        if (baseFragment != null && baseFragment instanceof LanmeroFragment &&
                                ((LanmeroFragment) baseFragment).getEditorView() instanceof BackdropView) {
                            applyFilteredBitmap(bitmap);
                            if (isStickerTab()) {
                                if (stickersAdapter != null)
                                    stickersAdapter.notifyDataSetChanged();
                            } else {
                                if (categoryAdapter != null)
                                    categoryAdapter.notifyDataSetChanged();
                            }
                        }
                        // Progress is hidden even when the image is not applied.
                        activity.hideProgress();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        refreshOptions();
    }

    /**
     * Turns an RGBA mask into grayscale in maskMat, passes it through maskFilter and copies the
     * filter's result back. The result is written into previewBitmap, which must have the same
     * size as maskMat for OpenCV's matToBitmap.
     */
    public void applyMaskBitmap(Bitmap maskBitmap) {
        Mat inputMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(maskBitmap, inputMat);
        Imgproc.cvtColor(inputMat, maskMat, Imgproc.COLOR_RGBA2GRAY);
        maskFilter.updateMaskMat(maskMat);
        maskFilter.getMaskMat(maskMat);
        org.opencv.android.Utils.matToBitmap(maskMat, previewBitmap);
        // Only the mask is swapped and the preview is re-rendered; the backdrop stays in place.
        onPreviewUpdated(false);
        activity.hideProgress();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The full-size photo is kept for completeAction, and everything else works on the
        // downscaled copy.
        originalBitmap = bitmap;
        // Downscale so the working bitmap stays within maxPixelCount, keeping even dimensions
        double ratio = Math.sqrt((float) (bitmap.getWidth() * bitmap.getHeight()) / maxPixelCount);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: 1920×1080 is 2,073,600 pixels, giving a ratio of √3 ≈ 1.732. The width is 1108,
        // and the height 623 is bumped to 624. The rounding up can push the result slightly over
        // the limit.
        if (ratio > 1) {
            width = (int) (bitmap.getWidth() / ratio);
            if (width % 2 == 1) {
                width++;
            }
            height = (int) (bitmap.getHeight() / ratio);
            if (height % 2 == 1) {
                height++;
            }
        }
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // A blank backdrop of the working size, used until a real one is loaded.
        maskBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Utils.getConfigOrDefault(scaledBitmap));
        if (gpuImageView != null) {
            gpuImageView.resetImage(scaledBitmap);
            gpuImageView.requestRender();
        }
        // The parent loads the working bitmap with the default magic-erase mode.
        super.loadImage(scaledBitmap, getDefaultBrushMode());
    }

    @Override
    public void setDeeplinkUrl(String url) {
        super.setDeeplinkUrl(url);
        // Example: if the part after the host marker is backdrop/12/34, it yields category 12 and
        // sticker 34. With backdrop/12 only, the sticker id stays "0".
        if (!TextUtils.isEmpty(url) && url.contains("editor.example")) {
            String[] urlParts = url.split("editor.example/");
            if (urlParts.length > 1) {
                String[] pathParts = urlParts[1].split("/");
                if (pathParts.length > 1) {
                    deeplinkCategoryId = pathParts[1];
                }
                if (pathParts.length > 2) {
                    deeplinkStickerId = pathParts[2];
                }
            }
        }
        // Runs whether or not the URL parsed, so this call is what loads the sticker list.
        fetchStickers();
    }


    public BackdropView(Context context, BaseFragment baseFragment) {
        super(context, baseFragment, null);
        // The context must be a LanmeroBaseActivity or the cast throws.
        this.activity = (LanmeroBaseActivity) context;
        this.baseFragment = baseFragment;
        // Registers this view as its own first-touch listener.
        setFirstTouchListener(this);
        defaultMode = getDefaultBrushMode();
    }

    public TouchMode getDefaultBrushMode() {
        return TouchMode.TOUCH_MAGIC_ERASE;
    }

    @Override
    public LanmeroFragment getFragment() {
        return (LanmeroFragment) baseFragment;
    }

    /**
     * Keeps its own reference to the view for onPreviewUpdated, onEnter and completeAction.
     */
    @Override
    public void setGPUImageView(GPUImageView view) {
        gpuImageView = view;
        super.setGPUImageView(view);
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_social_backdrop);
    }

    @Override
    public void onLoad() {

    }

    public void setInitialMaskBitmap(Bitmap maskBitmap){
        applyMaskBitmap(maskBitmap);
        invalidate();
        setAlpha(1f);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // Position 0 is the stock-search entry, so category items are offset by one. For example,
        // position 3 shows hit 2.
        final int pos = position - 1;
        ItemHolder itemHolder = (ItemHolder) holder;
        // A solid colour fills the image until the remote thumbnail loads.
        itemHolder.image.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.gpucolor_bg)));
        if (position == 0) {
            itemHolder.label.setText(R.string.string_stock);
            itemHolder.label.setVisibility(View.VISIBLE);
            itemHolder.image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_search_black_24px));
            // Tag -1 makes onClick open stock search.
            itemHolder.container.setTag(-1);
            itemHolder.container.setElevation(activity.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
        } else {
            Categories.Category category = categories.getHits().get(pos);
            if (!TextUtils.isEmpty(category.getWebformatUrl())) {
                activity.loadImageWithFallback(itemHolder.image, category.getWebformatUrl());
            }
            // The Category tag and the position under id_position are what onClick reads back.
            itemHolder.container.setTag(category);
            // Only the item at categoryIndex is raised and shows the indicator.
            if (categoryIndex == pos) {
                itemHolder.container.setElevation(activity.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
                itemHolder.selectionIndicator.setVisibility(View.VISIBLE);
            } else {
                itemHolder.container.setElevation(activity.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
                itemHolder.selectionIndicator.setVisibility(View.INVISIBLE);
            }
            itemHolder.overlay.setVisibility(View.GONE);
            itemHolder.container.setTag(R.id.id_position, pos);
        }

        // Every item, including the search entry, routes clicks to onClick.
        itemHolder.container.setOnClickListener(this);
    }

    /**
     * Applies a picked bitmap the same way as onUriSelected, but synchronously on the calling
     * thread. Null bitmaps leave the progress indicator showing.
     */
    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        if (bitmap != null) {
            activity.hideProgress();
            if (baseFragment != null && baseFragment instanceof LanmeroFragment &&
                    ((LanmeroFragment) baseFragment).getEditorView() instanceof BackdropView) {
                applyFilteredBitmap(bitmap);
                if (isStickerTab()) {
                    if (stickersAdapter != null)
                        stickersAdapter.notifyDataSetChanged();
                } else {
                    if (categoryAdapter != null)
                        categoryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void onMediaPickedFromAlbum() {
        activity.onMediaPicked(this, false, false);
    }

    /**
     * Dispatches on the view's tag: Category items, -1 for stock search and -2 for the album.
     * Category taps are ignored until a category has been selected.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Object v = view.getTag();
        if (v instanceof Sticker) {
            // Sticker taps are ignored here
        } else if (v instanceof Categories.Category && selectedCategory != null) {
            // The position comes from the id_position tag set in bindViewHolder.
            int index = (int) view.getTag(R.id.id_position);
            categoryIndex = index;
            // The reference comparison skips reloading when the same category is tapped again.
            if (categories.getHits().get(categoryIndex) != selectedCategory) {
                selectedCategory = categories.getHits().get(index);
                selectCategory(categoryIndex, selectedCategory, categories, false);
            }
        } else if (v instanceof Integer && (int) v == -1) {
            Intent intent = new Intent(activity, PixabayActivity.class);
            intent.putExtra("type", UrlTypes.TYPE.backdrop);
            intent.putExtra("drawer_id", R.id.drawer_social_backdrop);
            baseFragment.launchForResult(intent, 1005);

        } else if (v instanceof Integer && (int) v == -2) {
            // The album requires purchase access; without it, the purchase sheet for the album
            // feature opens instead.
            if (PurchaseManager.getInstance().isAllowed()) {
                onMediaPickedFromAlbum();
            } else {
                new ReferralBottomSheet(activity).showDefaultPurchaseSheet(Constants.PurchaseIntentType.BACKDROP_ALBUM);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * An EventBus subscription delivered on the main thread. It rebuilds the options and brush
     * controls once a screen-closed event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(ScreenClosedEvent event) {
        refreshOptions();
    }

    public void setFirstTouchListener(LoadCallback firstTouchListener) {
        this.firstTouchListener = firstTouchListener;
    }

    public void setToolMode(TouchMode mode) {
        // Sets the inherited touch mode directly, without going through brushControls.
        touchMode = mode;
    }

    /**
     * Waits 100 ms, then runs background removal on scaledBitmap. The callback runs after a result
     * or an error, but a result that arrives while the activity is invalid runs nothing.
     */
    public void runAutoMask(SimpleActionCallback callback){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundImageProcessor.getInstance().startDefault(activity, scaledBitmap, new RemovalCallback() {
                    @Override
                    public void onResult(Bitmap mask) {
                        if (Utils.isActivityValid(activity)){
                            activity.hideProgress();
                            // The callback runs before the mask is applied, and when not cancelled
                            // it starts hiding the scanner.
                            callback.onSimpleAction();
                            if (!maskCancelled) {
                                setInitialMaskBitmap(mask);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (Utils.isActivityValid(activity)){
                            activity.hideProgress();
                            activity.showOkDialog(error);
                        }
                        // Runs even when the activity is invalid, unlike the result path.
                        callback.onSimpleAction();
                    }

                    @Override
                    public void onStart(Bitmap originalBitmap) {

                    }
                });
            }
        }, 100);
    }
}
