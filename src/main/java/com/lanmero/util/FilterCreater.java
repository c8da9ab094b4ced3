/*
 * Builds the option menus for the editing screens and defines the enum keys that identify each
 * choice. Every factory follows the same steps: it reads localized strings through
 * BaseApplication.getBaseApplication().getResources(), creates a header Filters with a FilterType
 * and two strings, fills a new ArrayList of Filters.Filter items in a fixed order, and attaches
 * that list with setFilters. getTransformCropFilters and getVideoCropFilters both build on
 * getAspectRatioFilters, so any edit to the aspect list changes all three menus. The parse helpers
 * turn stored enum names back into ActionType or OptionType constants.
 */
package com.lanmero.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.Filters;

import java.util.ArrayList;

/**
 * Holds only static members and nested enums, with no instance state. Each factory call builds new
 * Filters objects and new lists, so a caller that changes a returned list does not affect any
 * other caller.
 */
public class FilterCreater {

    /**
     * Enum to describe the types of filters available. Used to identify the type of filter being
     * currently edited
     */
    public enum FilterType {
        /**
         * Enum constant names are case-sensitive, so these lowercase category keys stay separate
         * from the uppercase groups below (daily versus DAILY_*, insta versus INSTA). Renaming or
         * reordering any constant changes the value returned by name() or ordinal() for every
         * later constant.
         */
        daily,
        PAPER,
        vintage,
        retro,
        glow,
        drama,
        bnw,
        grunge,

        SELFIE_FILTERS,
        DAILY_CLARITY,
        DAILY_DARKEN,
        DAILY_LIGHT,
        DAILY_GRUNGE,
        DAILY_XPRO,
        DAILY_LOMO,
        DAILY_PLUTO,
        DAILY_MARS,
        DAILY_MORNING,
        DAILY_DREAMY,
        DAILY_MEMORY,
        DAILY_POSTCARD,
        DAILY_BLEACH,
        DAILY_COLD,

        SELFIE_VIVID,
        SELFIE_LIGHT,
        SELFIE_GLOW,
        SELFIE_CREMA,
        SELFIE_VINCI,
        SELFIE_NOSTALGIA,
        SELFIE_CLASSIC,
        SELFIE_DREAM,
        SELFIE_FAIR,
        SELFIE_DARK,
        SELFIE_SUNLIT,
        SELFIE_AZURE,
        SELFIE_NATURE,
        SELFIE_PEACH,

        PAPER_RANDOM,
        PAPER_TEXTURE1,
        PAPER_TEXTURE2,
        PAPER_TEXTURE3,
        PAPER_TEXTURE4,
        PAPER_TEXTURE5,
        PAPER_TEXTURE6,
        PAPER_TEXTURE7,
        PAPER_TEXTURE8,
        PAPER_TEXTURE9,
        PAPER_TEXTURE10,
        PAPER_TEXTURE11,
        PAPER_TEXTURE12,
        PAPER_TEXTURE13,

        VINTAGE1,
        VINTAGE2,
        VINTAGE3,
        VINTAGE4,
        VINTAGE5,
        VINTAGE6,
        VINTAGE7,

        RETRO1,
        RETRO2,
        RETRO3,
        RETRO4,
        RETRO5,
        RETRO6,
        RETRO7,
        RETRO8,
        RETRO9,
        RETRO10,

        GLOW_GLAMOUR,
        GLOW_HOT,
        GLOW_COLD,

        DRAMA_NORMAL,
        DRAMA_BRIGHT,
        DRAMA_DARK,

        BNW_NORMAL,
        BNW_DRAMA,
        BNW_NOIR,
        BNW_WASH,
        BNW_VINTAGE,
        BNW_VENUS,
        BNW_MARS,
        BNW_POP,

        TRANSFORM,
        TRANSFORM_CROP,
        TRANSFORM_ROTATE,
        TRANSFORM_FLIP,
        TRANSFORM_CROP_CUSTOM,
        TRANSFORM_ORIGINAL,
        TRANSFORM_CROP_SQUARE,
        TRANSFORM_CROP_2R3,
        TRANSFORM_CROP_3R2,
        TRANSFORM_CROP_3R4,
        TRANSFORM_CROP_4R3,
        TRANSFORM_CROP_9R16,
        TRANSFORM_CROP_16R9,

        TRANSFORM_ROTATE_LEFT,
        TRANSFORM_ROTATE_RIGHT,
        TRANSFORM_VIDEO_CROP,
        TRANSFORM_VIDEO_FIT,
        TRANSFORM_FLIP_HORIZONTAL,
        TRANSFORM_FLIP_VERTICAL,

        COLLAGE_LAYOUT_OPTIONS,
        COLLAGE_TWO,
        COLLAGE_THREE_ONE_2_TWO,
        COLLAGE_THREE_VERTICAL,
        COLLAGE_FOUR_ONE_2_THREE,
        COLLAGE_FOUR_EQUAL,
        COLLAGE_FOUR_VERTICAL,
        COLLAGE_FIVE_TWO_2_THREE,
        COLLAGE_SIX,
        COLLAGE_SIX_ONE_2_FIVE,
        COLLAGE_FIVE_ONE_THREE_ONE,
        COLLAGE_ASPECT_OPTIONS,
        COLLAGE_1_1,
        COLLAGE_5_4,
        COLLAGE_4_3,
        COLLAGE_3_2,
        COLLAGE_7_4,
        COLLAGE_16_9,
        COLLAGE_FB,
        COLLAGE,
        COLLAGE_LAYOUT,
        COLLAGE_ASPECT,
        COLLAGE_COLOR,
        COLLAGE_BORDER,
        COLLAGE_ORIENTATION,
        BLEND_NORMAL,
        BLEND_MULTIPLY,
        BLEND_SCREEN,
        BLEND_OVERLAY,
        BLEND_SOFTLIGHT,
        BLEND_HARDLIGHT,
        BLEND_DARKEN,
        BLEND_LIGHTEN,
        BLEND_DODGE,
        BLEND_BURN,
        BLEND_EXCLUSION,
        BLEND_LUMINOSITY,
        BLEND_COLOR,
        BLEND_HUE,

        CURVE,

        CURVE_RGB,
        CURVE_R,
        CURVE_G,
        CURVE_B,

        CUTOUT,
        CUTOUT_FG,
        CUTOUT_BG,
        CUTOUT_MAGIC_BRUSH,
        CUTOUT_MAGIC_ERASE,
        CUTOUT_BRUSH,
        CUTOUT_ERASE,
        CUTOUT_ZOOM,
        CUTOUT_BGCOLOR,
        CUTOUT_BGIMAGE,
        CUTOUT_EFFECT,
        CUTOUT_FILTER,
        CUTOUT_TRANSPARENT,


        insta,
        INSTA_NORMAL,
        INSTA_AMARO,
        INSTA_RISE,
        INSTA_HUDSON,
        INSTA_XPROII,
        INSTA_SIERRA,
        INSTA_LOMO,
        INSTA_EARLYBIRD,
        INSTA_SUTRO,
        INSTA_TOASTER,
        INSTA_BRANNAN,
        INSTA_INKWELL,
        INSTA_WALDEN,
        INSTA_HEFE,
        INSTA_VALENCIA,
        INSTA_NASHVILLE,
        INSTA_1977,
        INSTA_LORDKELVIN,

        ADJUSTMENT,
        SELECTIVE_BRIGHTNESS,
        SELECTIVE_CONTRAST,
        SELECTIVE_EXPOSURE,
        SELECTIVE_SATURATION,
        SELECTIVE_HUE,


        ADJUSTMENT_WARMTH,
        ADJUSTMENT_TINT,
        ADJUSTMENT_GAMMA,
        ADJUSTMENT_RED,
        ADJUSTMENT_GREEN,
        ADJUSTMENT_BLUE,

        /**
         * These are ratio keys used as item types by getAspectRatioFilters and getResizeFilters.
         * The trailing comments on F2x1 and F8x3 read the digits as width:height.
         */
        F16x9,
        F3x2,
        F2x3,
        F4x3,
        F1x1,
        F9x16,
        F3x4,
        F2p35x1,
        F9x19p5,
        F19p5x9,
        F2x1, // 2:1
        F8x3, // 8:3


        /**
         * INSTA here is the uppercase preset key that getAspectRatioFilters adds as a crop size,
         * and it is a separate constant from the lowercase insta category. TRANSFORM_FIT is the
         * header type shared by both resize menus.
         */
        TEMPLATE,
        CENTER,
        FBCOVER,
        FBAD,
        BLOGPOST,
        INSTA,
        INSTA_STORY,
        FBPROFILE,
        TWITTER,
        YOUTUTBE,
        SNAPCHAT,
        PININTEREST,
        TRANSFORM_FIT,

        /**
         * getLogoPositionFilters uses these position keys together with CENTER. ORIGINAL is the
         * first item in both resize menus.
         */
        TOP_RIGHT,
        BOTTOM_RIGHT,
        LEFT_CENTER,
        RIGHT_CENTER,
        TOP_LEFT,
        BOTTOM_LEFT,
        CENTER_TOP,
        CENTER_BOTTOM,
        NONE,
        ORIGINAL;
    }

    /**
     * Builds the photo crop menu. When landscape is false, three tools come first: rotate,
     * horizontal flip and vertical flip. Then comes the custom crop entry, then the full aspect
     * list. The flag only controls the three tools, so the count is 3+1+18=22 items for false and
     * 1+18=19 for true.
     */
    public static Filters getTransformCropFilters(boolean landscape) {
        Resources rs = BaseApplication.getBaseApplication().getResources();
        // The same crop string is passed as both the label and the third argument of the header,
        // and the header type is TRANSFORM_CROP.
        Filters crop = new Filters(FilterType.TRANSFORM_CROP, rs.getString(R.string.string_transform_crop), rs.getString(R.string.string_transform_crop));
        ArrayList<Filters.Filter> cropItems = new ArrayList<>();
        // The rotate and flip items use the four-argument Filter constructor, which carries a
        // drawable resource ID. The custom and aspect items further down use the three-argument
        // form, which has no drawable.
        if (!landscape) {
            cropItems.add(new Filters.Filter(FilterType.TRANSFORM_ROTATE, rs.getString(R.string.string_transform_rotate), R.drawable.ic_rotate_pro, rs.getString(R.string.string_transform_rotate)));

            // Horizontal & Vertical Flip

            cropItems.add(new Filters.Filter(FilterType.TRANSFORM_FLIP_HORIZONTAL, rs.getString(R.string.horizontal), R.drawable.ic_hflip_pro, rs.getString(R.string.horizontal)));
            cropItems.add(new Filters.Filter(FilterType.TRANSFORM_FLIP_VERTICAL, rs.getString(R.string.vertical), R.drawable.ic_vflip_pro, rs.getString(R.string.vertical)));
        }

        // The custom entry comes before the ratio presets. Right after it,
        // getAspectRatioFilters(false) is called no matter what landscape is, so this menu always
        // holds all 18 aspect entries. Only that call's item list is kept; the header it builds is
        // discarded.
        cropItems.add(new Filters.Filter(FilterType.TRANSFORM_CROP_CUSTOM, rs.getString(R.string.custom), rs.getString(R.string.custom)));
        // Aspect ratios
        cropItems.addAll(getAspectRatioFilters(false).getFilters());
        // The list is attached only after it is fully built, so the returned Filters never holds a
        // partly filled list.
        crop.setFilters(cropItems);

        return crop;
    }

    /**
     * Builds the ratio and preset list. Square always comes first. With leandscapePrefered true,
     * the 3x2/2x3 pair and every preset after 9x16 are skipped, which leaves five items: 1x1, 3x4,
     * 4x3, 16x9, 9x16. With false, it returns 18 items in insertion order. Every item passes an
     * empty string as its third argument and has no drawable.
     */
    public static Filters getAspectRatioFilters(boolean leandscapePrefered) {

        Resources rs = BaseApplication.getBaseApplication().getResources();

        Filters crop = new Filters(FilterType.TRANSFORM_CROP, rs.getString(R.string.string_transform_crop), rs.getString(R.string.string_transform_crop));
        ArrayList<Filters.Filter> cropItems = new ArrayList<>();
        cropItems.add(new Filters.Filter(FilterType.F1x1, rs.getString(R.string.square), ""));
        // This pair sits between square and 3x4, so in the full list 3x2 is the second item and
        // 2x3 the third.
        if (!leandscapePrefered) {
            cropItems.add(new Filters.Filter(FilterType.F3x2, rs.getString(R.string.string_3x2), ""));
            cropItems.add(new Filters.Filter(FilterType.F2x3, rs.getString(R.string.string_2x3), ""));
        }
        cropItems.add(new Filters.Filter(FilterType.F3x4, rs.getString(R.string.string_3x4), ""));

        cropItems.add(new Filters.Filter(FilterType.F4x3, rs.getString(R.string.string_4x3), ""));
        cropItems.add(new Filters.Filter(FilterType.F16x9, rs.getString(R.string.string_16x9), ""));
        cropItems.add(new Filters.Filter(FilterType.F9x16, rs.getString(R.string.string_9x16), ""));
        // F2p35x1 and the ten sharing-size presets are added only in the full list, always after
        // 9x16. This is why getVideoCropFilters, which passes true, never shows them.
        if (!leandscapePrefered) {
            cropItems.add(new Filters.Filter(FilterType.F2p35x1, rs.getString(R.string.string_2p35x1), ""));

            cropItems.add(new Filters.Filter(FilterType.INSTA, rs.getString(R.string.string_insta), ""));
            cropItems.add(new Filters.Filter(FilterType.INSTA_STORY, rs.getString(R.string.string_insta_story), ""));
            cropItems.add(new Filters.Filter(FilterType.FBCOVER, rs.getString(R.string.string_fb_cover), ""));
            cropItems.add(new Filters.Filter(FilterType.FBPROFILE, rs.getString(R.string.string_fb_profile), ""));
            cropItems.add(new Filters.Filter(FilterType.TWITTER, rs.getString(R.string.string_twitter), ""));
            cropItems.add(new Filters.Filter(FilterType.YOUTUTBE, rs.getString(R.string.string_youtube), ""));
            cropItems.add(new Filters.Filter(FilterType.SNAPCHAT, rs.getString(R.string.string_snapchat), ""));
            cropItems.add(new Filters.Filter(FilterType.PININTEREST, rs.getString(R.string.string_pintreset), ""));
            cropItems.add(new Filters.Filter(FilterType.BLOGPOST, rs.getString(R.string.string_blogpost), ""));
            cropItems.add(new Filters.Filter(FilterType.FBAD, rs.getString(R.string.string_fb_ad), ""));
        }

        crop.setFilters(cropItems);

        return crop;
    }

    /**
     * Builds the logo placement menu with seven positions, each given a selector drawable and a
     * ga_ string as its last argument. The header reuses TOP_LEFT and its strings, matching the
     * first item. The order is top-left, bottom-right, top-right, bottom-left, then the three
     * centre positions, so it does not follow a grid layout.
     */
    public static Filters getLogoPositionFilters() {

        Resources rs = BaseApplication.getBaseApplication().getResources();
        Filters crop = new Filters(FilterType.TOP_LEFT, rs.getString(R.string.top_left), rs.getString(R.string.ga_top_left));
        ArrayList<Filters.Filter> cropItems = new ArrayList<>();
        cropItems.add(new Filters.Filter(FilterType.TOP_LEFT, rs.getString(R.string.top_left), R.drawable.logo_top_left_selector, rs.getString(R.string.ga_top_left)));
        cropItems.add(new Filters.Filter(FilterType.BOTTOM_RIGHT, rs.getString(R.string.bottom_right), R.drawable.logo_bottom_right_selector, rs.getString(R.string.ga_bottom_right)));
        cropItems.add(new Filters.Filter(FilterType.TOP_RIGHT, rs.getString(R.string.top_righ), R.drawable.logo_top_right_selector, rs.getString(R.string.ga_top_right)));
        cropItems.add(new Filters.Filter(FilterType.BOTTOM_LEFT, rs.getString(R.string.bottom_left), R.drawable.logo_bottom_left_selector, rs.getString(R.string.ga_bottom_left)));
        cropItems.add(new Filters.Filter(FilterType.CENTER, rs.getString(R.string.string_center), R.drawable.logo_center_selector, rs.getString(R.string.ga_center)));
        cropItems.add(new Filters.Filter(FilterType.CENTER_TOP, rs.getString(R.string.center_top), R.drawable.logo_center_top_selector, rs.getString(R.string.ga_center_top)));
        cropItems.add(new Filters.Filter(FilterType.CENTER_BOTTOM, rs.getString(R.string.center_bottom), R.drawable.logo_center_bottom_selector, rs.getString(R.string.ga_center_bottom)));


        crop.setFilters(cropItems);

        return crop;
    }

    /**
     * Types of image metadata
     */
    public enum MetadataType {
        /**
         * Four image metadata kinds. No factory in this class uses them.
         */
        SVG, PNG, CANVAS, ILLUSTRATION
    }

    /**
     * Option categories within the tools
     */
    public enum OptionType {
        ANIMATION_NONE,
        ANIMATION,
        OPACITY,
        ANIMATION_OVERALL,
        ANIMATION_OUT,
        ANIMATION_IN,
        TRANSFORM,
        TEMPLATE_TEXT(0),
        TEMPLATE_SHAPE(1),
        TEMPLATE_ILLUSTRATIONS(3),
        TEMPLATE_STICKER(2),
        TEMPLATE_IMAGE_MASK_SVG,
        TEMPLATE_BG_IMAGE,
        TEMPLATE_BG_COLOR,
        TEMPLATE_IMAGE,
        FONT_STORE,
        FONT_SELECTION,
        EXPOSURE,
        CONTRAST,
        BRIGHTNESS,
        SHADOW,
        GAMMA,
        HIGHLIGHT,
        HUE,
        HUE_RED,
        HUE_WHITE,
        SATURATION,
        INTENSITY,
        TEMPERATURE,
        TINT,
        RED,
        GREEN,
        BLUE,
        SVG_STYLE,
        REPLACE,
        COLOR,
        SHAPE,
        TEXT_OUTLINE,
        SHAPE_OUTLINE,
        ADJUST,
        MASK_SVG,
        ENHANCE,
        FILTER,
        EDIT,
        FONT,
        BLUR,
        FONT_SIZE,
        FONT_ALIGN,
        FONT_SPACING,
        FONT_TYPEFACE,
        BORDER_THICKNESS,
        THICKNESS,
        OUTLINE_COLOR,
        OUTLINE_OPACITY,
        NUDGE,
        SCALE,
        ROTATE,
        FLIP,
        WARMTH,
        NONE,
        RESIZE,

        HFLIP,
        VFLIP,

        FILTER_NONE,
        FILTER_NATURE,
        FILTER_PEACH,
        FILTER_COLD,
        FILTER_WARM,
        FILTER_AZURE,
        FILTER_SEPIA,
        FILTER_VIVID,
        FILTER_BLEACH,
        FILTER_BNW_NORMAL,
        FILTER_LIGHT,
        FILTER_GLOW,
        FILTER_VINCI,
        FILTER_NOSTALGIA,
        FILTER_CLASSIC,
        FILTER_DREAM,
        FILTER_FAIR,
        FILTER_DARK,
        FILTER_SUNLIT,

        LUMINANCE,
        ORANGE,
        YELLOW,
        MAGENTA,
        HSL,
        BALANCE,
        CURVE,
        LEVEL,
        MIDTONE,
        RGB,
        OUTER,
        INNER,
        RADIUS,

        COLORIFY,
        FOCUS,
        DUO,
        VIGNETTE,

        MASK,
        TEMPLATE,

        PROTOOLS,
        RESET,
        DELETE_LAYER,
        ADD_LAYER,
        INVERT,
        REFINE,
        CUTOUT,
        EDITOR,
        DARKROOM,
        P_BLUR,
        P_BLEND,
        P_REMOVE_BG,
        P_DOUBLE_EXP,
        P_SILLHOUETTE,
        PORTRAIT,
        TRIM_VIDEO,

        UNGROUP,
        LOCK,
        DUPLICATE,
        DELETE,

        DIVIDER_VIEW,
        ADJUSTMENT,
        P_VIDEO_BG,
        BLEND, BLEND_ERASER, BLEND_CROP, BLEND_H_FLIP, BLEND_V_FLIP, BLEND_DISTORT, HIDE_LAYER, MERGE_LAYER, MOVE_LAYER,

        CUTOUT_TEMPLATE,
        CUTOUT_TRANSPARENT,
        CUTOUT_COLOR,
        CUTOUT_IMAGE,
        CUTOUT_STORE,

        CUTOUT_SHADOW,
        CUTOUT_REFLECTION,
        CUTOUT_OUTLINE,
        CUTOUT_BACKGROUND,
        CUTOUT_TOOLS,

        CUTOUT_H_FLIP,
        CUTOUT_V_FLIP,

        REFLECTION_GAP,
        REFLECTION_GAP_SELECTED,
        REFLECTION_LENGTH,
        REFLECTION_LENGTH_SELECTED,
        REFLECTION_OPACITY_SELECTED,
        REFLECTION_OPACITY,
        REFLECTION_DISABLE,
        REFLECTION_ENABLE,

        SHADOW_BLUR,
        SHADOW_H_FLIP,
        SHADOW_V_FLIP,
        SHADOW_COLOR,
        SHADOW_OPACITY,
        SHADOW_DIRECTION,

        BOUNDARY_DISABLE,
        BOUNDARY_COLOR,
        BOUNDARY_THICKENESS,
        SHADOW_DISABLE,

        REFLECTION,
        IMAGE_OUTLINE,
        VE_ITEM_CARD,
        VE_ITEM_PROJECT,


        VIDEO,
        ANIMATION_FLICKER,
        ANIMATION_SCALE_DOWN,
        ANIMATION_SLIDE_RIGHT,
        ANIMATION_SLIDE_LEFT,
        ANIMATION_SPIN_CCW,
        ANIMATION_SPIN_CW,
        ANIMATION_SLIDE_UP,
        ANIMATION_SLIDE_BOTTOM,
        ANIMATION_SCALE_UP,
        ANIMATION_FLOATING_UD,
        ANIMATION_FLOATING_LR,
        ANIMATION_PULSE,
        ANIMATION_WIGGLE,

        ANIM_BASIC,
        ANIM_COMBINED,
        ANIM_SPEED,
        ANIM_REPEAT,
        ANIM_DELAY,
        ANIM_ORDER,
        ANIM_EASING,
        ANIM_VIEW,
        ANIM_ALL,

        ANIMATION_FADE,
        ANIMATION_LEFT,
        ANIMATION_BOTTOM,
        ANIMATION_CW,
        ANIMATION_CCW,
        ANIMATION_RIGHT,
        ANIMATION_TOP,
        TEMPLATE_ADD,
        TEMPLATE_BACKGROUND,
        TEMPLATE_COLLLAGE_SUFFLE,
        TEMPLATE_RESIZE,
        TEMPLATE_ANIMATION,
        TEMPLATE_EDIT_VIDEO,
        AI_ART_PHOTO_SELECTION,
        AI_ART_COLOR_CORRECTION,
        AI_ART_VIDEO_EDITOR,
        AI_ART_SAVE,
        AI_ART_SAVE_ALL,
        BACKDROP

        ;
        /**
         * The field initializer runs before the constructor body. The -1 default therefore stays
         * for the no-argument constructor and is overwritten by OptionType(int).
         */
        private int type = -1;

        OptionType() {
        }

        OptionType(int index) {
            type = index;
        }

        /**
         * Returns the explicit template index, or -1. For example, TEMPLATE_TEXT returns 0 and
         * FONT returns -1.
         */
        public int getType() {
            return type;
        }
    }

    /**
     * Tools available in the application
     */
    public enum TOOLS {
        /**
         * getBlendModesForTool treats P_DOUBLE_EXP as a special case. getBatchTools returns the
         * five BATCH_ constants that come after BATCH, but not BATCH itself.
         */
        EDITOR, DARKROOM, P_BLUR, P_BLEND, P_REMOVE_BG, P_VIDEO_BG, P_DOUBLE_EXP, P_SILLHOUETTE, PORTRAIT, TEMPLATE,COLLAGE,BATCH,BATCH_TEMPLATE,BATCH_BACKGROUND,BATCH_RESIZE, BATCH_POSITION,BATCH_LOGO
    }

    /**
     * Action types within the application
     */
    public enum ActionType {
        /**
         * parseActionType reads these constants back by exact name through valueOf. Renaming one
         * makes its old string fail to parse.
         */
        FILTER, ADJUSTMENT, TRANSFORM, ADD_CLIP, DELETE_CLIP, SPLIT_CLIP, ADD_MIXER, DELETE_MIXER, SPLIT_MIXER,
        TIMERANGE, BLEND, OPACITY, SPEED, TRANSITION, EFFECTS, KEYFRAME, MASKS,
        ANIMATIONS, BGCOLOR, CLIP_BG_COLOR, UPDATED_MIXER, EFFECTS_SUBTYPE, INVERT, EFFECTS_MASK, GLITCH
        , MASKTYPE, AUDIO_SETTINGS, TEXT_CHANGE, MEDIA, REVERSE, INDEX, MOVE, AUDIO_UNLINK
        , MOVE_MIXER, MOVE_CLIP, FX_SUBTYPE
        , CHROMA
        , MIXER_CLIP
        , RECREATE

    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either input returns null and valueOf is
     * never called. Any other string goes to valueOf: "FILTER" gives ActionType.FILTER, while
     * "filter" or an unknown name throws IllegalArgumentException, which is not caught here.
     */
    public static ActionType parseActionType(String str) {
        if (!TextUtils.isEmpty(str))
            return ActionType.valueOf(str);
        else
            return null;
    }

    /**
     * Returns a new list of five batch tools in fixed order: template, background, resize,
     * position, logo.
     */
    public static ArrayList<TOOLS> getBatchTools() {
        ArrayList<TOOLS> actions = new ArrayList<>();
        actions.add(TOOLS.BATCH_TEMPLATE);
        actions.add(TOOLS.BATCH_BACKGROUND);
        actions.add(TOOLS.BATCH_RESIZE);
        actions.add(TOOLS.BATCH_POSITION);
        actions.add(TOOLS.BATCH_LOGO);
        return actions;
    }

    /**
     * Returns a list of all the blend modes available
     */
    public static ArrayList<BlendModes> getBlendModes() {
        // Adds the same eight constants in the same order as the BlendModes declaration, but as a
        // new mutable ArrayList on each call. The FilterType BLEND_ constants belong to a
        // different enum with fourteen names, and none of them appear here.
        ArrayList<BlendModes> blendModes = new ArrayList<>();
        blendModes.add(BlendModes.BLEND_NORMAL);
        blendModes.add(BlendModes.BLEND_SCREEN);
        blendModes.add(BlendModes.BLEND_MULTIPLY);
        blendModes.add(BlendModes.BLEND_OVERLAY);
        blendModes.add(BlendModes.BLEND_SOFTLIGHT);
        blendModes.add(BlendModes.BLEND_HARDLIGHT);
        blendModes.add(BlendModes.BLEND_LIGHTEN);
        blendModes.add(BlendModes.BLEND_DARKEN);

        return blendModes;
    }

    /**
     * Returns a list of all the blend modes available for the specified tool
     */
    public static ArrayList<BlendModes> getBlendModesForTool(TOOLS tools) {
        // A null tools value fails the == test and so gets the full eight-mode list from the else
        // branch.
        ArrayList<BlendModes> blendModes = new ArrayList<>();
        // Double exposure gets only four modes, with lighten first, in the order lighten, screen,
        // overlay, darken. Normal, multiply, soft light and hard light are left out.
        if(tools == TOOLS.P_DOUBLE_EXP) {
            blendModes.add(BlendModes.BLEND_LIGHTEN );
            blendModes.add(BlendModes.BLEND_SCREEN);
            blendModes.add(BlendModes.BLEND_OVERLAY);
            blendModes.add(BlendModes.BLEND_DARKEN);
        } else {
            // This branch matches getBlendModes entry for entry, so adding a mode to one list
            // needs the same change in the other to keep the menus in step.
            blendModes.add(BlendModes.BLEND_NORMAL);
            blendModes.add(BlendModes.BLEND_SCREEN);
            blendModes.add(BlendModes.BLEND_MULTIPLY);
            blendModes.add(BlendModes.BLEND_OVERLAY);
            blendModes.add(BlendModes.BLEND_SOFTLIGHT);
            blendModes.add(BlendModes.BLEND_HARDLIGHT);
            blendModes.add(BlendModes.BLEND_LIGHTEN);
            blendModes.add(BlendModes.BLEND_DARKEN);
        }

        return blendModes;
    }

    /**
     * Enum for all blend modes
     */
    public enum BlendModes {

        /**
         * Each label is resolved once, when the BlendModes class is first initialized. getName
         * therefore keeps returning the text from that moment even if the locale changes later,
         * and the application instance must already be reachable through getBaseApplication when
         * any BlendModes constant is first touched.
         */
        BLEND_NORMAL(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_normal)),
        BLEND_SCREEN(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_screen)),
        BLEND_MULTIPLY(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_multiply)),
        BLEND_OVERLAY(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_overlay)),
        BLEND_SOFTLIGHT(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_softlight)),
        BLEND_HARDLIGHT(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_hardlight)),
        BLEND_LIGHTEN(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_lighten)),
        BLEND_DARKEN(BaseApplication.getBaseApplication().getResources().getString(R.string.string_blend_darken));

        /**
         * This private field holds the localized label and is separate from Enum.name(). getName
         * returns display text such as the normal-mode string, while name() still returns the
         * identifier BLEND_NORMAL.
         */
        private String name;

        BlendModes(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builds the three-option selfie resize menu: original, center and template. It uses the
     * TRANSFORM_FIT header, and each item's last argument is a ga_ string, not its label.
     */
    public static Filters getSelfieResizeFilters() {
        Resources rs = BaseApplication.getBaseApplication().getResources();
        Filters selfieResizeFilters = new Filters(FilterType.TRANSFORM_FIT, rs.getString(R.string.string_selfie_resize), rs.getString(R.string.string_selfie_resize));

        ArrayList<Filters.Filter> selfieResizeFilterList = new ArrayList<Filters.Filter>();
        selfieResizeFilterList.add(new Filters.Filter(FilterType.ORIGINAL, rs.getString(R.string.string_original), R.drawable.resize_original_selector, rs.getString(R.string.ga_original)));
        selfieResizeFilterList.add(new Filters.Filter(FilterType.CENTER, rs.getString(R.string.string_center), R.drawable.center_selector, rs.getString(R.string.ga_center)));
        selfieResizeFilterList.add(new Filters.Filter(FilterType.TEMPLATE, rs.getString(R.string.string_template), R.drawable.batch_template, rs.getString(R.string.ga_template)));
        selfieResizeFilters.setFilters(selfieResizeFilterList);
        return selfieResizeFilters;
    }

    /**
     * Builds the ten-item resize menu in this order: original, custom, 1x1, 3x2, 2x3, 4x3, 3x4,
     * 9x16, 2x1, 8x3. It shares the header type and strings with getSelfieResizeFilters, but each
     * item here repeats its label string as the last argument. The ratios come from their own
     * list, not from getAspectRatioFilters, so a change to one does not reach the other.
     */
    public static Filters getResizeFilters() {
        Resources rs = BaseApplication.getBaseApplication().getResources();
        Filters resizeFilters = new Filters(FilterType.TRANSFORM_FIT, rs.getString(R.string.string_selfie_resize), rs.getString(R.string.string_selfie_resize));

        ArrayList<Filters.Filter> resizeFilterList = new ArrayList<Filters.Filter>();
        resizeFilterList.add(new Filters.Filter(FilterType.ORIGINAL, rs.getString(R.string.string_original), R.drawable.resize_original_selector, rs.getString(R.string.string_original)));
        resizeFilterList.add(new Filters.Filter(FilterType.TRANSFORM_CROP_CUSTOM, rs.getString(R.string.custom), R.drawable.square_selector, rs.getString(R.string.custom)));
        resizeFilterList.add(new Filters.Filter(FilterType.F1x1, rs.getString(R.string.square), R.drawable.square_selector, rs.getString(R.string.square)));
        resizeFilterList.add(new Filters.Filter(FilterType.F3x2, rs.getString(R.string.string_3x2), R.drawable.wide_screen_selector, rs.getString(R.string.string_3x2)));
        resizeFilterList.add(new Filters.Filter(FilterType.F2x3, rs.getString(R.string.string_2x3), R.drawable.two_isto_three, rs.getString(R.string.string_2x3)));
        resizeFilterList.add(new Filters.Filter(FilterType.F4x3, rs.getString(R.string.string_4x3), R.drawable.slider_selector, rs.getString(R.string.string_4x3)));
        resizeFilterList.add(new Filters.Filter(FilterType.F3x4, rs.getString(R.string.string_3x4), R.drawable.portrait_selector, rs.getString(R.string.string_3x4)));
        resizeFilterList.add(new Filters.Filter(FilterType.F9x16, rs.getString(R.string.string_9x16), R.drawable.nineto_sixteen, rs.getString(R.string.string_9x16)));
        resizeFilterList.add(new Filters.Filter(FilterType.F2x1, rs.getString(R.string.string_2x1), R.drawable.two_ratio_one, rs.getString(R.string.string_2x1)));
        resizeFilterList.add(new Filters.Filter(FilterType.F8x3, rs.getString(R.string.string_8x3), R.drawable.eight_ratio_one_selector, rs.getString(R.string.string_8x3)));
        resizeFilters.setFilters(resizeFilterList);
        return resizeFilters;
    }

    /**
     * Builds the video crop menu. The header is TRANSFORM_VIDEO_CROP, with video_crop as its third
     * string. The result has six items: fit, then 1x1, 3x4, 4x3, 16x9 and 9x16.
     */
    public static Filters getVideoCropFilters() {

        Resources rs = BaseApplication.getBaseApplication().getResources();

        Filters crop = new Filters(FilterType.TRANSFORM_VIDEO_CROP, rs.getString(R.string.string_transform_crop),
                rs.getString(R.string.video_crop));
        ArrayList<Filters.Filter> cropItems = new ArrayList<>();
        // Fit is the only item in this menu with a drawable. The ratio items that follow come from
        // the three-argument constructor and have none.
        cropItems.add(new Filters.Filter(FilterType.TRANSFORM_VIDEO_FIT, rs.getString(R.string.string_fit),
                R.drawable.selector_ic_fit, rs.getString(R.string.string_fit)));
        // Passing true limits the ratios to the five basic ones, with no 3x2/2x3 and no presets.
        // The header Filters returned by that call is dropped and only its items are copied.
        cropItems.addAll(FilterCreater.getAspectRatioFilters(true).getFilters());
        crop.setFilters(cropItems);

        return crop;
    }


    /**
     * Works like parseActionType: null or empty input returns null, and any other string must
     * match a constant name exactly or valueOf throws. For example, "TEMPLATE_STICKER" returns the
     * constant whose getType is 2.
     */
    public static OptionType parseOptionType(String str) {
        if (!TextUtils.isEmpty(str))
            return OptionType.valueOf(str);
        else
            return null;
    }

}
