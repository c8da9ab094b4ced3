/*
 * Lets the user pick a solid fill color, or a transparent fill in multi-select mode, from a
 * four-column grid, and hands the choice to the enclosing GalleryFragment, usually as a cached
 * image file. Preset taps go to selectColor, and the Add cell opens a dialog that feeds
 * applyPickedColor; both look up a file named by the color tag. On a miss, ColorSaveTask writes a
 * full-size bitmap off the main thread, and its ColorSaveCallback calls selectColor again so the
 * lookup runs after the write. finishWithResult then delivers the path to the host's result
 * listener, its multi-select handler or the activity result.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.behaviour.BottomSheetBehavior;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;

import java.io.File;
import java.util.ArrayList;

import ui.pager.AnimatedAdapter;
import app.callback.AdapterCallback;
import app.callback.ProgressCallback;
import app.databinding.GalleryColorItemBinding;
import app.filter.ui.HueSatColorDialog;
import com.lanmero.util.Utils;

import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FileStorage;

public class ColorFillFragment extends ActivityFragment implements AdapterCallback {

    private AnimatedAdapter adapter;
    private GalleryBuilder builder;
    /**
     * Grid entries in display order, starting with "Add" at index 0. Each entry is also the view
     * tag of its cell.
     */
    private ArrayList<String> options;
    private GalleryColorItemBinding binding;
    /**
     * Checkerboard for the transparent cell, built once and shared by every bind.
     */
    private Bitmap transparentTile;
    private BottomSheetBehavior<View> sheetBehavior;

    /**
     * Called for a tapped preset and again by ColorSaveCallback after a save. Any tag other than
     * the transparent one must be a string Color.parseColor accepts, such as "#3366CC"; otherwise
     * it throws IllegalArgumentException.
     */
    final void selectColor(String tag) {
        // "#######" stands for a transparent fill: an empty bitmap is stored under this tag
        if (tag.equalsIgnoreCase("#######")) {
            File store = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.colors, tag + "");
            if (store.exists()) {
                finishWithResult(store.getAbsolutePath(), tag);
            } else {
                Bitmap color = Bitmap.createBitmap(BaseApplication.getBaseApplication().getMaxResolutionHeight(), BaseApplication.getBaseApplication().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888);
                saveColorImage(tag, color);
            }
        } else {
            applyPickedColor(Color.parseColor(tag));
        }
    }

    /**
     * Returns the GalleryFragment that is the parent, or else the grandparent. Any other nesting
     * fails with a ClassCastException, and having no parent at all fails with a
     * NullPointerException.
     */
    private GalleryFragment getHostFragment() {
        if (getParentFragment() instanceof GalleryFragment) {
            return (GalleryFragment) getParentFragment();
        } else {
            return (GalleryFragment) getParentFragment().getParentFragment();
        }
    }

    /**
     * Packs the path and tag into an Intent and delivers it only while the activity is ready. A
     * host result listener takes priority and also gets the sheet collapsed. Without one, a
     * multi-select host receives the path through handleSelectedFile; otherwise the activity
     * returns the Intent as its result and finishes.
     */
    private void finishWithResult(String path, String transparentTag) {
        Intent intent = new Intent();
        intent.putExtra("param", path);
        intent.putExtra("param1", "image/jpeg");
        intent.putExtra("param4", builder.isAllowVideo());
        if (getArguments() != null) {
            intent.putExtra("param2", transparentTag);
        }
        if (isActivityReady()) {
            if (getHostFragment().getResultListener() != null) {
                hostActivity.hideProgress();
                getHostFragment().collapseSheetDelayed();
                getHostFragment().getResultListener().onResultReceived(Activity.RESULT_OK, Activity.RESULT_OK, intent);
            } else {
                if (getHostFragment().canSelectMultiple()) {
                    getHostFragment().handleSelectedFile(path, "color", 0);
                } else {
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.hideProgress();
                    hostActivity.finish();
                }
            }
        }
    }

    /**
     * The dialog starts at white, and the int passed to onProgress goes straight to
     * applyPickedColor as the picked color.
     */
    private void openColorPicker() {
        HueSatColorDialog dialog = new HueSatColorDialog(hostActivity);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setColor(Color.WHITE);
        dialog.setCallback(new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                applyPickedColor(progress);
            }
        });
        dialog.show();
    }

    private void applyPickedColor(int color) {
        // Dropping the alpha byte leaves six hex digits for the cache name: 0xFF3366CC masks to
        // 0x3366CC and formats as "#3366CC", so colors differing only in alpha share one file.
        int value = 0x00FFFFFF & color;
        File store = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.colors, String.format("#%06X", value) + "");
        if (store.exists()) {
            finishWithResult(store.getAbsolutePath(), String.format("#%06X", value));
        } else {
            // With video allowed, no image is written; the result carries a null path and just the
            // tag.
            if (builder.isAllowVideo()) {
                finishWithResult(null, String.format("#%06X", value));
            } else {
                // On a miss the bitmap is filled with the full color, alpha included, and saved
                // asynchronously. The callback then calls selectColor("#3366CC"), which parses it
                // back into this method for a second lookup.
                hostActivity.showBlockingProgress(true);
                Bitmap colorBitmap = Bitmap.createBitmap(BaseApplication.getBaseApplication().getMaxResolutionHeight(), BaseApplication.getBaseApplication().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888);
                colorBitmap.eraseColor(color);
                saveColorImage(String.format("#%06X", value), colorBitmap);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls. On reuse it is only detached from its old parent,
        // since a view can have only one parent.
        if (rootView == null) {
            binding = GalleryColorItemBinding.inflate(inflater);
            binding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            builder = (GalleryBuilder) getArguments().getSerializable("param");
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            adapter = new AnimatedAdapter();
            String[] optionTags = getResources().getStringArray(R.array.fill_color_options);
            options = new ArrayList<>();
            options.add("Add");
            for (String color : optionTags) {
                options.add(color);
            }
            // In multi-select mode the entry at index 3 (the third resource color, since Add sits
            // at 0) is dropped and the transparent tag is inserted at 1. For resource colors A, B,
            // C, D the list becomes Add, transparent, A, B, D.
            if (builder.isMultiSelect()) {
                options.remove(3);
                options.add(1, "#######");
            }
            adapter.setData(options.size(), this);
            binding.photosList.setAdapter(adapter);
            rootView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_menu_back_padding_half));
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        if (sheetBehavior != null) {
            sheetBehavior.setScrollView(binding.photosList);
        }
        updateVisibility();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        transparentTile = null;
        binding.photosList.setAdapter(null);
        adapter = null;
        binding = null;
    }


    /**
     * Every branch sets the image, color filter and outline clipping, because recycled holders
     * keep the previous cell's settings. A preset shows a rounded drawable tinted with its color.
     */
    @Override
    public void bindViewHolder(int index, RecyclerView.ViewHolder holder) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        if (options.get(index).equalsIgnoreCase("add")) {
            colorHolder.image.setImageResource(R.drawable.ic_add_fillcolor);
            colorHolder.image.setColorFilter(Color.parseColor("#A09FAF"));
            colorHolder.image.setClipToOutline(false);
        } else {
            if (options.get(index).equalsIgnoreCase("#######")) {
                if (transparentTile == null) {
                    // A quarter of the screen width matches the four grid columns; for example, a
                    // screen 1080 px wide gives a 270 px square tile.
                    int size = Utils.getScreenWidth(getContext()) / 4;
                    transparentTile = BitmapHelper.createCheckerboardSized(size, size, Bitmap.Config.ARGB_8888, false);
                }
                colorHolder.image.setColorFilter(0);
                colorHolder.image.setImageBitmap(transparentTile);
                colorHolder.image.setClipToOutline(true);
            } else {
                colorHolder.image.setImageResource(R.drawable.rounded_lightx_blue_drawable_8dp);
                colorHolder.image.setColorFilter(Color.parseColor(options.get(index)));
                colorHolder.image.setClipToOutline(false);
            }
        }
        colorHolder.itemView.setTag(options.get(index));
    }

    private void saveColorImage(String tag, Bitmap colorBitmap) {
        ExecutorFactory.newSingleThreadExecutor().submit(new ColorSaveTask(this, tag, colorBitmap));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_color_item_layiut, null, false));
    }

    @Override
    public int getItemViewType(int index) {
        return 0;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        RoundedCornerSquareImageView image;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.square_image);
            image.applyRoundedOutline();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    if (tag.equalsIgnoreCase("add")) {
                        openColorPicker();
                    } else {
                        selectColor(tag);
                    }
                }
            });

        }
    }

    public GalleryFragment getParentGalleryFragment() {
        return getHostFragment();
    }

    public void updateVisibility() {
        // The top bar is hidden while hints are shown. The gallery fragment may be the parent or
        // the grandparent.
        binding.topBar.setVisibility(getParentGalleryFragment().getBuilder().isShowHints() ? View.GONE : View.VISIBLE);
    }
}
