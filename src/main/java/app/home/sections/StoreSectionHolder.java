/*
 * Binds a home store section: a header plus a one-row horizontal list of sticker thumbnails. The
 * constructor attaches the list's adapter and layout manager once. bind stores the section, picks
 * a list mode from the section's primary category id, sizes the row and pushes the image count.
 * The list calls back into the item binder, which reads thumbnails from the stored section by
 * position. A single click handler serves both the header views and the items: see-all clicks open
 * the template store, and item clicks open either the purchase screen or the sticker editor.
 */
package app.home.sections;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.UrlTypes.TYPE;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.models.HomePageTemplateProductsModel.Section;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.FilterItemViewHolder;
import com.lanmero.view.TemplatizerRecyclerView;
import com.lanmero.view.stickers.Sticker;

import app.analytics.AnalyticsTracker;
import app.databinding.TemplateHomeItemBinding;
import com.lanmero.util.Utils;
import app.glide.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StoreSectionHolder extends SectionHolder
        implements View.OnClickListener, TemplatizerRecyclerView.ItemBinder {
    /**
     * Recomputed on each bind; used both as the row height and as the side of every square
     * thumbnail.
     */
    private int itemSize;
    private TemplateHomeItemBinding binding;
    /**
     * Set by bind and read by the item binder, so items always come from the section bound last.
     */
    private Section section;
    private final TemplatizerRecyclerView.TemplateAdapter adapter;
    private final LayoutInflater inflater;

    public StoreSectionHolder(TemplateHomeItemBinding itemBinding) {

        super(itemBinding);
        this.binding = itemBinding;
        binding.setVisible(LanmeroApplication.getInstance().isEnglishLocale());
        inflater = LayoutInflater.from(getActivity());
        binding.setVisible(LanmeroApplication.getInstance().isEnglishLocale());

        // The adapter is obtained once here and reused across every later bind of this holder.
        adapter = binding.horizontalList.getOrCreateAdapter(getActivity(), 0);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        binding.horizontalList.setLayoutManager(layoutManager);
        binding.horizontalList.setAdapter(adapter);

        // The header label and icon share this listener; onClick tells them apart from items by
        // view id.
        binding.label.setOnClickListener(this);
        binding.icon.setOnClickListener(this);
    }

    @Override
    public void bind(Section section) {
        // A null section leaves the previously bound content in place.
        if (section == null) {
            return;
        }

        this.section = section;
        // The mode is chosen by primary category id: backdrop uses template-home mode, lottie uses
        // featured mode, and every other type uses store-home mode.
        if (isBackdropSection(section)) {
            binding.horizontalList.setTemplateHomeMode();
        } else if (isLottieSection(this.section)) {
            binding.horizontalList.setFeaturedMode();
        } else {
            binding.horizontalList.setStoreHomeMode();
        }

        // For example, a 1080 px screen with a 162 px margin gives (1080 - 162) / 3.25 = 282.46,
        // truncated to 282 px.
        itemSize = (int) ((float) (Utils.getScreenWidth(getActivity()) - getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_54dp)) / 3.25f);
        binding.horizontalList.getLayoutParams().height = itemSize;

        binding.headerText.setText(section.getLocalizedTitle());
        binding.icNew.setVisibility(section.isNew() ? View.VISIBLE : View.GONE);

        // Both the adapter and the list get the same image count, so the binder's viewPosition
        // stays within the image list.
        adapter.setItemCount(section.getStoreProductImages().size());
        binding.horizontalList.setCountWithBinder(section.getStoreProductImages().size(), this);
        // onClick casts the plain tag to Section, so the header views must carry the section.
        binding.label.setTag(section);
        binding.icon.setTag(section);

    }

    @Override
    public View bind(int position, int viewPosition, RecyclerView.ViewHolder viewholder) {
        // Only FilterItemViewHolder rows are filled; any other holder is returned untouched.
        if (viewholder instanceof FilterItemViewHolder) {
            Sticker ph = section.getStoreProductImages().get(viewPosition);
            // This plain tag is overwritten by the section further down; the position survives
            // only under the id_position key.
            viewholder.itemView.setTag(viewPosition);
            FilterItemViewHolder view = (FilterItemViewHolder) viewholder;
            // The pro badge shows only for a pro sticker while purchases are not allowed.
            view.proIcon.setVisibility(ph.isPro() && (!PurchaseManager.getInstance().isAllowed()) ? View.VISIBLE : View.GONE);
            view.imageView.setVisibility(View.VISIBLE);

            // Elements sections load the video thumbnail URL; every other type loads the still
            // thumbnail.
            GlideApp.with(inflater.getContext())
                    .load(isElementsSection(section) ? ph.getVideoThumbUrl() : ph.getThumbUrl())
                    .apply(new RequestOptions().transform(new RoundedCorners(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp12))))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.rounded_corner_selected_12dp)
                    .into(view.imageView);

            viewholder.itemView.setOnClickListener(this);
            viewholder.itemView.setTag(R.id.id_position, viewPosition);
            // Tagging with the section lets item clicks share the header's Section cast in
            // onClick.
            viewholder.itemView.setTag(section);
            view.imageView.getLayoutParams().height = itemSize;
            view.imageView.getLayoutParams().width = itemSize;
        }
        return viewholder.itemView;
    }

    @Override
    public void onClick(View v) {
        Section section2 = (Section) v.getTag();
        String fxName = typeName(section2.getPrimaryCategoryId());

        // Views with either see-all id open the store; any other clicked view is treated as an
        // item and read through its id_position tag.
        if (v.getId() == R.id.ic_see_all || v.getId() == R.id.tv_see_all) {
            AnalyticsTracker.getInstance().logValuedEvent("ActionHomeStore",
                    section2.getGaName() + " - " + fxName + " - View_All", !isVideoSection(section2) ? "Store" : "VideoStore", fxName);

            Intent intent = new Intent(getActivity(), TemplateStoreActivity.class);
            // Backdrop sections open the store on the backdrop option; every other type opens it
            // on the template-sticker option.
            intent.putExtra("param1", isBackdropSection(section2) ? FilterCreater.OptionType.BACKDROP : FilterCreater.OptionType.TEMPLATE_STICKER);
            intent.putExtra("is_store_home", true);
            intent.putExtra("deeplink_product_id", section2.getDeeplinkProductId());
            getActivity().launchActivityForResult(intent, 1018);

        } else {
            AnalyticsTracker.getInstance().logValuedEvent("ActionHomeStore",
                    section2.getGaName() + " - " + fxName,
                    !isVideoSection(section2) ? "Store" : "VideoStore", fxName);

            openSticker(section2, (Integer) v.getTag(R.id.id_position));
        }
    }

    /**
     * A pro sticker without purchase rights opens the purchase screen for the home-store
     * placement; otherwise the editor opens with the sticker and its index.
     */
    private void openSticker(Section section, int i) {
        Sticker sticker = section.getStoreProductImages().get(i);
        if (sticker.isPro() && !PurchaseManager.getInstance().isAllowed()) {
            getActivity().openPurchaseByType(Constants.PurchaseIntentType.HOME_STORE);
        } else {
            getActivity().openStickerEditor(sticker, i);
        }
    }

    /**
     * Maps a primary category id to a readable type name for analytics; checks run in order, the
     * first match wins, and an id matching none gives "Unknown".
     */
    private String typeName(int ordinal) {
        if (ordinal == TYPE.sticker.getType()) {
            return "Sticker";
        }
        if (ordinal == TYPE.backdrop.getType()) {
            return "Backdrop";
        }
        if (ordinal == TYPE.effect.getType()) {
            return "Effect";
        }
        if (ordinal == TYPE.frame.getType()) {
            return "Frame";
        }
        if (ordinal == TYPE.frame.getType()) {
            return "Frame";
        }
        if (ordinal == TYPE.lottie.getType()) {
            return "Lottie";
        }
        if (ordinal == TYPE.elements.getType()) {
            return "Elements";
        }
        return "Unknown";
    }

    public static StoreSectionHolder create(LayoutInflater inflater) {
        return new StoreSectionHolder(TemplateHomeItemBinding.inflate(inflater));
    }

    private boolean isBackdropSection(Section section) {
        return section.getPrimaryCategoryId() == TYPE.backdrop.getType();
    }

    private boolean isElementsSection(Section section) {
        return section.getPrimaryCategoryId() == TYPE.elements.getType();
    }

    private boolean isLottieSection(Section section) {
        return section.getPrimaryCategoryId() == TYPE.lottie.getType();
    }

    /**
     * Lottie and elements sections count as video, which switches the analytics category to
     * "VideoStore".
     */
    private boolean isVideoSection(Section section) {
        return (section.getPrimaryCategoryId() == TYPE.lottie.getType() ||
                section.getPrimaryCategoryId() == TYPE.elements.getType());
    }

}
