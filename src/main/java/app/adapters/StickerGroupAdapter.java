/*
 * Shows sticker groups as expandable rows in a RecyclerView: group headers carry a thumbnail, a
 * title and a pro badge, and child rows show each sticker's thumbnail. Binding, the tap handlers
 * and setSelection share one selection state made of selectedGroup, selectedSticker and
 * selectedIndex. Binding reads that state to highlight a sticker and to decide badges, and the tap
 * handlers write it. Tapping a sticker thumbnail either opens the purchase sheet or stores the
 * sticker and reports it through StickerCallback. Choosing a group collapses the other expanded
 * groups, expands it and scrolls to it, which relies on onAttachedToRecyclerView having stored the
 * layout manager.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.lanmero.R;
import com.lanmero.constants.Constants;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FontUtils;
import com.lanmero.view.ReferralBottomSheet;
import com.lanmero.view.stickers.Sticker;

import java.util.ArrayList;

import app.callback.StickerCallback;

import app.core.FilterLoader;

import app.glide.GlideApp;

public class StickerGroupAdapter extends com.expandablerecyclerview.ExpandableRecyclerViewAdapter<StickerGroupAdapter.GroupViewHolder, StickerGroupAdapter.ChildViewHolder> implements View.OnClickListener {
    private Context context;

    private FilterLoader effectManager;
    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    private RecyclerView recyclerView;
    private ArrayList<Stickers> stickers;
    private StickerCallback listener;
    /**
     * Child index inside selectedGroup, or -1 when nothing is chosen; indexOf can also set it back
     * to -1.
     */
    private int selectedIndex = -1;
    /**
     * Compared by product image id, ignoring case, not by identity, so an equal sticker from a
     * fresh object is still highlighted.
     */
    private Sticker selectedSticker = null;
    /**
     * Child badges and the thumbnail tap gate read this group's paid flag, not the paid flag of
     * the group being bound.
     */
    private Stickers selectedGroup = null;
 private int thumbnailPadding;



    public class GroupViewHolder extends com.expandablerecyclerview.viewholders.GroupViewHolder {
        public ImageView proBadge;
        public ImageView sliderIcon;

        public ImageView thumbnail;
        public TextView titleView;
        public View backgroundView;

        public GroupViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imgFilter);
         this.proBadge = (ImageView) view.findViewById(R.id.imgPro);
            this.sliderIcon = (ImageView) view.findViewById(R.id.imgSlider);
            this.titleView = (TextView) view.findViewById(R.id.titleFilter);
            this.backgroundView = view.findViewById(R.id.viewBg);
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, this.titleView);
        }

        @Override
        public void expand() {
            super.expand();

        }
    }
    public class ChildViewHolder extends com.expandablerecyclerview.viewholders.ChildViewHolder {
        public ImageView proBadge;
        public ImageView sliderIcon;

        public ImageView thumbnail;
        public TextView titleView;
        public View backgroundView;

        public ChildViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imgFilter);
            this.proBadge = (ImageView) view.findViewById(R.id.imgPro);
            this.sliderIcon = (ImageView) view.findViewById(R.id.imgSlider);
            this.titleView = (TextView) view.findViewById(R.id.titleFilter);
            this.backgroundView = view.findViewById(R.id.viewBg);
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, this.titleView);
        }
    }

    public StickerGroupAdapter(Context context, Bitmap bitmap, ArrayList<Stickers> arrayList, int stickerIndex, int groupIndex, StickerCallback stickerCallback) {
        super(arrayList);
        this.context = context;
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        this.thumbnailPadding = (int) context.getResources().getDimension(R.dimen.action_bar_menu_back_padding_3);
        this.inflater = LayoutInflater.from(this.context);
        this.effectManager = new FilterLoader();
        this.effectManager.initCache();
        this.stickers = arrayList;
        this.listener = stickerCallback;
        // The no-argument Handler uses the looper of the thread that builds the adapter, so the
        // delayed re-enable later runs on that thread.
        this.handler = new Handler();
        // A negative index means no preselection; the indices address arrayList and then that
        // group's sticker list.
        if (groupIndex > -1) {
            this.selectedGroup = arrayList.get(groupIndex);
        }
        if (stickerIndex > -1) {
            this.selectedSticker = this.selectedGroup.getStickerList().get(stickerIndex);
        }

    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder groupViewHolder, int position, ExpandableGroup expandableGroup) {
        final Stickers stickers = (Stickers) expandableGroup;
        groupViewHolder.itemView.setTag(stickers);
        groupViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
        // Holders are recycled, so elevation, background and slider are reset on every bind
        // instead of keeping the previous row's state.
        groupViewHolder.itemView.setElevation(this.context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
        groupViewHolder.backgroundView.setVisibility(View.INVISIBLE);
        groupViewHolder.sliderIcon.setVisibility(View.GONE);
        // The badge shows only when purchases are not allowed and this group is paid.
        if(!PurchaseManager.getInstance().isAllowed()) {
            if (stickers.isPaid()) {
                groupViewHolder.proBadge.setVisibility(View.VISIBLE);

            } else {
                groupViewHolder.proBadge.setVisibility(View.GONE);
            }
        } else {
            groupViewHolder.proBadge.setVisibility(View.GONE);
        }
        int padding = this.thumbnailPadding;
        groupViewHolder.thumbnail.setPadding(padding, padding, padding, padding);
        groupViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
        // A null or empty thumbnail URL gets a solid theme-colour drawable, which also replaces
        // any image left from a recycled row.
        if (!TextUtils.isEmpty(stickers.getThumbUrl())) {
            GlideApp.with(this.context).load(stickers.getThumbUrl()).into(groupViewHolder.thumbnail);
        } else {
            groupViewHolder.thumbnail.setImageDrawable(new ColorDrawable(ContextCompat.getColor(this.context, R.color.app_theme_color)));
        }
        groupViewHolder.titleView.setText(stickers.getDisplayName());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int position, ExpandableGroup expandableGroup, int childIndex) {
        final Sticker sticker =  (Sticker) expandableGroup.getItems().get(childIndex);
        // onClick reads both tags: the plain tag as the group and the keyed tag as the child
        // index.
        childViewHolder.itemView.setTag(expandableGroup);
        childViewHolder.itemView.setTag(R.id.adapter_position, Integer.valueOf(childIndex));
        int padding = this.thumbnailPadding;
        childViewHolder.thumbnail.setPadding(padding, padding, padding, padding);
        childViewHolder.itemView.setOnClickListener(this);
        // These values are raw pixels, not dp, so the spacing changes with screen density.
        childViewHolder.itemView.setPadding(4, 4, 10, 10);
        childViewHolder.titleView.setText(sticker.getDisplayName());
        childViewHolder.titleView.setVisibility(View.GONE);
        if(!PurchaseManager.getInstance().isAllowed()) {
            if (sticker.isPaid()) {

                // The badge depends on the selected group: a paid selected group hides every child
                // badge, so the group badge stands for them.
                if (!selectedGroup.isPaid()) {
                    childViewHolder.proBadge.setVisibility(View.VISIBLE);
                } else {
                    childViewHolder.proBadge.setVisibility(View.GONE);
                }

            } else {
                childViewHolder.proBadge.setVisibility(View.GONE);
            }
        } else {
            childViewHolder.proBadge.setVisibility(View.GONE);

        }
        Sticker selected = this.selectedSticker;
        // On a match the row is raised, tinted with the theme colour and given a visible
        // background; otherwise all three are reset for the recycled holder.
        if (selected != null && sticker.getProductImageId().equalsIgnoreCase(selected.getProductImageId())) {
            childViewHolder.itemView.setElevation(this.context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
            childViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.app_theme_color));
            childViewHolder.backgroundView.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
            childViewHolder.itemView.setElevation(this.context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
            childViewHolder.backgroundView.setVisibility(View.INVISIBLE);
        }
        GlideApp.with(this.context).load(sticker.getThumbUrl()).into(childViewHolder.thumbnail);

        childViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignore repeated taps for a short moment
                v.setEnabled(false);
                // The thumbnail stays disabled for 100 ms, so a second tap in that window is
                // dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 100);
                // Purchases not allowed plus a paid sticker or a paid selected group opens the
                // purchase sheet, and the selection stays unchanged.
                if(!PurchaseManager.getInstance().isAllowed() && (sticker.isPaid() || selectedGroup.isPaid())) {
                    new ReferralBottomSheet(context).showDefaultPurchaseSheet(Constants.PurchaseIntentType.BACKDROP_ALBUM);
                }else{

                    selectedSticker = sticker;

                    if (selectedGroup != null) {
                        // indexOf gives -1 when the sticker is not in the selected group, and the
                        // listener still receives that -1.
                        selectedIndex = selectedGroup.getItems().indexOf(sticker);
                        if (listener != null) {
                            listener.onStickerAt(selectedIndex, selectedGroup);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        // The cast fails with ClassCastException unless the RecyclerView uses a
        // LinearLayoutManager; scrolling is skipped while this is null.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Expands and scrolls to a group that was preselected in the constructor, because no
        // layout manager existed before attachment.
        Stickers stickers = this.selectedGroup;
        if (stickers != null) {
            toggleGroup(stickers);
            scrollToGroup(this.selectedGroup);
        }
    }

    /**
     * A null group clears the sticker but skips group selection and scrolling. An out-of-range
     * index keeps the previous sticker and still stores the index. For example, index 5 on a
     * 3-sticker group leaves selectedSticker unchanged and scrolls with offset 5.
     */
    public void setSelection(int index, Stickers stickers) {
        this.selectedIndex = index;
        if (stickers == null) {
            this.selectedSticker = null;
        } else if (index >= 0 && index < stickers.getStickerList().size()) {
            this.selectedSticker = stickers.getStickerList().get(index);
        }
        if (stickers != null) {
            selectGroup(stickers);
            scrollToSticker(stickers, this.selectedIndex);
        }
        // Rebinds every row so the highlight follows the new selectedSticker.
        notifyDataSetChanged();
    }

    private void scrollToGroup(Stickers stickers) {
        scrollToSticker(stickers, 0);
    }

    /**
     * Searches the group list linearly by product id, ignoring case, and scrolls to the match
     * index plus offset, pinned to the top edge. A group found at index 3 with offset 2 brings row
     * 5 to the top. With no match, position stays 0 and only the offset is used.
     */
    private void scrollToSticker(Stickers stickers, int offset) {
        ArrayList<Stickers> arrayList = this.stickers;
        if (arrayList != null) {
            int position = 0;
            int index = 0;
            while (true) {
                if (index >= arrayList.size()) {
                    break;
                } else if (this.stickers.get(index).getProductId().equalsIgnoreCase(stickers.getProductId())) {
                    position = index;
                    break;
                } else {
                    index++;
                }
            }
            LinearLayoutManager linearLayoutManager = this.layoutManager;
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(position + offset, 0);
            }
        }
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupViewHolder(this.inflater.inflate(R.layout.view_effect_listview_group_item, viewGroup, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        return new ChildViewHolder(this.inflater.inflate(R.layout.view_effect_listview_item, viewGroup, false));
    }

    @Override
    public boolean onGroupClick(int position) {
        // Always returns true. When the group is collapsed, it becomes selected and is scrolled
        // to; otherwise it is collapsed.
        ExpandableGroup group = getExpandableGroup(position);
        if (!isGroupExpanded(position)) {
            Stickers stickers = (Stickers) group;
            selectGroup(stickers);
            scrollToGroup(stickers);
        } else {
            // Collapsing leaves selectedGroup as it was, so badge and tap rules still refer to it.
            collapseGroup(group);
        }
        return true;
    }

    /**
     * Collapses every other expanded group, compared by product id ignoring case, before
     * storing and expanding this group.
     */
    private void selectGroup(Stickers stickers) {
        ArrayList<Stickers> arrayList = this.stickers;
        if (arrayList != null) {
            for (int index = 0; index < this.stickers.size(); index++) {
                Stickers other = this.stickers.get(index);
                // Ids are compared, not objects, so an expanded group sharing the new group's
                // product id stays open.
                if (isGroupExpanded(other) && !other.getProductId().equalsIgnoreCase(stickers.getProductId())) {
                    collapseGroup(other);
                }
            }
        }
        // Stored before expanding, so rows bound during the expansion already see the new group.
        this.selectedGroup = stickers;
        expandGroup(stickers);
    }

    /**
     * Only the sticker is cleared; selectedGroup and selectedIndex keep their values.
     */
    public void clearSelection() {
        this.selectedSticker = null;
        notifyDataSetChanged();
    }

    /**
     * Handles taps on a whole child row, using the tags set in onBindChildViewHolder.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Stickers stickers = (Stickers) view.getTag();
        if (stickers != null) {
            if (this.selectedGroup != stickers) {
                this.selectedGroup = stickers;
            }
            // Only the index changes here; the highlight in binding follows selectedSticker, which
            // this handler leaves unchanged.
            this.selectedIndex = ((Integer) view.getTag(R.id.adapter_position)).intValue();
            notifyDataSetChanged();
        }
    }
}
