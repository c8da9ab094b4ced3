/*
 * Shows a frame bitmap from the application with a crop overlay on top, and lets the user pick an
 * aspect-ratio format and save. onCreate reads the intent extras and the processed bitmap, and
 * finishes with RESULT_CANCELED when there is none; otherwise showImage sets up the preview, the
 * CropView and the format list. Picking a format sends a ratio to the CropView, and the overlay
 * reports box sizes back through onCropSizeChanged. Saving builds a Crop from the view and runs a
 * SaveTask on a single-thread executor, which posts the result handling back to the main thread.
 */
package com.lanmero.crop;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import app.callback.AdapterCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.databinding.VideoCropBinding;
import com.lanmero.util.Utils;
import cropformat.CropFormatView;
import ui.pager.AnimatedAdapter;

public class VideoCropActivity extends LanmeroBaseActivity implements CropOverlay.CropListener, View.OnClickListener {

    private BaseApplication app;
    private ArrayList<Filters.Filter> filters;
    private AnimatedAdapter filterAdapter;
    private VideoCropBinding binding;

    private CropView cropView;

    /**
     * Pixel-limited copy of the input, used only to size the CropView and set its ratio.
     */
    private Bitmap cropBitmap;

    /**
     * Width-to-height ratio of cropBitmap, used as the base for computed format ratios and for
     * each format's preview size.
     */
    private double ratio = 1.0;

    /**
     * Starts on the fit format, so that list item shows as selected before any tap.
     */
    private FilterCreater.FilterType selectedFilter = FilterCreater.FilterType.TRANSFORM_VIDEO_FIT;

    /**
     * Package-private because SaveResultTask reads it as the image to crop; null until showImage
     * runs.
     */
    Bitmap previewBitmap;

    /**
     * Single-thread executor created in onCreate; save work is submitted to it.
     */
    protected ExecutorService executor;

    /**
     * videoPath and trimInfo come from the launching intent, and SaveResultTask puts them into the
     * result.
     */
    String videoPath;

    TrimInfo trimInfo;
    private String trimVideoPath;

    /**
     * Builds the CropView over the preview. The listener, bitmap and ratio are set before the view
     * is added, so its first measure and draw already use them.
     */
    private void setupCropView(Bitmap bitmap) {
        cropBitmap = BitmapHelper.limitToPixels(bitmap,
                IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH * IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT);
        cropView = new CropView(this, null);
        cropView.setOnBoxChangeListener(this);
        cropView.setBitmap(cropBitmap);
        ratio = cropView.getBitmapRatio();
        // No overlay exists before the first draw, so setRatio only stores the value here.
        cropView.setRatio(cropView.getBitmapRatio());
        cropView.setEnableCropTouchMode(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.CENTER;
        binding.overlapFrame.addView(cropView,layoutParams);

        cropView.requestLayout();
        // The ratio update is deferred through the view's queue and then the main looper, so it
        // runs after messages already queued, such as the layout requested above. updateCropRatio
        // only reaches the overlay once onDraw has built it; otherwise it just stores the ratio.
        cropView.post(new Runnable() {
            @Override
            public void run() {
                Handler mainLooper = new Handler(Looper.getMainLooper());
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets an unlocked box at the bitmap's own ratio; -1, -1 are passed as the
                        // initial size.
                        cropView.updateCropRatio(cropView.getBitmapRatio(),true,-1,-1);
                        cropView.invalidate();
                    }
                });
            }
        });
    }

    /**
     * A null input leaves the screen empty with no click handlers. The preview is capped at
     * 2073600 pixels for display and saving, while the CropView gets the original bitmap and caps
     * it separately.
     */
    private void showImage(Bitmap bitmap) {

        if (bitmap != null) {
            this.previewBitmap = BitmapHelper.limitToPixels(bitmap, 2073600);

            binding.gpuImage.setImageBitmap(previewBitmap);

            setupCropView(bitmap);
            setupFilterList();

            // The cancel and save buttons are wired only after the CropView exists, since saving
            // calls createCrop on it.
            binding.imgCancelCropExport.setOnClickListener(this);
            binding.imgSaveCropExport.setOnClickListener(this);

        }
    }

    /**
     * Fills the horizontal format list. Each item's tag holds its Filter, which the click handler
     * reads back.
     */
    private void setupFilterList() {
        filters = FilterCreater.getVideoCropFilters().getFilters();
        binding.recyVideoCrop.setLayoutManager(new LinearLayoutManager(VideoCropActivity.this, LinearLayoutManager.HORIZONTAL, false));
        binding.recyVideoCrop.setClipToPadding(false);

        filterAdapter = new AnimatedAdapter();
        filterAdapter.setData(filters.size(), new AdapterCallback() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                CropFormatView cropFormatView = new CropFormatView(VideoCropActivity.this);
                cropFormatView.setEnabled(true);
                cropFormatView.setFormatHeight(Utils.dpToPx(28));
                cropFormatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Filters.Filter filter = (Filters.Filter) view.getTag();
                        selectedFilter = filter.getType();

                        // Fit restores the bitmap's own ratio with an unlocked box; every other
                        // type goes through applyFilter.
                        switch (filter.getType()) {
                            case TRANSFORM_VIDEO_FIT:
                                double ratio = cropView != null ? cropView.getBitmapRatio() : 1.0;
                                if (cropView != null) {
                                    cropView.updateCropRatio(ratio, true, -1, -1);
                                    cropView.invalidate();
                                }
                                break;

                            default:
                                applyFilter(selectedFilter);
                                break;
                        }

                        // Rebinds all items so the highlight moves to the new selection.
                        filterAdapter.notifyDataSetChanged();
                    }
                });
                return new FilterHolder(cropFormatView);
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                Filters.Filter filter = filters.get(position);
                CropFormatView cropFormatView = (CropFormatView) holder.itemView;
                cropFormatView.setTitle(filter.getLabel());
                cropFormatView.setImageVisibility(isFitFilter(filter.getType()) ? View.VISIBLE : View.GONE);
                cropFormatView.setFormatVisibility(isFitFilter(filter.getType()) ? View.GONE : View.VISIBLE);

                if(isFitFilter(filter.getType()))
                    cropFormatView.setImageResouce(filter.getPosition());

                // Selection is matched by type, so after each rebind the highlight follows
                // selectedFilter.
                cropFormatView.setFocus(filter.getType() == selectedFilter);
                cropFormatView.setSelected(filter.getType() == selectedFilter);
                cropFormatView.setTextColor(getResources().getColor(filter.getType() == selectedFilter ? R.color.white : com.lanmero.R.color.color_default));
                // Each format's preview is sized from its type and the bitmap ratio.
                cropFormatView.setFormatSize(filter.getType(), ratio);
                cropFormatView.setTag(filter);
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 gets view type 0 and all others get 1; createViewHolder builds the
                // same view for both.
                if (position == 0) {
                    return 0;
                }
                return 1;
            }

            private boolean isFitFilter(FilterCreater.FilterType type) {
                switch (type) {
                    case TRANSFORM_VIDEO_FIT:
                        return true;
                    default:
                        return false;
                }
            }
        });

        binding.recyVideoCrop.setAdapter(filterAdapter);
    }

    /**
     * Only the custom type unlocks the box, and the ratio comes from computeAspectRatio with the
     * bitmap ratio as its base. Nothing changes before the CropView exists.
     */
    private void applyFilter(FilterCreater.FilterType filterType) {
        boolean custom = filterType == FilterCreater.FilterType.TRANSFORM_CROP_CUSTOM;
        double ratio = CropFormatView.computeAspectRatio(filterType, this.ratio);
        if (cropView != null) {
            cropView.updateCropRatio(ratio, custom, -1, -1);
            cropView.invalidate();
        }
    }

    @Override
    public void onCropSizeChanged(int width, int height) {
        if (binding.tvCropSize != null) {
            binding.tvCropSize.setVisibility(View.VISIBLE);
            String w = width + "px";
            String h = height + "px";
            SpannableString spannableString = new SpannableString("W  " + w + "     H  " + h);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)),
                    3,
                    w.length() + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)),
                    w.length() + 3 + 8,
                    w.length() + 3 + 8 + h.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvCropSize.setText(spannableString);
        }
    }

    @Override
    public void showErrorResId(@StringRes int errorResId) {

        // -1 means no message, and an activity that is no longer alive gets no dialog. The dialog
        // cannot be dismissed by back or an outside touch; its button cancels and closes the
        // activity.
        if (errorResId != -1 && isActivityAlive()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoCropActivity.this, R.style.CustomDialogTheme);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(errorResId));
            builder.setPositiveButton(getResources().getString(R.string.okay_got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles cancel and save, and treats any other clicked view as a format item whose tag
        // holds a Filter.
        int id = v.getId();
        if (id == com.lanmero.R.id.img_cancel_crop_export) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == com.lanmero.R.id.img_save_crop_export) {
            // saving blocks a second tap. It is cleared here when there is no box yet, or by
            // SaveResultTask once the result is handled.
            if (!saving) {
                saving = true;
                // Box coordinates are taken against the CropView's current size, which cropBitmap
                // later maps onto bitmap pixels.
                Crop crop = cropView.createCrop(cropView.getWidth(), cropView.getHeight());
                if (crop != null) {
                    showProcessingDialog(false);
                    executor.submit(new SaveTask(VideoCropActivity.this, crop));
                } else {
                    saving = false;
                }
            }
        } else {
            // handle filter selection
            Filters.Filter filter = (Filters.Filter) v.getTag();

            selectedFilter = filter.getType();
            applyFilter(selectedFilter);
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared with SaveResultTask; both read and write it on the main thread.
     */
    boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = VideoCropBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        trimInfo = (TrimInfo) getIntent().getSerializableExtra("EXTRA_VIDEO_TRIM_INFO");
        trimVideoPath = getIntent().getStringExtra("EXTRA_VIDEO_TRIM_PATH");
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.app_background));

        // The executor must exist before showImage makes the save button clickable.
        executor = ExecutorFactory.newSingleThreadExecutor();
        app = BaseApplication.getBaseApplication();
        FontUtils.applyFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, binding.tvCropSize);

        // The frame comes from the application rather than the intent; without one, the activity
        // cancels and closes immediately.
        Bitmap bitmap = app.getProcessedBitmap();

        if (bitmap != null) {
            showImage(bitmap);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Plain holder; the item view itself carries all the item state.
     */
    private class FilterHolder extends RecyclerView.ViewHolder {
        public FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
