/*
 * Builds the catalogue of photo-filter groups and a backdrop sticker list from the app's string
 * and drawable resources. Each filter getter reads Resources from the passed Context, fills a
 * fresh ArrayList of Filter entries in display order, and wraps it in a Filters group tagged with
 * a FilterType group constant. Nothing is cached, so every call allocates new objects and re-reads
 * strings for the current locale. getInstantFilterGroup calls eight of these getters and bundles
 * their results into one MultiFilters, while the cutout, adjustment and backdrop getters stand on
 * their own for callers to use directly.
 */
package com.lanmero.util;

import android.content.Context;
import android.content.res.Resources;

import com.lanmero.R;
import com.lanmero.models.Filters;
import com.lanmero.models.Filters.Filter;
import com.lanmero.models.MultiFilters;
import com.lanmero.util.FilterCreater.FilterType;
import com.lanmero.view.stickers.Sticker;

import java.util.ArrayList;

/**
 * Holder of static factory methods with no fields, so the getters share no state and can be called
 * in any order from anywhere that has a Context.
 */
public class FilterPresets {


    /**
     * Builds a group of eighteen entries, each pairing a literal code from IN01 to IN18 with a
     * localized name and passing true as the fourth Filter argument.
     */
    public static Filters getInstagramFilters(Context context) {
        final Resources res = context.getResources();
        final ArrayList<Filter> list = new ArrayList<Filter>();

        // Codes are plain literals, not derived from the list index, so inserting or reordering
        // entries does not renumber them; list order alone decides where an entry sits in the
        // group.
        list.add(new Filter(FilterType.INSTA_NORMAL, "IN01", res.getString(R.string.filter_normal), true));
        list.add(new Filter(FilterType.INSTA_AMARO, "IN02", res.getString(R.string.filter_amaro), true));
        list.add(new Filter(FilterType.INSTA_RISE, "IN03", res.getString(R.string.filter_rise), true));
        list.add(new Filter(FilterType.INSTA_HUDSON, "IN04", res.getString(R.string.filter_hudson), true));
        list.add(new Filter(FilterType.INSTA_XPROII, "IN05", res.getString(R.string.filter_xproii), true));
        list.add(new Filter(FilterType.INSTA_SIERRA, "IN06", res.getString(R.string.filter_sierra), true));
        list.add(new Filter(FilterType.INSTA_LOMO, "IN07", res.getString(R.string.filter_lomo), true));
        list.add(new Filter(FilterType.INSTA_EARLYBIRD, "IN08", res.getString(R.string.filter_earlybird), true));
        list.add(new Filter(FilterType.INSTA_SUTRO, "IN09", res.getString(R.string.filter_sutro), true));
        list.add(new Filter(FilterType.INSTA_TOASTER, "IN10", res.getString(R.string.filter_toaster), true));
        list.add(new Filter(FilterType.INSTA_BRANNAN, "IN11", res.getString(R.string.filter_brannan), true));
        list.add(new Filter(FilterType.INSTA_INKWELL, "IN12", res.getString(R.string.filter_inkwell), true));
        list.add(new Filter(FilterType.INSTA_WALDEN, "IN13", res.getString(R.string.filter_walden), true));
        list.add(new Filter(FilterType.INSTA_HEFE, "IN14", res.getString(R.string.filter_hefe), true));
        list.add(new Filter(FilterType.INSTA_VALENCIA, "IN15", res.getString(R.string.filter_valencia), true));
        list.add(new Filter(FilterType.INSTA_NASHVILLE, "IN16", res.getString(R.string.filter_nashville), true));
        list.add(new Filter(FilterType.INSTA_1977, "IN17", res.getString(R.string.filter_1977), true));
        list.add(new Filter(FilterType.INSTA_LORDKELVIN, "IN18", res.getString(R.string.filter_lordkelvin), true));

        // The six-argument Filters form takes the group type, a drawable, two strings and a flag;
        // here both strings come from the same string_instant resource and the flag is true, as in
        // the retro group but unlike the daily, black-and-white, drama, glow, grunge and vintage
        // groups, which pass false.
        return new Filters(FilterType.insta, R.drawable.img_instant, res.getString(R.string.string_instant), res.getString(R.string.string_instant), list, true);
    }

    /**
     * Fourteen entries using the three-argument Filter form: a literal code from DA01 to DA14
     * followed by one resource string.
     */
    public static Filters getDailyFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.DAILY_CLARITY, "DA01", res.getString(R.string.ga_daily_clarity)));
        list.add(new Filter(FilterType.DAILY_DARKEN, "DA02", res.getString(R.string.ga_daily_darken)));
        list.add(new Filter(FilterType.DAILY_LIGHT, "DA03", res.getString(R.string.ga_daily_light)));
        list.add(new Filter(FilterType.DAILY_GRUNGE, "DA04", res.getString(R.string.ga_daily_grunge)));
        list.add(new Filter(FilterType.DAILY_XPRO, "DA05", res.getString(R.string.ga_daily_xpro)));
        list.add(new Filter(FilterType.DAILY_LOMO, "DA06", res.getString(R.string.ga_daily_lomo)));
        list.add(new Filter(FilterType.DAILY_PLUTO, "DA07", res.getString(R.string.ga_daily_pluto)));
        list.add(new Filter(FilterType.DAILY_MARS, "DA08", res.getString(R.string.ga_daily_mars)));
        list.add(new Filter(FilterType.DAILY_MORNING, "DA09", res.getString(R.string.ga_daily_morning)));
        list.add(new Filter(FilterType.DAILY_DREAMY, "DA10", res.getString(R.string.ga_daily_dreamy)));
        list.add(new Filter(FilterType.DAILY_MEMORY, "DA11", res.getString(R.string.ga_daily_memory)));
        list.add(new Filter(FilterType.DAILY_POSTCARD, "DA12", res.getString(R.string.ga_daily_postcard)));
        list.add(new Filter(FilterType.DAILY_BLEACH, "DA13", res.getString(R.string.ga_daily_bleach)));
        list.add(new Filter(FilterType.DAILY_COLD, "DA14", res.getString(R.string.ga_daily_cold)));

        // The group's display string comes from string_filter_daily while its second string comes
        // from ga_filter_daily, so the two can differ.
        return new Filters(FilterType.daily, R.drawable.img_daily, res.getString(R.string.string_filter_daily), res.getString(R.string.ga_filter_daily), list, false);
    }

    /**
     * Eight entries in the same three-argument shape as the daily group, but here the second
     * argument is a localized resource string rather than a literal code, so that value changes
     * with the device language.
     */
    public static Filters getBlackWhiteFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.BNW_NORMAL, res.getString(R.string.string_bnw_normal), res.getString(R.string.ga_bnw_normal)));
        list.add(new Filter(FilterType.BNW_DRAMA, res.getString(R.string.string_bnw_clarity), res.getString(R.string.ga_bnw_drama)));
        list.add(new Filter(FilterType.BNW_NOIR, res.getString(R.string.string_bnw_noir), res.getString(R.string.ga_bnw_noir)));
        list.add(new Filter(FilterType.BNW_WASH, res.getString(R.string.string_bnw_wash), res.getString(R.string.ga_bnw_wash)));
        // Reuses the string_filter_vintage resource that getVintageFilters also passes as its
        // group name, so editing that string renames both.
        list.add(new Filter(FilterType.BNW_VINTAGE, res.getString(R.string.string_filter_vintage), res.getString(R.string.ga_bnw_vintage)));
        list.add(new Filter(FilterType.BNW_VENUS, res.getString(R.string.string_bnw_venus), res.getString(R.string.ga_bnw_venus)));
        list.add(new Filter(FilterType.BNW_MARS, res.getString(R.string.string_bnw_mars), res.getString(R.string.ga_bnw_mars)));
        list.add(new Filter(FilterType.BNW_POP, res.getString(R.string.string_bnw_pop), res.getString(R.string.ga_bnw_pop)));

        return new Filters(FilterType.bnw, R.drawable.img_bnw, res.getString(R.string.string_filter_bnw), res.getString(R.string.ga_filter_bnw), list, false);
    }

    /**
     * Three background choices built with the four-argument Filter form (type, string, drawable,
     * string), which carries an icon drawable instead of a literal code.
     */
    public static Filters getCutoutFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.CUTOUT_BGCOLOR, res.getString(R.string.string_cutout_bgcolor), R.drawable.ic_bg_color, res.getString(R.string.ga_cutout_bgcolor)));
        list.add(new Filter(FilterType.CUTOUT_BGIMAGE, res.getString(R.string.string_cutout_bgimage), R.drawable.ic_bg_image, res.getString(R.string.ga_cutout_bgimage)));
        list.add(new Filter(FilterType.CUTOUT_TRANSPARENT, res.getString(R.string.string_cutout_bgtransparent), R.drawable.ic_action_transparent, res.getString(R.string.ga_cutout_bgtransparent)));


        // The four-argument Filters form passes no drawable and no flag; its two strings come from
        // the string_selfie and ga_selfie resources.
        return new Filters(FilterType.CUTOUT, res.getString(R.string.string_selfie), res.getString(R.string.ga_selfie), list);

    }

    /**
     * Eleven adjustment entries, each with its own drawable; the first six take their second
     * string from a ga_ resource, while tint, gamma, red, green and blue pass the same resource
     * for both strings.
     */
    public static Filters getAdjustmentFilters(Context context) {
        final Resources res = context.getResources();
        final ArrayList<Filter> list = new ArrayList<Filter>();

        list.add(new Filter(FilterType.SELECTIVE_BRIGHTNESS, res.getString(R.string.string_brightness), R.drawable.selector_brightness, res.getString(R.string.ga_selective_brightness)));
        list.add(new Filter(FilterType.SELECTIVE_CONTRAST, res.getString(R.string.string_contrast), R.drawable.selector_contrast, res.getString(R.string.ga_selective_contrast)));
        list.add(new Filter(FilterType.SELECTIVE_EXPOSURE, res.getString(R.string.string_exposure), R.drawable.selector_exposure, res.getString(R.string.ga_selective_exposure)));
        list.add(new Filter(FilterType.SELECTIVE_SATURATION, res.getString(R.string.string_saturation), R.drawable.selector_saturation, res.getString(R.string.ga_selective_saturation)));
        list.add(new Filter(FilterType.SELECTIVE_HUE, res.getString(R.string.string_hue), R.drawable.selector_hue, res.getString(R.string.ga_blend_hue)));
        list.add(new Filter(FilterType.ADJUSTMENT_WARMTH, res.getString(R.string.string_adjustment_warmth), R.drawable.selector_warmth, res.getString(R.string.ga_adjustment_warmth)));
        list.add(new Filter(FilterType.ADJUSTMENT_TINT, res.getString(R.string.string_tint), R.drawable.selector_tint, res.getString(R.string.string_tint)));
        list.add(new Filter(FilterType.ADJUSTMENT_GAMMA, res.getString(R.string.string_gamma), R.drawable.selector_gaama, res.getString(R.string.string_gamma)));

        // The three colour-channel entries use ic_color_ drawables rather than the selector_
        // drawables used by the entries above.
        list.add(new Filter(FilterType.ADJUSTMENT_RED, res.getString(R.string.string_red), R.drawable.ic_color_red, res.getString(R.string.string_red)));
        list.add(new Filter(FilterType.ADJUSTMENT_GREEN, res.getString(R.string.string_green), R.drawable.ic_color_green, res.getString(R.string.string_green)));
        list.add(new Filter(FilterType.ADJUSTMENT_BLUE, res.getString(R.string.string_blue), R.drawable.ic_color_blue, res.getString(R.string.string_blue)));

        // Built with the same four-argument Filters form as the cutout group, so no drawable or
        // flag is given.
        return new Filters(FilterType.ADJUSTMENT, res.getString(R.string.string_adjustment), res.getString(R.string.ga_adjustment), list);
    }

    /**
     * Three entries, DR01 to DR03, in the three-argument code-plus-string form.
     */
    public static Filters getDramaFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.DRAMA_NORMAL, "DR01", res.getString(R.string.ga_drama_normal)));
        list.add(new Filter(FilterType.DRAMA_BRIGHT, "DR02", res.getString(R.string.ga_drama_bright)));
        list.add(new Filter(FilterType.DRAMA_DARK, "DR03", res.getString(R.string.ga_drama_dark)));

        return new Filters(FilterType.drama, R.drawable.img_drama, res.getString(R.string.string_filter_drama), res.getString(R.string.ga_filter_drama), list, false);
    }

    /**
     * Three entries whose second argument, as in the black-and-white group, is a localized
     * string_glow_ resource rather than a literal code.
     */
    public static Filters getGlowFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.GLOW_GLAMOUR, res.getString(R.string.string_glow_glamour), res.getString(R.string.ga_glow_glamour)));
        list.add(new Filter(FilterType.GLOW_HOT, res.getString(R.string.string_glow_hot), res.getString(R.string.ga_glow_hot)));
        list.add(new Filter(FilterType.GLOW_COLD, res.getString(R.string.string_glow_cold), res.getString(R.string.ga_glow_cold)));

        return new Filters(FilterType.glow, R.drawable.img_glow, res.getString(R.string.string_filter_glow), res.getString(R.string.ga_filter_glow), list, false);
    }

    /**
     * Nine texture entries, each carrying a literal code from GR01 to GR09, a thumbnail drawable,
     * and the ga_paper_texture text with the entry's digit appended.
     */
    public static Filters getGrungeFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        // Concatenation appends the suffix to the already resolved text, so a resource value of,
        // say, Paper gives Paper1 here and Paper9 for the last entry.
        list.add(new Filter(FilterType.PAPER_TEXTURE1, "GR01", R.drawable.thumb_old_001, res.getString(R.string.ga_paper_texture) + "1"));
        list.add(new Filter(FilterType.PAPER_TEXTURE2, "GR02", R.drawable.thumb_old_002, res.getString(R.string.ga_paper_texture) + "2"));
        list.add(new Filter(FilterType.PAPER_TEXTURE3, "GR03", R.drawable.thumb_old_003, res.getString(R.string.ga_paper_texture) + "3"));
        list.add(new Filter(FilterType.PAPER_TEXTURE4, "GR04", R.drawable.thumb_old_004, res.getString(R.string.ga_paper_texture) + "4"));
        list.add(new Filter(FilterType.PAPER_TEXTURE5, "GR05", R.drawable.thumb_old_005, res.getString(R.string.ga_paper_texture) + "5"));
        list.add(new Filter(FilterType.PAPER_TEXTURE6, "GR06", R.drawable.thumb_old_006, res.getString(R.string.ga_paper_texture) + "6"));
        list.add(new Filter(FilterType.PAPER_TEXTURE7, "GR07", R.drawable.thumb_old_007, res.getString(R.string.ga_paper_texture) + "7"));
        list.add(new Filter(FilterType.PAPER_TEXTURE8, "GR08", R.drawable.thumb_old_008, res.getString(R.string.ga_paper_texture) + "8"));
        list.add(new Filter(FilterType.PAPER_TEXTURE9, "GR09", R.drawable.thumb_old_009, res.getString(R.string.ga_paper_texture) + "9"));

        return new Filters(FilterType.grunge, R.drawable.img_grunge, res.getString(R.string.string_grunge), res.getString(R.string.ga_filter_grunge), list, false);
    }

    /**
     * Seven entries, VI01 to VI07, whose second string is the ga_filter_vintage text plus a digit;
     * the same resource, without a suffix, is passed as the group's second string below.
     */
    public static Filters getVintageFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.VINTAGE1, "VI01", res.getString(R.string.ga_filter_vintage) + "1"));
        list.add(new Filter(FilterType.VINTAGE2, "VI02", res.getString(R.string.ga_filter_vintage) + "2"));
        list.add(new Filter(FilterType.VINTAGE3, "VI03", res.getString(R.string.ga_filter_vintage) + "3"));
        list.add(new Filter(FilterType.VINTAGE4, "VI04", res.getString(R.string.ga_filter_vintage) + "4"));
        list.add(new Filter(FilterType.VINTAGE5, "VI05", res.getString(R.string.ga_filter_vintage) + "5"));
        list.add(new Filter(FilterType.VINTAGE6, "VI06", res.getString(R.string.ga_filter_vintage) + "6"));
        list.add(new Filter(FilterType.VINTAGE7, "VI07", res.getString(R.string.ga_filter_vintage) + "7"));

        return new Filters(FilterType.vintage, R.drawable.img_vintage, res.getString(R.string.string_filter_vintage), res.getString(R.string.ga_filter_vintage), list, false);
    }

    /**
     * Returns a new one-element list; unlike the other getters it yields Sticker objects rather
     * than a Filters group.
     */
    public static ArrayList<Sticker> getBackdropStickers(Context context) {
        final ArrayList<Sticker> list = new ArrayList<Sticker>();

        // The Sticker gets an id of 1, a null second argument, a backdrop drawable and its
        // thumbnail drawable.
        list.add(new Sticker(1, null, R.drawable.backdrop_001, R.drawable.thumb_backdrop_001));

        return list;
    }

    /**
     * Nine light-leak entries, each pairing a literal code, a thumbnail drawable and the
     * ga_filter_retro text with a numeric suffix, all passing true as the last Filter argument.
     */
    public static Filters getRetroFilters(Context context) {
        final Resources res = context.getResources();

        final ArrayList<Filter> list = new ArrayList<Filter>();
        list.add(new Filter(FilterType.RETRO1, "RE01", R.drawable.thumb_lightleak_001, res.getString(R.string.ga_filter_retro) + "1", true));
        list.add(new Filter(FilterType.RETRO2, "RE02", R.drawable.thumb_lightleak_002, res.getString(R.string.ga_filter_retro) + "2", true));
        list.add(new Filter(FilterType.RETRO3, "RE03", R.drawable.thumb_lightleak_003, res.getString(R.string.ga_filter_retro) + "3", true));
        list.add(new Filter(FilterType.RETRO4, "RE04", R.drawable.thumb_lightleak_004, res.getString(R.string.ga_filter_retro) + "4", true));
        list.add(new Filter(FilterType.RETRO5, "RE05", R.drawable.thumb_lightleak_005, res.getString(R.string.ga_filter_retro) + "5", true));
        list.add(new Filter(FilterType.RETRO6, "RE06", R.drawable.thumb_lightleak_006, res.getString(R.string.ga_filter_retro) + "6", true));
        list.add(new Filter(FilterType.RETRO7, "RE07", R.drawable.thumb_lightleak_007, res.getString(R.string.ga_filter_retro) + "7", true));
        list.add(new Filter(FilterType.RETRO8, "RE08", R.drawable.thumb_lightleak_008, res.getString(R.string.ga_filter_retro) + "8", true));
        list.add(new Filter(FilterType.RETRO10, "RE09", R.drawable.thumb_lightleak_010, res.getString(R.string.ga_filter_retro) + "10", true));

        // Passes true as the group flag, like the instant group and unlike the other six-argument
        // groups.
        return new Filters(FilterType.retro, R.drawable.img_retro, res.getString(R.string.string_filter_retro), res.getString(R.string.ga_filter_retro), list, true);
    }

    /**
     * Assembles the eight groups built with the six-argument Filters form into one named
     * MultiFilters; the order of the add calls below is the order the groups are stored in.
     */
    public static MultiFilters getInstantFilterGroup(Context context) {

        final Resources res = context.getResources();

        MultiFilters group = new MultiFilters();
        group.setName(res.getString(R.string.string_instant_filter));

        ArrayList<Filters> list = new ArrayList<Filters>();

        // Each getter builds its own fresh list, so this one call resolves resources for every
        // entry of all eight groups; the cutout and adjustment groups are not part of this set.
        list.add(FilterPresets.getDailyFilters(context));
        list.add(FilterPresets.getInstagramFilters(context));
        list.add(FilterPresets.getGrungeFilters(context));
        list.add(FilterPresets.getVintageFilters(context));
        list.add(FilterPresets.getRetroFilters(context));
        list.add(FilterPresets.getGlowFilters(context));
        list.add(FilterPresets.getDramaFilters(context));
        list.add(FilterPresets.getBlackWhiteFilters(context));

        group.setFilters(list);
        return group;
    }

}
