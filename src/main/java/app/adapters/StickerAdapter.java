/*
 * Shows sticker packs in an expandable RecyclerView list: each header is a pack and its children
 * are stickers whose thumbnails Glide loads from URLs. A pack and sticker can be preselected
 * through the constructor or setGroups, then expanded and scrolled to once the adapter is
 * attached. Tapping a header reports the pack to the StickerSelectCallback and either opens it
 * alone or collapses it. Tapping a sticker image opens the purchase sheet for locked content, or
 * records the sticker, reports its index and rebinds. selectedGroup, selectedSticker and
 * selectedIndex are shared by the click handlers, selectChild and binding.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import app.callback.StickerSelectCallback;
import app.core.FilterLoader;
import app.glide.GlideApp;

public class StickerAdapter extends com.expandablerecyclerview.ExpandableRecyclerViewAdapter<StickerAdapter.GroupViewHolder, StickerAdapter.ItemViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Selection state: the open pack, the chosen sticker and its index in that pack. Binding
     * highlights by selectedSticker; the index is what gets reported and used for scrolling.
     */
    private Stickers selectedGroup;
    private Sticker selectedSticker;
    private int selectedIndex = 0;
    /**
     * When true, attaching skips restoring the preselected pack; each header tap resets it to
     * false.
     */
    private boolean skipScroll;

    private StickerSelectCallback selectionListener;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private ArrayList<Stickers> groups;

    private FilterLoader thumbnailCache;

    /**
     * super receives the list first so the base adapter has the groups; setGroups then stores the
     * same list and applies any preselection. A stickerGroupPosition of -1 means no preselection,
     * otherwise both positions must be valid indexes. The listener is assigned after setGroups,
     * which does not use it.
     */
    public StickerAdapter(Context context, ArrayList<Stickers> stickerGroups, int stickerGroupPosition, int childPosition, StickerSelectCallback selectionListener) {
        super(stickerGroups);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thumbnailCache = new FilterLoader();
        this.thumbnailCache.initCache();

        setGroups(stickerGroups, stickerGroupPosition,childPosition);
        this.selectionListener = selectionListener;
    }

    /**
     * Packs whose product id differs, ignoring case, are collapsed; the chosen pack then becomes
     * selectedGroup and is expanded.
     */
    private void selectGroup(Stickers selectedGroup) {
        if (groups != null) {
            // Collapse all other groups
            for (int i = 0; i < groups.size(); i++) {
                Stickers group = groups.get(i);
                if (isGroupExpanded(group) && !group.getProductId().equalsIgnoreCase(selectedGroup.getProductId())) {
                    collapseGroup(group);
                }
            }
        }

        this.selectedGroup = selectedGroup;
        expandGroup(selectedGroup);
    }

    /**
     * Scrolls to the matched pack's group index plus index, with zero offset; if no product id
     * matches, counting starts at 0. A pack at group index 2 with index 3 scrolls to adapter
     * position 5. The group index equals the flat position only while the packs above are
     * collapsed, which selectGroup arranges beforehand.
     */
    private void scrollToGroup(Stickers selectedGroup,int index) {
        if (groups != null) {
            int groupIndexToScroll = 0;
            for (int i = 0; i < groups.size(); i++) {
                Stickers g = groups.get(i);
                if (g.getProductId().equalsIgnoreCase(selectedGroup.getProductId())) {
                    groupIndexToScroll = i;
                    break;
                }
            }
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(groupIndexToScroll + index, 0);
            }
        }
    }

    private void scrollToGroupStart(Stickers selectedGroup) {
        scrollToGroup(selectedGroup,0);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Restores a preselection from setGroups once a layout manager exists, since scrolling
        // needs it.
        if (this.selectedGroup != null && !skipScroll) {
            try {
                expandGroup(this.selectedGroup);
                scrollToGroupStart(this.selectedGroup);
            } catch (RuntimeException e) {
                // Restoring the expanded group is best effort
            }
        }
    }

    /**
     * The listener hears every header tap, before expansion changes, whether the pack then opens
     * or closes.
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        skipScroll=false;
        ExpandableGroup group = getExpandableGroup(flatPos);
        if (selectionListener != null)
            selectionListener.onStickerChosen((Stickers) group);

        if (!isGroupExpanded(flatPos)) {
            selectGroup((Stickers) group);
            scrollToGroupStart((Stickers) group);
        } else {
            collapseGroup(group);
        }
        return true;
    }


    @Override
    public void onBindChildViewHolder(StickerAdapter.ItemViewHolder holder, int stickerPosition, ExpandableGroup group, int childIndex) {

        Sticker sticker = (Sticker) group.getItems().get(childIndex);


        holder.itemView.setTag(group);
        holder.itemView.setTag(R.id.adapter_position, childIndex);
        holder.itemView.setOnClickListener(this);
        holder.titleText.setText(sticker.getDisplayName());

        // Sticker titles are set but always hidden.
        holder.titleText.setVisibility(View.GONE);

        // The badge is hidden when purchases allow access, the sticker is free, or the selected
        // pack is paid. The pack check reads selectedGroup, not the group being bound, so this
        // bind needs a selected pack.
        if (PurchaseManager.getInstance().isAllowed() || !sticker.isPaid() || selectedGroup.isPaid()) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        // Stickers match on product image id ignoring case, so the same image shows as selected in
        // any pack that lists it.
        if (selectedSticker != null && sticker.getProductImageId().equalsIgnoreCase(selectedSticker.getProductImageId())) {
            holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
            holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.app_theme_color));
            holder.backgroundView.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
            holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
            holder.backgroundView.setVisibility(View.INVISIBLE);
        }


        GlideApp.with(context)
                .load(sticker.getThumbUrl())
                .into(holder.filterImage);


        // Taps on the image take this path instead of onClick, which only receives taps on the
        // rest of the row.
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked when purchases do not allow access and either the sticker or the selected
                // pack is paid; the purchase sheet opens and the selection stays as it was.
                if (!PurchaseManager.getInstance().isAllowed() && (sticker.isPaid() || selectedGroup.isPaid())) {
                    ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(context);
                    referralBottomSheet.showDefaultPurchaseSheet(Constants.PurchaseIntentType.BACKDROP_ALBUM);
                } else {
                    selectedSticker = sticker;
                    if (selectedGroup != null) {
                        // indexOf gives -1 if the sticker is not in the selected pack, and the
                        // listener receives that -1.
                        selectedIndex = selectedGroup.getItems().indexOf(sticker);
                        if (selectionListener != null)
                            selectionListener.onStickerSelected(selectedIndex, selectedGroup);
                    }
                    notifyDataSetChanged();
                }
            }
        });

    }


    @Override
    public void onBindGroupViewHolder(StickerAdapter.GroupViewHolder holder, int groupNumber, ExpandableGroup group) {

        Stickers stickers = (Stickers) group;
        holder.itemView.setTag(stickers);
        holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));
        holder.itemView.setElevation(context.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_normal));
        holder.backgroundView.setVisibility(View.INVISIBLE);
        holder.sliderImage.setVisibility(View.GONE);

        // Paid packs show the badge unless purchases allow access; the first header overrides this
        // below.
        if (PurchaseManager.getInstance().isAllowed() || !stickers.isPaid()) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        holder.titleText.setTextColor(ContextCompat.getColor(this.context, R.color.generic_text_color));

        // An empty or null thumb URL falls back to a theme-color fill.
        if (!TextUtils.isEmpty(stickers.getThumbUrl())) {
            GlideApp.with(context)
                    .load(stickers.getThumbUrl())
                    .into(holder.filterImage);
        } else {
            holder.filterImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.app_theme_color)));
        }
        // The first pack shows its rank as a drawable resource in the small image and shows the
        // badge whenever access is not allowed. Its large image is INVISIBLE, so it still takes up
        // space. Other packs reset these views, since holders are recycled.
        if (groupNumber == 0) {

            if (!PurchaseManager.getInstance().isAllowed()) holder.proBadge.setVisibility(View.VISIBLE);

            holder.smallFilterImage.setVisibility(View.VISIBLE);
            holder.filterImage.setVisibility(View.INVISIBLE);
            holder.smallFilterImage.setImageResource(stickers.getRank());

        } else {

            holder.smallFilterImage.setVisibility(View.GONE);
            holder.filterImage.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(stickers.getDisplayName());
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View stickersListItem = inflater.inflate(R.layout.view_effect_listview_item, parent, false);
        return new ItemViewHolder(stickersListItem);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View backdropGroupListItem = inflater.inflate(R.layout.view_effect_listview_group_item, parent, false);
        return new GroupViewHolder(backdropGroupListItem);
    }

    /**
     * Row taps outside the image set the selected pack and index from the row tags, leave
     * selectedSticker and the listener untouched, then rebind.
     */
    @Override
    public void onClick(View view) {
        Stickers stickers = (Stickers) view.getTag();

        if (stickers != null) {
            if (selectedGroup != stickers) {
                selectedGroup = stickers;
            }

            selectedIndex = (int) view.getTag(R.id.adapter_position);

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list used for selection lookups. When stickerGroupPosition is above -1, it
     * preselects that pack and the sticker at childPosition; an out-of-range value makes get throw
     * IndexOutOfBoundsException. Expanding and scrolling to the preselection happen in
     * onAttachedToRecyclerView.
     */
    public void setGroups(ArrayList<Stickers> groups, int stickerGroupPosition,int childPosition) {
        this.groups = groups;
        if (stickerGroupPosition > -1) {
            this.selectedGroup = this.groups.get(stickerGroupPosition);
            this.selectedIndex = childPosition;
            this.selectedSticker = this.selectedGroup.getItems().get(childPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * A null pack clears selectedSticker and skips expanding and scrolling. An out-of-range
     * position still sets selectedIndex but keeps the previous selectedSticker. A non-null pack is
     * opened alone and scrolled to, using the position as the extra offset.
     */
    public void selectChild(int stickerPosition, Stickers groups) {
        this.selectedIndex = stickerPosition;
        if (groups == null) {
            selectedSticker = null;
        } else if (stickerPosition >= 0 && stickerPosition < groups.getStickerList().size()) {
            selectedSticker = groups.getStickerList().get(stickerPosition);
        }
        if (groups != null){
            selectGroup(groups);
            scrollToGroup(groups,selectedIndex);
        }
        notifyDataSetChanged();
    }


    public class GroupViewHolder extends com.expandablerecyclerview.viewholders.GroupViewHolder {

        public ImageView filterImage;
        public ImageView sliderImage;
        public ImageView proBadge;

        public TextView titleText;
        public View backgroundView;
        public View paddingView;
        public ImageView smallFilterImage;

        public GroupViewHolder(View itemView) {
            super(itemView);

            filterImage = itemView.findViewById(R.id.imgFilter);
            smallFilterImage = itemView.findViewById(R.id.imgFilterSmall);
            proBadge = itemView.findViewById(R.id.imgPro);
            sliderImage = itemView.findViewById(R.id.imgSlider);
            titleText = itemView.findViewById(R.id.titleFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            paddingView = itemView.findViewById(R.id.paddingView);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
        }

        @Override
        public void expand() {
            super.expand();
        }
    }

    public class ItemViewHolder extends com.expandablerecyclerview.viewholders.ChildViewHolder {

        public ImageView filterImage;
        public ImageView sliderImage;
        public ImageView proBadge;

        public TextView titleText;
        public View backgroundView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            filterImage = itemView.findViewById(R.id.imgFilter);
            proBadge = itemView.findViewById(R.id.imgPro);
            sliderImage = itemView.findViewById(R.id.imgSlider);
            titleText = itemView.findViewById(R.id.titleFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleText);
        }
    }
}
