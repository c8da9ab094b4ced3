/*
 * Binds a home template section: a titled header over a horizontal row of template thumbnails
 * taken from the section's TemplateCategory. bind stores the section, sets the title and new
 * badge, sizes the row with computeItemSize, and hands the templates to the list, using this class
 * as the item binder. The binder sizes each thumbnail by the template's aspect ratio and tags the
 * item with its category and position. Clicks then take one of two paths: see-all builds a
 * TemplatizerBuilder and opens the cutout fragment, while an item click goes through openTemplate.
 */
package app.home.sections;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.HomePageTemplateProductsModel;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.TemplatizerBuilder;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.view.FilterItemViewHolder;
import com.lanmero.view.TemplatizerRecyclerView;

import app.analytics.AnalyticsTracker;
import app.databinding.TemplateHomeItemBinding;
import com.lanmero.util.Utils;
import app.glide.GlideApp;
import app.history.TemplatizerHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplateSectionHolder extends SectionHolder
        implements View.OnClickListener, TemplatizerRecyclerView.ItemBinder {
    private TemplateHomeItemBinding binding;
    /**
     * Set by bind and read by the item binder, so items always come from the section bound last.
     */
    private HomePageTemplateProductsModel.Section section;
    private final LayoutInflater inflater;
    /**
     * The row height from the last bind; the binder derives each thumbnail's frame size from it.
     */
    private int itemSize;

    public TemplateSectionHolder(TemplateHomeItemBinding itemBinding) {
        super(itemBinding);
        binding = itemBinding;
        inflater = LayoutInflater.from(getActivity());
        binding.setVisible(LanmeroApplication.getInstance().isEnglishLocale());
        // Template-home mode, the layout manager and the adapter are set once here and never
        // changed by bind.
        binding.horizontalList.setTemplateHomeMode();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
        binding.horizontalList.setLayoutManager(layoutManager);
        binding.horizontalList.setAdapter(binding.horizontalList.getOrCreateAdapter(getActivity(), 0));

        binding.label.setOnClickListener(this);
        binding.icon.setOnClickListener(this);
    }

    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {
        // A null section leaves the previously bound content in place.
        if (section == null) {
            return;
        }

        this.section = section;
        TemplateCategory category = section.getStoreProduct();

        // The category's tag title is used when the localized title is null or empty.
        String title = !TextUtils.isEmpty(section.getLocalizedTitle()) ? section.getLocalizedTitle() : category.getTagTitle();
        binding.headerText.setText(title);

        itemSize = computeItemSize(section);

        binding.horizontalList.getLayoutParams().height = itemSize;

        binding.icNew.setVisibility(category.isNew() ? View.VISIBLE : View.GONE);
        // The category is stored under the see_all key, which is where onClick reads it for
        // see-all clicks.
        binding.label.setTag(R.id.see_all, category);
        binding.icon.setTag(R.id.see_all, category);

        binding.horizontalList.setTemplates(category.getTemplates(), category.getTemplates().size(), this);
    }

    /**
     * Row height in px, from the screen width minus the horizontal margin (spaceWidth) and a 12dp
     * gap. For example, with a 1080 px screen, a 48 px margin and a 36 px gap, spaceWidth is 1032.
     * Format 2 then gives (1032 - 108) / 3.25 = 284, and format 1 gives (1032 - 36) * 0.5625 / 1.5
     * = 373.
     */
    private int computeItemSize(HomePageTemplateProductsModel.Section section) {
        int screenWidth = Utils.getScreenWidth(inflater.getContext());
        int activity_horizontal_margin = getActivity().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int spaceWidth = screenWidth - activity_horizontal_margin;
        int spaceinBetween = getActivity().getResources().getDimensionPixelSize(R.dimen.dp12);
        TemplateCategory category = section.getStoreProduct();
        // Remove-bg rows fit three frames with two gaps after a further margin, plus room for a
        // title; with the numbers above and 90 px for dimen_30dp this is (1032 - 48 - 72) / 3 =
        // 304, plus 90 = 394.
        if (isRemoveBgSection(section)) {
            int removePadding = getActivity().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            int frameWidth = (int) ((spaceWidth - removePadding - spaceinBetween * 2.0) / 3.0);
            return frameWidth + getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
        }
        // Any format other than 1, 2 or 3 falls to the default formula.
        switch (category.getFormat()) {
            case 1:
                return (int) ((spaceWidth - spaceinBetween * 1.0) * 0.5625 / 1.5);
            case 2:
                return (int) ((spaceWidth - spaceinBetween * 3.0) / 3.25);
            case 3:
                return (int) ((spaceWidth - spaceinBetween * 2.0) * 1.7777778f / 2.8f);
            default:
                return (int) ((spaceWidth - spaceinBetween * 3.0) * 1.7777778f / 4.06f);
        }
    }

    @Override
    public View bind(int position, int viewPosition, RecyclerView.ViewHolder viewholder) {
        if (viewholder instanceof FilterItemViewHolder) {
            FilterItemViewHolder view = (FilterItemViewHolder) viewholder;
            TemplateCategory category = section.getStoreProduct();
            Template ph = category.getTemplate(viewPosition);
            view.imageView.setVisibility(View.VISIBLE);
            // Remove-bg rows subtract the title allowance added in computeItemSize, so the image
            // matches the computed frame width.
            int frameSize = itemSize;
            if (isRemoveBgSection(section)) {
                frameSize = itemSize - getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
                if (view.title != null) {
                    view.title.setText(ph.getDisplayNameText());
                    view.title.setVisibility(View.VISIBLE);
                }
                // The border is shown for a single product image id and hidden for all others,
                // which also resets recycled holders.
                if (ph.getProductImageId() == 72423) {
                    view.frameBorder.setVisibility(View.VISIBLE);
                } else {
                    view.frameBorder.setVisibility(View.GONE);
                }
            }
            view.imageView.getLayoutParams().height = frameSize;
            // The width is the height divided by the template's aspect; for example, a 284 px
            // frame with aspect 0.5 is 568 px wide.
            view.imageView.getLayoutParams().width = (int) ((float) frameSize / category.getTemplate(viewPosition).getAspect());
            // Backdrop categories skip the pro badge update entirely.
            if (!isBackdropCategory(category))
                view.proIcon.setVisibility(ph.isPro() && (!PurchaseManager.getInstance().isAllowed()) ? View.VISIBLE : View.GONE);


            GlideApp.with(inflater.getContext())
                    .load(ph.getThumbUrl())
                    .apply(new RequestOptions().transform(new RoundedCorners(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.dp12))))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.rounded_corner_selected_12dp)
                    .into(view.imageView);

            viewholder.itemView.setOnClickListener(this);
            // The plain tag is the position; openTemplate reads the category and position under
            // their id keys instead.
            viewholder.itemView.setTag(viewPosition);
            viewholder.itemView.setTag(R.id.id_stickers, category);
            viewholder.itemView.setTag(R.id.id_position, viewPosition);
        }
        return viewholder.itemView;
    }

    /**
     * Reads the category and position tags that the binder set, and stamps the category's product
     * id onto the template object before use. Backdrop categories log an event and open the
     * templatizer with a builder. Every other category starts through
     * TemplatizerHelper.startHomeTemplate.
     */
    public void openTemplate(View v) {
        TemplateCategory category = (TemplateCategory) v.getTag(R.id.id_stickers);
        int position = (int) v.getTag(R.id.id_position);
        Template template = category.getTemplates().get(position);
        template.setCategoryId(category.getProductId());
        if (position >= 0) {

            if (isBackdropCategory(category)) {
                AnalyticsTracker.getInstance().logTypedEvent(getActivity().getResources().getString(R.string.ga_action_remove_bg),
                        category.getGaName() + "-" + category.getTagId(), getActivity().getResources().getString(R.string.ga_templatizer));

                TemplatizerBuilder builder = new TemplatizerBuilder()
                        .setTemplate(template)
                        .setProductId(category.getProductId())
                        .setTagId(category.getTagId())
                        .setGaName(category.getGaName())
                        .setDisplayName(category.getDisplayName());

                getActivity().openTemplatizer(builder.build());
            } else {
                new TemplatizerHelper().startHomeTemplate(category.getGaName(), category.getTemplates().get(position), getActivity(), true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All see-all branches open the cutout fragment and differ only in the builder. Backdrop
        // clears the app's processed bitmap and applies the cutout paywall flag. Promo keeps the
        // category tag id and disables editing. Every other category uses tag id -1 and also
        // disables editing.
        if (v.getId() == R.id.ic_see_all || v.getId() == R.id.tv_see_all) {
            TemplateCategory category = (TemplateCategory) v.getTag(R.id.see_all);

            if (isBackdropCategory(category)) {
                LanmeroApplication.getInstance().setProcessedBitmap2(null);
                TemplatizerBuilder builder = new TemplatizerBuilder()
                        .setTagId(category.getTagId())
                        .setProductId(category.getProductId())
                        .setPaywall(TemplatizerHelper.isCutoutPaywalled())
                        .setDisplayName(category.getDisplayName())
                        .setPlacement(category.getPlacement())
                        .setGaName(category.getGaName());
                TemplatizerHelper.openCutoutFragment(getActivity(), builder.build());
            } else if(isPromoCategory(category)) {
                TemplatizerBuilder builder = new TemplatizerBuilder()
                        .setTagId(category.getTagId())
                        .setProductId(category.getProductId())
                        .setDisplayName(category.getDisplayName())
                        .setEditable(false)
                        .setPlacement(category.getPlacement())
                        .setGaName(category.getGaName());
                TemplatizerHelper.openCutoutFragment(getActivity(), builder.build());
            } else {
                TemplatizerBuilder builder = new TemplatizerBuilder()
                        .setTagId(-1)
                        .setProductId(category.getProductId())
                        .setDisplayName(category.getDisplayName())
                        .setEditable(false)
                        .setPlacement(category.getPlacement())
                        .setGaName(category.getGaName());
                TemplatizerHelper.openCutoutFragment(getActivity(), builder.build());
            }
            return;
        }
        // Every click that is not a see-all click is treated as a template item.
        openTemplate(v);
    }

    public static TemplateSectionHolder create(LayoutInflater inflater) {
        return new TemplateSectionHolder(TemplateHomeItemBinding.inflate(inflater));
    }

    private boolean isBackdropCategory(TemplateCategory category) {
        // Subcategory id 200 is what this class treats as backdrop, which changes both the pro
        // badge and the click handling.
        return category.getSubCategoryId() == 200;
    }

    private boolean isRemoveBgSection(HomePageTemplateProductsModel.Section section) {
        // The section type string decides remove-bg sizing, titles and frame borders, separately
        // from the category's own ids.
        return "removebg".equals(section.getType());
    }

    private boolean isPromoCategory(TemplateCategory category) {
        return category.getSubCategoryId() == 201;
    }
}
