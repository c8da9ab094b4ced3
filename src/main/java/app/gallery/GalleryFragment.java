package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.GalleryActivity.PAGE;
import com.lanmero.album.MediaItem;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.behaviour.BottomSheetBehavior;
import com.lanmero.crop.Crop;
import com.lanmero.crop.CropView;
import com.lanmero.crop.TrimInfo;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.observables.LightxObservableLong;
import com.lanmero.util.FilterCreater.TOOLS;
import com.lanmero.util.FontUtils;

import app.attrs.FeedItem;
import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.callback.BitmapMapCallback;
import app.callback.ParentProvider;
import app.callback.UriTextCallback;
import app.core.BitmapHelper;
import app.core.CollageImageProvider;
import app.core.GalleryImages;
import app.convert.TemplateFiles;
import app.databinding.GalleryActivityBinding;
import app.databinding.GalleryBottomTabsBinding;
import org.greenrobot.eventbus.Subscribe;
import app.tools.EventBusHelper;
import app.tools.FlagHolder;
import com.lanmero.util.Utils;
import app.tools.FileUtils;
import app.widget.TileView;
import ui.pager.AnimatedAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class GalleryFragment extends ActivityFragment implements View.OnClickListener, UriTextCallback {


    /**
     * Tab strip layout, inflated once in setupPageList and then re-attached to the container's
     * parent each time the strip is rebuilt.
     */
    private GalleryBottomTabsBinding pageBinding;

    /**
     * Supplies the outer ViewGroup that hosts the tab strip; set through setContainer.
     * setupPageList tolerates null, but getContainerParent does not, so it must be set before
     * refreshViews reaches that call.
     */
    protected ParentProvider containerHolder;

    /**
     * The last fragment passed to showFragment; onPageLoaded forwards to it, and the delayed
     * runnable in showFragment reads it when it runs.
     */
    protected ActivityFragment childFragment;
    /**
     * Chooses the alternative tab order in buildPageList.
     */
    private boolean isCompact;
    /**
     * Created on first use and kept; each setupPageList call replaces its item count and binding
     * callback through setData.
     */
    private AnimatedAdapter pageAdapter;
    /**
     * Main-looper handler created in onCreateView; collapseSheetDelayed posts on it, so that
     * method needs onCreateView to have run first.
     */
    private Handler uiHandler;
    /**
     * Registered on the provider's count observable only when selection is enabled, and removed
     * again in onDestroy.
     */
    private Observable.OnPropertyChangedCallback mediaObserver;
    /**
     * Holds no list of its own and reads getAlbumItems on every call, so the notifications sent to
     * it have to match changes already made to the provider's list.
     */
    private PhotoAdapter photoAdapter;
    /**
     * Set when a thumbnail drag starts; read by the touch listener in SelectItemHolder.
     */
    private boolean isDragging = false;

    /**
     * The current gallery page instance, null until the GALLERY page has been opened. refreshViews
     * checks its storage permission before it shows the bottom frame.
     */
    private AlbumPagerFragment galleryFragment;
    /**
     * Stored by launchCameraIntent and cleared in onDestroy.
     */
    private UriTextCallback resultCallback;
    private boolean cameraPending = false;

    /**
     * When non-null, handleSelectedFile reports through it instead of finishing the activity, and
     * notifyDismiss sends it step 3.
     */
    private GalleryResultListener resultListener;
    private GalleryActivityBinding viewBinding;

    /**
     * Deserialized from the "param" argument in onCreateView. Nearly every method dereferences it,
     * so they all need onCreateView to have run.
     */
    GalleryBuilder builder;

    /**
     * path of the last handled file
     */
    private String lastPath;
    /**
     * The last position given to onPageLoaded, 3 until then. showFragment replays it to every
     * newly shown child fragment.
     */
    private int sliderPosition = 3;
    /**
     * Both uses check it for null before calling it.
     */
    private BottomSheetBehavior<View> sheetBehavior;

    /**
     * Required by UriTextCallback; text changes are ignored here.
     */
    @Override
    public void onTextChanged(String text) {

    }

    /**
     * Asks the singleton again on each call. The adapter, the counters, the button rules and
     * onItemMove all read the selection through this method.
     */
    public List<MediaItem> getAlbumItems() {
        return CollageImageProvider.getInstance().getSelectedImages();
    }


    public GalleryBuilder getBuilder() {
        return builder;
    }

    public GalleryResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Always starts with GALLERY, so the list is never empty. Non-compact, non-batch, with the
     * header shown, the order is GALLERY, STOCK, FILL, BACKGROUND. In batch mode without the
     * header it is GALLERY alone, and setupPageList then hides the strip. The compact order with
     * the header is GALLERY, BACKGROUND, FILL, STOCK.
     */
    private ArrayList<GalleryPageParams> buildPageList() {
        ArrayList<GalleryPageParams> pages = new ArrayList<>();
        if (isCompact) {
            pages.add(new GalleryPageParams(PAGE.GALLERY, getString(R.string.gallery), R.drawable.ic_gallery_gallery_selector));
            if (builder.isShowHeader()) {
                pages.add(new GalleryPageParams(PAGE.BACKGROUND, getString(R.string.string_background), R.drawable.ic_gallery_background_selector));
                pages.add(new GalleryPageParams(PAGE.FILL, getString(R.string.color), R.drawable.ic_gallery_fill_selector));
            }
            pages.add(new GalleryPageParams(PAGE.STOCK, getString(R.string.string_stock), R.drawable.ic_gallery_stock_selector));
        } else {
            pages.add(new GalleryPageParams(PAGE.GALLERY, getString(R.string.gallery), R.drawable.ic_gallery_gallery_selector));
            if (!isBatchMode())
                pages.add(new GalleryPageParams(PAGE.STOCK, getString(R.string.string_stock), R.drawable.ic_gallery_stock_selector));
            if (builder.isShowHeader()) {
                pages.add(new GalleryPageParams(PAGE.FILL, getString(R.string.color), R.drawable.ic_gallery_fill_selector));
                pages.add(new GalleryPageParams(PAGE.BACKGROUND, getString(R.string.string_background), R.drawable.ic_gallery_background_selector));
            }
        }
        return pages;
    }

    /**
     * @return label text for selected image counter
     */
    private String getCountLabel() {
        // Collage and batch show the count against a fixed maximum, for example 3 selected with
        // the BATCH tool gives "3/20". Every other tool shows the bare count. The switch reads the
        // main tool, not the secondary tool that isCollageMode and isBatchMode check.
        switch (builder.getTool()) {
            case COLLAGE:
                return getAlbumItems().size() + "/8";
            case BATCH:
                return getAlbumItems().size() + "/20";
            default:
                return String.valueOf(getAlbumItems().size());

        }
    }

    /**
     * load available options for selection.
     */
    private void setupPageList() {
        // Inflated with no parent; it is attached to the container at the end of this method.
        if (pageBinding == null)
            pageBinding = GalleryBottomTabsBinding.inflate(LayoutInflater.from(getActivity()), null, false);

        // Clears the host container so that a rebuild never leaves two strips in it.
        if (containerHolder != null)
            containerHolder.getParent().removeAllViews();

        // A view may have only one parent, and addView throws IllegalStateException for a child
        // that is still attached, so the strip is detached first.
        if (pageBinding.getRoot().getParent() != null) {
            ((ViewGroup) pageBinding.getRoot().getParent()).removeView(pageBinding.getRoot());
        }

        final ArrayList<GalleryPageParams> pages = buildPageList();
        // With up to 4 pages each tile takes an equal share of the screen. With 5 or more the
        // divisor is 4.25, so four tiles and a quarter of the next are visible. On a 1080 px wide
        // screen, 3 pages give 360 px per tile and 5 pages give 254 px. The divisor is never zero
        // because the list always holds GALLERY.
        float relSize = pages.size() > 4 ? 4.25F : pages.size();
        final int itemWidth = (int) (Utils.getScreenWidth(getContext()) / relSize); // at most 4.25 tiles on the screen
        // A single tab gives nothing to choose, so the strip is hidden.
        pageBinding.recyclerView.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
        // The outer container is shown only with more than one page and with the watermark flag
        // set.
        if (containerHolder != null)
            containerHolder.getParent().setVisibility(pages.size() > 1 && builder.isShowWatermark() ? View.VISIBLE : View.GONE);
        pageBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Up to four tiles fill the width exactly, so scrolling is turned on only beyond
                // that.
                return pages.size() > 4;
            }
        });
        if (pageAdapter == null) {
            pageAdapter = new AnimatedAdapter();
        }
        pageAdapter.setData(pages.size(), new AdapterCallback() {
            @Override
            public int getItemViewType(int i) {
                // Every tile uses the same view type.
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
                TileView root;
                root = new TileView(getContext());
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the position stored in bindViewHolder. The click changes the
                        // builder's page, opens that page, then rebinds all tiles so the selected
                        // state moves to the new tab.
                        int pos = (int) view.getTag();
                        builder.setPage(pages.get(pos).getPage());
                        openSelectedPage();
                        pageAdapter.notifyDataSetChanged();
                        pageBinding.recyclerView.scrollToPosition(pos);

                    }
                });
                return new AnimatedAdapter.ItemHolder(root);
            }

            @Override
            public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
                GalleryPageParams option = pages.get(pos);
                TileView view = (TileView) holder.itemView;
                view.setTitle(option.getTitle());
                view.setImageResource(option.getPosition());
                // A tile is drawn as selected when its page matches the builder's current page.
                view.setSelectedState(option.page == builder.getPage(), option.showHeader);
                view.setItemEnabled(option.isEnabled());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Overrides the width with the share computed above, so the tiles split the screen
                // as described there.
                params.width = itemWidth;
                view.setTag(pos);
            }
        });
        pageBinding.recyclerView.setAdapter(pageAdapter);
        // The strip is added only after its adapter is set, and only when a container has been
        // supplied.
        if (containerHolder != null)
            containerHolder.getParent().addView(pageBinding.getRoot());

    }

    /**
     * Collage and batch need at least two selected items before the tick is enabled; every other
     * tool is always enabled. Like getCountLabel, this reads the main tool.
     */
    private boolean isNextEnabled() {
        switch (builder.getTool()) {
            case COLLAGE:
                return getAlbumItems().size() >= 2;
            case BATCH:
                return getAlbumItems().size() >= 2;
            default:
                return true;

        }
    }

    /**
     * load selected page in fragment container.
     */
    private void openSelectedPage() {
        ActivityFragment content;
        Bundle arg;
        switch (builder.getPage()) {
            case GALLERY:
                galleryFragment = new AlbumPagerFragment();
                if (builder.getTool() != null) {
                    Bundle args = new Bundle();
                    // The gallery page gets the secondary tool as "param3", the main tool as
                    // "param2" and the crop flag under "isActionBarCenter". The arguments are set
                    // only when a main tool exists.
                    args.putSerializable("param3", builder.getSecondaryTool());
                    args.putSerializable("param2", builder.getTool());
                    args.putBoolean("isActionBarCenter", builder.isAllowCrop());
                    galleryFragment.setArguments(args);
                }
                // Single-select mode follows the builder's tools flag.
                galleryFragment.setSingleSelect(builder.isShowTools());
                showFragmentDefault(galleryFragment);
                break;
            case BACKGROUND:
                content = new StickerTabsFragment();
                arg = new Bundle();
                arg.putSerializable("param", builder);
                content.setArguments(arg);
                showFragmentDefault(content);
                break;
            case FILL:
                content = new ColorFillFragment();
                arg = new Bundle();
                arg.putSerializable("param", builder);
                content.setArguments(arg);
                showFragmentDefault(content);
                break;
            case STOCK:
                if (sheetBehavior != null)
                    sheetBehavior.setCallback(null);
                SearchResultsFragment searchContent = new SearchResultsFragment();
                Bundle args = new Bundle();
                args.putBoolean("isActionBarCenter", builder.isAllowCrop());
                // The listed portrait-related tools put the stock search into portrait mode,
                // DARKROOM turns on its footer, and any other tool sets neither flag.
                switch (builder.getTool()) {

                    case P_REMOVE_BG:
                    case P_BLEND:
                    case P_DOUBLE_EXP:
                    case P_BLUR:
                    case P_SILLHOUETTE:
                    case P_VIDEO_BG:
                        searchContent.setPortrait(true);
                        break;
                    case DARKROOM:
                        searchContent.setShowFooter(true);
                        break;
                }
                searchContent.setBackgroundMode(builder.isShowTools());
                searchContent.setArguments(args);
                showFragmentDefault(searchContent);
                break;
            case CAMERA:
                openCamera();
                break;
        }
    }

    /**
     * scroll to the selected tab
     */
    private void selectCurrentPage() {
        // Scans the whole tab list, so the last matching tab wins, and the index stays 0 when the
        // current page has no tab. CAMERA is one such page.
        final ArrayList<GalleryPageParams> pages = buildPageList();
        int index = 0;
        for (GalleryPageParams p : pages) {
            if (p.getPage() == builder.getPage()) {
                index = pages.indexOf(p);
            }
        }
        if (pageBinding != null) {
            pageBinding.recyclerView.scrollToPosition(index);
        }
    }

    /**
     * listen for changes of the selected media
     */
    private void registerMediaObserver() {

        // Only registered when the provider is ready, which onCreateView sets just before this
        // runs. Property id -1 reports a removal and 1 an insertion, and the extra int gives the
        // affected index. refreshViews runs first, so the visibility and counter changes come
        // before the adapter update. When a removal empties the list, the adapter refreshes in
        // full instead of notifying one index.
        if (isSelectionEnabled()) {
            mediaObserver = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (sender instanceof LightxObservableLong) {
                        refreshViews();
                        final int extra = ((LightxObservableLong) sender).getExtraInt();
                        switch (propertyId) {
                            case -1:
                                if (CollageImageProvider.getInstance().getSelectedImages().size() == 0) {
                                    photoAdapter.notifyDataSetChanged();
                                } else {
                                    photoAdapter.notifyItemRemoved((extra));
                                }
                                break;
                            case 1:
                                photoAdapter.notifyItemInserted((extra));
                                break;

                        }
                    }
                }
            };
            CollageImageProvider.getInstance().getCountObservable().addOnPropertyChangedCallback(mediaObserver);
        }
    }

    /**
     * handle list setup for selected thumbnail list
     */
    private void setupThumbnailList() {
        // onCreateView calls this before registerMediaObserver, so photoAdapter exists by the time
        // the observer first notifies it. Drag reordering is handled by ItemTouchHelper with
        // DragCallback.
        viewBinding.recyclerSelectedList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        photoAdapter = new PhotoAdapter();
        viewBinding.recyclerSelectedList.setAdapter(photoAdapter);
        DragCallback callback = new DragCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(viewBinding.recyclerSelectedList);

    }

    /**
     * handle list of pre processing
     */
    public void prepareImages(final List<MediaItem> mediaItems, final boolean closeAfter) {
        // Null or empty input does nothing. Otherwise the processing dialog is shown and the work
        // runs on a new background thread, and finishWithBitmaps moves back to the main looper
        // before it touches any views.
        if (mediaItems != null && mediaItems.size() > 0) {
            hostActivity.showProcessingDialog(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FeedItem> bitmapList = new ArrayList<>();
                    for (MediaItem image : mediaItems) {

                    }

                    if (closeAfter) {

                        finishWithBitmaps(bitmapList);
                    } else {
                        finishWithBitmaps(bitmapList);
                    }
                }
            }).start();

        }
    }

    /**
     * Looks up each selected item's bitmap in the application's undo cache, keyed by file path.
     * Absent or recycled bitmaps are queued for loading. Example: selection A and B, cache holding
     * a live A and an unrelated C. missingPaths becomes [B], C is dropped, and after loading the
     * cache holds A and B. The activity then finishes with RESULT_OK.
     */
    public void finishWithSelection() {
        hostActivity.showProcessingDialog(false);
        final List<String> missingPaths = new ArrayList<>();

        final LinkedHashMap<String, Bitmap> cache = BaseApplication.getBaseApplication().getUndoBitmaps();

        Map<String, Bitmap> resultBitmaps = new HashMap<>();
        for (MediaItem item : getAlbumItems()) {
            Bitmap bmp = null;
            if (cache != null) {
                bmp = cache.get(item.filePath);
            }
            if (bmp == null || bmp.isRecycled()) {
                missingPaths.add(item.filePath);
            }
            // Null entries are stored too, so every selected path counts as a key and is kept by
            // the pruning loop below.
            resultBitmaps.put(item.filePath, bmp);
        }
        if (cache != null) {
            // Iterates over a copy of the key set, because removing entries while iterating the
            // cache's own key set would throw ConcurrentModificationException.
            for (String key : new ArrayList<>(cache.keySet())) {
                final boolean condition = !resultBitmaps.containsKey(key) && cache.containsKey(key);
                if (condition) {
                    cache.remove(key);
                }
            }
        }
        TemplateFiles.loadBitmapsAsync(missingPaths, new BitmapMapCallback() {
            @Override
            public void onBitmapMap(final LinkedHashMap<String, Bitmap> bitmaps) {
                // The loader's callback thread is not fixed here, so the cache update, the dialog
                // and finishing the activity are moved onto the UI thread.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cache != null) {
                            // putAll replaces recycled entries with the freshly loaded bitmaps for
                            // the same paths.
                            cache.putAll(bitmaps);
                            BaseApplication.getBaseApplication().setUndoBitmaps(cache);
                        } else {
                            BaseApplication.getBaseApplication().setUndoBitmaps(bitmaps);
                        }
                        hostActivity.hideProgress();

                        final Intent intent = new Intent();
                        // The multi-selection extra carries the collage or batch mode. Only the collage and
                        // batch galleries, which select several items, finish here.
                        intent.putExtra("is_for_multi_selection", isCollageMode() || isBatchMode());
                        hostActivity.setResult(Activity.RESULT_OK, intent);
                        hostActivity.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002: // camera capture request

                if (resultCode == Activity.RESULT_OK) { // ACTION_IMAGE_CAPTURE flow
                    Uri captureUri = null;
                    if (data != null && data.getData() != null) {
                        captureUri = data.getData();
                    } else {
                        if (GalleryImages.getInstance().getUri() != null) {
                            final String filePath = FileUtils.getFilePath(hostActivity, GalleryImages.getInstance().getUri(), false);
                            // Parsing a plain file path gives a Uri whose getPath returns that
                            // same path, which is read just below.
                            captureUri = Uri.parse(filePath);
                        }
                    }

                    if (captureUri != null) {
                        final String path = captureUri.getPath();
                        handleSelectedFile(path, path, 0);
                    }

                }
                break;
            default:
                super.onActivityResultReceived(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * launch camera to take photo
     */
    public void openCamera() {
        cameraPending = false;
        hostActivity.requestCameraPermissions();
    }

    @Override
    public void goBack() {
        if (hostActivity.getCallingActivity() != null) {
            hostActivity.setResult(Activity.RESULT_CANCELED);
        }
        hostActivity.finish();
        if (BaseApplication.getBaseApplication().getImageLoader() != null)
            BaseApplication.getBaseApplication().getImageLoader().onCancel();
    }

    /**
     * An empty path shows a loading error. Otherwise the MIME type is guessed from the URL-encoded
     * file name through the JVM's extension-based name map. Encoding leaves the extension intact,
     * so "my clip.mp4" becomes "my+clip.mp4" and still maps to video/mp4. Media type 0 is accepted
     * whatever the guess, and other unmatched types get the unsupported dialog.
     */
    public void handleVideoFile(String path, int mediaType) {
        if (TextUtils.isEmpty(path)) {
            hostActivity.showErrorResId(R.string.error_loading_media);
        } else {
            Uri finalUri = Uri.fromFile(new File(path));

            if (finalUri != null) {
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                String encodedUrl = "";
                try {
                    encodedUrl = URLEncoder.encode(new File(path).getName(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String type = fileNameMap.getContentTypeFor(encodedUrl);
                // Recorded before the type check, so it also holds paths that are then rejected.
                lastPath = path;
                if ((type != null && type.contains("video/mp4")) || mediaType == 0) {
                    loadVideoThumbnail(finalUri, mediaType);
                } else {
                    hostActivity.showErrorDialog(getString(R.string.video_not_supported));
                }
            }
        }
    }

    /**
     * Loads a bitmap from the Uri, then opens the crop view with it. A load failure shows the
     * unsupported dialog, and a null bitmap is dropped without any message.
     */
    private void loadVideoThumbnail(final Uri finalUri, int type) {
        if (finalUri != null) {
            BitmapHelper.loadBitmapFromUri(hostActivity, finalUri, new BitmapLoadCallback() {
                @Override
                public void onRequestError(VolleyError error) {
                    hostActivity.showErrorDialog(getString(R.string.video_not_supported));
                }

                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    if (bitmap != null) {
                        hostActivity.startCropWithBitmap(bitmap, new CropView.CropCallback() {
                            @Override
                            public void onCropReady(Crop crop, Bitmap bitmap, TrimInfo trimInfo) {
                                // On a crop result the bitmap becomes the application's current
                                // bitmap and the editor starts with the tool, the crop, the Uri,
                                // the media type and the trim data. The caller then receives the
                                // file path and "image/jpeg" before the activity finishes.
                                // DARKROOM shows the processing dialog before finishing.
                                if (bitmap != null) {
                                    BaseApplication.getBaseApplication().setCurrentBitmap(bitmap);
                                    BaseApplication.getBaseApplication().startEditor(builder.getTool(), crop, finalUri, type, trimInfo);

                                    Intent data = new Intent();
                                    data.putExtra("param", finalUri.getPath());
                                    data.putExtra("param1", "image/jpeg");

                                    if (builder.getTool() == TOOLS.DARKROOM)
                                        hostActivity.showProcessingDialog(false);
                                    hostActivity.setResult(Activity.RESULT_OK, data);
                                    hostActivity.finish();
                                }
                            }
                        }, type);

                    }
                }
            }, false);

        }
    }

    @Override
    public void onPageLoaded(int position) {
        sliderPosition = position;
        if (childFragment != null)
            childFragment.onPageLoaded(position);
    }


    /**
     * Does nothing for a null path or an invalid activity, and collapses the bottom sheet 200 ms
     * later. The EDITOR tool without tools returns the path, the MIME type, fileLoc and the video
     * flag, either through resultListener (with Activity.RESULT_OK and -1) or as the activity
     * result. The other paths wrap the file as a one-item list or treat resource as the media type
     * for handleVideoFile.
     */
    public void handleSelectedFile(String path, String fileLoc, int resource) {


        if (path != null) {
            if (Utils.isActivityValid(getActivity())) {
                collapseSheetDelayed();
                if (builder.getTool() == TOOLS.EDITOR && !builder.isShowTools()) {
                    Intent data = new Intent();
                    data.putExtra("param", path);
                    data.putExtra("param1", "image/jpeg");
                    data.putExtra("param3", fileLoc);
                    data.putExtra("param4", builder.isAllowVideo());
                    if (resultListener != null) {
                        resultListener.onResultReceived(Activity.RESULT_OK, -1, data);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                } else if (canSelectMultiple()) {
                    MediaItem item = new MediaItem();
                    item.mediaType = resource;
                    item.filePath = path;
                    List<MediaItem> items = new ArrayList<>();
                    items.add(item);
                    prepareImages(items, true);
                } else {
                    handleVideoFile(path, resource);
                }
            }

        }
    }

    /**
     * The provider's ready flag, which onCreateView sets to true only for collage or batch mode.
     */
    public boolean isSelectionEnabled() {
        return CollageImageProvider.getInstance().isReady();
    }


    /**
     * Binds the provider's selected items by position. Item ids are the positions themselves, so
     * an item's id changes when it moves.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<SelectItemHolder> {


        @Override
        public SelectItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_select_item_view, parent, false);
            SelectItemHolder holder = new SelectItemHolder(rootView);
            return holder;
        }

        @Override
        public void onBindViewHolder(SelectItemHolder layoutHolder, int position) {
            MediaItem item = getAlbumItems().get(position);
            layoutHolder.bind(item, true);

        }

        @Override
        public int getItemCount() {
            return getAlbumItems().size();
        }

        /**
         * Moves the item by swapping neighbours one step at a time, so the items in between shift
         * by one instead of trading places with the ends. Example: [A,B,C,D] moved from 0 to 3
         * swaps (0,1), (1,2), (2,3) and gives [B,C,D,A]. Returning true accepts the move.
         */
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(getAlbumItems(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(getAlbumItems(), i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Allows horizontal dragging only. Swipe flags are 0 and swiping is turned off. Long-press
     * dragging is off when the main tool is BATCH.
     */
    public class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Every non-idle state (drag or swipe) triggers the holder's drag-start feedback.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof DragViewHolder) {
                    ((DragViewHolder) viewHolder).onDragStarted();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Restores full opacity and a transparent background once the gesture ends.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1);
            if (viewHolder instanceof DragViewHolder) {
                ((DragViewHolder) viewHolder).clearDragBackground();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fades by horizontal distance: a swipe of half the row width gives alpha 0.5.
                float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return builder.getTool() != TOOLS.BATCH;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.START | ItemTouchHelper.END, 0);
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Uses the adapter positions at the moment of the move, so a run of onMove calls keeps
            // the provider's list and the adapter in step.
            return photoAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

    }

    /**
     * holder for a selected media thumbnail
     */
    public class SelectItemHolder extends RecyclerView.ViewHolder implements DragViewHolder {

        public MediaItem item;
        public ViewGroup itemView;
        public TextView durationText;
        public ImageView videoIcon;
        public ImageButton deleteButton;

        public AlbumItemHolder contentHolder;

        SelectItemHolder(View itemView) {

            super(itemView);
            this.itemView = itemView.findViewById(R.id.item_view);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            durationText = itemView.findViewById(R.id.duration_tv);
            videoIcon = itemView.findViewById(R.id.imgVideo);
            // The fragment handles the click and tells this button apart by its delete_btn id.
            deleteButton.setOnClickListener(GalleryFragment.this);
            contentHolder = new AlbumItemHolder(this.itemView);
            // Removes the cell's click and long-click listeners so these thumbnails do not act
            // like gallery cells.
            contentHolder.setClickListener(null);
            contentHolder.setLongClickListener(null);

            // Returns true, so the inner view consumes every touch event it receives.
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_MOVE:
                            if (isDragging) {

                            }
                            break;
                    }
                    return true;
                }
            });


        }

        /**
         * A null media item still sets a null tag on the delete button, and onClick then ignores
         * the press. bindData hides the video icon first, and only then is it shown again for
         * media type 1, so the order of these calls matters.
         */
        public void bind(MediaItem media, boolean bind) {
            item = media;
            if (media != null) {
                contentHolder.bindData(item, true, bind);
                contentHolder.videoIcon.setVisibility(item.mediaType == 1 ? View.VISIBLE : View.GONE);
                hostActivity.loadThumbnailWithFallback(contentHolder.thumbnail, media.filePath, R.dimen.dimen_8dp);
            }
            deleteButton.setTag(item);
            deleteButton.setEnabled(true);

        }


        @Override
        public void onDragStarted() {
            // getSystemService can return null, so the 100 ms vibration is guarded. The flag is
            // then set for the touch listener.
            Vibrator vibrator = (Vibrator) hostActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
            isDragging = true;
        }

        @Override
        public void clearDragBackground() {
            super.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    public interface DragViewHolder {
        void onDragStarted();

        void clearDragBackground();
    }

    protected class AlbumItemHolder extends RecyclerView.ViewHolder {

        public String cachedPath;
        protected TextView durationText;
        protected ImageView videoIcon;
        protected MediaItem albumItem;
        protected ImageView selectedIcon;
        protected ImageView thumbnail;

        /**
         * Finds the cell's child views and applies the bold custom font to the duration label.
         */
        private AlbumItemHolder(View itemView) {
            super(itemView);
            durationText = itemView.findViewById(R.id.duration_tv);
            videoIcon = itemView.findViewById(R.id.imgVideo);
            selectedIcon = itemView.findViewById(R.id.is_selected);
            thumbnail = itemView.findViewById(R.id.thumb_iv);

            FontUtils.applyFontRecursively(hostActivity, FontUtils.Fonts.CUSTOM_FONT_BOLD, durationText);
        }


        /**
         * Resets the background, hides the video icon and clears cachedPath. Callers add any
         * per-item state after this.
         */
        public void bindData(MediaItem albumItem, boolean visibilityStatus, boolean showRecent) {
            this.albumItem = albumItem;
            super.itemView.setBackgroundColor(Color.TRANSPARENT);
            videoIcon.setVisibility(View.GONE);
            cachedPath = null;
        }


        public void setClickListener(View.OnClickListener clickListener) {
            super.itemView.setOnClickListener(clickListener);
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            super.itemView.setOnLongClickListener(longClickListener);
        }


    }

    /**
     * @param view handle click action for gallery
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.delete_btn) {
            final MediaItem item = (MediaItem) view.getTag();
            if (item != null) {
                CollageImageProvider.getInstance().removeSelected(item);
            }
        } else if (id == R.id.btnNext) {
            if (isCollageMode() || isBatchMode()) {
                finishWithSelection();
            } else {
                if (canSelectMultiple()) {
                    // prepare bitmaps and proceed
                    prepareImages(CollageImageProvider.getInstance().getSelectedImages(), false);
                }
            }
        }
    }


    /**
     * Reads the secondary tool, while getCountLabel, isNextEnabled and DragCallback switch on the
     * main tool.
     */
    public boolean isCollageMode() {
        return builder.getSecondaryTool() == TOOLS.COLLAGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters. The builder must be read before any view setup. Readiness is set
        // before the first refresh. openSelectedPage runs after refreshViews, so on a fresh
        // fragment galleryFragment is still null during that first refresh and the bottom frame is
        // not shown by the permission checks yet. The thumbnail adapter exists before the observer
        // is registered.
        viewBinding = GalleryActivityBinding.inflate(inflater, container, false);
        rootView = viewBinding.getRoot();
        uiHandler = new Handler(Looper.getMainLooper());
        builder = (GalleryBuilder) getArguments().getSerializable("param");
        viewBinding.container.setBackgroundResource(builder.isShowHints() ? R.drawable.gallery_background : R.color.color_background);
        viewBinding.topBar.setVisibility(builder.isShowHints() ? View.VISIBLE : View.GONE);
        setupPageList();

        // The previous selection is cleared unless the application's cache flag is set or a
        // batch-related tool is active, so other galleries start empty.
        if (!LanmeroApplication.getInstance().useCache && builder.getTool() != TOOLS.BATCH && builder.getSecondaryTool() != TOOLS.BATCH_BACKGROUND && builder.getSecondaryTool() != TOOLS.BATCH_LOGO) {
            CollageImageProvider.getInstance().getSelectedImages().clear();
        }
        // Readiness is set before refreshViews and registerMediaObserver, both of which read
        // isSelectionEnabled(). Only the collage and batch galleries select several items; the
        // camera flag is on in every gallery by default.
        CollageImageProvider.getInstance().setReady(isCollageMode() || isBatchMode());
        refreshViews();
        viewBinding.btnNext.setOnClickListener(this);
        selectCurrentPage();
        openSelectedPage();
        setupThumbnailList();

        registerMediaObserver();
        return rootView;
    }

    /**
     * Compares the secondary tool with BATCH.
     */
    public boolean isBatchMode() {
        return builder.getSecondaryTool() == TOOLS.BATCH;
    }

    /**
     * Returns a fixed false, so each check on it here takes its single-selection path.
     */
    public boolean canSelectMultiple() {
        return false;
    }

    /**
     * The visibility set in the first block is overwritten below. Batch mode shows the button only
     * with at least one item, collage mode keeps it, and every other mode hides it.
     */
    public void updateTickButton() {
        // Example with the provider ready, the main tool COLLAGE and one item: isNextEnabled is
        // false, so the tick shows the disabled icon, cannot be pressed, and the count reads
        // "1/8".
        if (getAlbumItems().size() > 0 || isSelectionEnabled()) {
            viewBinding.btnNext.setImageResource(isNextEnabled() ? R.drawable.ic_tick_okay : R.drawable.ic_tick_ok_disable);
            viewBinding.btnNext.setEnabled(isNextEnabled());
            viewBinding.btnNext.setVisibility(isSelectionEnabled() ? View.VISIBLE : View.GONE);
            viewBinding.selectedCount.setText(getCountLabel());
        }
        if (isBatchMode()) {
            viewBinding.btnNext.setVisibility(getAlbumItems().size() > 0 ? View.VISIBLE : View.GONE);
            // Setting a click listener makes the frame clickable, so taps on it are consumed
            // instead of reaching the views beneath.
            viewBinding.frameBottomSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            viewBinding.frameBottomSelected.setBackgroundColor(hostActivity.getResources().getColor(R.color.grey_5_alpha_90));
        } else if (!isCollageMode()) {
            viewBinding.btnNext.setVisibility(View.GONE);
        }

    }


    /**
     * The thumbnail list shows only when selection is on and holds items. In collage or batch mode
     * the minimum hint stays until two items are selected, the tick appears from one item, and the
     * outer tab container is hidden. updateTickButton runs last and may override the tick
     * visibility set here.
     */
    public void refreshViews() {
        viewBinding.recyclerSelectedList.setVisibility(isSelectionEnabled() && getAlbumItems().size() > 0 ? View.VISIBLE : View.GONE);
        // collage or batch mode
        if (isCollageMode() || isBatchMode()) {
            if (galleryFragment != null && galleryFragment.hasStoragePermission()) {
                viewBinding.frameBottomSelected.setVisibility(View.VISIBLE);
            }
            viewBinding.frameBottomSelected.setBackgroundColor(hostActivity.getResources().getColor(R.color.grey_5_alpha_90));
            viewBinding.minimumText.setVisibility(getAlbumItems().size() > 1 ? View.GONE : View.VISIBLE);
            viewBinding.btnNext.setVisibility(getAlbumItems().size() > 0 ? View.VISIBLE : View.GONE);
            viewBinding.shadowGradient.setVisibility(View.GONE);
            getContainerParent().setVisibility(View.GONE);
        } else {
            // The multi-select branch swaps the tab container for the bottom frame once items
            // exist. The branch below shows the frame only when storage permission is granted and
            // the camera is allowed.
            if (canSelectMultiple() && isSelectionEnabled()) {
                if (getAlbumItems().size() > 0) { // hide or show
                    if (galleryFragment != null && galleryFragment.hasStoragePermission()) {
                        viewBinding.frameBottomSelected.setVisibility(View.VISIBLE);
                        viewBinding.frameBottomSelected.setVisibility(View.VISIBLE);
                        getContainerParent().setVisibility(View.GONE);
                        viewBinding.shadowGradient.setVisibility(View.VISIBLE);
                    }
                } else {
                    getContainerParent().setVisibility(View.VISIBLE);
                    viewBinding.frameBottomSelected.setVisibility(View.GONE);
                }
            } else {
                if (galleryFragment != null && galleryFragment.hasStoragePermission() && builder.isAllowCamera()) {
                    viewBinding.frameBottomSelected.setVisibility(View.VISIBLE);
                } else {
                    viewBinding.frameBottomSelected.setVisibility(View.GONE);
                }
            }
        }
        // The count label shows only outside multi-select, with selection on and at least one
        // item.
        viewBinding.selectedCount.setVisibility(!canSelectMultiple() && isSelectionEnabled() && getAlbumItems().size() > 0 ? View.VISIBLE : View.GONE);
        updateTickButton();

    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onResume and
     * onPause. Passing this fragment as the callback with no target fragment makes the result come
     * back to onActivityResultReceived here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermissionChanged(FlagHolder event) {
        if (event.getEnabled()) {
            launchCameraIntent(this, null);
        }
    }

    @Override
    public void onDestroy() {
        // The provider is a singleton that stays alive after this fragment is destroyed, so the
        // callback must be detached here or it would keep reaching views that are gone.
        super.onDestroy();
        resultCallback = null;
        if (mediaObserver != null) {
            CollageImageProvider.getInstance().getCountObservable().removeOnPropertyChangedCallback(mediaObserver);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this limits event delivery to the time the fragment is resumed.
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.getInstance().registerSafely(this);
    }



    // show fragment using its class name as tag
    public void showFragmentDefault(ActivityFragment content) {
        // The empty tag makes showFragment use the class name as the fragment tag.
        showFragment(content, "", false);
    }

    /**
     * With backstate set, the whole child back stack is popped first, but only while state is not
     * saved, since popping after that throws. commitAllowingStateLoss accepts a commit after the
     * state is saved, and any remaining IllegalStateException is printed. childFragment is updated
     * even when the transaction fails, and it receives the stored slider position 200 ms later.
     */
    public void showFragment(ActivityFragment content, String tag, boolean backstate) {
        if (TextUtils.isEmpty(tag)) {
            tag = content.getClass().getName();
        }
        try {
            if (backstate && !getChildFragmentManager().isStateSaved()) {
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.contenFrame, content, tag);
            ft.addToBackStack(tag).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        childFragment = content;
        viewBinding.getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                childFragment.onPageLoaded(sliderPosition);
            }
        }, 200);
    }

    /**
     * launch camera to capture media.
     */
    public void launchCameraIntent(UriTextCallback callback, ActivityFragment fragment) {
        // Builds the target file in a subfolder of the public Pictures directory, named "QR_" plus
        // a yyyyMMdd_HHmmss timestamp with a .png extension. FileProvider turns it into a content
        // Uri, using the cache-folder value as authority, and the grant flags let the camera app
        // write to it. The Uri is also stored in GalleryImages as a fallback when the result
        // carries no data. Request code 1002 goes out through this fragment or the given one.
        resultCallback = callback;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lanmero");

        mediaStorageDir.mkdirs();
        File mediaFile = new File(mediaStorageDir, "QR_" + timeStamp + ".png");
        final Uri cameraUri = FileProvider.getUriForFile(getContext(), BaseApplication.getBaseApplication().getCacheFolder(), mediaFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        GalleryImages.getInstance().setUri(cameraUri);
        if (fragment == null) {
            launchForResult(intent, 1002);
        } else {
            fragment.launchForResult(intent, 1002);
        }

    }

    public void setContainer(ParentProvider view) {
        containerHolder = view;
    }

    /**
     * No null check: setContainer must have been called before any code path reaches this.
     */
    private ViewGroup getContainerParent() {
        return containerHolder.getParent();
    }


    /**
     * Reports step 3 to the listener, or does nothing when none is set.
     */
    public void notifyDismiss() {
        if (resultListener != null) {
            resultListener.onStepChanged(3);
        }

    }

    /**
     * Runs on the main looper whatever thread calls it. An empty list only hides the progress and
     * leaves the screen open. When filtering is not allowed, the list goes to the shared image
     * loader, the activity finishes and the provider's selection is reset.
     */
    public void finishWithBitmaps(final ArrayList<FeedItem> bitmapList) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {


                hostActivity.hideProgress();
                if (bitmapList.size() == 0) {
                    return;
                }
                FeedItem result = bitmapList.get(0);
                int orientation = result.orientation;
                float rotation = result.rotation;
                if (rotation != 90F) {
                    int comparison = rotation > 270F ? 1 : rotation == 270F ? 0 : -1;
                }


                if (!builder.isAllowFilter()) {
                    if (BaseApplication.getBaseApplication().getImageLoader() != null) {
                        BaseApplication.getBaseApplication().getImageLoader().onImagesSelected(bitmapList);
                    }
                    hostActivity.finish();
                    CollageImageProvider.getInstance().reset();
                }
            }
        });

    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {

    }

    @Override
    public void onUriSelected(Uri uri, String path) {

    }

    /**
     * onResultReceived receives the Intent built in handleSelectedFile, and onStepChanged receives
     * the step sent by notifyDismiss.
     */
    public interface GalleryResultListener {
        void onResultReceived(int requestCode, int resultCode, Intent data);

        void onStepChanged(int step);
    }

    /**
     * Collapses the bottom sheet after 200 ms on uiHandler, and only if a behavior is attached.
     */
    public void collapseSheetDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sheetBehavior != null)
                    sheetBehavior.setState(4); // collapsed state

            }
        }, 200);
    }

}
