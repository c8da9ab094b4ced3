/*
 * Shows a horizontal strip of blend modes for the LayerHost's current layer and highlights the row
 * whose position equals that layer's blend mode index. Tapping another mode passes it to the
 * BlendModeCallback and rebinds the rows. Tapping the mode already selected opens an opacity
 * slider in the host fragment's bottom toolbar; the slider writes to the layer's blendFilter and
 * redraws the canvas. Each row's position is stored as its view tag in bindViewHolder and read
 * back in onClick. createPanelView must run before refreshBlendModes, and setBlendListener must be
 * called before a new mode is tapped.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.colorpicker.BaseSeekBar;
import com.lanmero.feed.Enums;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.ArrayList;

import ui.pager.AnimatedAdapter;
import app.animation.ViewTransitions;
import app.callback.AdapterCallback;
import app.callback.BlendModeCallback;
import app.callback.SliderCallback;
import image.effects.LayerFilter;

public class BlendModePanel implements View.OnClickListener, AdapterCallback {

    private RecyclerView recyclerView;
    private AnimatedAdapter adapter;
    private ArrayList<FilterCreater.BlendModes> blendModes;
    private BlendModeCallback blendListener;
    private LayerHost layerHost;
    private AppBaseActivity activity;
    private View sliderView;

    public BlendModePanel(Context context, LayerHost layerHost) {
        // The context must be an AppBaseActivity, or this cast throws ClassCastException.
        this.activity = (AppBaseActivity) context;
        this.layerHost = layerHost;
        // Fetched once; every adapter position and the layer's blend mode index are indexes into
        // this list.
        this.blendModes = FilterCreater.getBlendModes();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row the parent's layout params without
        // adding it, which the RecyclerView does itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_blend_filter, parent, false);
        // A single listener serves every row; onClick tells rows apart by the position tag set in
        // bindViewHolder.
        view.setOnClickListener(this);
        return new BlendViewHolder(view);
    }

    public View createPanelView() {

        LinearLayout blendPanel = new LinearLayout(activity);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        blendPanel.setOrientation(LinearLayout.HORIZONTAL);
        params.gravity = Gravity.CENTER_VERTICAL;
        blendPanel.setLayoutParams(params);
        blendPanel.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));

        recyclerView = new RecyclerView(activity);
        int pixels = Utils.dpToPxFor(activity, 1);
        recyclerView.setPadding(pixels, pixels, pixels, pixels);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));
        adapter = new AnimatedAdapter();
        // The adapter gets the item count and this panel as its AdapterCallback, whose
        // createViewHolder, bindViewHolder and getItemViewType overrides supply the rows.
        adapter.setData(blendModes.size(), this);
        recyclerView.setAdapter(adapter);
        blendPanel.addView(recyclerView);

        // Scrolls the highlighted mode into view; getCurrentLayer must not return null at this
        // point.
        recyclerView.scrollToPosition(layerHost.getCurrentLayer().getBlendModeIndex());

        return blendPanel;
    }

    public void refreshBlendModes() {
        // Rebinding every row re-reads the layer's blend mode index, so the highlight moves after
        // the layer changes.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(layerHost.getCurrentLayer().getBlendModeIndex());
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed position written by bindViewHolder on the last bind of this row.
        Integer position = (Integer) v.getTag();

        // For example, if the layer uses mode 3, tapping row 5 selects a new mode, and tapping row
        // 3 opens the opacity slider.
        if (position.intValue() != layerHost.getCurrentLayer().getBlendModeIndex()) {
            // Hides any open slider first, so it does not stay over the toolbar after the mode
            // changes.
            dismissSlider();
            blendListener.onBlendModeChanged(blendModes.get(position));
            // The highlight moves only if the listener has already updated the layer's blend mode
            // index, because bindViewHolder reads that index.
            adapter.notifyDataSetChanged();
        } else {
            // A new slider view is inflated on each tap. With a null root it has no layout params,
            // so they are set on the next line.
            sliderView = LayoutInflater.from(activity).inflate(R.layout.view_seekbar_normal_with_cancel, null);
            sliderView.setLayoutParams(new ViewGroup.LayoutParams(-1, Utils.dpToPxValue(112)));
            BaseSeekBar seekbar_normal = (BaseSeekBar) sliderView.findViewById(R.id.normalSlider);
            // Opacity is 0..1 and the slider is 0..100, so 0.75 becomes progress 75; the int cast
            // truncates 0.755 to 75.
            seekbar_normal.setProgress((int) (layerHost.getCurrentLayer().blendFilter.getOpacity() * 100.0f));
            seekbar_normal.setOnProgressUpdateListener(new SliderCallback() {
                @Override
                public void onSliderRange(Enums.SliderType type, int id, int value) {
                    // The inverse mapping: progress 40 sets opacity 0.4, and the canvas is redrawn
                    // on every step.
                    layerHost.getCurrentLayer().blendFilter.setOpacity(((float) value) / 100.0f);
                    layerHost.refreshCanvas();
                }


                @Override
                public void onSliderStop(Enums.SliderType type, int id) {
                }

                @Override
                public void onSliderChanged(Enums.SliderType type, int id) {

                }
            });

            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) sliderView.findViewById(R.id.sliderTitle));
            sliderView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissSlider();
                }
            });

            // The toolbar is cleared so the slider becomes its only child.
            layerHost.getFragment().getBottomToolbar().removeAllViews();
            layerHost.getFragment().getBottomToolbar().addView(sliderView);
            ViewTransitions.showTopView(layerHost.getFragment());

        }
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // The cast holds because createViewHolder creates only BlendViewHolder instances.
        BlendViewHolder blendHolder = (BlendViewHolder) holder;
        blendHolder.previewImage.setImageDrawable(getPreviewDrawable(position));
        blendHolder.titleView.setText(blendModes.get(position).getName());

        // The selected row also shows the slider icon and alpha overlay, matching onClick, where a
        // second tap on it opens the opacity slider.
        if (layerHost.getCurrentLayer().getBlendModeIndex() == position) {
            blendHolder.backgroundView.setBackgroundColor(activity.getResources().getColor(R.color.lanmero_blue));
            blendHolder.sliderIcon.setVisibility(View.VISIBLE);
            blendHolder.alphaOverlay.setVisibility(View.VISIBLE);
        } else {
            // A transparent background clears the highlight.
            blendHolder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
            // Rows are recycled, so each branch sets the background and both overlays; a row
            // highlighted earlier would otherwise keep its highlight.
            blendHolder.sliderIcon.setVisibility(View.GONE);
            blendHolder.alphaOverlay.setVisibility(View.GONE);
        }
        // The tag is rewritten on each bind because a recycled view may now show a different
        // position.
        blendHolder.itemView.setTag(position);

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is one view type.
        return 0;
    }

    /**
     * Returns the same bubble drawable for every index; the index is not read.
     */
    public Drawable getPreviewDrawable(int index) {
        return ContextCompat.getDrawable(activity, R.drawable.ic_shape_bubble);
    }


    public void dismissSlider() {
        // Hides the top view; sliderView is left in the bottom toolbar until the next slider
        // replaces it.
        ViewTransitions.hideTopView(layerHost.getFragment());
    }


    public void setBlendListener(BlendModeCallback blendListener) {
        this.blendListener = blendListener;
    }


    /**
     * Implemented by whatever owns the layers. This panel calls only getCurrentLayer,
     * refreshCanvas and getFragment.
     */
    public interface LayerHost {

        void moveLayer(int fromPosition, int toPosition);

        void commitLayerEdit();

        void setCanvasInteractive(boolean canSelect);

        void refreshCanvas();

        BaseFragment getFragment();

        ArrayList<LayerFilter.Layer> getLayerList();

        PhotoLayer getCurrentLayer();

        void selectLayer(int layerPosition);
    }

    /**
     * Not static, so it can use the panel's activity to apply the font.
     */
    public class BlendViewHolder extends RecyclerView.ViewHolder {
        private View alphaOverlay;
        private View backgroundView;
        private ImageView previewImage;
        private ImageView sliderIcon;
        private TextView titleView;


        public BlendViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            titleView = (TextView) itemView.findViewById(R.id.titleFilter);
            alphaOverlay = itemView.findViewById(R.id.alphaView);
            sliderIcon = (ImageView) itemView.findViewById(R.id.imgSlider);
            // The title's font is applied only when the layout has a titleFilter view.
            if (titleView != null) {
                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            }
        }
    }
}
