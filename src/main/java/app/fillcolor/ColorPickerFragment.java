/*
 * Shows a four-column grid of fill colors and turns the tapped one into a full-size image file
 * whose path becomes the hosting activity's result. Taps go to the hue dialog for "add" or to
 * applyColorOption, and parsed colors continue in applyColor. When no file exists yet, a bitmap is
 * saved off the main thread by SaveColorTask or SaveSolidColorTask, whose main-thread runnables
 * call back in to finish.
 */
package app.fillcolor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;

import app.filter.ui.HueSatColorDialog;
import app.databinding.GalleryAlbumItemBinding;
import app.callback.AdapterCallback;
import app.callback.ProgressCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FileStorage;
import ui.pager.AnimatedAdapter;

import com.lanmero.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class ColorPickerFragment extends BaseFragment implements AdapterCallback {
    private AnimatedAdapter colorAdapter;
    /**
     * Option strings in display order, indexed by adapter position; each is "add", the transparent
     * marker "#######", or a value Color.parseColor accepts.
     */
    private ArrayList<String> colorOptions;
    private GalleryBuilder galleryBuilder;

    private GalleryAlbumItemBinding binding;
    /**
     * Checkerboard preview for the transparent option, built on first bind and shared by every
     * holder showing it.
     */
    private Bitmap solidBitmap;

    /**
     * The color extra is added only when the fragment has arguments, and nothing is delivered
     * unless the activity is ready.
     */
    private void returnResult(String path, String color) {
        Intent intent = new Intent();
        intent.putExtra("param", path);
        intent.putExtra("param1", "image/jpeg");
        intent.putExtra("param4", galleryBuilder.isAllowVideo());
        if (getArguments() != null) {
            intent.putExtra("param2", color);
        }
        if (isActivityReady()) {
            lanmeroActivity.setResultSafe(AppCompatActivity.RESULT_OK, intent);
            lanmeroActivity.hideProgress();
            lanmeroActivity.finish();
        }
    }

    private void openColorPicker() {
        HueSatColorDialog huePickerDialog = new HueSatColorDialog(lanmeroActivity);
        huePickerDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        huePickerDialog.setColor(Color.WHITE);
        // Each color the dialog reports goes straight to applyColor, which may finish the
        // activity.
        huePickerDialog.setCallback(new ProgressCallback() {
            @Override
            public void onProgress(int color) {
                applyColor(color);
            }
        });
        huePickerDialog.show();
    }

    /**
     * Looks for a file named after the signed color int, e.g. opaque 0xFF3366CC becomes
     * "-13408564". If it exists the activity finishes with it; otherwise a filled bitmap is saved
     * in the background and SaveSolidColorTask calls this method again, repeating the existence
     * check.
     */
    final void applyColor(int color) {
        File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.colors, "" + color);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.putExtra("param", file.getAbsolutePath());
            intent.putExtra("param1", "image/jpeg");
            intent.putExtra("param4", galleryBuilder.isAllowVideo());
            if (getArguments() != null) {
                // Masking drops the alpha byte, so 0xFF3366CC is returned as "#3366CC".
                intent.putExtra("param2", String.format("#%06X", 0xFFFFFF & color));
            }
            if (lanmeroActivity.isActivityAlive()) {
                lanmeroActivity.setResult(AppCompatActivity.RESULT_OK, intent);
                lanmeroActivity.hideProgress();
                lanmeroActivity.finish();
            }
        } else {
            // Blocks input while the bitmap is filled and saved.
            lanmeroActivity.showBlockingProgress(true);

            Bitmap colorBitmap = Bitmap.createBitmap(LanmeroApplication.getInstance().getMaxResolutionHeight(), LanmeroApplication.getInstance().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888);
            colorBitmap.eraseColor(color);
            ExecutorFactory.newSingleThreadExecutor().submit(new SaveSolidColorTask(this, color, colorBitmap));
        }
    }

    /**
     * The transparent marker gets its own cached file; any other string must parse with
     * Color.parseColor or it throws IllegalArgumentException.
     */
    final void applyColorOption(String colorOption) {
        // "#######" stands for the transparent option
        if (colorOption.equalsIgnoreCase("#######")) {
            File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.colors, "" + colorOption);
            if (file.exists()) {
                returnResult(file.getAbsolutePath(), colorOption);
            } else {
                // The bitmap is left unfilled, unlike in applyColor; after saving,
                // ApplyColorOnMainRunnable recycles it and calls this method again.
                saveColorBitmap(colorOption,
                        Bitmap.createBitmap(BaseApplication.getBaseApplication().getMaxResolutionHeight(),
                                BaseApplication.getBaseApplication().getMaxResolutionWidth(), Bitmap.Config.ARGB_8888));
            }
        } else {
            applyColor(Color.parseColor(colorOption));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused; on reuse it is detached from its old parent, since a
        // view that has a parent cannot be added to another.
        if (this.rootView == null) {
            binding = GalleryAlbumItemBinding.inflate(inflater);
            this.rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 4));

            colorAdapter = new AnimatedAdapter();

            // Requires arguments holding a GalleryBuilder under "param"; without arguments this
            // throws a NullPointerException.
            galleryBuilder = (GalleryBuilder) getArguments().getSerializable("param");

            String[] colorOptionsStr = getResources().getStringArray(R.array.fill_color_options);
            colorOptions = new ArrayList<>();
            for (String color : colorOptionsStr)
                colorOptions.add(color);


            // Drops index 3 and inserts the marker second, keeping the count: [a,b,c,d,e] becomes
            // [a,#######,b,c,e]. The array needs at least four entries.
            if (galleryBuilder.isMultiSelect()) {
                colorOptions.remove(3);
                colorOptions.add(1, "#######");
            }
            // The adapter gets only the count; this fragment, as AdapterCallback, creates and
            // binds each row.
            colorAdapter.setData(colorOptions.size(), this);
            binding.photosList.setAdapter(colorAdapter);
            rootView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_menu_back_padding_half));
        } else {
            if (this.rootView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            }
        }
        return this.rootView;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
        ColorViewHolder holder = (ColorViewHolder) viewHolder;
        if (colorOptions.get(position).equalsIgnoreCase("add")) {
            holder.swatch.setImageResource(R.drawable.ic_add_fillcolor);
            holder.swatch.setColorFilter(Color.parseColor("#A09FAF"));
        } else if (colorOptions.get(position).equalsIgnoreCase("#######")) {
            if (solidBitmap == null) {
                // A quarter of the screen width matches the four-column grid.
                int size = Utils.getScreenWidth(getContext()) / 4;
                solidBitmap = BitmapHelper.createCheckerboard(size, size, Bitmap.Config.ARGB_8888);
            }
            // Clears any tint left on a recycled holder so the checkerboard shows unchanged.
            holder.swatch.setColorFilter(Color.TRANSPARENT);
            holder.swatch.setImageBitmap(solidBitmap);
            holder.swatch.setClipToOutline(true);
        } else {
            holder.swatch.setImageResource(R.drawable.rounded_lightx_blue_drawable_8dp);
            holder.swatch.setColorFilter(Color.parseColor(colorOptions.get(position)));
        }
        // The click listener reads this tag to decide what a tap does.
        holder.itemView.setTag(colorOptions.get(position));
    }

    /**
     * Each call creates a new single-thread executor for one save.
     */
    private void saveColorBitmap(String colorOption, Bitmap colorBitmap) {
        ExecutorFactory.newSingleThreadExecutor().submit(new SaveColorTask(this, colorOption, colorBitmap));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        return new ColorViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_color_item_layiut, null, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Routes taps by the item's tag: "add" opens the hue dialog, anything else goes to
     * applyColorOption.
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder {
        RoundedCornerSquareImageView swatch;

        public ColorViewHolder(View view) {
            super(view);
            swatch = (RoundedCornerSquareImageView) view.findViewById(R.id.square_image);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String color = (String) v.getTag();
                    if (color.equalsIgnoreCase("add")) {
                        openColorPicker();
                    } else {
                        applyColorOption(color);
                    }
                }
            });
        }
    }
}
