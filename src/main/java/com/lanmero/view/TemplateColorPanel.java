/*
 * Builds a horizontal color strip whose adapter has four header rows unless showOriginal is set.
 * Position 0 is a picker, positions 1 and 3 are separators, position 2 opens a custom color
 * dialog, and every later row is a preset color. The chosen color is kept as a hex string;
 * updateSelection turns it into an adapter position for highlighting, and clicks are sent on by
 * adapter position to the listener. setTool, setShowOriginal and setContainer should be called
 * before show or showAt, because building the list and handling clicks read them. release drops
 * the views and the dialog.
 */
package com.lanmero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.pager.AnimatedAdapter;
import app.callback.AdapterCallback;
import app.callback.ColorChangeListener;
import app.callback.PairCallback;
import app.callback.ProgressCallback;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.portrait.models.Blend;
import com.lanmero.template.models.TemplateKey;
import com.lanmero.template.view.TemplateColorDialog;
import com.lanmero.util.FilterCreater;
import app.convert.ColorUtils;
import app.convert.SpacingItemDecoration;
import app.databinding.ColorScrollerBinding2;
import editor.ColorPickCallback;
import editor.ImageEditor;
import app.glide.GlideApp;
import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

// Color panel with a color picker, a custom color dialog entry and a list of preset colors
public class TemplateColorPanel implements View.OnClickListener {

    public interface ColorPanelListener {

        void onSelected(TemplateKey paramColorKey);

        void onDeselected(TemplateKey paramColorKey);
    }

    private LanmeroBaseActivity activity;

    private ColorScrollerBinding2 binding;
    private ColorPanelListener listener;
    private AnimatedAdapter adapter;
    private ColorChangeListener colorChangeListener;
    /**
     * previousIndex and lastColor save the selection while "photo" is chosen, so a second tap on
     * position 0 can restore it.
     */
    private int previousIndex = -1, headerCount = 0;
    /**
     * selectedIndex is an adapter position with the header offset already added, or -1 when
     * nothing is highlighted.
     */
    private int selectedIndex = -1, scrollTarget = -1;
    /**
     * When true, there are no header rows and every row is a color.
     */
    private boolean showOriginal = false;
    private int pendingScroll = -1;
    private ViewGroup container;
    private TemplateColorDialog colorDialog;
    private List<String> items;
    TemplateColorDialog.DialogType dialogType = TemplateColorDialog.DialogType.Portrait;
    private String colorOptionKey = "COLOR";
    /**
     * Holds an uppercase "#RRGGBB" string, or null while "photo" is chosen.
     */
    private String selectedColor = "#000000";
    private String lastColor = "#000000";

    /**
     * Decides what position 0 shows and does: a color picker for P_SILLHOUETTE, or a photo
     * thumbnail toggle for P_BLEND.
     */
    private FilterCreater.TOOLS toolType = FilterCreater.TOOLS.P_SILLHOUETTE;


    /**
     * The context must be a LanmeroBaseActivity; any other type throws ClassCastException here.
     */
    public TemplateColorPanel(Context mActivity) {
        this.activity = (LanmeroBaseActivity) mActivity;
    }

    // scrolls to the given position only when the first visible item is past the start and not after it
    private void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.colorScrollerList.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition <= position && firstVisiblePosition > 0) {
            binding.colorScrollerList.scrollToPosition(position);
        }
    }

    private void updateSelection(int index) {
        String selectedColor = getSelectedColor();
        // The index is cleared before the search, so a color not found in the list removes the
        // highlight.
        selectedIndex = -1;
        if (pendingScroll != -1) {
            scrollToPosition(-1);
            return;
        }
        if (items != null) {
            // The match is a case-insensitive substring test, and the first hit wins: "#FF0000"
            // matches an item "#ff0000". A null selected color, as when "photo" is chosen, matches
            // nothing.
            for (int i = 0; i < items.size(); i++) {
                if (selectedColor != null && items.get(i) != null && items.get(i).toLowerCase().contains(selectedColor.toLowerCase())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex >= 0) {
            // Item index to adapter position. With header rows shown, items index 3 becomes
            // position 7. With showOriginal there are no headers and no shift.
            selectedIndex += showOriginal ? 0 : 4; // header item offset
            scrollToPosition(selectedIndex);
        }
    }

    //create color panel
    private View createContentView(List<String> items) {
        // A fresh binding is made on each call, replacing any earlier one.
        binding = ColorScrollerBinding2.inflate(LayoutInflater.from(activity));
        binding.colorScrollerList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        binding.colorScrollerList.addItemDecoration(new SpacingItemDecoration(
                activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0,
                activity.getResources().getDimensionPixelSize(R.dimen.dp12), 0));

        // items must be set before refresh, because updateSelection searches them.
        this.items = items;
        refresh();
        adapter = new AnimatedAdapter();
        // Row count is the color count plus 4 when header rows are shown, e.g. 14 colors give 18
        // rows.
        adapter.setData(this.items.size() + (showOriginal ? 0 : 4), new AdapterCallback() {
            @Override
            public RecyclerView.ViewHolder
            createViewHolder(ViewGroup vg, int layoutType) {

                // Type 0 is the picker, type 2 is a color or custom entry, and any other type is a
                // separator. Separators get no click listener, so they never reach onClick.
                if (layoutType == 0) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.portrait_color_picker, vg, false);
                    view.setOnClickListener(TemplateColorPanel.this);
                    return new ColorPickerHolder(view);
                } else if (layoutType == 2) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.portrait_color_scroller_item, vg, false);
                    view.setOnClickListener(TemplateColorPanel.this);
                    return new FilterItemHolder(view);
                } else {
                    View view = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, vg, false);
                    return new AnimatedAdapter.ItemHolder(view);
                }
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof FilterItemHolder) {
                    final FilterItemHolder holder = (FilterItemHolder) viewHolder;
                    // Among the first four header rows only position 2 is a FilterItemHolder, so
                    // this shows the custom entry's selection image in place of a swatch.
                    if (position <= 3 && !showOriginal) {
                        if (position == 2) {
                            holder.filterBg.setVisibility(View.GONE);
                            holder.filterBgOverlay.setVisibility(View.GONE);
                            holder.filterSelectionImage.setVisibility(View.VISIBLE);
                            holder.filterImage.setVisibility(View.GONE);
                        }
                    } else {
                        // Both values already include the header offset, so a direct comparison is
                        // enough.
                        holder.filterBg.setVisibility(selectedIndex == position ? View.VISIBLE
                                : View.INVISIBLE);
                        holder.filterBgOverlay.setVisibility(selectedIndex != position ? View.VISIBLE
                                : View.INVISIBLE);
                        holder.filterSelectionImage.setVisibility(View.GONE);
                        holder.filterImage.setVisibility(View.VISIBLE);
                        {
                            // Same offset as updateSelection in reverse: position 7 reads items
                            // index 3.
                            String color = getColorAt(position - (showOriginal ? 0 : 4));
                            // The parsed hex color tints the swatch background with SRC_ATOP.
                            holder.filterImage.getBackground().setColorFilter(
                                    ColorUtils.parseHexColor(color), PorterDuff.Mode.SRC_ATOP);

                        }
                    }
                } else if (viewHolder instanceof ColorPickerHolder) {
                    final ColorPickerHolder holder = (ColorPickerHolder) viewHolder;
                    // For the silhouette tool, the picker icon shows its selected state while the
                    // editor's loading flag is true. For blend, a rounded thumbnail of the current
                    // bitmap is shown, with a tick when the blend background is "photo" in any
                    // letter case.
                    if (toolType == FilterCreater.TOOLS.P_SILLHOUETTE) {
                        holder.colorPickerImage.setVisibility(View.VISIBLE);
                        final boolean value = ImageEditor.getInstance().getLoadingFlag().getValue();
                        holder.colorPickerImage.setImageResource(value ? R.drawable.protrait_color_picker_selected
                                : R.drawable.protrait_color_picker);
                    } else if (toolType == FilterCreater.TOOLS.P_BLEND) {
                        holder.colorPickerImage.setVisibility(View.GONE);
                        holder.bgImage.setVisibility(View.VISIBLE);
                        Blend blend = (Blend) ImageEditor.getInstance().getBase();
                        loadBlendPreview(LanmeroApplication.getInstance().getCurrentBitmap(), holder.bgImage, activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
                        if (!TextUtils.isEmpty(blend.getBackgroundColor()) && blend.getBackgroundColor().equalsIgnoreCase("photo")) {
                            holder.overlayBg.setVisibility(View.VISIBLE);
                            holder.tickOverlay.setVisibility(View.VISIBLE);
                        } else {
                            holder.overlayBg.setVisibility(View.GONE);
                            holder.tickOverlay.setVisibility(View.GONE);
                        }
                    }
                }
                // The tag holds the adapter position that onClick reads back.
                viewHolder.itemView.setTag(position);
            }

            @Override
            public int
            getItemViewType(int position) {
                // With showOriginal every row is a color item. Otherwise positions 0 to 3 give
                // types 0, 1, 2 and 1, and later rows give type 2.
                if (showOriginal) {
                    return 2;
                }
                if (position == 0) {
                    return 0;
                } else if (position == 1) {
                    return 1;
                } else if (position == 2) {
                    return 2;
                } else if (position == 3) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        binding.colorScrollerList.setAdapter(adapter);
        refresh();
        return binding.getRoot();
    }

    // shows the color scroller panel for the listener and current color, falling back to the preset colors
    public View show(ColorPanelListener listener, int currentColor, ArrayList<String> items) {
        this.listener = listener;
        // The color is applied before the list is built, so the first selection search sees it.
        applyColor(currentColor);
        List<String> itemValues = items;
        // A null or empty list falls back to the fill_color_options resource array.
        if (items == null || items.size() == 0) {
            itemValues = Arrays.asList(activity.getResources().getStringArray(R.array.fill_color_options));
        }
        return createContentView(itemValues);
    }

    public void applyColor(int colorInt) {
        // Alpha is dropped: 0xFF00FF00 becomes 0x00FF00 and then "#00FF00". An open dialog is
        // updated to match.
        int color = colorInt & 0x00FFFFFF;
        this.selectedColor = String.format("#%06X", (0xFFFFFF) & color);
        if (colorDialog != null) {
            colorDialog.setHexColor(this.selectedColor);
        }
    }

    //on click of color scroller items
    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        if (position <= 3 && !showOriginal) {
            if (position == 2) {
                // Position 2 opens the dialog only when a container has been set, and it replaces
                // whatever the container held.
                if (container != null) {
                    container.removeAllViews();
                    colorDialog = new TemplateColorDialog(activity, container, dialogType);
                    colorDialog.setChangeListener(new ProgressCallback() {
                        @Override
                        public void
                        onProgress(int color) {
                            // Progress updates are ignored without a listener. Each update stores
                            // the hex color, recomputes the highlight, rebinds every row and
                            // reports the color with a null key.
                            if (listener != null) {
                                String pickerColor = String.format("#%06X", (0xFFFFFF) & color);
                                TemplateColorPanel.this.selectedColor = pickerColor;
                                refresh();
                                TemplateColorPanel.this.adapter.notifyDataSetChanged();
                                TemplateKey fillColorInfo = new TemplateKey(null, pickerColor);
                                listener.onSelected(fillColorInfo);
                            }
                        }
                    });
                    // Touch start and end bracket a COLOR option edit on the image editor.
                    colorDialog.setTouchListener(new PairCallback() {
                        @Override
                        public void
                        onPairFirst() {
                            ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.COLOR);
                        }

                        @Override
                        public void onPairSecond() {
                            ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.COLOR);
                        }
                    });
                    colorDialog.setSelectListener(new ColorChangeListener() {
                        @Override
                        public void onColorChanged(int color) {
                            if (colorChangeListener != null) {
                                colorChangeListener.onColorChanged(color);
                            }
                        }
                    });
                    // The dialog opens at the current selection, which is null while "photo" is
                    // chosen.
                    colorDialog.setHexColor(getSelectedColor());
                    container.setVisibility(View.VISIBLE);
                }
            } else if (position == 0) {
                // For the silhouette tool, the editor is put into loading state, and each picked
                // color is reported as an uppercase hex key with the highlight cleared.
                if (toolType == FilterCreater.TOOLS.P_SILLHOUETTE) {
                    ImageEditor.getInstance().setListener(new ColorPickCallback() {
                        @Override
                        public void onColorPicked(int color) {
                            String pickerColor = String.format("#%06X", (0xFFFFFF) & color).toUpperCase();
                            listener.onSelected(new TemplateKey(null, pickerColor));
                            selectedIndex = -1;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    ImageEditor.getInstance().setLoading(true);
                } else {
                    // For other tools, repeated taps switch between "photo" and the saved color.
                    // Say "#FF0000" is selected at position 6: a tap reports "photo" and saves 6
                    // and "#FF0000". The next tap finds both cleared, restores them and reports
                    // "#FF0000".
                    if (selectedIndex == -1 && selectedColor == null) {
                        selectedIndex = previousIndex;
                        selectedColor = lastColor;
                        TemplateKey fillColor = new TemplateKey(lastColor, lastColor);
                        listener.onSelected(fillColor);
                    } else {
                        TemplateKey fillColorInfo = new TemplateKey(null, "photo");
                        listener.onSelected(fillColorInfo);
                        previousIndex = selectedIndex;
                        selectedIndex = -1;
                        lastColor = selectedColor;
                        selectedColor = null;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Preset rows map back to items by removing the header offset, so position 5 reads
            // items index 1. The chosen color is reported through onDeselected.
            TemplateKey fillColor = new TemplateKey(null, getColorAt(position - (showOriginal ? 0 : 4)));
            selectedColor = fillColor.label;
            // The highlight is recomputed from the color text rather than taken from the tapped
            // position, so an earlier item that contains the same text wins.
            updateSelection(position);
            adapter.notifyDataSetChanged();
            listener.onDeselected(fillColor);
            if (colorDialog != null) {
                colorDialog.setHexColor(selectedColor);
            }
        }
    }

    protected void loadBlendPreview(Bitmap qualifiedPath, ImageView imgView, int blurRadius) {
        // The bitmap is center-cropped, its corners are rounded by the given radius, and it
        // cross-fades into the image view.
        GlideApp.with(activity).loadBitmap(qualifiedPath)
                .apply(new com.bumptech.glide.request.RequestOptions().transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(blurRadius))))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgView);
    }

    private String getSelectedColor() {
        return selectedColor;
    }

    private String getColorAt(int position) {
        return items.get(position);
    }

    public View showAt(ColorPanelListener listener, int currentColor) {
        return show(listener, currentColor, null);
    }

    public AnimatedAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter and listener are kept, but binding, container and dialog are dropped, so show
     * must run again before the panel is used.
     */
    public void release() {
        if (colorDialog != null) {
            colorDialog.clear();
        }
        binding = null;
        container = null;
        colorDialog = null;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setShowOriginal(boolean shouldShow) {
        showOriginal = shouldShow;
    }

    public void setTool(FilterCreater.TOOLS tool) {
        this.toolType = tool;
    }

    // recomputes the selected position from the current color
    public void refresh() {
        // The -1 passed here names no row; the position always comes from the current color.
        updateSelection(-1);

    }

    /**
     * Holder for row type 0; bgImage and the overlays are used only by the blend tool.
     */
    public static class ColorPickerHolder extends RecyclerView.ViewHolder {
        public ImageView colorPickerImage, bgImage;
        public View overlayBg, tickOverlay;

        public ColorPickerHolder(View view) {
            super(view);
            colorPickerImage = view.findViewById(R.id.colorPicker);
            bgImage = view.findViewById(R.id.bgImage);
            tickOverlay = view.findViewById(R.id.img_tick_overlay);
            overlayBg = view.findViewById(R.id.view_bg_overlay);
        }
    }

    /**
     * Holder for row type 2, used both for preset swatches and for the custom color entry.
     */
    public static class FilterItemHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage, filterSelectionImage;
        public View filterBg, filterBgOverlay;

        public FilterItemHolder(View view) {
            super(view);
            filterImage = view.findViewById(R.id.imgFilter);
            filterSelectionImage = view.findViewById(R.id.imgFilterSelection);
            filterBg = view.findViewById(R.id.bgView);
            filterBgOverlay = view.findViewById(R.id.bgView1);
        }
    }
}
