/*
 * Builds and drives a bottom panel of two horizontal lists for changing a template's canvas size:
 * a row of category headers and, below it, the size entries of the selected category. show must
 * run first. It copies the template, picks the category by the template's index and the entry
 * whose aspect ratio and custom flag match, then builds or refreshes both adapters and slides the
 * layout into the container. Category taps swap the item list's contents. Item taps, or the
 * custom-size dialog, set selectedItem and start an asynchronous resize of the template copy, with
 * a processing dialog shown until the callback. hide empties the container and slides it out.
 */
package editor.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.ViewTransitions;
import app.callback.AdapterCallback;
import app.callback.BooleanCallback;
import app.core.TemplateEditor;
import app.databinding.FillTitleItemBinding;
import app.databinding.ResizeItemLayoutBinding;
import app.databinding.ResizeLayoutBinding;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.template.models.Template;
import com.lanmero.template.view.TemplateActivity;
import ui.dialog.ResizeDialog;
import ui.pager.AnimatedAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class ResizePanel {

    private LanmeroBaseActivity activity;
    /**
     * Filled once in the constructor and mutated in place afterwards: the first item of the first
     * category takes the current size, and custom items take sizes from the dialog.
     */
    private ArrayList<ResizeCategory> categories;
    /**
     * Null until show runs; the item binder, refreshLists and both click handlers read it without
     * a null check, so they rely on show having set it.
     */
    private ResizeCategory selectedCategory;
    /**
     * Matched by social id when scrolling and highlighting, but by reference in the item click
     * handler; it is not cleared between show calls.
     */
    private ResizeCategory.ResizeItem selectedItem;
    /**
     * Both adapters are created by the first refreshLists call and reused afterwards, so later
     * shows only refresh them.
     */
    private AnimatedAdapter categoryAdapter;
    private AnimatedAdapter itemAdapter;
    /**
     * Inflated without a parent; show attaches its root to container and hide removes it again.
     */
    private ResizeLayoutBinding binding;
    private ViewGroup container;
    /**
     * A copy made by show; resize requests act on this copy, not on the template passed in.
     */
    private Template template;

    public ResizePanel(LanmeroBaseActivity activity, ViewGroup container) {
        this.activity = activity;
        categories = OptionMenus.loadResizeCategories();
        this.container = container;
        // Inflated once here and reused across every show and hide cycle.
        binding = ResizeLayoutBinding.inflate(LayoutInflater.from(activity));
    }

    /**
     * Scrolls the item list to the entry with the same social id as selectedItem. It falls back to
     * position 0 when nothing is selected or no id matches, and does nothing while no category is
     * chosen. Example: ids [3, 7, 9] with selected id 7 scroll to position 1.
     */
    private void selectCurrentItem() {
        if (selectedCategory != null) {
            ArrayList<ResizeCategory.ResizeItem> items = selectedCategory.getItems();
            int selection = 0;
            if (selectedItem != null) {
                for (int mapPos = 0; mapPos < items.size(); mapPos++) {
                    if (items.get(mapPos).getSocialId() == selectedItem.getSocialId()) {
                        selection = mapPos;
                        break;
                    }
                }
            }
            binding.itemList.scrollToPosition(selection);
        }
    }

    /**
     * Runs on every show: the first call builds both lists, later calls only refresh them, and
     * then the item list scrolls to the selection.
     */
    private void refreshLists(TextView titleView) {
        if (categoryAdapter == null) {
            setupCategoryList();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        if (itemAdapter == null) {
            setupItemList(titleView);
        } else {
            // selectedCategory is non-null here because show assigns it before calling this
            // method.
            itemAdapter.refreshCount(selectedCategory.getItems().size());
        }
        selectCurrentItem();
    }

    private void setupCategoryList() {
        // Close asks the activity to reset its tool state; the cast requires the activity to be a
        // TemplateActivity.
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TemplateActivity) activity).resetToolState();
            }
        });

        binding.categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new AnimatedAdapter();
        // The count is taken once from categories.size() when the adapter is first built.
        categoryAdapter.setData(categories.size(), new AdapterCallback<BindingViewHolder>() {
            @Override
            public BindingViewHolder createViewHolder(ViewGroup parent, int viewType) {
                FillTitleItemBinding itemBinding = FillTitleItemBinding.inflate(LayoutInflater.from(activity),
                        parent, false);
                return new BindingViewHolder(itemBinding, itemBinding.getRoot());
            }

            @Override
            public int getItemViewType(int index) {
                // One row layout for every category, so a single view type.
                return 0;
            }

            @Override
            public void bindViewHolder(int position, BindingViewHolder bindingHolder) {
                FillTitleItemBinding itemBinding = (FillTitleItemBinding) bindingHolder.binding;
                itemBinding.albumTitle.setText(categories.get(position).getHeader());
                bindingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured from this bind. The tap takes that category, swaps
                        // the item count through updateCount, and rebinds every category so the
                        // highlight moves.
                        selectedCategory = categories.get(position);
                        itemAdapter.updateCount(selectedCategory.getItems().size());
                        binding.categoryList.scrollToPosition(position);
                        categoryAdapter.notifyDataSetChanged();

                        // Same lookup as selectCurrentItem: if the new category holds an entry
                        // with the selected social id the list scrolls to it, otherwise to the
                        // start.
                        ArrayList<ResizeCategory.ResizeItem> items = selectedCategory.getItems();
                        int selection = 0;
                        if (selectedItem != null) {
                            for (int mapPos = 0; mapPos < items.size(); mapPos++) {
                                if (items.get(mapPos).getSocialId() == selectedItem.getSocialId()) {
                                    selection = mapPos;
                                    break;
                                }
                            }
                        }
                        binding.itemList.scrollToPosition(selection);
                    }
                });

                // Headers are compared case-insensitively, so headers that differ only in case
                // both count as selected.
                if (selectedCategory != null &&
                        selectedCategory.getHeader().equalsIgnoreCase(categories.get(position).getHeader())) {
                    itemBinding.getRoot().setSelected(true);
                } else {
                    itemBinding.getRoot().setSelected(false);
                }
                itemBinding.getRoot().setBackgroundResource(R.drawable.resize_item_bg);

                // itemView is the same root view handed to BindingViewHolder, so this sets the
                // same selected state again.
                boolean isSelected = false;
                if (selectedCategory != null) {
                    isSelected = selectedCategory.getHeader().equalsIgnoreCase(categories.get(position).getHeader());
                }
                bindingHolder.itemView.setSelected(isSelected);
            }
        });
        binding.categoryList.setAdapter(categoryAdapter);
    }

    /**
     * Each size is drawn as a thumbnail fitted into a square whose side is the dimen_72dp size.
     */
    private void setupItemList(TextView titleView) {
        // getDimension gives pixels for the current density as a float; the cast truncates it.
        final int boxSize = (int) activity.getResources().getDimension(R.dimen.dimen_72dp);

        binding.itemList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        itemAdapter = new AnimatedAdapter();
        // With no category chosen the list starts empty; later counts come from updateCount and
        // refreshCount.
        itemAdapter.setData(selectedCategory != null ? selectedCategory.getItems().size() : 0,
                new AdapterCallback<BindingViewHolder>() {
                    @Override
                    public BindingViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        ResizeItemLayoutBinding itemBinding = ResizeItemLayoutBinding.inflate(LayoutInflater.from(activity),
                                parent, false);
                        return new BindingViewHolder(itemBinding, itemBinding.getRoot());
                    }

                    @Override
                    public int getItemViewType(int index) {
                        return 0;
                    }

                    @Override
                    public void bindViewHolder(int position, BindingViewHolder bindingHolder) {
                        // Reads from whichever category is selected at bind time, so rebinding
                        // after a category tap shows the new category's entries.
                        ResizeCategory.ResizeItem item = selectedCategory.getItems().get(position);

                        ResizeItemLayoutBinding itemBinding = (ResizeItemLayoutBinding) bindingHolder.binding;

                        // The thumbnail box and its RelativeLayout parent are both resized by
                        // changing their existing params objects.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemBinding.containerLayout.getLayoutParams();
                        // The longer side is pinned to boxSize and the shorter one is scaled by
                        // the ratio and truncated to int. For boxSize 72 and 1920x1080, the box is
                        // 72 wide and 40 high. Equal sides take the else branch and give a 72x72
                        // square.
                        if (item.getWidth() > item.getHeight()) {
                            layoutParams.width = boxSize;
                            layoutParams.height = (int) (boxSize * ((float) item.getHeight() / (float) item.getWidth()));
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().width = boxSize;
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().height = boxSize;
                        } else {
                            // For tall or square items the parent width follows the thumbnail too.
                            // A 1080x1920 entry gets a 40x72 box in a 40x72 parent, while wide
                            // entries always sit in a 72x72 parent.
                            layoutParams.height = boxSize;
                            layoutParams.width = (int) (boxSize * ((float) item.getWidth() / (float) item.getHeight()));
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().height = boxSize;
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().width =
                                    (int) (boxSize * ((float) item.getWidth() / (float) item.getHeight()));
                        }
                        // Custom entries override the ratio sizing with a full square and show
                        // their title plus a Custom label instead of an icon.
                        if (item.isCustom()) {
                            layoutParams.width = layoutParams.height = boxSize;
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().width = boxSize;
                            ((RelativeLayout) itemBinding.containerLayout.getParent()).getLayoutParams().height = boxSize;
                            itemBinding.ratioTitle.setText(item.getTitle());
                            itemBinding.ratioTitle.setVisibility(View.VISIBLE);
                            itemBinding.resizeIcon.setVisibility(View.GONE);
                            itemBinding.title.setVisibility(View.VISIBLE);
                            itemBinding.title.setText(activity.getString(R.string.custom));
                        } else {
                            // Preset entries show only an icon; the ratio text is set but stays
                            // hidden.
                            itemBinding.ratioTitle.setText(item.getTitle());
                            itemBinding.ratioTitle.setVisibility(View.GONE);
                            itemBinding.title.setVisibility(View.GONE);
                            // A switch on a null String throws NullPointerException, so a missing
                            // icon id is handled here by clearing the background instead.
                            if (item.getIcon() != null) {
                                int imageSelector = selectorDrawable(item.getIcon());
                                itemBinding.resizeIcon.setBackgroundResource(imageSelector);
                                itemBinding.resizeIcon.setVisibility(View.VISIBLE);
                            } else {
                                itemBinding.resizeIcon.setBackgroundResource(0);
                                itemBinding.resizeIcon.setVisibility(View.GONE);
                            }
                        }

                        // Highlight is by social id, so any entry sharing the selected id is drawn
                        // as selected.
                        boolean isSelected;
                        if (selectedItem == null) {
                            isSelected = false;
                        } else {
                            isSelected = selectedItem.getSocialId() == item.getSocialId();
                        }

                        bindingHolder.itemView.setSelected(isSelected);
                        bindingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A custom entry opens the size dialog on every tap, even when it
                                // is already selected, and hides the title view.
                                if (selectedCategory.getItems().get(position).isCustom()) {
                                    titleView.setVisibility(View.GONE);
                                    ResizeDialog fragment = new ResizeDialog();
                                    Bundle bundle = new Bundle();
                                    // The entry goes into the dialog's arguments under param1; the
                                    // cast throws ClassCastException unless the entry is
                                    // Serializable.
                                    bundle.putSerializable("param1", (Serializable) selectedCategory.getItems().get(position));
                                    fragment.setArguments(bundle);
                                    fragment.setResizeListener(new ResizeDialog.ResizeListener() {
                                        @Override
                                        public void onResize(int width, int height) {
                                            // The dialog's size is written into the custom entry
                                            // itself, so later binds draw it with that size.
                                            selectedCategory.getItems().get(position).setWidth(width);
                                            selectedCategory.getItems().get(position).setHeight(height);
                                            gcd(width, height);
                                            selectedItem = selectedCategory.getItems().get(position);
                                            itemAdapter.notifyDataSetChanged();
                                            activity.showProcessingDialog(true);
                                            // Uses the math-package editor singleton, not the core
                                            // one imported above. The category index is found
                                            // again with indexOf instead of being stored.
                                            app.math.TemplateEditor.getInstance().resizeAsync(categories.indexOf(selectedCategory),
                                                    template, selectedItem, new BooleanCallback() {
                                                        @Override
                                                        public void onBoolean(boolean bool) {
                                                            // The progress dialog is hidden whatever the boolean
                                                            // result is.
                                                            activity.hideProgress();
                                                        }
                                                    });
                                        }
                                    });
                                    fragment.show(activity.getSupportFragmentManager(), "TemplateCustomResizeDialogFragment");
                                } else if (selectedItem != (selectedCategory.getItems().get(position))) {
                                    selectedItem = selectedCategory.getItems().get(position);
                                    titleView.setVisibility(View.VISIBLE);
                                    titleView.setText(item.getTitle());
                                    gcd(selectedItem.getWidth(), selectedItem.getHeight());
                                    // The first entry of the first category takes the chosen size;
                                    // its title stays as show last set it.
                                    categories.get(0).getItems().get(0).setHeight(selectedItem.getHeight());
                                    categories.get(0).getItems().get(0).setWidth(selectedItem.getWidth());

                                    // Rebinding moves the highlight to the new selection.
                                    itemAdapter.notifyDataSetChanged();
                                    activity.showProcessingDialog(true);
                                    app.math.TemplateEditor.getInstance()
                                            .resizeAsync(categories.indexOf(selectedCategory), template,
                                                    selectedItem, new BooleanCallback() {
                                                        @Override
                                                        public void onBoolean(boolean bool) {
                                                            activity.hideProgress();
                                                        }
                                                    });
                                }
                            }
                        });
                    }
                });
        binding.itemList.setAdapter(itemAdapter);
    }

    /**
     * Pairs a generated binding with its root view. It is used as a raw type, so each binder casts
     * binding back to its own binding class.
     */
    private class BindingViewHolder<T> extends RecyclerView.ViewHolder {
        T binding;

        public BindingViewHolder(T binding, View itemView) {
            super(itemView);
            this.binding = binding;
        }
    }

    /**
     * Detaches the panel layout first and then runs the slide-out animation on the now-empty
     * container.
     */
    public void hide() {
        container.removeAllViews();
        ViewTransitions.slideOutWithDuration(container, 192, false, 300);
    }

    public void show(Template template, TextView titleView) {
        // The aspect comes from the caller's template; only the copy is kept.
        float aspectRatio = template.getAspect();
        this.template = template.copy();
        // getCategoryIndex must be a valid index into categories, or get throws
        // IndexOutOfBoundsException.
        selectedCategory = categories.get(template.getCategoryIndex());
        for (ResizeCategory.ResizeItem item : selectedCategory.getItems()) {
            // Matches on exact float equality of the aspect ratio and on the custom flag; the
            // first match wins.
            if (item.getAspectRatio() == aspectRatio && item.isCustom() == template.isCustom()) {
                selectedItem = item;
                break;
            }
        }
        // A match overwrites selectedItem. Without a match, a value from an earlier show or tap
        // stays, and only a still-null field falls back to the core editor's resize item.
        if (selectedItem == null) {
            if (TemplateEditor.peekInstance() != null
                    && TemplateEditor.peekInstance().getResizeItem() != null) {
                selectedItem = TemplateEditor.peekInstance().getResizeItem();
            }
        }
        if (selectedItem != null) {
            // The first entry of the first category mirrors the current size and its reduced ratio
            int gcdValue = gcd(selectedItem.getWidth(), selectedItem.getHeight());
            categories.get(0).getItems().get(0).setHeight(selectedItem.getHeight());
            categories.get(0).getItems().get(0).setWidth(selectedItem.getWidth());
            // For 1920x1080 the gcd is 120, so the title becomes 16:9. A 0x0 size gives gcd 1 and
            // the title 0:0.
            categories.get(0).getItems().get(0).setTitle((selectedItem.getWidth() / gcdValue) + ":" + (selectedItem.getHeight() / gcdValue));
        }
        refreshLists(titleView);
        // removeAllViews on the old parent detaches the root but also clears any other children
        // that parent holds.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent()).removeAllViews();
        }
        container.addView(binding.getRoot());
        ViewTransitions.animateSlideIn(container, 192, false, 300);
    }

    /**
     * Tries every i from 1 up to the larger of a and b and keeps the last common divisor, so the
     * cost grows with the values. For example, gcd(12, 18) checks 1 to 18 and returns 6. Zero is
     * divisible by every i, so gcd(0, 5) returns 5, and gcd(0, 0) never enters the loop and
     * returns 1.
     */
    private int gcd(int a, int b) {
        int c = 1;
        for (int i = 1; i <= a || i <= b; i++) {
            if (a % i == 0 && b % i == 0)
                c = i;
        }
        return c;
    }

    /**
     * Maps an icon id string to its selector drawable; any id not listed falls back to
     * square_selector.
     */
    private int selectorDrawable(String iconId) {
        switch (iconId) {
            case "letter_selector":
                return R.drawable.letter_selector;
            case "a3_selector":
                return R.drawable.a3_selector;
            case "a4_selector":
                return R.drawable.a4_selector;
            case "wide_screen_selector":
                return R.drawable.wide_screen_selector;
            case "slider_selector":
                return R.drawable.slider_selector;
            case "a5_selector":
                return R.drawable.a5_selector;
            case "card_selector":
                return R.drawable.card_selector;
            case "poster_selector":
                return R.drawable.poster_selector;
            case "portrait_selector":
                return R.drawable.portrait_selector;
            case "landscape_selector":
                return R.drawable.landscape_selector;
            case "youtube_selector":
                return R.drawable.youtube_selector;
            case "facebook_selector":
                return R.drawable.facebook_selector;
            case "instagram_selector":
                return R.drawable.instagram_selector;
            case "twitter_selector":
                return R.drawable.twitter_selector;
            case "pinterest_selector":
                return R.drawable.pinterest_selector;
            case "whatsapp_selector":
                return R.drawable.whatsapp_selector;
            case "phone_selector":
                return R.drawable.phone_selector;
            default:
                return R.drawable.square_selector;
        }
    }
}
