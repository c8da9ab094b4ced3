/*
 * Builds a horizontal color strip, with an optional row of template tabs above it, and keeps the
 * two in step: a tab's label holds its color as a hex string, or "#######" for no color. setColors
 * must run before createView, because buildView reads customColors and items while sizing and
 * selecting. A click on a swatch, on the no-color cell or in the picker dialog writes the chosen
 * color into the selected tab's label. findSelectionIndex then maps that label back to a strip
 * position, and the listener receives the selected TemplateKey. Both adapters are redrawn after
 * each change so the highlight and tab previews follow the shared selectedPosition and
 * selectedOption fields.
 */
package com.lanmero.template.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.TemplateKey;

import app.convert.ColorUtils;
import app.convert.SpacingItemDecoration;
import app.callback.AdapterCallback;
import app.callback.ProgressCallback;
import app.databinding.ColorScrollerBinding;
import app.databinding.ColorTabsBinding;
import ui.pager.AnimatedAdapter;
import decorations.GridSpacingDecoration;

import java.util.Arrays;
import java.util.List;

public class TemplateColorPanel implements View.OnClickListener {

    private List<String> customColors;
    private AnimatedAdapter colorAdapter;
    private AnimatedAdapter templateAdapter;
    private ColorScrollerBinding binding;
    private LanmeroBaseActivity activity;
    private TemplateSelectionListener listener;
    /**
     * Index into items of the active tab; colors chosen in the strip are written into that tab's
     * label.
     */
    private int selectedPosition = 0;
    private List<TemplateKey> items;
    private List<String> colorOptions;
    /**
     * Adapter position of the highlighted strip cell, or -1 when no cell matches the current
     * color.
     */
    private int selectedOption = -1;
    /**
     * Tab index that shows a separator; setColors derives it from the number of flagged tabs.
     */
    private int highlightIndex = -1;
    private DrawItem drawPanel;
    /**
     * Color reported by getCurrentColor in mask mode or when there are no tabs; clicks in the
     * strip overwrite it.
     */
    private String defaultColor = "#000000";
    boolean showTemplates = true;
    boolean colorPickerVisible = false;
    private boolean maskMode;
    private int pinnedIndex;
    private boolean internalFlag_selectionEnabled = true;
    private int internalValue = -1;

    public TemplateColorPanel(Context context) {
        // The context must be a LanmeroBaseActivity or this cast throws.
        this.activity = (LanmeroBaseActivity) context;
    }

    private View buildView() {
        binding = ColorScrollerBinding.inflate(LayoutInflater.from(activity));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int colorItemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(
          colorItemSpacing,0,colorItemSpacing,0));
        colorOptions = Arrays.asList(activity.getResources().getStringArray(R.array.fill_color_options));
        colorAdapter = new AnimatedAdapter();
        // Four fixed cells (no color, separator, picker, separator) come before the swatches, plus
        // one separator after the custom colors when there are any; with 3 custom and 10 preset
        // colors this gives 18 positions, with the presets at 8 to 17.
        int itemCount = colorOptions.size() + customColors.size() + 4;
        if(customColors.size() > 0) itemCount++;
        colorAdapter.setData(itemCount, new AdapterCallback() {
            // Positions: 0 no color, 1 separator, 2 color picker, 3 separator,
            // then custom colors, a separator if there are any, then preset colors.
            @Override
            public int getItemViewType(int position) {
                if (position == 0|| position == 2) return 0;
                // The extra separator sits right after the last custom color, at
                // customColors.size() + 4 (position 7 when there are 3 custom colors).
                if (position == 1 || position == 3 || (customColors.size() > 0 && position == (customColors.size() + 4))) return 1;
                return 2;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;
                // Only no-color, picker and swatch cells get this panel as click listener, so
                // onClick never receives the separator positions 1 and 3.
                if (viewType != 0 && viewType != 2) {
                    View item = LayoutInflater.from(activity).inflate(R.layout.template_separator_view, parent, false);
                    viewHolder = new AnimatedAdapter.ItemHolder(item);
                } else {
                    View item = LayoutInflater.from(activity).inflate(R.layout.color_scroller_item, parent, false);
                    item.setOnClickListener(TemplateColorPanel.this);
                    viewHolder = new TemplateColorPanel.ColorViewHolder(item);
                }
                return viewHolder;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof TemplateColorPanel.ColorViewHolder) {
                    TemplateColorPanel.ColorViewHolder holder = (TemplateColorPanel.ColorViewHolder) viewHolder;
                    if (position == 0) {
                        holder.background.setVisibility(selectedOption == position ? View.VISIBLE : View.INVISIBLE);
                        holder.backgroundAlt.setVisibility(selectedOption == position ? View.VISIBLE : View.INVISIBLE);
                        holder.filterSelection.setVisibility(View.GONE);
                        holder.filterImage.setVisibility(View.VISIBLE);
                        // In mask mode the no-color cell shows a transparency image instead of the
                        // none icon.
                        if(maskMode) holder.filterImage.setImageResource(selectedOption == position ? R.drawable.ic_transparent_cell: R.drawable.ic_transparent_cell);
                        else holder.filterImage.setImageResource(selectedOption == position ? R.drawable.ic_color_none_cell_selected : R.drawable.ic_color_none_cell_default);
                        holder.filterImage.setBackground(null);
                    } else if (position > 3) {
                        holder.background.setVisibility(selectedOption == position ? View.VISIBLE : View.INVISIBLE);
                        holder.backgroundAlt.setVisibility(selectedOption == position ? View.VISIBLE : View.INVISIBLE);
                        holder.filterSelection.setVisibility(View.GONE);
                        holder.filterImage.setVisibility(View.VISIBLE);
                        // Subtracting the four fixed cells turns the adapter position into the
                        // combined custom-then-preset index that getColorAt expects.
                        String color = getColorAt(position-4);
                        // The swatch color is applied as a SRC_ATOP tint on the image background,
                        // so the background drawable's shape is kept.
                        holder.filterImage.getBackground().setColorFilter(ColorUtils.parseHexColor(color),PorterDuff.Mode.SRC_ATOP);
                    } else if (position == 2) {
                        holder.background.setVisibility(View.GONE);
                        holder.backgroundAlt.setVisibility(View.GONE);
                        holder.filterSelection.setVisibility(View.VISIBLE);
                        holder.filterImage.setVisibility(View.GONE);
                    }
                }
                // onClick reads this tag to learn which cell was tapped, so every bound holder,
                // separators included, carries its position.
                viewHolder.itemView.setTag(position);
            }
        });
        binding.recyclerView.setAdapter(colorAdapter);

        // Tabs are shown only when there is more than one template; with zero or one, the tab row
        // and its spacer stay hidden.
        if(items != null && items.size() > 1) {
            binding.dummyView.setVisibility(View.VISIBLE);
            templateAdapter = new AnimatedAdapter();
            templateAdapter.setData(items.size(), new AdapterCallback() {
                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    TemplateViewHolder viewHolder = new TemplateViewHolder(ColorTabsBinding.inflate(LayoutInflater.from(activity)));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tab position comes from the tag set in bindViewHolder;
                            // refreshSelection then moves the strip highlight to this tab's color.
                            selectedPosition = (int) v.getTag();
                            refreshSelection();
                            templateAdapter.notifyDataSetChanged();
                            colorAdapter.notifyDataSetChanged();
                        }
                    });
                    return viewHolder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    TemplateViewHolder viewHolder = (TemplateViewHolder)holder;
                    viewHolder.itemView.setSelected(position == selectedPosition);
                    viewHolder.itemView.setTag(position);
                    try {
                        TemplateKey item = items.get(position);
                        // A "#######" label shows the no-color image and hides the color card, but
                        // keeps the card's space because it is INVISIBLE rather than GONE.
                        viewHolder.binding.imgNone.setVisibility(item.label.equals("#######") ? View.VISIBLE : View.GONE);
                        viewHolder.binding.imgOptions.setVisibility(item.label.equals("#######") ? View.INVISIBLE : View.VISIBLE);
                        viewHolder.binding.imgOptions.setCardBackgroundColor(ColorUtils.parseHexColor(item.label));
                        // The side icon appears for flagged or locked tabs, and flagged takes
                        // precedence when picking the image.
                        viewHolder.binding.imgText.setVisibility(item.flagged || item.locked ? View.VISIBLE : View.GONE);
                        viewHolder.binding.imgText.setImageResource(item.flagged ? R.drawable.ic_text_selection : R.drawable.ic_global_color);
                        viewHolder.binding.separatorView.setVisibility(position == highlightIndex || position == pinnedIndex ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            binding.llColorTabs.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            binding.llColorTabs.addItemDecoration(new GridSpacingDecoration(1,
              activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter),true));

            binding.llColorTabs.setAdapter(templateAdapter);
            binding.llColorTabs.setVisibility(!showTemplates ? View.GONE : View.VISIBLE);
        }
        else {
            binding.dummyView.setVisibility(View.GONE);
            binding.llColorTabs.setVisibility(View.GONE);
        }

        // Clearing the old highlight first means a rebuilt strip shows nothing selected when
        // selection is disabled.
        selectedOption = -1;
        if(internalFlag_selectionEnabled)
            refreshSelection();
        return binding.getRoot();
    }

    /**
     * Takes an index that counts custom colors first and then presets, skipping the separator that
     * follows the custom colors. With 3 custom colors, index 4 maps to colorOptions.get(0); with
     * none, index 4 maps to colorOptions.get(4).
     */
    private String getColorAt(int position){
        if(position < customColors.size()) return customColors.get(position);
        else return colorOptions.get(customColors.size() > 0 ? position - customColors.size() - 1 : position - customColors.size());
    }
    /**
     * In mask mode the tab labels are ignored. Otherwise items must be non-null, and
     * selectedPosition must be a valid index whenever items is non-empty.
     */
    private String getCurrentColor(){
        if(internalFlag_selectionEnabled) {
            return maskMode ? defaultColor : items.size() > 0 ? items.get(selectedPosition).label: defaultColor;
        }
        return "";
    }

    /**
     * Receives a packed color from the picker dialog. Only the low 24 bits are kept, so 0xFF336699
     * becomes "#336699". The update is skipped entirely when no listener is set.
     */
    private void applyColor(int color){
        setSelectionEnabled(true);
        if (listener != null) {
            String newColor = String.format("#%06X", (0xFFFFFF & color));
            if(selectedPosition < items.size()) items.get(selectedPosition).label = newColor;
            refreshSelection();
            if(colorAdapter != null) colorAdapter.notifyDataSetChanged();
            if(templateAdapter != null) templateAdapter.notifyDataSetChanged();
            if(selectedPosition < items.size()) listener.onTemplateSelected(items.get(selectedPosition));
        }
    }

    /**
     * Redraws both lists, then reports the selected tab. With no tab at selectedPosition, it falls
     * back to a new TemplateKey built from the highlighted swatch, and reports nothing when the
     * highlight is -1 or a fixed cell.
     */
    private void publishSelection(){
        if(colorAdapter != null) colorAdapter.notifyDataSetChanged();
        if(templateAdapter != null) templateAdapter.notifyDataSetChanged();
        if(selectedPosition < items.size()) listener.onTemplateSelected(items.get(selectedPosition));
        else if(selectedOption < 4) return;
        else if(selectedOption - 4 < customColors.size()) listener.onTemplateSelected(new TemplateKey(customColors.get(selectedOption - 4), customColors.get(selectedOption - 4)));
        else listener.onTemplateSelected(new TemplateKey(getColorAt(selectedOption - 4), getColorAt(selectedOption - 4)));
    }

    // Maps the current color to its adapter position and scrolls there; "#######" stands for no color.
    private void findSelectionIndex(int position) {
        String label = getCurrentColor();
        selectedOption = -1;
        if (label.equals("#######")) {
            selectedOption = 0;
            binding.recyclerView.scrollToPosition(0);
            return;
        }
        // Turns the tapped position into a swatch index; from refreshSelection this is -5, so a
        // custom match is never dropped.
        int itemPosition = position - 4;
        if(internalValue != -1) {
            binding.recyclerView.scrollToPosition(internalValue);
            return;
        }
        for (int index = 0; index < customColors.size(); index++) {
            // Matching is by case-insensitive substring, and the first custom color whose text
            // contains the label wins.
            if (customColors.get(index) != null && customColors.get(index).toLowerCase().contains(label.toLowerCase())) {
                selectedOption = index;
                if(itemPosition > index) selectedOption = -1;
                break;
            }
        }
        if(selectedOption >= 0) {
            // Together these two steps add the four fixed cells, so custom index 0 becomes adapter
            // position 4.
            selectedOption += 2;
            selectedOption += 2;
            binding.recyclerView.scrollToPosition(selectedOption);
            return;
        }
        for (int index = 0; index < colorOptions.size(); index++) {
            if (colorOptions.get(index) != null && colorOptions.get(index).toLowerCase().contains(label.toLowerCase())) {
                selectedOption = index;
                break;
            }
        }
        if(selectedOption >= 0) {
            // Preset index j maps to j + customColors.size() + 4, plus one when the custom
            // separator exists; preset 0 with 3 custom colors lands on 8.
            selectedOption += customColors.size() + 2 + 2;
            if (customColors.size() > 0) selectedOption ++;
            binding.recyclerView.scrollToPosition(selectedOption);
        }
    }

    /**
     * The listener must be stored before buildView, because later clicks and dialog callbacks
     * report through it.
     */
    public View createView(TemplateSelectionListener listener) {
        this.listener = listener;
        return buildView();
    }

    /**
     * Stores the tabs and merges every tab color missing from colors into that list, which must
     * therefore accept add; "#######" is never added. The merged list becomes the custom colors
     * shown ahead of the presets.
     */
    public void setColors(List<TemplateKey> items, List<String> colors) {
        this.items = items;
        if(drawPanel != null) drawPanel.setLocked(false);
        for (TemplateKey tab : items) {
            if(!tab.label.equals("#######") && !colors.contains(tab.label)) colors.add(tab.label);
            // highlightIndex grows by one per flagged tab; when the count covers every tab (3
            // tabs, all flagged: -1 + 3 = 2), it is reset to -1 below.
            if (tab.flagged) highlightIndex++;
        }
        if (highlightIndex == items.size() - 1) {
            highlightIndex = -1;
        }
        customColors = colors;
    }

    @Override
    public void onClick(View view) {
        int position = (int)view.getTag();
        // Position 2 is the picker. It opens the color dialog only when the activity is a
        // TemplateActivity, and the dialog's progress updates flow through applyColor.
        if(position == 2) {
            if (activity instanceof TemplateActivity) {
                TemplateColorDialog colorDialog = new TemplateColorDialog(activity, ((TemplateActivity) activity).getOverlayContainer(), TemplateColorDialog.DialogType.Template);
                colorDialog.setChangeListener(new ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        applyColor(progress);
                    }
                });
                // Seeds the dialog with the current color before showing the overlay and switching
                // the window to resize for the keyboard.
                colorDialog.setHexColor(getCurrentColor());
                ((TemplateActivity) activity).getOverlayContainer().setVisibility(View.VISIBLE);
                ((TemplateActivity) activity).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            return;
        }
        // Position 0 writes the no-color marker into both defaultColor and the selected tab.
        if(position == 0) {
            setSelectionEnabled(true);
            if(selectedPosition < items.size()) {
                defaultColor = "#######";
                items.get(selectedPosition).label = "#######";
            }
        }
        else {
            setSelectionEnabled(true);
            defaultColor = getColorAt(position - 4);
            if(selectedPosition < items.size()) items.get(selectedPosition).label = getColorAt(position - 4);
            else if (items.size() == 0) {
                TemplateKey tab = new TemplateKey(defaultColor, getColorAt(position - 4));
                items.add(tab);
            }
        }
        // The tapped position is passed on so findSelectionIndex can prefer the cell the user
        // actually touched when a color appears in both lists.
        findSelectionIndex(position);
        publishSelection();
    }

    /**
     * Moves the highlight to the current color without a tapped cell; findSelectionIndex writes
     * selectedOption itself.
     */
    private void refreshSelection() {
        findSelectionIndex(-1);
    }

    /**
     * Holds the tab row binding so bindViewHolder can reach the card, the none image, the side
     * icon and the separator.
     */
    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private ColorTabsBinding binding;
        public TemplateViewHolder(ColorTabsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Finds the swatch cell's views once. Both selection backgrounds start hidden until
     * bindViewHolder shows them for the selected position.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View background, backgroundAlt;
        public ImageView filterSelection, filterImage;

        public ColorViewHolder(View view) {
            super(view);
            filterImage = view.findViewById(R.id.imgFilter);
            filterSelection = view.findViewById(R.id.imgFilterSelection);
            background = view.findViewById(R.id.bgView);
            backgroundAlt = view.findViewById(R.id.bgView1);
            background.setVisibility(View.GONE);
            backgroundAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the chosen TemplateKey after each change made in the strip, the tab row or the
     * picker dialog.
     */
    public interface TemplateSelectionListener {
        void onTemplateSelected(TemplateKey templateKey);
    }

    /**
     * When disabled, getCurrentColor returns an empty string and buildView skips the initial
     * highlight; every color choice turns it back on.
     */
    public void setSelectionEnabled(boolean enabled) {
        this.internalFlag_selectionEnabled = enabled;
    }

    public void setDrawController(DrawItem drawPanel) {
        this.drawPanel = drawPanel;
    }

    /**
     * Mask mode changes the no-color cell's image and makes getCurrentColor report defaultColor
     * instead of the tab label.
     */
    public void setTransparentMode(boolean transparencyEnabled) {
        this.maskMode = transparencyEnabled;
    }

    /**
     * The pinned tab also shows a separator in the tab row, alongside highlightIndex.
     */
    public void setPinnedIndex(int pinned) {
        this.pinnedIndex = pinned;
    }

    /**
     * Read only in buildView, so it affects the tab row's visibility only for views built after
     * this call.
     */
    public void setShowTemplates(boolean showTemplates) {
        this.showTemplates = showTemplates;
    }
}
