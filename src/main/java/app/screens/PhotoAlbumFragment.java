/*
 * Shows device images in a three-column grid and reports a tapped image's Uri to a
 * UriTextCallback. The view is built once and then reused. Building it checks the storage write
 * permission: if it is missing, the code shows a permission page and requests it; if granted, it
 * queries GalleryImages and lists at most 100 images. While started, the fragment is registered on
 * the default EventBus, and a FlaggedValue event with enabled true reruns the load, so a later
 * grant fills the grid.
 */
package app.screens;

import ui.pager.SimpleAdapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdapterCallback;
import app.callback.UriTextCallback;

import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.util.FontUtils;
import com.lanmero.view.DynamicHeightImageView;

import app.core.GalleryImages;

import java.io.File;
import java.util.List;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.tools.FlaggedValue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class PhotoAlbumFragment extends BaseFragment implements View.OnClickListener, AdapterCallback {
    /**
     * Kept across view recreations; once it is non-null, the views below are already found and
     * wired.
     */
    private View rootView7 = null;
    private RecyclerView recyclerView = null;
    private UriTextCallback listener;
    /**
     * Result of the last gallery query; it stays null until permission is granted, and while null
     * getDisplayCount returns 0.
     */
    private List<Uri> imageUris;
    private View permissionPage;
    private TextView headerText;
    private TextView subHeaderText;
    private TextView permissionButton;

    private SimpleAdapter adapter;
    private TextView emptyView;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView imageView;
        AspectCardView cardContainer;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            cardContainer = itemView.findViewById(R.id.cardContainer);
        }
    }

    /**
     * Caps the grid at 100 items: null gives 0, 40 images give 40 and 250 images give 100, so only
     * the first 100 Uris are ever bound.
     */
    private int getDisplayCount() {
        int count = 100;
        if (imageUris == null) {
            count = 0;
        } else if (imageUris.size() < 100) {
            count = imageUris.size();
        }
        return count;
    }

    private void loadImages() {
        int galleryPermissionFlag = ContextCompat.checkSelfPermission(lanmeroActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without the grant, it requests permission with request code 102 and shows only the
        // permission page; the grid fills later through storagePermissionChanged.
        if (galleryPermissionFlag != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(lanmeroActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            permissionPage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Each successful load replaces the Uri list, the layout manager and the adapter.
            imageUris = GalleryImages.getInstance().queryImageUris(lanmeroActivity);
            GridLayoutManager layoutManager = new GridLayoutManager(lanmeroActivity, 3);

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            permissionPage.setVisibility(View.GONE);

            recyclerView.setLayoutManager(layoutManager);
            adapter = new SimpleAdapter();
            adapter.setData(getDisplayCount(), this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup container, int viewType) {
        // viewType can use to segregate type of views
        View view = layoutInflater.inflate(R.layout.layout_search_results, container, false);
        // Every cell uses the same layout, which matches the constant 0 from getItemViewType.
        return new PhotoViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // The album text and the permission button have their own ids. Any other clicked view is a
        // grid cell whose Uri bindViewHolder stored as a tag, and it is reported with type
        // image/jpeg.
        switch (v.getId()) {
            case R.id.tvPhotoAlbum:
                lanmeroActivity.pickImageFromGallery(listener);
                break;
            case R.id.btnPermission:
                // Request permissions from user
                lanmeroActivity.requestStoragePermissionWithData(null);
                break;
            default:
                Uri imageUri = (Uri) v.getTag(R.id.tagImageUri);
                if (listener != null) {
                    listener.onUriSelected(imageUri, "image/jpeg");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Only the first call inflates and wires the views. Later calls detach the kept root from
        // its previous parent before returning it, since a view can have only one parent.
        if (rootView7 == null) {
            rootView7 = layoutInflater.inflate(R.layout.fragment_photo_album, container, false);

            recyclerView = rootView7.findViewById(R.id.recyclerView);
            permissionPage = rootView7.findViewById(R.id.permissionPage);

            headerText = permissionPage.findViewById(R.id.headerText);
            subHeaderText = permissionPage.findViewById(R.id.subHeaderText);
            permissionButton = permissionPage.findViewById(R.id.btnPermission);
            emptyView = rootView7.findViewById(R.id.tvPhotoAlbum);

            //Add click listeners
            emptyView.setOnClickListener(this);
            permissionButton.setOnClickListener(this);

            //Apply fonts to all views
            FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,headerText);
            FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR,emptyView,subHeaderText,permissionButton);

            loadImages();
        } else {
            if (rootView7.getParent() != null) {
                ((ViewGroup) rootView7.getParent()).removeView(rootView7);
            }
        }
        return rootView7;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so events arrive only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(FlaggedValue flag) {
        // Load images if permission has been granted.
        if(flag.getEnabled()) {
            loadImages();
        }
    }

    @Override
    public void bindViewHolder(int index, final RecyclerView.ViewHolder holder) {
        // The index is below getDisplayCount, which is at most the list size, so get() stays in
        // range.
        Uri uri = imageUris.get(index);
        PhotoViewHolder holder1 = (PhotoViewHolder)holder;
        holder1.itemView.setTag(R.id.tagImageUri, uri);
        // Both the image and its card are forced to a 1:1 aspect, so every cell is square.
        holder1.imageView.setAspectRatio(1.f);
        ((PhotoViewHolder)holder).cardContainer.setmAspectRatio(1.f);

        ((PhotoViewHolder)holder).imageView.setImageResource(R.color.gpucolor_bg);
        // Each cell is reset to the background color first. A Uri with an empty path keeps that
        // color; any other path is loaded as a file by Glide with a cross-fade.
        if (!TextUtils.isEmpty(uri.getPath())) {
            Glide.with(lanmeroActivity).load(new File(uri.getPath())).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.color.gpucolor_bg).into((((PhotoViewHolder)holder).imageView));
        }
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position){
        return 0;
    }

    /**
     * Selections are reported only once a listener is set here.
     */
    public void setListener(UriTextCallback listener) {
        this.listener = listener;
    }
}
