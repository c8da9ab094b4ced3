/*
 * Builds an overlay picker from sticker albums fetched through StickerLoader: a horizontal list of
 * album titles and a horizontal list of the current album's overlays, whose first cell is a
 * gallery entry (plus an original-image entry on silhouette panels). onResponse stores the albums
 * and, on first load, restores the selection from the editor's current Overlay before building
 * both adapters and calling loadOverlayData. Every selection goes through updateSelection. A
 * gallery pick decodes the image on a worker thread, the blank frame shows a scaled copy of the
 * current image, and a sticker is held as pending until onBitmapLoaded commits it and hands the
 * bitmap to ImageEditor. Failed fetches or loads fall back to resetToDefault, and callbacks stop
 * doing work once onDetach has cleared the activity.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.Stickers;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.stickers.Sticker;
import com.lanmero.view.stickers.StickersList;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.callback.UriTextCallback;
import app.convert.TemplateFiles;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.glide.GlideApp;
import app.request.StickerLoader;
import app.tools.ThumbnailKey;
import editor.ImageEditor;
import editor.LoadingIndicator;
import editor.PortraitEditFragment;
import ui.pager.AnimatedAdapter;

public abstract class OverlayPickerBase extends BaseFragment2 implements Response.Listener<Object>, Response.ErrorListener,
        UriTextCallback, BitmapLoadCallback {
    // Tags of the fixed entries: picked from gallery, blank overlay and original image
    protected static String TAG_GALLERY = "-1";
    protected static String TAG_FRAME = "-2";
    protected static String TAG_ORIGINAL = "-3";
    /**
     * True when the editor shows the scaled current image with no overlay image, the state
     * selected by TAG_FRAME; set by onResponse, updateSelection and resetToDefault.
     */
    protected boolean useBlankOverlay;
    /**
     * True when the overlay came from the gallery, mirroring Overlay.isGallery or the
     * isFromGallery argument of updateSelection; loadOverlayData then reloads the overlay image
     * file.
     */
    protected boolean isFrameOverlay;
    /**
     * Set in onResponse only when nothing is selected yet, so that loadOverlayData runs once to
     * restore the editor's overlay; loadOverlayData clears it first.
     */
    protected boolean isInitialLoad;
    /**
     * Index in the current album of the sticker requested but not yet loaded, or -1 when the tag
     * was not found; copied into currentTool when the bitmap arrives.
     */
    protected int pendingIndex = -1;

    /**
     * Product id of the album whose stickers fill the overlay list; title rows compare it to their
     * album ids ignoring case to pick the highlighted title.
     */
    protected String selectedAlbum;
    protected int currentAlbumIndex = 0;
    protected String pendingTag;
    /**
     * Either a sticker's product image id or one of the fixed tags; the overlay list highlights
     * the cell whose tag matches it ignoring case.
     */
    protected String selectedOverlayTag;

    /**
     * Set to -1 when the original image is chosen and to pendingIndex when a sticker bitmap
     * arrives.
     */
    protected int currentTool = 1;

    protected Sticker selectedSticker;
    /**
     * Sticker whose frame is being fetched; it becomes selectedSticker only in onBitmapLoaded, so
     * the highlight does not move until the image is in.
     */
    protected Sticker pendingSticker;

    /**
     * Album shown in the overlay list; the list holds its stickers plus one leading cell, so
     * adapter position p shows sticker p - 1.
     */
    protected Stickers currentStickers;
    protected AnimatedAdapter titleAdapter;
    protected AnimatedAdapter overlayAdapter;

    /**
     * Read by the frame-load callback in loadOverlayData for its parent and child ids, which
     * locate the album and sticker to scroll to.
     */
    protected Overlay overlay;
    /**
     * Used as a smooth-scroll target: loadOverlayData sets a target position and starts the scroll
     * on the list's LinearLayoutManager.
     */
    protected LoadingIndicator overlayScrollHelper;
    protected LoadingIndicator titleScrollHelper;
    /**
     * Current image scaled to half the project size; reused until it is recycled, then rebuilt by
     * loadCurrentBitmap.
     */
    protected Bitmap cachedBitmap;
    /**
     * When true, the next loaded bitmap only replaces the render bitmap instead of being recorded
     * as an edit; cleared after each load and by text or bitmap selection.
     */
    protected boolean replaceOnLoad;
    protected LanmeroBaseActivity activity;
    /**
     * Gallery image path shown as the thumbnail of the first overlay cell while the gallery tag is
     * selected.
     */
    protected String imagePath;
    protected ArrayList<Stickers> albums = new ArrayList<>();

    /**
     * Builds the title adapter on first call and only refreshes its count afterwards, then always
     * sets up the overlay list. Positions below getHeaderCount are header rows whose view type is
     * their own position, and every later position shares the view type getHeaderCount. For
     * example, with two headers, positions 0 and 1 get types 0 and 1, and position 2 onward is
     * type 2 and shows album pos - 2.
     */
    private void setupTitleAdapter() {
        if (titleAdapter == null) {
            titleScrollHelper = new LoadingIndicator(activity);
            titleAdapter = new AnimatedAdapter();
            titleAdapter.setData(getTitleCount(), new AdapterCallback() {
                // A view type equal to the header count means an album title row; lower types come
                // from the createItemViewHolder hook.
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder ih;
                    if (getHeaderCount() == viewType) {
                        ih = new AnimatedAdapter.ItemHolder(
                                LayoutInflater.from(activity).inflate(R.layout.view_de_overlay_title, null, false));
                        ih.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();
                                // A title tap switches the album: it finds the album by the tapped
                                // row's tag, swaps currentStickers and resizes the overlay list to
                                // stickers plus one. The selected overlay tag is left as it was.
                                // overlayAdapter exists by then because setupOverlayGallery runs
                                // at the end of this method.
                                if (selectedAlbum != tag) {
                                    selectedAlbum = tag;
                                    currentAlbumIndex = findAlbumIndex(tag);
                                    if (currentAlbumIndex != -1) {
                                        currentStickers = albums.get(currentAlbumIndex);
                                        overlayAdapter.refreshCount(currentStickers.getStickerList().size() + 1);
                                    }

                                    if (titleAdapter != null) {
                                        titleAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        ih = createItemViewHolder(viewType);
                    }

                    return ih;
                }

                @Override
                public int getItemViewType(int position) {
                    if (getHeaderCount() > position) {
                        return position;
                    }
                    return getHeaderCount();
                }

                // For album rows the album index is the position minus the header count; with one
                // header, position 3 shows album 2.
                @Override
                public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                    int i = pos - getHeaderCount();
                    if (pos >= getHeaderCount()) {

                        TextView view = (TextView) holder.itemView.findViewById(R.id.albumTitle);
                        if (view != null) {
                            view.setText(albums.get(i).getDisplayName());
                            // Highlighted when the album's product id matches selectedAlbum
                            // ignoring case; the highlighted title gets the semibold font and
                            // others the regular one.
                            holder.itemView.setSelected(albums.get(i).getProductId().equalsIgnoreCase(selectedAlbum));
                            if (holder.itemView.isSelected()) {
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, view);
                            } else {
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, view);
                            }
                        }

                        // The click handler reads this tag back as the album id.
                        holder.itemView.setTag(albums.get(i).getProductId());

                    } else {
                        // Header rows are bound by the bindAlbumItem hook, which does nothing by
                        // default.
                        bindAlbumItem(pos);
                    }
                }
            });
            getTitleList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getTitleList().setAdapter(titleAdapter);
        } else {
            titleAdapter.refreshCount(getTitleCount());
        }

        setupOverlayGallery();
    }

    /**
     * Hook for header rows; with the default header count of zero it is never reached.
     */
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType) {
        return null;
    }

    /**
     * Number of header rows before the album titles; zero by default.
     */
    protected int getHeaderCount() {
        return 0;
    }

    protected void bindAlbumItem(int position) {

    }

    /**
     * Builds the overlay adapter once; later calls only resize it to the current album's sticker
     * count plus one. Position 0 is the gallery cell (view type 0), and every other position is a
     * sticker thumbnail (view type 1) showing sticker pos - 1.
     */
    private void setupOverlayGallery() {

        if (overlayAdapter == null) {
            overlayScrollHelper = new LoadingIndicator(activity);

            overlayAdapter = new AnimatedAdapter();
            overlayAdapter.setData(getOverlayCount(), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

                    RecyclerView.ViewHolder ih;
                    if (viewType == 0) {
                        ih = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_overlay_gallery, null, false));
                    } else {
                        ih = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_overlay_thumb, null, false));
                    }
                    // Only the first cell has an original-image control. Tapping it sets
                    // currentTool to -1 and selects TAG_ORIGINAL with no sticker, then renders and
                    // records the panel's current bitmap with no overlay path. It also turns the
                    // editor tool off.
                    if (viewType == 0) {
                        ih.itemView.findViewById(R.id.cl_original).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentTool = -1;
                                selectedOverlayTag = TAG_ORIGINAL;
                                selectedSticker = null;

                                ImageEditor.getInstance().updateRenderBitmap(getCurrentBitmap());
                                ImageEditor.getInstance().applyBitmapEditDefault(getCurrentBitmap(), null, selectedAlbum, selectedOverlayTag, false, true);

                                ((PortraitEditFragment) activity.getFragment()).setToolActive(false);

                                overlayAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    ih.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is "-1" (TAG_GALLERY) for the first cell and a sticker's
                            // product image id for thumbnails, as set when binding.
                            String tag = (String) v.getTag();

                            if (tag.equalsIgnoreCase(TAG_GALLERY)) {

                                launchGalleryPage(activity);

                                Integer action = ImageEditor.getInstance().getOptionValue().getValue();

                                // Tool state becomes 1 unless it already is 1, in which case
                                // it is cleared.
                                if (action == null || action != 1) {
                                    ImageEditor.getInstance().getOptionValue().setValue(1);
                                } else {
                                    ImageEditor.getInstance().getOptionValue().setValue(null);
                                }
                            } else {
                                // Passes no path and false flags, so updateSelection clears the
                                // gallery and blank states and starts loading the tapped sticker
                                // in the current album.
                                updateSelection(null, selectedAlbum, tag, false, false);
                                ((PortraitEditFragment) activity.getFragment()).setMoveSelected(((PortraitEditFragment) activity.getFragment()).isEditing());
                                ((PortraitEditFragment) activity.getFragment()).setPortraitCutoutUsed(true);
                            }

                            if (titleAdapter != null) {
                                titleAdapter.notifyDataSetChanged();
                            }
                            ((PortraitEditFragment) activity.getFragment()).setToolActive(true);
                        }
                    });
                    return ih;
                }

                @Override
                public int getItemViewType(int position) {
                    if (position == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                // Binds the gallery cell or a sticker thumbnail, setting highlights from
                // selectedOverlayTag and storing each cell's tag for the click handler.
                @Override
                public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                    if (pos == 0) {
                        // The gallery cell shows the picked image as its thumbnail only while the
                        // gallery tag is selected and a path is stored; otherwise the thumbnail is
                        // hidden.
                        boolean selected = selectedOverlayTag != null && selectedOverlayTag.equalsIgnoreCase(TAG_GALLERY);
                        boolean originalSelected = selectedOverlayTag != null && selectedOverlayTag.equalsIgnoreCase(TAG_ORIGINAL);

                        ImageView galleryImage = (ImageView) holder.itemView.findViewById(R.id.img_gallery);
                        if (selected && imagePath != null) {
                            galleryImage.setVisibility(View.VISIBLE);
                            loadThumbnail(imagePath, galleryImage, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));

                            ((PortraitEditFragment) activity.getFragment()).setMoveSelected(((PortraitEditFragment) activity.getFragment()).isEditing());
                            ((PortraitEditFragment) activity.getFragment()).setPortraitCutoutUsed(true);
                        } else {
                            galleryImage.setVisibility(View.GONE);
                        }

                        // Silhouette panels show their current image in the original sub-cell,
                        // clipped to a 9dp rounded rectangle; at a density of 2 that is an 18px
                        // corner radius.
                        if (OverlayPickerBase.this instanceof SilhouettePanel) {
                            if (getCurrentBitmap() != null) {
                                ImageView galleryOriginalImage = (ImageView) holder.itemView.findViewById(R.id.img_gallery_original);
                                galleryOriginalImage.setImageBitmap(getCurrentBitmap());

                                galleryOriginalImage.setOutlineProvider(new ViewOutlineProvider() {
                                    @Override
                                    public void getOutline(View view, Outline outline) {
                                        int curveRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                9, view.getContext().getResources().getDisplayMetrics());

                                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), curveRadius);
                                    }
                                });
                                galleryOriginalImage.setClipToOutline(true);
                            }
                        }

                        holder.itemView.findViewById(R.id.view_gallery_bg).setVisibility(selected ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.img_add_replace_overlay).setSelected(selected);

                        if (holder.itemView.findViewById(R.id.cl_original) != null) {
                            holder.itemView.findViewById(R.id.cl_original).findViewById(R.id.img_tick_overlay).setVisibility(originalSelected ? View.VISIBLE : View.GONE);
                        }
                        // The original control and its divider are visible only on SilhouettePanel
                        // instances.
                        holder.itemView.findViewById(R.id.cl_original).setVisibility(OverlayPickerBase.this instanceof SilhouettePanel ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.cl_original_divider).setVisibility(OverlayPickerBase.this instanceof SilhouettePanel ? View.VISIBLE : View.GONE);

                        holder.itemView.findViewById(R.id.view_gallery_bg_original).setVisibility(originalSelected ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.img_add_replace_overlay_original).setSelected(originalSelected);
                        holder.itemView.findViewById(R.id.tv_gallery_overlay_original).setSelected(originalSelected);

                        // Matches TAG_GALLERY, so a tap on this cell takes the gallery branch of
                        // the click handler.
                        holder.itemView.setTag("-1");

                    } else {
                        // The thumbnail source is the sticker's thumb URL if it has one, else its
                        // index when not -1, else its icon resource id; loadThumbnail hands any of
                        // these to Glide.
                        ArrayList<Sticker> stickers = currentStickers.getStickerList();

                        ImageView imgView = (ImageView) holder.itemView.findViewById(R.id.img_overlay_thumb);

                        Sticker stickerItem = stickers.get(pos - 1);

                        if (!TextUtils.isEmpty(stickerItem.getThumbUrl())) {
                            loadThumbnail(stickerItem.getThumbUrl(), imgView, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        } else if (stickerItem.getIndex() != -1) {
                            loadThumbnail(stickerItem.getIndex(), imgView, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        } else {
                            loadThumbnail(stickerItem.getIconResId(), imgView, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        }

                        // A thumbnail is highlighted when its product image id equals
                        // selectedOverlayTag ignoring case.
                        boolean selected = currentStickers.getStickerList().get(pos - 1).getProductImageId()
                                .equalsIgnoreCase(selectedOverlayTag);

                        holder.itemView.findViewById(R.id.view_bg_overlay).setVisibility(selected ? View.VISIBLE : View.GONE);
                        holder.itemView.findViewById(R.id.img_tick_overlay).setVisibility(selected ? View.VISIBLE : View.GONE);
                        holder.itemView.setTag(currentStickers.getStickerList().get(pos - 1).getProductImageId());
                    }
                }
            });
            getOverlayList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getOverlayList().setAdapter(overlayAdapter);
        } else {

            if (currentStickers != null) {
                overlayAdapter.refreshCount(currentStickers.getStickerList().size() + 1);
            }
        }
    }

    /**
     * Hook for the image shown by the original control; null by default, in which case Silhouette
     * panels skip showing it.
     */
    protected Bitmap getCurrentBitmap() {
        return null;
    }

    /**
     * Loads any source Glide accepts into the view, center-cropped then given rounded corners of
     * the given pixel radius, with a crossfade.
     */
    public <T> void loadThumbnail(T source, ImageView target, int cornerRadius) {

        GlideApp.withFragment(activity).load(source)
                .centerCrop()
                .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius))))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(target);

    }

    /**
     * Album count plus header rows; for example, 5 albums and no headers give 5 rows.
     */
    private int getTitleCount() {
        return albums != null ? albums.size() + getHeaderCount() : getHeaderCount();
    }

    /**
     * One leading cell plus the current album's stickers, or just the leading cell when no album
     * is chosen.
     */
    private int getOverlayCount() {
        return currentStickers != null ? 1 + currentStickers.getStickerList().size() : 1;
    }

    /**
     * Linear, case-insensitive search of the current album by product image id; the result is a
     * sticker-list index, one less than its adapter position, or -1 when not found or no album is
     * set.
     */
    protected int findStickerIndex(String tag) {
        if (currentStickers == null) {
            return -1;
        }
        for (int i = 0; i < currentStickers.getStickerList().size(); i++) {
            if (currentStickers.getStickerList().get(i).getProductImageId().equalsIgnoreCase(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear, case-insensitive search of the albums by product id; returns -1 when not found.
     */
    protected int findAlbumIndex(String tag) {
        if (albums == null) {
            return -1;
        }
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getProductId().equalsIgnoreCase(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the gallery with this panel as callback and a tool flag picked by panel type, checked
     * in order: blend, OverlayPanel, remove-background, double exposure, else the plain editor
     * flag.
     */
    private void launchGalleryPage(LanmeroBaseActivity activity) {
        ((AppBaseActivity) activity).openGalleryWithToolsAndFlag(this, GalleryActivity.PAGE.GALLERY,
                FilterCreater.TOOLS.EDITOR,

                this instanceof app.batch2.BlendOverlayFragment
                        ? FilterCreater.TOOLS.P_BLEND :
                        this instanceof OverlayPanel ?
                                FilterCreater.TOOLS.P_VIDEO_BG :
                                this instanceof app.batch2.RemoveBgPanel ?
                                        FilterCreater.TOOLS.P_REMOVE_BG :
                                        (this instanceof app.batch2.DoubleExposureFragment ?
                                                FilterCreater.TOOLS.P_DOUBLE_EXP :
                                                FilterCreater.TOOLS.EDITOR),

                true);
    }

    protected abstract RecyclerView getTitleList();

    protected abstract RecyclerView getOverlayList();

    /**
     * Container id passed to StickerLoader to choose which sticker set is fetched.
     */
    protected abstract int getContainerId();

    protected abstract ProgressBar getProgressBar();

    /**
     * Hook run after a fetch response or error has been handled.
     */
    protected void onLoadComplete() {

    }

    /**
     * Shows the progress bar and starts a sticker fetch.
     */
    protected void showLoading(boolean showProgress) {
        setLoading(showProgress, true);
    }

    /**
     * When false, the default, updateSelection decodes a gallery image on a new thread; when true
     * that load is skipped.
     */
    protected boolean isAsyncLoadEnabled() {
        return false;
    }

    /**
     * Rebuilds the cache only if it is missing or recycled, scaling the application's current
     * bitmap to fit half the project size. For example, a 2000x1500 project gives a 1000x750 box.
     */
    protected void loadCurrentBitmap() {
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            ImageEditor effect = ImageEditor.getInstance();
            Bitmap current = LanmeroApplication.getInstance().getCurrentBitmap();

            int maxWidth = effect.getSession().getProjectWidth() / 2;
            int maxHeight = effect.getSession().getProjectHeight() / 2;

            cachedBitmap = BitmapHelper.scaleToFit(current, maxWidth, maxHeight);
        }
    }

    /**
     * Restores the editor's overlay after the first fetch. The blank state renders the cached
     * scaled image, the gallery state reloads the overlay image file off the main thread, and
     * otherwise selectedSticker's image is fetched, so selectedSticker must be set in that case.
     * isInitialLoad is cleared first so this runs once per restore.
     */
    protected void loadOverlayData() {
        isInitialLoad = false;

        if (useBlankOverlay) {
            loadCurrentBitmap();
            ImageEditor.getInstance().updateRenderBitmap(cachedBitmap);
        } else if (isFrameOverlay) {
            // The Glide future blocks in future.get, so it runs on its own executor thread; the
            // result is posted to the UI thread, and on failure the panel posts a reset to the
            // blank overlay.
            ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Overlay overlay = (Overlay) ImageEditor.getInstance().getBase();
                    File file = new File((overlay).getOverlayImageUri());

                    Uri uri = Uri.fromFile(file);

                    if (uri != null) {
                        Future<Bitmap> future = Glide.with(BaseApplication.getBaseApplication())
                                .asBitmap()
                                .signature(new ThumbnailKey(System.currentTimeMillis()))
                                .load(uri)
                                .apply(new RequestOptions())
                                .submit();

                        try {
                            Bitmap result = future.get();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ImageEditor.getInstance().updateRenderBitmap(result);
                                }
                            });

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            postResetToDefault();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            postResetToDefault();
                        }
                    }
                }
            });

        } else {
            FeedImageLoader.getInstance().loadBitmap(selectedSticker.getImgUrl(), UrlTypes.TYPE.frame,
                    new BitmapLoadCallback() {
                        @Override
                        public void onRequestError(VolleyError e) {
                            if (activity != null && activity.isActivityAlive()) {
                                resetToDefault();
                            }
                        }

                        // If the overlay's parent id names a known album, the bitmap only replaces
                        // the render; otherwise it is recorded as an edit with the sticker's URL.
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (activity != null && activity.isActivityAlive()) {

                                int categoryIndex = findAlbumIndex(overlay.getParentId());
                                int positionIndex = findStickerIndex(overlay.getChildId());

                                if (categoryIndex >= 0) {
                                    ImageEditor.getInstance().updateRenderBitmap(bitmap);
                                } else {
                                    ImageEditor.getInstance().applyBitmapEdit(bitmap, selectedSticker.getImgUrl(),
                                            selectedAlbum, selectedOverlayTag, false, false, false);
                                }

                                // Only indices above zero trigger a scroll; the target is index +
                                // 1, which for the overlay list is the sticker's adapter position,
                                // e.g. sticker 4 is at position 5.
                                if (titleAdapter != null && categoryIndex > 0) {
                                    titleScrollHelper.setTargetPosition(categoryIndex + 1);
                                    ((LinearLayoutManager) getTitleList().getLayoutManager()).startSmoothScroll(titleScrollHelper);
                                }

                                if (overlayAdapter != null && positionIndex > 0) {
                                    overlayScrollHelper.setTargetPosition(positionIndex + 1);
                                    ((LinearLayoutManager) getOverlayList().getLayoutManager()).startSmoothScroll(overlayScrollHelper);
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * The progress bar shows only for the main list. The loading flag goes to StickerLoader with
     * this panel as both listener and error listener, so the result arrives in onResponse or
     * onErrorResponse.
     */
    protected void setLoading(boolean loading, boolean mainlist) {
        getProgressBar().setVisibility(mainlist ? View.VISIBLE : View.GONE);
        StickerLoader.fetchStickers(getContainerId(), 0, this, this, loading);
    }

    /**
     * Handles a finished sticker fetch: ignored once the activity is gone, otherwise it stores the
     * albums, restores the selection on first load and builds the lists.
     */
    @Override
    public void onResponse(Object response) {
        if (activity != null && activity.isActivityAlive()) {
            getProgressBar().setVisibility(View.GONE);

            // Only a non-empty StickersList replaces the albums; other responses still fall
            // through to building the adapters from the albums already held.
            if (response != null && response instanceof StickersList) {
                StickersList list = (StickersList) response;

                if (list.getStickers() != null && list.getStickers().size() > 0) {
                    albums = list.getStickers();
                    // A first load is one where neither the gallery nor the blank state is set and
                    // no album is chosen. The editor's base Overlay then supplies the state to
                    // restore. This local variable shadows the field of the same name.
                    isInitialLoad = !isFrameOverlay && !useBlankOverlay && currentStickers == null;

                    if (isInitialLoad) {
                        Overlay overlay = (Overlay) ImageEditor.getInstance().getBase();
                        isFrameOverlay = overlay.isGallery();
                        useBlankOverlay = overlay.isTransparentMode();

                        // Gallery or transparent overlays open on the first album with TAG_GALLERY
                        // or TAG_FRAME selected.
                        if (isFrameOverlay || useBlankOverlay) {
                            currentStickers = albums.get(0);
                            selectedAlbum = currentStickers.getProductId();
                            selectedOverlayTag = isFrameOverlay ? TAG_GALLERY :
                                    useBlankOverlay ? TAG_FRAME : null;

                            if (isFrameOverlay) {
                                File file = new File(overlay.getOverlayImageUri());

                                // If the gallery file is gone, the first sticker of the first
                                // album is selected and the session's file URI is cleared. Because
                                // selectedOverlayTag already equals that sticker's tag,
                                // updateSelection requests no sticker here. It only clears the
                                // gallery and blank flags, so loadOverlayData below takes the
                                // sticker branch.
                                if (!file.exists()) {
                                    selectedSticker = currentStickers.getStickerList().get(0);
                                    selectedAlbum = currentStickers.getProductId();
                                    selectedOverlayTag = selectedSticker.getProductImageId();

                                    ImageEditor.getInstance().getSession().setFileUri(null);
                                    updateSelection(null, selectedAlbum, selectedOverlayTag, false, false);
                                }
                            }
                        } else {
                            // The album comes from the overlay's parent id and the sticker from
                            // its child id, each falling back to 0 when the id is empty or not
                            // found. currentStickers must be set before findStickerIndex, which
                            // searches it.
                            int albumIndex = !TextUtils.isEmpty(overlay.getParentId()) ? findAlbumIndex(overlay.getParentId()) : 0;
                            albumIndex = albumIndex == -1 ? 0 : albumIndex;
                            currentStickers = albums.get(albumIndex);

                            int positionIndex = !TextUtils.isEmpty(overlay.getChildId()) ? findStickerIndex(overlay.getChildId()) : 0;
                            positionIndex = positionIndex == -1 ? 0 : positionIndex;
                            selectedSticker = currentStickers.getStickerList().get(positionIndex);
                            selectedAlbum = currentStickers.getProductId();
                            selectedOverlayTag = selectedSticker.getProductImageId();
                        }
                    }
                }
            }

            // Adapters are built even when the response held no albums.
            setupTitleAdapter();

            if (isInitialLoad) {
                loadOverlayData();
            }

            onLoadComplete();
        }
    }

    public ArrayList<Stickers> getAlbums() {
        return albums;
    }

    /**
     * A bitmap that failed to load is handled like a failed fetch.
     */
    @Override
    public void onRequestError(VolleyError error) {
        onErrorResponse(error);
    }

    /**
     * A failed fetch still builds the lists from whatever albums are held, then falls back to the
     * blank overlay before the completion hook.
     */
    @Override
    public void onErrorResponse(VolleyError e) {
        if (Utils.isActivityValid(activity)) {

            getProgressBar().setVisibility(View.GONE);

            setupTitleAdapter();

            resetToDefault();
            onLoadComplete();
        }
    }

    /**
     * A picked gallery image goes through updateSelection as a gallery overlay in the current
     * album; a null URI is ignored.
     */
    @Override
    public void onUriSelected(Uri uri, String message) {
        if (uri == null) {
            return;
        }

        updateSelection(uri.getPath(), selectedAlbum, TAG_GALLERY, true, false);
    }

    @Override
    public void onTextChanged(String text) {
        replaceOnLoad = false;
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        replaceOnLoad = false;
    }

    /**
     * Clearing the activity makes later callbacks return early or skip their work.
     */
    @Override
    public void onDetach() {
        this.activity = null;
    }

    /**
     * Receives the frame requested by applySticker. A non-null bitmap first commits a pending
     * sticker, but only if its index was found. It then either replaces the render bitmap when
     * replaceOnLoad is set and the renderer is not GPU, or sizes the renderer to the bitmap and
     * records the sticker edit. replaceOnLoad is cleared in every case.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        if (activity == null)
            return;

        activity.hideProgress();
        if (bitmap != null) {
            if (pendingSticker != null && pendingIndex != -1) {
                selectedSticker = pendingSticker;
                selectedOverlayTag = pendingTag;
                currentTool = pendingIndex;
                if (overlayAdapter != null)
                    overlayAdapter.notifyDataSetChanged();
            }

            if (replaceOnLoad && !ImageEditor.getInstance().isRendererGpu()) {
                ImageEditor.getInstance().updateRenderBitmap(bitmap);
            } else if (selectedSticker != null) {
                ImageEditor.getInstance().setRendererSize(bitmap.getWidth(), bitmap.getHeight());
                ImageEditor.getInstance().applyBitmapEditDefault(bitmap, selectedSticker.getImgUrl(),
                        selectedAlbum, selectedSticker.getProductImageId(), false, false);
            }
        }

        replaceOnLoad = false;
    }

    /**
     * Fallback after failures: selects the blank frame, renders the scaled current image with no
     * sticker and refreshes both lists.
     */
    protected void resetToDefault() {
        selectedOverlayTag = TAG_FRAME;

        useBlankOverlay = true;
        loadCurrentBitmap();
        ImageEditor.getInstance().updateBitmapAndRender(cachedBitmap);

        selectedSticker = null;

        if (titleAdapter != null) {
            titleAdapter.notifyDataSetChanged();
        }
        if (overlayAdapter != null) {
            overlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from worker threads; the activity is captured before posting and checked again on the
     * UI thread, since onDetach may clear it in between.
     */
    private void postResetToDefault() {
        LanmeroBaseActivity current = activity;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && activity.isActivityAlive()) {
                        resetToDefault();
                    }
                }
            });
        }
    }

    /**
     * replaceOnLoad is set before updateSelection so any load it starts sees the flag.
     */
    protected void applyOverlay(Overlay overlay, boolean replaceOnLoad) {
        this.replaceOnLoad = replaceOnLoad;
        updateSelection(overlay.getOverlayImageUri(), overlay.getParentId(), overlay.getChildId(), overlay.isGallery(), overlay.isTransparentMode());
    }

    /**
     * Fetches the sticker's frame through the activity with this panel as callback, ending in
     * onBitmapLoaded; with no network only an error is shown.
     */
    protected void applySticker(Sticker sticker) {
        if (sticker != null) {
            if (Utils.isNetworkConnected()) {
                activity.loadFrameWithCallback(sticker.getImgUrl(), this);
            } else {
                activity.showNetworkError();
            }
        }
    }

    /**
     * First switches albums when the tag differs, as a title tap does. Then it branches on the
     * overlay tag: gallery needs a path and loads it, frame shows the scaled current image, and
     * any other tag not already selected starts a sticker fetch. Except for a gallery tag with no
     * path, which returns early, it then stores the path and flags and refreshes the overlay list.
     */
    protected void updateSelection(String imagePath, String albumTag, String overlayTag, boolean isFromGallery, boolean useBlankOverlay) {

        if (selectedAlbum != albumTag) {

            selectedAlbum = albumTag;
            currentAlbumIndex = findAlbumIndex(albumTag);
            if (currentAlbumIndex != -1) {
                currentStickers = albums.get(currentAlbumIndex);
                // overlayAdapter must already exist when the album is found, since it is used here
                // without a check.
                overlayAdapter.refreshCount(currentStickers.getStickerList().size() + 1);
            }

            if (titleAdapter != null) {
                titleAdapter.notifyDataSetChanged();
            }
        }

        if (TAG_GALLERY.equalsIgnoreCase(overlayTag)) {
            if (imagePath == null) {
                return;
            }

            selectedOverlayTag = overlayTag;

            if (!isAsyncLoadEnabled()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadBitmapFromUri(Uri.parse(imagePath));
                    }
                }).start();
            }
            if (titleAdapter != null) {
                titleAdapter.notifyDataSetChanged();
            }

            selectedSticker = null;
            pendingSticker = null;

        } else if (TAG_FRAME.equalsIgnoreCase(overlayTag)) {
            selectedOverlayTag = overlayTag;

            loadCurrentBitmap();
            ImageEditor.getInstance().updateRenderBitmap(cachedBitmap);

            selectedSticker = null;
            pendingSticker = null;

            if (titleAdapter != null) {
                titleAdapter.notifyDataSetChanged();
            }
        } else if (overlayTag != null && !overlayTag.equalsIgnoreCase(selectedOverlayTag)) {
            // The sticker stays pending, and the highlight unchanged, until onBitmapLoaded;
            // nothing is fetched if the tag is not in the current album or is already the selected
            // sticker.
            pendingTag = overlayTag;
            pendingIndex = findStickerIndex(overlayTag);

            if (pendingIndex >= 0 && currentStickers.getStickerList().get(pendingIndex) != selectedSticker) {
                pendingSticker = currentStickers.getStickerList().get(pendingIndex);

                applySticker(pendingSticker);
            }
        }

        this.imagePath = imagePath;
        this.isFrameOverlay = isFromGallery;
        this.useBlankOverlay = useBlankOverlay;

        if (overlayAdapter != null) {
            overlayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tries TemplateFiles with the file path if that file exists, else with the full URI string,
     * then falls back to decoding the URI. A decoded bitmap either replaces the render when
     * replaceOnLoad is set or is recorded as a gallery edit under the same path or URI string that
     * was loaded. replaceOnLoad is cleared only when decoding succeeded.
     */
    private void loadBitmapFromUri(Uri uri) {

        Bitmap toApply = null;
        File f = new File(uri.getPath());

        if (f.exists()) {
            toApply = TemplateFiles.loadBitmap(uri.getPath());
        } else {
            toApply = TemplateFiles.loadBitmap(uri.toString());
        }

        if (toApply == null) {
            toApply = BitmapHelper.decodeFromUri(uri, activity);
        }

        if (toApply != null) {
            if (replaceOnLoad) {
                ImageEditor.getInstance().updateRenderBitmap(toApply);
            } else {
                if (new File(uri.getPath()).exists()) {
                    ImageEditor.getInstance().applyBitmapEditDefault(toApply, uri.getPath(),
                            selectedAlbum, TAG_GALLERY, true, false);
                } else {
                    ImageEditor.getInstance().applyBitmapEditDefault(toApply, uri.toString(),
                            selectedAlbum, TAG_GALLERY, true, false);
                }
            }
            replaceOnLoad = false;
        }
    }
}
