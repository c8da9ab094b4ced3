/*
 * Sticker tool panel. It loads sticker groups from JSON, taken from a saved preference or else a
 * bundled raw resource, and shows them in a horizontal list through StickerGroupAdapter. A tapped
 * sticker is recorded in a StickerMetadata and passed to the StickerCallback. If setDeeplink is
 * called before getPopulatedView, a group is preselected by product id and an item within it by
 * image id. setBitmap supplies the source bitmap, a downscaled copy, a thumbnail and the aspect
 * ratio that onMeasure keeps. completeAction hands off to UpdateRunnable and ResetImageRunnable,
 * which read sourceBitmap, gpuImageView and hostActivity from this view.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.models.Metadata;
import com.lanmero.models.StickerMetadata;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.tutorials.TutorialsManager;
import com.lanmero.util.Utils;
import com.lanmero.view.stickers.StickersList;

import java.io.InputStream;
import java.util.ArrayList;

import app.animation.ViewTransitions;
import app.callback.ActionPairCallback;
import app.callback.PointDragCallback;
import app.callback.ReadyCallback;
import app.callback.SliderCallback;
import app.callback.StickerCallback;
import app.core.BitmapHelper;
import app.core.HomeSettings;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import panels.MagicBrushPanel;
import app.adapters.StickerGroupAdapter;

public class StickerFilterView extends BaseToolView implements SliderCallback, PointDragCallback {
    /**
     * Package-private so ResetImageRunnable can reload it into the GPU view.
     */
    Bitmap sourceBitmap;
    private Bitmap downsampledBitmap;
    /**
     * A thumbnail built from the downscaled bitmap and passed to the sticker adapter.
     */
    private Bitmap processedBitmap;
    private LanmeroStickerView stickerView;
    private ArrayList<Stickers> stickerList;
    private ArrayList<View> sliderViews;
    /**
     * Four slots written by onSliderRange, indexed by slider ids 0–3; id 10 also writes slot 0.
     */
    private float[] adjustments = new float[4];
    /**
     * Width over height; 0 means setBitmap has not run, and onMeasure then uses the given specs
     * unchanged.
     */
    private float aspectRatio = 0.0f;
    private MagicBrushPanel sliderPanel = null;
    /**
     * Stays true in this class, so onSliderRange only stores values and never calls
     * onFilterChanged.
     */
    private boolean liveUpdate = true;
    private Metadata metadata;
    private StickerGroupAdapter stickerAdapter;
    private RecyclerView stickerRecycler;
    /**
     * Null until setDeeplink; getPopulatedView uses these to preselect a sticker.
     */
    private String deeplinkStickerId = null;
    private String deeplinkStickerName = null;
    private StickerCallback stickerUpdateListener;
    private Stickers selectedSticker;
    /**
     * Package-private so ResetImageRunnable can reset the image on it.
     */
    GPUImageView gpuImageView;
    /**
     * The index of the deep-linked group in stickerList, or -1 if there is none.
     */
    private int selectedStickerIndex = -1;
    /**
     * The index of the deep-linked sticker within the selected group, or -1.
     */
    private int deeplinkStickerIndex = -1;


    public StickerFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * A new view is inflated on each call; its image shows the bitmap from LanmeroApplication's
     * getProcessedBitmap2. getOverlappingView returns it.
     */
    private View getCutoutView() {
        View singlefingerView = LayoutInflater.from(hostActivity).inflate(R.layout.lanmero_imageview, null);
        stickerView = (LanmeroStickerView) singlefingerView.findViewById(R.id.singleFingerView);
        stickerView.setOnClickListener(this);
        ImageView view = stickerView.getImageView();
        view.setImageBitmap(LanmeroApplication.getInstance().getProcessedBitmap2());
        view.setVisibility(View.VISIBLE);
        return singlefingerView;
    }

    /**
     * Builds a MagicBrushPanel slider with an empty title; its second action closes the slider.
     * The slider is put in the top toolbar and expanded only when the panel returns a view.
     */
    private void getSliderInformation() {
        hostActivity.getResources();
        sliderViews = new ArrayList<>();
        fragment.getTopToolbar().removeAllViews();
        sliderPanel = new MagicBrushPanel(hostActivity, fragment);
        sliderPanel.initPanel();
        sliderPanel.buildSlider("", sliderViews, new ActionPairCallback() {
            @Override
            public void onFirstAction() {

            }

            @Override
            public void onSecondAction() {
                closeSlider();
            }
        });
        View sliderPane = sliderPanel.getSliderView();
        if (sliderPane != null) {
            fragment.getTopToolbar().removeAllViews();
            fragment.getTopToolbar().addView(sliderPane);
            ViewTransitions.showMainViewAndExpand(fragment);
        }
    }


    /**
     * The product id is compared as a string, ignoring case, so id "42" matches product id 42; a
     * null list or no match gives -1.
     */
    private int findStickerIndexById(String id, ArrayList<Stickers> list) {
        if (list == null)
            return -1;

        for (Stickers sticker : list) {
            if (("" + sticker.getProductId()).equalsIgnoreCase(id)) {
                return list.indexOf(sticker);
            }
        }
        return -1;
    }

    /**
     * Searches only the group at selectedStickerIndex, so the id lookup must run first. It
     * compares image ids exactly and, as a side effect, sets selectedSticker, which
     * getDeeplinkMetadata reads.
     */
    private int findStickerIndexByName(String name) {
        if (selectedStickerIndex >= 0) {
            selectedSticker = stickerList.get(selectedStickerIndex);
            if (selectedSticker != null) {

                for (int i = 0; i < selectedSticker.getStickerList().size(); i++) {
                    if (selectedSticker.getStickerList().get(i).getProductImageId().equals(name)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Cancelling this tool starts the filter tutorial.
        TutorialsManager.getInstance().launchTutorial(hostActivity, TutorialsManager.Type.FILTER);
    }

    public StickerMetadata getDeeplinkMetadata() {
        // Returns metadata only when a deep-link name was given and found in the group; otherwise
        // null.
        if (!TextUtils.isEmpty(deeplinkStickerName)) {
            if (deeplinkStickerIndex != -1) {
                return new StickerMetadata(deeplinkStickerIndex, selectedSticker);
            }
        }


        return null;
    }

    @Override
    public View getPopulatedView() {
        // Full width, content height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Inflated again on every call, so each call also reloads the config and creates a new
        // adapter.
        contentView = inflater.inflate(R.layout.view_filter_menu, null);
        contentView.setLayoutParams(params);
        stickerRecycler = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        // A saved config is preferred; an empty or missing one falls back to the bundled raw
        // resource.
        String stickerConfig = HomeSettings.getString(hostActivity, "PREFF_STICKERS");

        try {
            if (TextUtils.isEmpty(stickerConfig)) {
                InputStream inputStream = LanmeroApplication.getInstance().getResources().openRawResource(R.raw.sticker_config);
                stickerConfig = Utils.readStream(inputStream);
            }
            Gson gson = new Gson();
            stickerList = gson.fromJson(stickerConfig, StickersList.class).getStickers();

        } catch (Exception e) {
            stickerList = new ArrayList<>();
            e.printStackTrace();
        }
        // The id lookup runs before the name lookup because the name search looks only inside the
        // group the id selected.
        if (!TextUtils.isEmpty(deeplinkStickerId)) {
            selectedStickerIndex = findStickerIndexById(String.valueOf(deeplinkStickerId), stickerList);
        }
        if (!TextUtils.isEmpty(deeplinkStickerName)) {
            deeplinkStickerIndex = findStickerIndexByName(deeplinkStickerName);
        }

        // Taps on a sticker go to updateSticker, which records it and notifies the listener.
        stickerAdapter = new StickerGroupAdapter(hostActivity, processedBitmap, stickerList, deeplinkStickerIndex, selectedStickerIndex, new StickerCallback() {
            @Override
            public void onStickerAt(int position, Stickers sticker) {
                updateSticker(position, sticker);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setAdapter(stickerAdapter);
        // Both indices must be found. For example, group 2 with item 5 calls setSelection(5,
        // stickerList.get(2)).
        if (deeplinkStickerIndex > -1 && selectedStickerIndex > -1) {
            selectSticker(deeplinkStickerIndex, stickerList.get(selectedStickerIndex));
        }
        return contentView;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Rebinds the sticker list after the tool finishes; this does nothing if no view was
        // built.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    public StickerCallback getOnStickerUpdateListener() {
        return stickerUpdateListener;
    }

    @Override
    public View getOverlappingView() {
        return getCutoutView();
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_instant_filter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of this aspect ratio inside the given size. With a ratio of 1.5 and
        // 900×900, 900/1.5 = 600 < 900 gives 900×600; with 900×500, 600 ≥ 500 gives 750×500.
        if (aspectRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (((float) width) / aspectRatio < ((float) height)) {
                height = Math.round(((float) width) / aspectRatio);
            } else {
                width = Math.round(((float) height) * aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void updateSticker(int index, Stickers selectedSticker) {

        // The first pick creates the metadata. Later picks update it in place when it is a
        // StickerMetadata; any other Metadata type is left unchanged.
        if (metadata == null) {
            metadata = new StickerMetadata(index, selectedSticker);
        } else if (metadata instanceof StickerMetadata) {
            ((StickerMetadata) metadata).setIndex(index);
            ((StickerMetadata) metadata).setStickers(selectedSticker);
        }
        // The listener is called on every pick, whether or not the metadata changed.
        if (stickerUpdateListener != null) {
            stickerUpdateListener.onStickerAt(index, selectedSticker);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // The thumbnail is built from the downscaled copy, and the ratio from the full bitmap;
        // 4000×3000 gives 1.333.
        downsampledBitmap = BitmapHelper.downscale(bitmap);
        processedBitmap = BitmapHelper.createThumbnail(downsampledBitmap);
        this.aspectRatio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
    }


    public void resetStickerSelection() {
        // Does nothing if getPopulatedView has not created the adapter yet.
        if (stickerAdapter != null) {
            stickerAdapter.clearSelection();
        }
    }

    public void setOnStickerUpdateListener(StickerCallback stickerUpdateListener) {
        this.stickerUpdateListener = stickerUpdateListener;
    }

    public void setDeeplink(String id, String name) {
        this.deeplinkStickerId = id;
        this.deeplinkStickerName = name;
    }

    public void selectSticker(int index, Stickers selectedSticker) {
        // Ignored before getPopulatedView creates the adapter.
        if (stickerAdapter != null)
            stickerAdapter.setSelection(index, selectedSticker);
    }


    private void onFilterChanged(boolean sliderStart, boolean isContinuousChange) {
    }

    @Override
    public void onSliderRange(Enums.SliderType sliderType, int id, int value) {
        boolean isContinuousChange = true;
        float progressRate = ((float) value) / 100.0f;
        switch (id) {
            case 0:
                adjustments[0] = progressRate;
                isContinuousChange = false;
                break;
            case 1:
                adjustments[1] = progressRate;
                isContinuousChange = false;
                break;
            case 2:
                adjustments[2] = progressRate;
                isContinuousChange = false;
                break;
            case 3:
                adjustments[3] = progressRate;
                isContinuousChange = false;
                break;
            case 10:
                adjustments[0] = progressRate;
                break;
            default:
                isContinuousChange = false;

        }
        if (!liveUpdate) {
            onFilterChanged(false, isContinuousChange);
        }
    }

    @Override
    public boolean isSupported() {
        // Availability depends on PurchaseManager's isAllowed.
        return PurchaseManager.getInstance().isAllowed();
    }

    @Override
    public void resetFilter(GPUImageView imgView) {
        // A plain GPUImageFilter draws the image unfiltered.
        imgView.setFilter(new GPUImageFilter());
    }

    public void refreshAdapter() {
        if (stickerAdapter != null)
            stickerAdapter.notifyDataSetChanged();
    }


    private void closeSlider() {
        ViewTransitions.hideMainViewAndCollapse(fragment);
    }

    @Override
    public void onSliderChanged(Enums.SliderType sliderType, int id) {
    }

    @Override
    public void onSliderStop(Enums.SliderType sliderType, int id) {
    }

    @Override
    public void onPointDrag(PointF pointF, float baseRadius, float excludeRadius) {

    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void setDefaultPage(String id) {

    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    @Override
    public void completeAction(boolean showProgress, ReadyCallback callback) {
        // Runs on the inherited executor; showProgress becomes UpdateRunnable's reset flag.
        executor.submit(new UpdateRunnable(this, showProgress, callback));
    }
}
