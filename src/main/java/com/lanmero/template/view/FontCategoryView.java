/*
 * Presents a horizontal RecyclerView of font categories for the selected text layer and applies
 * the chosen font through TemplateEditor. attach stores the layer and listener and loads store
 * data asynchronously. When that data arrives, buildItems flattens bundled and store font classes
 * into items, using plain Base entries as separators, and createView builds the adapter and hands
 * the panel to the listener. Row taps, wheel callbacks and the picker dialog all update
 * selectedCategory and selectedFontIndex, which index into items and into the chosen FontClass's
 * font list, and then call applyFont. Adapter positions are item indices shifted by headerCount,
 * because the first row is the store entry.
 */
package com.lanmero.template.view;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.constants.Constants;
import com.lanmero.models.Base;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SingleTextDrawItem;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.FontsList;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.HorizontalRecyclerView;

import ui.pager.AnimatedAdapter;
import app.callback.AdapterCallback;
import app.template.ui.FontPickerDialog;
import app.math.TemplateEditor;
import app.core.FontManager;
import app.core.FontManager2;

import java.util.ArrayList;
import java.util.List;

public class FontCategoryView implements View.OnClickListener, FontsWheelView.FontsWheelListener {

    /**
     * Index into the selected FontClass's font list; it is reset to 0 whenever a different
     * category is tapped.
     */
    private int selectedFontIndex;
    /**
     * Index into items, not an adapter position; add headerCount to get its row. It keeps its
     * previous value (initially 0) when buildItems finds no matching category.
     */
    private int selectedCategory;
    /**
     * Receives the built panel, visibility changes driven by scrolling, and dismissal from the
     * store row.
     */
    private FontManager.FontItemListener listener;
    private AnimatedAdapter adapter;
    private HorizontalRecyclerView recyclerView;
    private View containerView;
    private TemplateActivity activity;
    private List<Base> items;
    private List<Base> headerItems = new ArrayList<>();
    /**
     * Number of leading store rows. getItemViewType returns -3 for positions below it, and every
     * other row maps to items at its position minus this value.
     */
    private int headerCount = 1;
    private boolean popupShown = false;
    private FontStoreData fontStoreData;
    /**
     * The layer whose font is edited; attach must set it before buildItems reads its hit child.
     */
    private DrawItem selectedLayer;
    /**
     * Kept so that attach-state changes and later createView calls can unregister the same
     * instance.
     */
    private Observable.OnPropertyChangedCallback fontChangeCallback;

    public FontCategoryView(TemplateActivity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds items as separator-delimited groups: a separator plus the bundled classes (only
     * when the config has any), then a separator, then each store list's classes followed by a
     * separator. For example, two bundled classes A and B and one store list with class C give
     * [sep, A, B, sep, C, sep], so C is item 4 and adapter position 5.
     */
    private void buildItems() {
        items = new ArrayList<>();
        List<FontClass> assetFonts = FontManager2.getInstance().loadFontConfig().getFontClasses();
        if (assetFonts.size() > 0) {
            items.add(new Base());
            items.addAll(assetFonts);
        }
        items.add(new Base());
        // Missing store data or a missing body yields an empty list, so only bundled fonts and
        // separators appear.
        List<FontsList> fontList = fontStoreData != null && fontStoreData.body != null ? fontStoreData.body.getFontsList() : new ArrayList<>();
        for (FontsList f : fontList) {
            items.addAll(f.getFontClass());
            items.add(new Base());
        }

        DrawItem childDrawItem = selectedLayer.getHitChild();
        String displayFontFamily = null;
        String displayFontFamilyType = null;
        // Only a group hit child is read, cast to SingleTextDrawItem; otherwise both display
        // values stay null and no category can match, since equalsIgnoreCase(null) returns false.
        if (childDrawItem != null && childDrawItem.isGroup()) {
            DrawItem textDrawItem = ((SingleTextDrawItem) childDrawItem).getTextItem();
            String fontFamily = textDrawItem.getFontPath();
            String fontFamilyType = textDrawItem.getFontStyle();
            // Underscores become spaces so the family compares equal to category names normalised
            // the same way below.
            displayFontFamily = fontFamily != null ? fontFamily.replaceAll("_", " ") : fontFamily;
            displayFontFamilyType = fontFamilyType;
        }
        // Preselect the category and style of the current text item
        for (int i = 0; i < items.size(); i++) {
            Base base = items.get(i);
            if (!(base instanceof FontClass))
                continue;
            FontClass fc = (FontClass) base;
            String name = fc.getName();
            // The match is case-insensitive after underscore replacement, so "Open_Sans" matches
            // "open sans"; the first matching category wins.
            if (name.replaceAll("_", " ").equalsIgnoreCase(displayFontFamily)) {
                selectedCategory = i;

                List<FontList> list = fc.getFontList();
                for (int j = 0; j < list.size(); j++) {
                    FontList fl = list.get(j);
                    // If no style name matches, selectedFontIndex keeps its previous value.
                    if (fl.getDisplayName().equalsIgnoreCase(displayFontFamilyType)) {
                        selectedFontIndex = j;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Passes the category name and the font entry's display name to the editor for selectedLayer;
     * the display name is what goes in as the font path.
     */
    private void applyFont(FontClass fc, FontList fl) {
        String name = fc.getName();
        String fontPath = fl.getDisplayName();
        TemplateEditor.getInstance().setItemFont(selectedLayer, name, fontPath);
    }

    /**
     * Drops callbacks from wheels other than the active one by comparing references with the
     * FontClass at selectedCategory, so only the selected category's wheel changes the font.
     */
    @Override
    public void onFontSelected(FontClass fc, FontList fl, int position) {
        FontClass fontClass = (FontClass) items.get(selectedCategory);
        if (fc != fontClass) {
            return;
        }
        selectedFontIndex = position;
        applyFont(fc, fl);
    }

    /**
     * Handles two kinds of views: category rows (rootView or dummyView), whose tag is an item
     * index, and any other view, whose tag is read as a font index within the selected category.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rootView || v.getId() == R.id.dummyView) {
            int tappedCategory = (int) v.getTag();
            int previousCategory = selectedCategory;
            // Re-tapping the active category opens the style picker when it has more than one
            // font; otherwise it only recentres the list.
            if (previousCategory == tappedCategory) {
                FontClass fc = (FontClass) items.get(previousCategory);
                if (fc.getFontList().size() > 1) {
                    popupShown = true;
                    ImageView imageArrow = v.findViewById(R.id.img_up_down_arrow);
                    imageArrow.setImageResource(R.drawable.ic_up_arrow_selected_12dp);
                    FontPickerDialog popup = new FontPickerDialog();
                    // The dialog is anchored at the tapped row's x position and width, and opens
                    // with the current style highlighted.
                    popup.setAnchor((int) v.getX(), v.getWidth());
                    popup.setFontClass(fc);
                    popup.setSelectedIndex(selectedFontIndex);
                    // Dialog item clicks are routed back into this method, where a view without a
                    // category id is handled by the else branch.
                    popup.setItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FontCategoryView.this.onClick(v);
                        }
                    });
                    popup.show(activity.getSupportFragmentManager(), "popupDialogFrgament");
                } else {
                    scrollToSelected();
                }
            } else {
                // Switching category resets to its first font and rebinds the old and new rows at
                // item index plus headerCount; for example, item 4 refreshes adapter position 5.
                selectedCategory = tappedCategory;
                selectedFontIndex = 0;
                adapter.notifyItemChanged(previousCategory + headerCount);
                adapter.notifyItemChanged(selectedCategory + headerCount);
                FontClass fc = (FontClass) items.get(selectedCategory);
                applyFont(fc, fc.getFontList().get(selectedFontIndex));
                scrollToSelected();
            }
            return;
        } else {
            // The tag is the font index inside the currently selected category, so this applies
            // that style and recentres.
            selectedFontIndex = (int) v.getTag();
            FontClass fc = (FontClass) items.get(selectedCategory);
            applyFont(fc, fc.getFontList().get(selectedFontIndex));
            scrollToSelected();
        }
    }

    /**
     * The container is inflated only once, but each call creates a fresh adapter and callback and
     * swaps the repository change callback. It reads items, so buildItems must have run first.
     */
    public View createView() {
        if (containerView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            containerView = inflater.inflate(R.layout.view_horizontal_scroll_font_container_category, null);
            // The font callback is registered only while the panel is on screen.
            containerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Registration follows window attachment, so a detached panel stops receiving
                    // font changes until it is attached again.
                    if (fontChangeCallback != null) FontManager2.getInstance().getChangeObservable().addOnPropertyChangedCallback(fontChangeCallback);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (fontChangeCallback != null) FontManager2.getInstance().getChangeObservable().removeOnPropertyChangedCallback(fontChangeCallback);
                }
            });
        }
        recyclerView = containerView.findViewById(R.id.horizontal_list_view_parent);
        recyclerView.setOnScrollListener(scrollListener);
        adapter = new AnimatedAdapter();
        final AdapterCallback callback = new AdapterCallback() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Positive view types build wheel rows: the wheel reports to onFontSelected and
                // the dummy overlay routes taps to onClick.
                if (viewType > -1) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View itemView = inflater.inflate(R.layout.view_font_discrete, null);
                    WheelItemHolder holder = new WheelItemHolder(itemView);
                    holder.wheelView.setOnWheelViewListener(FontCategoryView.this);
                    holder.dummyView.setOnClickListener(FontCategoryView.this);
                    return holder;
                }

                if (viewType == -1) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View itemView = inflater.inflate(R.layout.view_font_normal, null);
                    FontItemHolder holder = new FontItemHolder(itemView);
                    holder.rootView.setOnClickListener(FontCategoryView.this);
                    return holder;
                }

                if (viewType == -3) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View itemView = inflater.inflate(R.layout.template_font_list_store_item_layout, parent, false);
                    return new StoreItemHolder(itemView);
                }
                // Any other type, including -2, builds a separator row.
                LayoutInflater inflater = LayoutInflater.from(activity);
                View itemView = inflater.inflate(R.layout.template_separator_view, parent, false);
                return new SeparatorItemHolder(itemView);
            }

            @Override
            public int getItemViewType(int position) {
                // header rows hold the store item
                if (position < headerCount) {
                    return -3;
                }
                // A plain Base entry or a category with no fonts becomes a separator. For example,
                // with items [sep, A], position 1 gives -2 and position 2 gives -1.
                if (!(items.get(position - headerCount) instanceof FontClass)
                        || ((FontClass) items.get(position - headerCount)).getFontList().size() < 1) {
                    return -2;
                }
                return -1;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                if (holder instanceof WheelItemHolder) {
                    WheelItemHolder wheelHolder = (WheelItemHolder) holder;
                    FontClass fc = (FontClass) items.get(position - headerCount);
                    // The tag stores the item index that onClick reads as tappedCategory.
                    wheelHolder.dummyView.setTag(position - headerCount);
                    FontsWheelView wheelView = wheelHolder.wheelView;
                    wheelView.setOffset(1);
                    // The selected wheel shows the current style and hides the dummy overlay,
                    // leaving taps to the wheel. Other wheels show their first style behind the
                    // overlay, so a tap selects the category.
                    if (position - headerCount == selectedCategory) {
                        wheelView.setSelected(true);
                        wheelView.setFontClass(fc, selectedFontIndex);
                        wheelView.setSelection(selectedFontIndex);
                        wheelHolder.dummyView.setVisibility(View.GONE);
                        int padding = Utils.dpToPxValue(8);
                        wheelHolder.itemView.setPadding(padding, 0, padding, 0);
                    } else {
                        wheelView.setSelected(false);
                        wheelView.setFontClass(fc, 0);
                        wheelView.setSelection(0);
                        wheelHolder.dummyView.setVisibility(View.VISIBLE);
                        wheelHolder.itemView.setPadding(0, 0, 0, 0);
                    }
                } else if (holder instanceof FontItemHolder) {
                    FontItemHolder fontHolder = (FontItemHolder) holder;

                    // The arrow appears only for categories with more than one font, the same
                    // condition under which a re-tap opens the picker.
                    if (((FontClass) items.get(position - headerCount)).getFontList().size() > 1) {
                        fontHolder.arrowView.setVisibility(View.VISIBLE);
                        if (position - headerCount == selectedCategory) {
                            fontHolder.arrowView.setImageResource(R.drawable.ic_down_arrow_selected_12dp);
                        } else {
                            fontHolder.arrowView.setImageResource(R.drawable.ic_down_arrow_12dp);
                        }
                    } else {
                        fontHolder.arrowView.setVisibility(View.INVISIBLE);
                    }

                    FontClass fc = (FontClass) items.get(position - headerCount);
                    String name = fc.getName();
                    name = name.replaceAll("_", " ");
                    fontHolder.titleView.setText(name);
                    // The preview typeface comes from the category's first font, trying bundled
                    // assets first and then loadTypeface. If both return null, the views keep
                    // whatever typeface they already had.
                    String fontName = fc.getFontList().get(0).getDisplayName();
                    Typeface typeface = FontUtils.loadAssetTypeface(fontName);
                    if (typeface == null) {
                        typeface = FontUtils.loadTypeface(fontName);
                    }
                    if (typeface != null) {
                        fontHolder.titleView.setTypeface(typeface);
                        fontHolder.typeView.setTypeface(typeface);
                    }
                    // The selected row gets the blue background, white text and a hidden dummy
                    // overlay; other rows get grey text and a visible overlay.
                    if (position - headerCount == selectedCategory) {
                        fontHolder.dummyView.setVisibility(View.GONE);
                        fontHolder.overlay.setBackground(activity.getResources().getDrawable(R.drawable.rounded_lightx_blue_drawable_8dp));
                        fontHolder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
                        fontHolder.typeView.setTextColor(activity.getResources().getColor(R.color.white));

                    } else {
                        fontHolder.dummyView.setVisibility(View.VISIBLE);
                        fontHolder.overlay.setBackground(activity.getResources().getDrawable(R.drawable.rounded_color_bg_selected_8dp));
                        fontHolder.titleView.setTextColor(activity.getResources().getColor(R.color.grey_color_pro));
                        fontHolder.typeView.setTextColor(activity.getResources().getColor(R.color.grey_color_pro));

                    }
                    int padding = Utils.dpToPxValue(1);
                    holder.itemView.setPadding(padding, 0, padding, 0);
                    // Both tags hold the item index, which onClick uses to tell which category was
                    // tapped.
                    fontHolder.rootView.setTag(position - headerCount);
                    fontHolder.dummyView.setTag(position - headerCount);
                } else if (holder instanceof SeparatorItemHolder) {
                    if (position - headerCount >= items.size() - 1) {
                        ((SeparatorItemHolder) holder).separatorFontView.setVisibility(View.GONE);
                    } else {
                        ((SeparatorItemHolder) holder).separatorFontView.setVisibility(View.GONE);
                    }
                } else if (holder instanceof StoreItemHolder) {
                    // proView is shown when the purchase manager does not allow store use.
                    boolean proMode = !PurchaseManager.getInstance().isAllowed();
                    ((StoreItemHolder) holder).proView.setVisibility(proMode ? View.VISIBLE : View.GONE);
                }
            }

        };
        // The count includes the store header row, so six items give the adapter seven rows.
        adapter.setData(itemCount(), callback);
        recyclerView.setAdapter(adapter);
        scrollToSelected();
        // Every repository change rebuilds items and refreshes every row. Each createView call
        // replaces the callback registered by the previous call.
        if (fontChangeCallback != null) {
            FontManager2.getInstance().getChangeObservable().removeOnPropertyChangedCallback(fontChangeCallback);
        }
        fontChangeCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Items are rebuilt before the count is reset, so setData sees the new size before
                // the full refresh.
                buildItems();
                adapter.setData(itemCount(), callback);
                adapter.notifyDataSetChanged();
            }
        };
        FontManager2.getInstance().getChangeObservable().addOnPropertyChangedCallback(fontChangeCallback);
        return containerView;
    }

    /**
     * Sets selectedLayer before loading because the store callback runs buildItems, which reads
     * it. The panel is delivered through listener.onItemClick only after the store data arrives.
     */
    public void attach(DrawItem selectedLayer, FontManager.FontItemListener listener) {
        this.listener = listener;
        this.selectedLayer = selectedLayer;
        FontManager.getInstance().loadStoreData(new FontManager.FontStoreCallback() {
            @Override
            public void onFontStoreLoaded(FontStoreData data) {
                fontStoreData = data;
                buildItems();
                if (FontCategoryView.this.listener != null) {
                    // createView runs after buildItems, so the adapter count is taken from the
                    // freshly built items.
                    FontCategoryView.this.listener.onItemClick(createView());
                }
            }
        });
    }

    /**
     * Reports VISIBLE once the first visible row is past position 0, the store row, and GONE while
     * that row is showing. It casts the layout manager to LinearLayoutManager.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            if (FontCategoryView.this.listener != null) {
                FontCategoryView.this.listener.onProgress(firstVisibleItemPosition > 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Looks up the holder at adapter position selectedCategory and scrolls that position to an
     * offset of half the screen width minus one and a half item widths. For example, a 1080 px
     * screen and a 200 px item give 540 − 300 = 240. With no laid-out holder the width stays 0 and
     * the offset is half the screen.
     */
    public void scrollToSelected() {
        int width = 0;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedCategory);
        if (holder != null) {
            width = holder.itemView.getWidth() + holder.itemView.getWidth() / 2;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(selectedCategory, Utils.getScreenWidth(activity) / 2 - width);
    }

    /**
     * Header rows, extra header items, then items; for example 1 + 0 + 6 = 7.
     */
    private int itemCount() {
        return headerCount + headerItems.size() + items.size();
    }

    /**
     * Both separator views are hidden at construction, and binding keeps them hidden.
     */
    public static class SeparatorItemHolder extends RecyclerView.ViewHolder {

        public View separatorView;
        public View separatorFontView;

        public SeparatorItemHolder(View itemView) {
            super(itemView);
            Utils.dpToPxValue(8);
            separatorView = itemView.findViewById(R.id.separatorView);
            separatorFontView = itemView.findViewById(R.id.separatorViewFont);
            separatorView.setVisibility(View.GONE);
            separatorFontView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of a category row. Its rootView and dummyView carry item-index tags that
     * onClick reads.
     */
    public static class FontItemHolder extends RecyclerView.ViewHolder {

        public ImageView arrowView;
        public TextView typeView;
        public TextView titleView;
        public View dummyView;
        public View rootView;
        public View overlay;

        public FontItemHolder(View itemView) {
            super(itemView);
            dummyView = itemView.findViewById(R.id.dummyView);
            rootView = itemView.findViewById(R.id.rootView);
            titleView = itemView.findViewById(R.id.textView);
            overlay = itemView.findViewById(R.id.overlay);
            arrowView = itemView.findViewById(R.id.img_up_down_arrow);
            typeView = itemView.findViewById(R.id.tv_fontType);
        }
    }

    public static class WheelItemHolder extends RecyclerView.ViewHolder {

        public FontsWheelView wheelView;
        public View dummyView;

        public WheelItemHolder(View itemView) {
            super(itemView);
            wheelView = itemView.findViewById(R.id.discrete);
            dummyView = itemView.findViewById(R.id.dummyView);
        }
    }

    /**
     * Non-static so that its click handlers can reach the enclosing activity and listener.
     */
    public class StoreItemHolder extends RecyclerView.ViewHolder {

        private View proView;

        public StoreItemHolder(View itemView) {
            super(itemView);
            proView = itemView.findViewById(R.id.proItemTool);

            View addFontView = itemView.findViewById(R.id.add_font_container);
            addFontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding a custom font is offered only when the purchase manager allows it;
                    // otherwise the purchase screen opens with the store promotion type.
                    if (PurchaseManager.getInstance().isAllowed()) {
                        activity.pickFont();
                    } else {
                        activity.openPurchaseByType(Constants.PurchaseIntentType.STORE_PROMOTION_BANNER);
                    }
                }
            });

            View storeContainer = itemView.findViewById(R.id.storeContainer);
            storeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the store area asks the listener to dismiss the panel.
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

}
