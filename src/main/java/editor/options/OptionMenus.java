/*
 * Turns the editor's current selection into ordered lists of FilterOption entries. Each entry
 * pairs a FilterCreater.OptionType with a localized label and, in most menus, a drawable.
 * optionsFor picks a per-layer builder from the category type and, for photo categories, from
 * fields of the SvgImageItem's box; every per-layer builder then appends the shared tail from
 * buildLayerActions. buildSubOptions and buildFilterOptions produce the second-level lists for a
 * chosen tool, and two loaders parse bundled JSON raw resources with Gson. Every builder reads its
 * strings through the LanmeroApplication singleton, so that instance must exist before any call.
 */
package editor.options;

import android.content.Context;

import app.math.TemplateEditor;
import com.google.gson.Gson;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.BatchResizeCategory;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static builders for the per-layer option menus in the template editor.
 * Method groups:
 * <ul>
 *   <li><b>Main menus</b> – {@link #buildMainOptions}, {@link #buildLayerActions};</li>
 *   <li><b>Layer-type menus</b> – {@link #buildTextOptions}, {@link #buildShapeOptions},
 *       {@link #buildIllustrationOptions}, {@link #buildStickerOptions},
 *       {@link #buildImageOptions}, {@link #buildMaskOptions};</li>
 *   <li><b>Sub-menus</b> – {@link #buildSubOptions} (font, transform, shadow, …),
 *       {@link #buildFilterOptions} (selfie filter list);</li>
 *   <li><b>Dispatcher</b> – {@link #optionsFor(FilterCreater.OptionType, DrawItem)}
 *       maps a category type to the right builder;</li>
 *   <li><b>Resources</b> – {@link #loadResizeCategories}, {@link #loadBatchResizeCategory},
 *       {@link #getCategoryTitle};</li>
 * </ul>
 */
public class OptionMenus {

    // ── Main tab ──────────────────────────────────────────────────────────

    /**
     * Builds the option menu for a template background.
     * Image backgrounds get blur, adjustment and filter; others get a fill color.
     */
    public static List<FilterOption> buildMainOptions(boolean isImageType) {
        // A new list is created on every call, so a caller can reorder or trim the result without
        // affecting any other menu.
        List<FilterOption> options = new ArrayList<>();
        // Labels are looked up at call time rather than cached, so a rebuilt menu follows the
        // current locale's resources.
        Context context = LanmeroApplication.getInstance().getAppContext();
        // REPLACE is always entry 0, whichever kind of background is shown.
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        // A non-image background gets two entries (replace, color fill) and an image background
        // gets four (replace, blur, adjustment, filter). Unlike the layer menus, no layer-action
        // tail is appended here.
        if (!isImageType) {
            options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                    context.getResources().getString(R.string.color_fill),
                    R.drawable.ic_template_color));
        } else {
            options.add(new FilterOption(FilterCreater.OptionType.BLUR,
                    context.getResources().getString(R.string.string_blurr),
                    R.drawable.ic_template_blur));
            options.add(new FilterOption(FilterCreater.OptionType.ADJUSTMENT,
                    context.getResources().getString(R.string.string_adjustment),
                    R.drawable.edit_adjustment_tool));
            options.add(new FilterOption(FilterCreater.OptionType.FILTER,
                    context.getResources().getString(R.string.string_instant_filter),
                    R.drawable.edit_filter_tool));
        }
        return options;
    }

    /**
     * Builds the common trailing layer actions (divider, ungroup, lock, duplicate, delete)
     * that the layer-specific builders append to their lists.
     */
    public static List<FilterOption> buildLayerActions(DrawItem item) {
        // The caller appends this tail with addAll, so its entries always come after the
        // layer-specific ones.
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();

        // The divider leads the tail. It has an empty label and -1 where the other entries hold a
        // drawable id.
        options.add(new FilterOption(FilterCreater.OptionType.DIVIDER_VIEW, "", -1, false));
        // The item is dereferenced here, so a null item throws NullPointerException in every
        // builder that appends this tail. Only groups get UNGROUP, so the tail has 4 entries, or 5
        // for a group.
        if (item.isGroup()) {
            options.add(new FilterOption(FilterCreater.OptionType.UNGROUP,
                    context.getResources().getString(R.string.ungroup),
                    R.drawable.ic_template_ungroup, false));
        }
        // LOCK and UNGROUP pass false as a fourth argument, like the REPLACE and EDIT entries,
        // while DUPLICATE and DELETE use the three-argument constructor.
        options.add(new FilterOption(FilterCreater.OptionType.LOCK,
                context.getResources().getString(R.string.lock),
                R.drawable.selector_ic_template_lock, false));

        options.add(new FilterOption(FilterCreater.OptionType.DUPLICATE,
                context.getResources().getString(R.string.duplicate),
                R.drawable.ic_duplicate_bottom_op));

        options.add(new FilterOption(FilterCreater.OptionType.DELETE,
                context.getResources().getString(R.string.delete),
                R.drawable.ic_delete_bottom_op));
        return options;
    }

    // ── Layer-type menus ──────────────────────────────────────────────────

    /** Options for a text layer: replace, edit, font, fill, outline, opacity, transform. */
    public static List<FilterOption> buildTextOptions(DrawItem item) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        // Text menus lead with REPLACE, so entry 0 has the same type in every per-layer menu
        // except the mask menu.
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        // Only the language code is tested, so en-US and en-GB both get string_edit_text and every
        // other language gets string_edit. Both branches add the EDIT type, so handlers never need
        // to tell the two labels apart.
        if (Locale.getDefault().getLanguage().startsWith("en"))
            options.add(new FilterOption(FilterCreater.OptionType.EDIT,
                    context.getResources().getString(R.string.string_edit_text),
                    R.drawable.ic_template_edit, false));
        else
            options.add(new FilterOption(FilterCreater.OptionType.EDIT,
                    context.getResources().getString(R.string.string_edit),
                    R.drawable.ic_template_edit, false));

        options.add(new FilterOption(FilterCreater.OptionType.FONT,
                context.getResources().getString(R.string.string_font),
                R.drawable.ic_template_font));
        // The fill entry is labelled with string_brush_color here, while background and mask fills
        // use color_fill. Both map to the same COLOR type.
        options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                context.getResources().getString(R.string.string_brush_color),
                R.drawable.ic_template_color));
        options.add(new FilterOption(FilterCreater.OptionType.TEXT_OUTLINE,
                context.getResources().getString(R.string.string_outline),
                R.drawable.ic_template_outline));
        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));
        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));

        // Seven text entries plus the tail give 11 items, or 12 when item.isGroup() is true.
        options.addAll(buildLayerActions(item));
        return options;
    }

    /** Options for a vector shape layer: replace, color, reflection, outline, opacity, transform. */
    public static List<FilterOption> buildShapeOptions(DrawItem item) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                context.getResources().getString(R.string.string_brush_color),
                R.drawable.ic_template_color));
        options.add(new FilterOption(FilterCreater.OptionType.REFLECTION,
                context.getResources().getString(R.string.string_reflection),
                R.drawable.selector_ic_template_reflection));
        // canDraw only decides which type backs the outline button; the label and icon are the
        // same in both branches. True gives SHAPE_OUTLINE, which buildSubOptions expands into
        // thickness, color and opacity. False gives THICKNESS, which has no case in
        // buildSubOptions and would produce an empty sub-list there.
        if (item.canDraw())
            options.add(new FilterOption(FilterCreater.OptionType.SHAPE_OUTLINE,
                    context.getResources().getString(R.string.string_outline),
                    R.drawable.ic_template_outline_shape));
        else
            options.add(new FilterOption(FilterCreater.OptionType.THICKNESS,
                    context.getResources().getString(R.string.string_outline),
                    R.drawable.ic_template_outline_shape));

        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));
        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));
        // Six shape entries plus the tail give 10 items, or 11 for a group.
        options.addAll(buildLayerActions(item));
        return options;
    }

    /** Options for illustration layers: replace, color, reflection, opacity, transform. */
    public static List<FilterOption> buildIllustrationOptions(DrawItem item) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                context.getResources().getString(R.string.string_brush_color),
                R.drawable.ic_template_color));
        options.add(new FilterOption(FilterCreater.OptionType.REFLECTION,
                context.getResources().getString(R.string.string_reflection),
                R.drawable.selector_ic_template_reflection));
        // An illustration menu matches the shape menu without the outline entry. Five entries plus
        // the tail give 9 or 10 items.
        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));
        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));
        options.addAll(buildLayerActions(item));
        return options;
    }

    /** Options for a photo layer: replace, refine/cutout, opacity, mask, adjustment, shadow, reflection, outline, filter, transform. */
    public static List<FilterOption> buildImageOptions(DrawItem item, boolean hasMask, boolean hasForeground) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        // The second slot always holds exactly one of REFINE or CUTOUT. optionsFor sets
        // hasForeground from the box's imgBehind value.
        if (hasForeground)
            options.add(new FilterOption(FilterCreater.OptionType.REFINE,
                    context.getResources().getString(R.string.string_refine),
                    R.drawable.ic_template_refine, false));
        else
            options.add(new FilterOption(FilterCreater.OptionType.CUTOUT,
                    context.getResources().getString(R.string.string_cutout),
                    R.drawable.ic_template_cutout, false));

        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));
        // MASK_SVG is added only for boxes that report masking options, which shifts every later
        // entry by one. For example, ADJUSTMENT sits at index 3 without the mask entry and at
        // index 4 with it, so any lookup by index must allow for this.
        if (hasMask)
            options.add(new FilterOption(FilterCreater.OptionType.MASK_SVG,
                    context.getResources().getString(R.string.string_focus_mask),
                    R.drawable.ic_template_text_svg_mask));


        // This label comes from string_tools_adjustment, while the background menu labels the same
        // ADJUSTMENT type with string_adjustment.
        options.add(new FilterOption(FilterCreater.OptionType.ADJUSTMENT,
                context.getResources().getString(R.string.string_tools_adjustment),
                R.drawable.edit_adjustment_tool));
        options.add(new FilterOption(FilterCreater.OptionType.SHADOW,
                context.getResources().getString(R.string.string_shadow),
                R.drawable.ic_shadow_template));
        // The photo menu uses the plain ic_template_reflection drawable, while the shape,
        // illustration and sticker menus use the selector variant.
        options.add(new FilterOption(FilterCreater.OptionType.REFLECTION,
                context.getResources().getString(R.string.string_reflection),
                R.drawable.ic_template_reflection));

        // Photos and stickers share IMAGE_OUTLINE, so both open the same outline sub-menu.
        options.add(new FilterOption(FilterCreater.OptionType.IMAGE_OUTLINE,
                context.getResources().getString(R.string.string_outline),
                R.drawable.ic_template_outline_shape));

        options.add(new FilterOption(FilterCreater.OptionType.FILTER,
                context.getResources().getString(R.string.string_instant_filter),
                R.drawable.edit_filter_tool));
        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));
        // Nine or ten photo entries plus the tail give between 13 and 15 items. The maximum needs
        // both a mask and a group.
        options.addAll(buildLayerActions(item));
        return options;
    }

    /** Options for a mask layer: opacity, fill color or mask, transform. */
    public static List<FilterOption> buildMaskOptions(DrawItem item, boolean isSolidColor) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        // A mask menu has no REPLACE entry and starts with opacity instead.
        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));
        // isSolidColor comes from the box's isFillFrame in optionsFor. It chooses between the
        // COLOR fill entry and the MASK_SVG focus-mask entry, so three entries plus the tail
        // always give 7 or 8 items.
        if (isSolidColor)
            options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                    context.getResources().getString(R.string.color_fill),
                    R.drawable.ic_template_color));
        else
            options.add(new FilterOption(FilterCreater.OptionType.MASK_SVG,
                    context.getResources().getString(R.string.string_focus_mask),
                    R.drawable.ic_template_text_svg_mask));

        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));
        options.addAll(buildLayerActions(item));
        return options;
    }

    /** Options for a social sticker layer: replace, shadow, reflection, outline, opacity, transform. */
    public static List<FilterOption> buildStickerOptions(DrawItem item) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        options.add(new FilterOption(FilterCreater.OptionType.REPLACE,
                context.getResources().getString(R.string.string_replace),
                R.drawable.ic_template_replace, false));

        // The sticker menu carries SHADOW but, unlike the photo menu, has no ADJUSTMENT or FILTER
        // entry. Six entries plus the tail give 10 or 11 items.
        options.add(new FilterOption(FilterCreater.OptionType.SHADOW,
                context.getResources().getString(R.string.string_shadow),
                R.drawable.ic_shadow_template));
        options.add(new FilterOption(FilterCreater.OptionType.REFLECTION,
                context.getResources().getString(R.string.string_reflection),
                R.drawable.selector_ic_template_reflection));

        options.add(new FilterOption(FilterCreater.OptionType.IMAGE_OUTLINE,
                context.getResources().getString(R.string.string_outline),
                R.drawable.ic_template_outline_shape));
        options.add(new FilterOption(FilterCreater.OptionType.OPACITY,
                context.getResources().getString(R.string.string_opacity),
                R.drawable.ic_template_opacity));

        options.add(new FilterOption(FilterCreater.OptionType.TRANSFORM,
                context.getResources().getString(R.string.string_transform),
                R.drawable.selector_ic_template_adjust));
        options.addAll(buildLayerActions(item));
        return options;
    }

    // ── Sub-menus ─────────────────────────────────────────────────────────

    /**
     * Builds the sub-options shown when the user enters a specific tool
     * (font, transform, shadow, reflection, outline, SVG mask, adjustment).
     */
    public static List<FilterOption> buildSubOptions(DrawItem item, FilterCreater.OptionType type) {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        // The switch has no default branch. Any type not listed, such as OPACITY, COLOR or
        // THICKNESS, returns an empty list rather than the null that optionsFor returns.
        switch (type) {
            case TRANSFORM:
                // These two-argument entries carry no drawable. Within the sub-menus, only the
                // ADJUSTMENT case passes icons.
                options.add(new FilterOption(FilterCreater.OptionType.NUDGE,
                        context.getResources().getString(R.string.string_nudge)));
                options.add(new FilterOption(FilterCreater.OptionType.SCALE,
                        context.getResources().getString(R.string.string_scale)));
                options.add(new FilterOption(FilterCreater.OptionType.ROTATE,
                        context.getResources().getString(R.string.string_transform_rotate)));
                // Text items get three transform entries; any other item also gets FLIP, for four.
                if (!item.isTextItem())
                    options.add(new FilterOption(FilterCreater.OptionType.FLIP,
                            context.getResources().getString(R.string.string_transform_flip)));
                break;

            case FONT:
                options.add(new FilterOption(FilterCreater.OptionType.FONT_TYPEFACE,
                        context.getResources().getString(R.string.string_font)));
                options.add(new FilterOption(FilterCreater.OptionType.FONT_SIZE,
                        context.getResources().getString(R.string.string_size)));
                options.add(new FilterOption(FilterCreater.OptionType.FONT_ALIGN,
                        context.getResources().getString(R.string.string_align)));
                options.add(new FilterOption(FilterCreater.OptionType.FONT_SPACING,
                        context.getResources().getString(R.string.string_spacing)));
                break;

            case SHADOW:
                // Before listing its entries, this case calls toggleVisibility on the item through
                // the TemplateEditor singleton. Each build of the shadow sub-menu therefore
                // changes editor state, not just the returned list.
                TemplateEditor.getInstance().toggleVisibility(item);
                options.add(new FilterOption(FilterCreater.OptionType.SHADOW_DIRECTION,
                        context.getResources().getString(R.string.string_direction)));
                options.add(new FilterOption(FilterCreater.OptionType.SHADOW_COLOR,
                        context.getResources().getString(R.string.string_color)));
                options.add(new FilterOption(FilterCreater.OptionType.SHADOW_BLUR,
                        context.getResources().getString(R.string.string_blurr)));
                options.add(new FilterOption(FilterCreater.OptionType.SHADOW_OPACITY,
                        context.getResources().getString(R.string.string_opacity)));
                break;

            case REFLECTION:
                // The reflection case likewise calls toggleLock on the item through TemplateEditor
                // before adding its three entries, so building this list has a side effect too.
                TemplateEditor.getInstance().toggleLock(item);
                options.add(new FilterOption(FilterCreater.OptionType.REFLECTION_GAP,
                        context.getResources().getString(R.string.string_gap)));
                options.add(new FilterOption(FilterCreater.OptionType.REFLECTION_LENGTH,
                        context.getResources().getString(R.string.string_length)));
                options.add(new FilterOption(FilterCreater.OptionType.REFLECTION_OPACITY,
                        context.getResources().getString(R.string.string_opacity)));
                break;

            // The three outline types share one list, so text, photo, sticker and drawable-shape
            // outlines all offer the same thickness, color and opacity controls.
            case TEXT_OUTLINE:
            case IMAGE_OUTLINE:
            case SHAPE_OUTLINE:
                options.add(new FilterOption(FilterCreater.OptionType.THICKNESS,
                        context.getResources().getString(R.string.string_thickness)));
                options.add(new FilterOption(FilterCreater.OptionType.OUTLINE_COLOR,
                        context.getResources().getString(R.string.string_brush_color)));
                options.add(new FilterOption(FilterCreater.OptionType.OUTLINE_OPACITY,
                        context.getResources().getString(R.string.string_opacity)));
                break;

            case MASK_SVG:
                // The style entry is added only for an SvgImageItem whose box entity type is not
                // 3. Any other DrawItem, or an entity-type-3 box, gets only border thickness and
                // color. For example, a plain DrawItem yields 2 entries, while an SvgImageItem
                // with entity type 1 yields 3.
                if ((item instanceof SvgImageItem)) {
                    SvgImageItem imageItem = (SvgImageItem) item;
                    if (imageItem.getItem().getBox().getEntityType() != 3) {
                        options.add(new FilterOption(FilterCreater.OptionType.SVG_STYLE,
                                context.getResources().getString(R.string.string_style)));
                    }
                }
                options.add(new FilterOption(FilterCreater.OptionType.BORDER_THICKNESS,
                        context.getResources().getString(R.string.string_collage_options_border)));
                // The COLOR type is reused for the mask color, so the handler for COLOR is reached
                // from this list as well as from the fill entries in the top-level menus.
                options.add(new FilterOption(FilterCreater.OptionType.COLOR,
                        context.getResources().getString(R.string.string_brush_color)));
                break;

            case ADJUSTMENT:
                // The adjustment sub-list holds eight entries in a fixed order, each with its own
                // icon.
                options.add(new FilterOption(FilterCreater.OptionType.BRIGHTNESS,
                        context.getResources().getString(R.string.string_brightness),
                        R.drawable.ic_brightness_template));

                options.add(new FilterOption(FilterCreater.OptionType.CONTRAST,
                        context.getResources().getString(R.string.string_contrast),
                        R.drawable.ic_contrast_template));

                options.add(new FilterOption(FilterCreater.OptionType.EXPOSURE,
                        context.getResources().getString(R.string.string_exposure),
                        R.drawable.ic_exposure_template));


                // This entry reuses the SHADOW type that also opens the shadow tool from the photo
                // and sticker menus. A handler receives the same OptionType from both lists and
                // can only tell them apart by which list is showing.
                options.add(new FilterOption(FilterCreater.OptionType.SHADOW,
                        context.getResources().getString(R.string.string_shadow),
                        R.drawable.ic_shadow_template));

                options.add(new FilterOption(FilterCreater.OptionType.GAMMA,
                        context.getResources().getString(R.string.string_gamma),
                        R.drawable.ic_gama_template));

                options.add(new FilterOption(FilterCreater.OptionType.HIGHLIGHT,
                        context.getResources().getString(R.string.string_highlight),
                        R.drawable.ic_highlight_template));

                options.add(new FilterOption(FilterCreater.OptionType.WARMTH,
                        context.getResources().getString(R.string.string_adjustment_warmth),
                        R.drawable.ic_warmth_template));

                options.add(new FilterOption(FilterCreater.OptionType.TINT,
                        context.getResources().getString(R.string.string_tint),
                        R.drawable.ic_tint_template));
                break;
        }
        return options;
    }

    /** Builds the list of instant filters, starting with "none". */
    public static List<FilterOption> buildFilterOptions() {
        List<FilterOption> options = new ArrayList<>();
        Context context = LanmeroApplication.getInstance().getAppContext();
        // NONE sits at index 0, ahead of nine named filters, for ten entries in total. None of
        // them carries an icon.
        options.add(new FilterOption(FilterCreater.OptionType.NONE,
                context.getResources().getString(R.string.string_none)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_VIVID,
                context.getResources().getString(R.string.string_selfie_vivid)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_SEPIA,
                context.getResources().getString(R.string.string_sepia)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_WARM,
                context.getResources().getString(R.string.string_light)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_BLEACH,
                context.getResources().getString(R.string.string_daily_bleach)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_CLASSIC,
                context.getResources().getString(R.string.string_selfie_classic)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_DARK,
                context.getResources().getString(R.string.string_selfie_dark)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_AZURE,
                context.getResources().getString(R.string.string_selfie_azure)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_NATURE,
                context.getResources().getString(R.string.string_selfie_nature)));
        options.add(new FilterOption(FilterCreater.OptionType.FILTER_PEACH,
                context.getResources().getString(R.string.string_selfie_peach)));
        return options;
    }

    // ── Dispatcher ────────────────────────────────────────────────────────

    /**
     * Returns the appropriate option list for the given category and selected item,
     * or null for any other type.
     */
    public static List<FilterOption> optionsFor(FilterCreater.OptionType type, DrawItem selectedItem) {
        // Switching on a null type throws NullPointerException before any builder runs.
        switch (type) {
            case TEMPLATE_TEXT:
                return buildTextOptions(selectedItem);

            case TEMPLATE_SHAPE:
                return buildShapeOptions(selectedItem);

            case TEMPLATE_ILLUSTRATIONS:
                return buildIllustrationOptions(selectedItem);

            case TEMPLATE_STICKER:
                return buildStickerOptions(selectedItem);

            // Both photo categories go through the same checks. Only an SvgImageItem exposes the
            // box fields used here; any other DrawItem falls through to the photo menu with no
            // mask entry and with CUTOUT.
            case TEMPLATE_IMAGE:
            case TEMPLATE_IMAGE_MASK_SVG:
                if ((selectedItem instanceof SvgImageItem)) {
                    SvgImageItem imageItem = (SvgImageItem) selectedItem;
                    // A box with entity type 3 is sent to the mask menu, with isFillFrame choosing
                    // between fill and mask. For example, entity type 3 with isFillFrame true
                    // gives OPACITY, COLOR and TRANSFORM plus the tail.
                    if (imageItem.getItem().getBox().getEntityType() == 3) {
                        return buildMaskOptions(selectedItem, imageItem.getItem().getBox().isFillFrame());
                    }
                    // Otherwise two box fields feed the photo menu: isShowMaskingOptions adds
                    // MASK_SVG, and an imgBehind equal to 1 shows REFINE. Any other imgBehind
                    // value, such as 0 or 2, shows CUTOUT.
                    return buildImageOptions(selectedItem, imageItem.getItem().getBox().isShowMaskingOptions(),
                            imageItem.getItem().getBox().getImgBehind() == 1);
                }
                return buildImageOptions(selectedItem, false, false);

            case TEMPLATE_BG_COLOR:
                // In this case type is TEMPLATE_BG_COLOR, so the comparison evaluates to false and
                // the two-entry color-fill background menu is built.
                return buildMainOptions(type == FilterCreater.OptionType.TEMPLATE_BG_IMAGE);

            case TEMPLATE_BG_IMAGE:
                // An image background always gets the four-entry menu with blur, adjustment and
                // filter.
                return buildMainOptions(true);

            default:
                // Every other type, including sub-tool types such as TRANSFORM or SHADOW, yields
                // null, so callers must check for null before using the result.
                return null;
        }
    }


    // ── Resource loaders ──────────────────────────────────────────────────

    /** Parses the resize options raw JSON resource into a list of {@link ResizeCategory}. */
    public static ArrayList<ResizeCategory> loadResizeCategories() {
        // The list is created before the try, so a failed read or parse still returns a non-null,
        // empty list.
        ArrayList<ResizeCategory> categories = new ArrayList<>();
        try {
            // Utils.readStream turns the opened raw resource into the JSON text that Gson parses
            // as an array of ResizeCategory.
            String jsonString = Utils.readStream(LanmeroApplication.getInstance().getResources().openRawResource(R.raw.resize_options1));
            // Deserialize JSON to object
            ResizeCategory[] categoryList = new Gson().fromJson(jsonString, ResizeCategory[].class);

            // If parsing yields null, for example from empty input, this loop throws
            // NullPointerException. The catch absorbs it and the list stays empty.
            for (ResizeCategory cat : categoryList) {
                categories.add(cat);
            }
        } catch (Exception e) {
            // Failures are only printed, so a caller cannot tell an empty resource from a failed
            // read.
            e.printStackTrace();
        }
        return categories;
    }

    /** Parses the batch-resize options raw JSON resource into a {@link BatchResizeCategory}. */
    public static BatchResizeCategory loadBatchResizeCategory() {
        // The result stays null unless parsing succeeds, so callers get null on any failure,
        // unlike loadResizeCategories, which returns an empty list.
        BatchResizeCategory category = null;
        try {
            String jsonString = Utils.readStream(LanmeroApplication.getInstance().getResources().openRawResource(R.raw.batch_resize_options));
            // Gson maps the whole resource onto a single BatchResizeCategory object rather than an
            // array.
            category = new Gson().fromJson(jsonString, BatchResizeCategory.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Returns the localized title string for a top-level option category.
     */
    public static String getCategoryTitle(FilterCreater.OptionType type) {
        int titleResId;
        Context context = LanmeroApplication.getInstance().getAppContext();
        // Only five category types have their own titles. Everything else falls back to
        // ga_template, including TEMPLATE_IMAGE_MASK_SVG and both background types. For example,
        // TEMPLATE_IMAGE gives the photo string, while TEMPLATE_IMAGE_MASK_SVG gives the
        // ga_template string, even though optionsFor builds the same menu for both.
        switch (type) {
            case TEMPLATE_TEXT:
                titleResId = R.string.string_tools_text;
                break;
            case TEMPLATE_SHAPE:
                titleResId = R.string.string_shape;
                break;
            case TEMPLATE_ILLUSTRATIONS:
                titleResId = R.string.string_illustrations;
                break;
            case TEMPLATE_STICKER:
                titleResId = R.string.string_social_stickers;
                break;
            case TEMPLATE_IMAGE:
                titleResId = R.string.photo;
                break;
            default:
                titleResId = R.string.ga_template;
                break;
        }
        // The title is resolved on every call, so it follows the current locale's resources like
        // the menu labels do.
        return context.getResources().getString(titleResId);
    }
}
