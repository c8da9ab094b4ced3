/*
 * Shows one media bucket as a three-column grid for the AlbumPagerFragment pager, with an optional
 * camera tile as the first cell. setBucket stores the bucket and, once the view exists, copies the
 * bucket's media into mediaItems and builds or refreshes the adapter. Adapter positions are media
 * indexes shifted by getHeaderCount. When the shared CollageImageProvider is ready, a tap toggles
 * the item in its selection; otherwise the tap hands the file to the host GalleryFragment. A
 * callback on the provider's count observable repaints the cell of the changed item and is removed
 * when the view is destroyed.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.album.AlbumManager;
import com.lanmero.album.AlbumManager.AlbumBucketInfo;
import com.lanmero.album.MediaItem;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.observables.LightxObservableLong;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.ToastHelper;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.callback.AdapterCallback;
import app.core.CollageImageProvider;
import app.core.ExecutorFactory;
import app.databinding.ColorItemBinding;
import app.databinding.GalleryAlbumItemBinding;
import app.databinding.GalleryItemBinding;
import app.glide.GlideApp;

import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class AlbumPhotosFragment extends ActivityFragment {
    private List<MediaItem> mediaItems;
    private int pageIndex;
    private GalleryAlbumItemBinding binding;
    /**
     * Selection limit outside batch mode; it is static, so all instances share it. Batch mode uses
     * 20 instead.
     */
    private static int maxSelectable = 8;
    private AnimatedAdapter adapter;
    private AlbumBucketInfo bucket;
    /**
     * Passed to AlbumManager when reading the bucket's media. It stays 1 unless setMediaType
     * changes it before the view is created.
     */
    private int mediaType = 1;
    private ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
    private Observable.OnPropertyChangedCallback mediaObserver;

    /**
     * The item count includes the camera header, so with 30 media and the camera shown the adapter
     * has 31 cells. Later calls keep the adapter and only update the count.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new AnimatedAdapter();
            adapter.setData(mediaItems.size() + getHeaderCount(), new AdapterCallback() {
                // The -1 condition matches getHeaderCount exactly: the header is 1 only when the
                // camera can show and neither batch mode nor a batch tool is active. View type -1
                // and the position offset therefore always agree.
                @Override
                public int getItemViewType(int i) {
                    // -1 marks the camera tile shown as the first cell
                    if (canShowCamera() && getHostFragment().getBuilder().getTool() != FilterCreater.TOOLS.BATCH_BACKGROUND
                            && getHostFragment().getBuilder().getTool() != FilterCreater.TOOLS.BATCH_LOGO && !getHostFragment().isBatchMode() && i == 0)
                        return -1;
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder viewHolder;
                    // The camera tile opens the host camera; every other cell is a photo holder
                    // whose click logic lives in PhotoViewHolder.
                    if (viewType == -1) {
                        viewHolder = new RecyclerView.ViewHolder(ColorItemBinding
                                .inflate(LayoutInflater.from(hostActivity)).getRoot()) {
                        };
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getHostFragment().openCamera();
                            }
                        });
                    } else  {
                        viewHolder = new AlbumPhotosFragment.PhotoViewHolder(GalleryItemBinding
                                .inflate(LayoutInflater.from(hostActivity)));
                    }
                    return viewHolder;
                }

                @Override
                public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
                    if (viewHolder instanceof AlbumPhotosFragment.PhotoViewHolder) {
                        AlbumPhotosFragment.PhotoViewHolder holder = (AlbumPhotosFragment.PhotoViewHolder) viewHolder;
                        // Adapter position minus the header gives the media index. The tag stores
                        // that media index, not the adapter position, so the click handler can
                        // index mediaItems directly.
                        MediaItem mediaObj = mediaItems.get(i - getHeaderCount());
                        String path = mediaObj.filePath;
                        // Glide loads the file path with a center crop plus rounded corners, whose
                        // radius is the half horizontal margin dimension, and cross-fades it in.
                        GlideApp.withFragment(hostActivity)
                                .load(path)
                                .centerCrop()
                                .apply(new RequestOptions()
                                        .transform(new MultiTransformation<>(
                                                new CenterCrop(),
                                                new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))
                                        )))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(holder.itemBinding.image);

                        // mediaType 1 gets the video badge. The duration text is shown only when
                        // flag is 2, and it is hidden when the duration is 0.
                        if (mediaObj.mediaType == 1) {
                            holder.itemBinding.imgVideo.setVisibility(View.VISIBLE);
                            if(mediaObj.flag == 2) {
                            holder.itemBinding.durationTextView.setVisibility(mediaObj.duration>0 ? View.VISIBLE : View.INVISIBLE);
                            holder.itemBinding.durationTextView.setText(formatDuration(mediaObj.duration));
                            } else {
                                holder.itemBinding.durationTextView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.itemBinding.imgVideo.setVisibility(View.GONE);
                            holder.itemBinding.durationTextView.setVisibility(View.GONE);
                        }

                        // The check mark reflects the provider's current selection, so
                        // notifyItemChanged on this cell is enough to update it.
                        holder.itemView.findViewById(R.id.is_selected).setVisibility(isSelected(mediaObj) ? View.VISIBLE : View.GONE);
                        holder.itemView.setTag(i - getHeaderCount());
                    } else {
                        // Camera tile: rounded selected background with the camera icon. Clipping
                        // to the outline is turned off after the outline is applied.
                        RoundedCornerSquareImageView imageView = viewHolder.itemView.findViewById(R.id.square_image);
                        imageView.setBackgroundResource(R.drawable.rounded_color_bg_selected_8dp);
                        imageView.applyRoundedOutline();
                        imageView.setImageResource(R.drawable.ic_gallery_camera);
                        imageView.setClipToOutline(false);
                    }
                }
            });
            binding.photosList.setAdapter(adapter);
        } else {
            adapter.refreshCount(mediaItems.size() + getHeaderCount());
        }
    }

    /**
     * Formats as MM:SS, with seconds rounded to the nearest whole second. Example: 125400 ms gives
     * (125400 + 500) / 1000 = 125 seconds, so "02:05". Minutes are not capped, so
     * 3600000 ms gives "60:00".
     */
    public static String formatDuration(long durationMs) {
        // Zero returns early; the general path below would give the same text.
        if (durationMs == 0) return "00:00";
        // Adding 500 rounds half a second up. For example, 59500 ms gives 60 seconds, which is 1
        // minute and 0 seconds, "01:00", while 59499 ms gives 59 seconds, "00:59".
        long totalSeconds = (durationMs + 500) / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        String minutesStr = String.valueOf(minutes);
        // Pads to two digits: 5 becomes "05" and 0 becomes "00"; values from 10 up are used as
        // they are.
        if (minutes == 0) {
            minutesStr = "00";
        }else if(minutes < 10)
            minutesStr = "0"+ minutesStr;

        String secondsStr = String.valueOf(seconds);
        // Same padding as the minutes; seconds always stay below 60 after the modulo.
        if (seconds == 0) {
            secondsStr = "00";
        }else if(seconds < 10)
            secondsStr = "0"+secondsStr;
        return minutesStr+":"+secondsStr;
    }

    /**
     * The callback is added only when selection is enabled at view creation. It reads the changed
     * item's media id from the observable's extra long, finds its index in mediaItems and repaints
     * that cell, offset by the header. Ids not in this bucket are ignored.
     */
    private void registerObserver() {
        if (isSelectionEnabled()) {
            mediaObserver = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    // Nothing is repainted while no adapter exists, such as before a bucket has
                    // been applied.
                    if (adapter == null)
                        return;
                    if (observable instanceof LightxObservableLong) {
                        long id = ((LightxObservableLong) observable).getExtraLong();
                        int position = findPosition(id);
                        if (position >= 0)
                            adapter.notifyItemChanged(position + getHeaderCount());
                    }
                }
            };
            CollageImageProvider.getInstance().getCountObservable().addOnPropertyChangedCallback(mediaObserver);
        }
    }

    /**
     * One header cell, for the camera tile, when canShowCamera holds and the host is neither in
     * batch mode nor using BATCH_LOGO or BATCH_BACKGROUND; otherwise zero.
     */
    private int getHeaderCount() {
        return (getHostFragment().getBuilder().getTool() == FilterCreater.TOOLS.BATCH_LOGO ||
                getHostFragment().isBatchMode() || getHostFragment().getBuilder().getTool() == FilterCreater.TOOLS.BATCH_BACKGROUND) && canShowCamera() ? 0
                : canShowCamera() ? 1 : 0;
    }

    private GalleryFragment getHostFragment() {
        if (getParentFragment() instanceof GalleryFragment)
            return (GalleryFragment) getParentFragment();
        return (GalleryFragment) getParentFragment().getParentFragment();
    }

    /**
     * Linear scan returning the index of the first item with that media id, or -1 when none
     * matches.
     */
    private int findPosition(long id) {
        int position = -1;
        for (MediaItem item : mediaItems) {
            position++;
            if (id == item.mediaId)
                return position;
        }
        return -1;
    }

    /**
     * The camera is offered only in the bucket whose key is "all", ignoring case. It is never
     * offered when the builder hides it or the host is in collage mode. bucket must be set before
     * this is called.
     */
    private boolean canShowCamera() {
        if (getHostFragment().getBuilder().isCameraHidden() || getHostFragment().isCollageMode())
            return false;
        return bucket.getBucketKey().equalsIgnoreCase("all");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per view lifecycle. onDestroyView nulls rootView, so a recreated view goes
        // through this branch again, while a retained root is only detached from its old parent.
        if (rootView == null) {
            binding = GalleryAlbumItemBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // A bucket given before the view existed was only stored; applying it now loads the
            // media and creates the adapter.
            if (bucket != null)
                setBucket(bucket);
            // Registered once per created view, matching the removal in onDestroyView.
            registerObserver();
        } else {
            if(rootView.getParent()!=null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching and nulling the adapter makes the next setupAdapter build a new one. The
        // observer is removed so it no longer repaints this instance.
        binding.photosList.setAdapter(null);
        adapter = null;
        binding = null;
        rootView = null;
        if (mediaObserver != null)
            CollageImageProvider.getInstance().getCountObservable().removeOnPropertyChangedCallback(mediaObserver);
    }

    /**
     * Returns null while no view exists; the pager hands this list to its bottom sheet.
     */
    public RecyclerView getRecyclerView() {
        if (binding != null)
            return binding.photosList;
        return null;
    }

    public int getSelectedCount() {
        return CollageImageProvider.getInstance().getSelectedImages().size();
    }

    /**
     * Batch mode allows 20 selections; otherwise the static limit of 8 applies.
     */
    public int getMaxSelectable() {
        if (getHostFragment().isBatchMode())
            return 20;
        return maxSelectable;
    }

    public boolean isSelected(MediaItem item) {
        return CollageImageProvider.getInstance().isSelected(item);
    }


    public void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * Maps the file name, URL-encoded as UTF-8, to a MIME type through the JDK's file name table,
     * which looks at the extension. The result is null when the extension is unknown.
     */
    public String getMimeType(String fpath) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String encodedFileName = "";
        try {
            encodedFileName = URLEncoder.encode(new File(fpath).getName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String type = fileNameMap.getContentTypeFor(encodedFileName);
        return type;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private GalleryItemBinding itemBinding;

        public PhotoViewHolder(GalleryItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
            itemBinding.image.applyRoundedOutline();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the media index set in bindViewHolder; the adapter notifications
                    // below add the header count back.
                    int idx = (int) view.getTag();

                    // With selection enabled, a tap removes a selected item or, below the limit,
                    // adds an eligible one. Without it, an eligible item is opened through the
                    // host. Eligible means the visible flag is set and either mediaType is 0 or
                    // the MIME type contains video/mp4.
                    if (isSelectionEnabled()) {
                        if (CollageImageProvider.getInstance().isSelected(mediaItems.get(idx))) {
                            CollageImageProvider.getInstance().removeSelected(mediaItems.get(idx));
                            adapter.notifyItemChanged(idx + getHeaderCount());
                        } else {
                            // At the limit nothing is added and the limit message shows. After an
                            // add that reaches the limit the message shows as well, so with a
                            // limit of 8 the eighth pick both selects and warns.
                            if (getSelectedCount() == getMaxSelectable()) {
                                showMaxImagesMessage();
                                return;
                            }
                            if (mediaItems.get(idx).visible) {
                                String type = getMimeType(mediaItems.get(idx).filePath);
                                if ((type != null && type.contains("video/mp4")) || mediaItems.get(idx).mediaType == 0) {
                                    CollageImageProvider.getInstance().addSelected(mediaItems.get(idx));
                                    adapter.notifyItemChanged(idx + getHeaderCount());
                                } else {
                                    hostActivity.showErrorDialog(getString(R.string.video_not_supported));
                                }
                            }else {
                                // Items whose visible flag is false are rejected with the
                                // resolution message, in both modes.
                                hostActivity.showErrorDialog(getString(R.string.video_max_res_message));
                            }
                            if (getSelectedCount() == getMaxSelectable())
                                showMaxImagesMessage();
                        }
                    } else {
                        if (mediaItems.get(idx).visible) {
                            String type = getMimeType(mediaItems.get(idx).filePath);
                            if ((type != null && type.contains("video/mp4")) || mediaItems.get(idx).mediaType == 0)
                                openMedia(mediaItems.get(idx));
                            else
                                hostActivity.showErrorDialog(getString(R.string.video_not_supported));
                        }else {
                                hostActivity.showErrorDialog(getString(R.string.video_max_res_message));
                            }
                    }
                }
            });


        }
    }

    public void showMaxImagesMessage() {
        // The static bottom-gravity flag is set before the toast, which stays 2500 ms at the
        // dimen_109dp offset.
        ToastHelper.showBottomGravity = true;
        ToastHelper.showToolsOpenToast(getString(R.string.string_max_images),
                2500, getResources().getDimensionPixelOffset(R.dimen.dimen_109dp));

    }

    /**
     * The bucket is always stored, but media is read only once the view exists; before that,
     * onCreateView applies it. The list object is reused and refilled, so the adapter keeps
     * reading the same list.
     */
    public void setBucket(AlbumBucketInfo bucketInfo ) {
        bucket = bucketInfo;
        if(rootView==null)
            return;
        List<MediaItem> items = AlbumManager.getInstance().getMediaInBucket(bucketInfo, mediaType);
        if(mediaItems==null)
            mediaItems = new ArrayList<>();
        mediaItems.clear();
        mediaItems.addAll(items);
        setupAdapter();
    }


    /**
     * Null items are ignored. Otherwise the file path goes to the host as both path arguments,
     * together with the media type.
     */
    private void openMedia(MediaItem item) {
        if(item==null)
            return;
        GalleryFragment host = getHostFragment();
        host.handleSelectedFile(item.filePath,item.filePath,item.mediaType);
    }


    /**
     * Selection mode follows whether the shared CollageImageProvider reports ready.
     */
    private boolean isSelectionEnabled() {
        return CollageImageProvider.getInstance().isReady();
    }

    /**
     * Takes effect on the next setBucket call, including the one in onCreateView.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
