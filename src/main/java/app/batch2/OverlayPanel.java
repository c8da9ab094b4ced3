/*
 * Lets the user pick an image overlay and loads it into ImageEditor. The overlay can be a
 * transparent blank cell, a frame image stored on the base model, a gallery image or a
 * downloadable sticker. The class keeps its own remove-background binding, which supplies the
 * album list, the item list and the progress bar returned to the picker base. createView stores
 * the activity and the base overlay and returns the cached root, and onDetach drops both the
 * binding and the blank cell holder. A sticker choice starts a download through the activity with
 * this panel as the ErrorStringCallback. onRequestResult then commits any pending selection and
 * loads the downloaded path.
 */
package app.batch2;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.util.Utils;
import com.lanmero.view.stickers.Sticker;

import java.io.File;

import app.callback.ErrorStringCallback;
import app.databinding.LayoutPortraitRemoveBgBinding;
import editor.ImageEditor;
import ui.pager.AnimatedAdapter.ItemHolder;

public class OverlayPanel extends AdjustmentBasePanel implements ErrorStringCallback {

    /**
     * A field separate from the adjustment panel's private binding; this one backs the list
     * getters and is cleared in onDetach.
     */
    private LayoutPortraitRemoveBgBinding binding;
    /**
     * Holder of the transparent cell, kept so that bindAlbumItem can toggle its background and
     * tick.
     */
    private RecyclerView.ViewHolder cellHolder;

    public OverlayPanel() {
        Overlay overlay = (Overlay) ImageEditor.getInstance().getEditor().getBase();
        // For a gallery-sourced overlay, its image Uri is restored as imagePath when the panel is
        // created.
        if (overlay != null && overlay.isGallery()) {
            this.imagePath = overlay.getOverlayImageUri();
        }
    }

    @Override
    public void onDestroy() {
        // Acts only after createView has inflated binding. Because onDetach clears binding, a
        // destroy after detach does nothing.
        if (binding != null) {
            super.onDestroy();
            // The base is read again at destroy time instead of using the cached field, so the
            // overlay current at that moment is the one reapplied.
            overlay = (Overlay) ImageEditor.getInstance().getBase();
            applyOverlay(overlay, true);
        }
    }

    @Override
    protected void bindAlbumItem(int position) {
        super.bindAlbumItem(position);
        // At position 0, the stored cell's background and tick are visible only while the blank
        // overlay is in use, and gone otherwise.
        if (position == 0) {
            cellHolder.itemView.findViewById(R.id.viewBg_cell).setVisibility(useBlankOverlay ? View.VISIBLE : View.GONE);
            cellHolder.itemView.findViewById(R.id.img_tick_cell).setVisibility(useBlankOverlay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int position) {
        // Each call replaces cellHolder, so bindAlbumItem toggles only the most recently created
        // cell.
        cellHolder = new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_remove_bg_transparent_cell, null, false));
        cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click selects the frame tag with no sticker, reloads the current bitmap and
                // applies it as the default bitmap edit.
                updateSelection(null, selectedAlbum, TAG_FRAME, false, true);
                loadCurrentBitmap();
                ImageEditor.getInstance().applyBitmapEditDefault(cachedBitmap, null, selectedAlbum, selectedOverlayTag, false, true);
            }
        });
        return cellHolder;
    }

    @Override
    protected void applySticker(Sticker sticker) {
        // A null sticker is ignored; when offline, a network error is shown and no download
        // starts.
        if (sticker != null) {
            if (Utils.isNetworkConnected()) {
                activity.downloadFile(this, sticker.getImgUrl(), sticker.getProductImageId());
            } else {
                activity.showNetworkError();
            }
        }
    }

    @Override
    protected void loadOverlayData() {
        isInitialLoad = false;
        // Sources are tried in order: a blank overlay re-renders the cached bitmap, a frame
        // overlay loads the base's stored image file, and any other case fetches the selected
        // sticker's path.
        if (useBlankOverlay) {
            loadCurrentBitmap();
            ImageEditor.getInstance().updateRenderBitmap(cachedBitmap);
        } else if (isFrameOverlay) {
            com.lanmero.portrait.models.Overlay overlay = (com.lanmero.portrait.models.Overlay) ImageEditor.getInstance().getBase();
            imagePath = overlay.getOverlayImageUri();
            // Wrapping the stored path in a file Uri and reading getPath back gives the plain file
            // path that loadImage receives.
            Uri uri = Uri.fromFile(new File(overlay.getOverlayImageUri()));
            ImageEditor.getInstance().loadImage(uri.getPath(), null, null, true, false);
        } else {
            FeedImageLoader.getInstance().fetchPath(selectedSticker.getImgUrl(), selectedSticker.getProductImageId(),
                    new ErrorStringCallback() {
                        @Override
                        public void onRequestResult(String result) {
                            // Results that arrive after the activity has gone are dropped.
                            if (activity != null && activity.isActivityAlive()) {
                                // Both indices come from the overlay field's parent and child ids,
                                // and the same ids are passed to loadImage.
                                int albumIndex = findAlbumIndex(overlay.getParentId());
                                int stickerIndex = findStickerIndex(overlay.getChildId());
                                ImageEditor.getInstance().loadImage(result, overlay.getParentId(), overlay.getChildId(), false, false);

                                // Scroll targets are shifted by one; for example, album index 3
                                // scrolls to position 4. An index of 0 or below causes no scroll.
                                if (titleAdapter != null && albumIndex > 0) {
                                    titleScrollHelper.setTargetPosition(albumIndex + 1);
                                    getTitleList().getLayoutManager().startSmoothScroll(titleScrollHelper);
                                }
                                if (overlayAdapter != null && stickerIndex > 0) {
                                    overlayScrollHelper.setTargetPosition(stickerIndex + 1);
                                    getOverlayList().getLayoutManager().startSmoothScroll(overlayScrollHelper);
                                }
                            }
                        }

                        @Override
                        public void onRequestError(VolleyError error) {
                            if (activity != null && activity.isActivityAlive()) {
                                activity.showNetworkError();
                                if (binding != null) {
                                    // Stops the spinner; the second flag is true when no albums
                                    // are loaded, meaning a null or empty list.
                                    setLoading(false, (getAlbums() == null || getAlbums().size() <= 0));
                                }
                            }
                        }
                    }, null);
        }
    }

    @Override
    public void onUriSelected(Uri uri, String path) {
        super.onUriSelected(uri, path);
        // After the base handling, the picked gallery file is loaded as a path with the same flags
        // the frame branch uses.
        ImageEditor.getInstance().loadImage(uri.getPath(), null, null, true, false);
    }

    @Override
    public void onRequestResult(String result) {
        // A pending choice is committed only when both the sticker and the index are set; the
        // adapter is then refreshed so its rows bind with the new selection.
        if (pendingSticker != null && pendingIndex != -1) {
            selectedSticker = pendingSticker;
            selectedOverlayTag = pendingTag;
            currentTool = pendingIndex;
            if (overlayAdapter != null) {
                overlayAdapter.notifyDataSetChanged();
            }
        }
        // A null or empty result skips loading but keeps any selection committed above.
        if (!TextUtils.isEmpty(result)) {
            ImageEditor.getInstance().loadImage(result, selectedAlbum, selectedOverlayTag, false, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing binding makes onDestroy do nothing, and the list getters must not be called
        // until createView inflates again.
        binding = null;
        cellHolder = null;
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int tool) {

        this.activity = activity;

        // Inflated only once; later calls reuse the same root.
        if (binding == null) {
            binding = LayoutPortraitRemoveBgBinding.inflate(LayoutInflater.from(activity));
        }
        overlay = (Overlay) ImageEditor.getInstance().getBase();
        // The spinner's second flag is true when the album list is null or empty.
        setLoading(false, (getAlbums() == null || getAlbums().size() <= 0));

        // Detaches the root from any previous container, because a view can have only one parent.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
        }

        return binding.getRoot();
    }

    @Override
    protected int getContainerId() {
        return 23;
    }

    @Override
    protected int getHeaderCount() {
        // No header rows come before the list items.
        return 0;
    }

    @Override
    protected RecyclerView getOverlayList() {
        return binding.backgroundItems;
    }

    @Override
    protected RecyclerView getTitleList() {
        return binding.backgroundTitles;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return binding.progressBar;
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
    }

    @Override
    protected boolean isAsyncLoadEnabled() {
        return true;
    }
}
