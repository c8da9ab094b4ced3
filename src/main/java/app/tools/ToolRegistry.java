/*
 * Keeps a lazily built, static list of the tools shown in the app's drawer. Each entry is built
 * from Android resource ids for its view id, title, icon and ga label. The first call to findItem
 * or getItems builds the list, and later calls reuse it. Lookups match on the view id alone.
 */
package app.tools;

import android.content.Context;

import com.lanmero.R;

import java.util.ArrayList;

public class ToolRegistry {
    /**
     * Null until the first lookup, and then shared by every caller for the life of the process.
     */
    private static ArrayList<ToolItem> toolItems;

    public static ToolItem findItem(Context context, int toolId) {
        if (toolItems == null) {
            ToolRegistry.initItems(context);
        }
        // A linear scan that returns the first item whose id matches, or null if none match.
        for (ToolItem toolItem : toolItems) {
            if (toolItem.id != toolId) continue;
            return toolItem;
        }
        return null;
    }

    public static ArrayList<ToolItem> getItems(Context context) {
        if (toolItems == null) {
            ToolRegistry.initItems(context);
        }
        // The list itself is returned, so any change a caller makes is seen by later findItem
        // calls.
        return toolItems;
    }

    private static void initItems(Context context) {
        // Each call builds a new list, and the order of the adds below is the order getItems
        // returns. Every entry uses the four-argument constructor, so extraRes stays 0.
        // ga_tool_select is shared by two items, which does not affect findItem because it matches
        // only on id.
        toolItems = new ArrayList<>();
        toolItems.add(new ToolItem(R.id.drawer_creative_magic_cutout, R.string.string_creative_magic_cutout, R.drawable.drawer_magic_cutout, R.string.ga_tools_magic_cutout));
        toolItems.add(new ToolItem(R.id.drawer_creative_remove_object, R.string.string_remove_object, R.drawable.remove_object_hometool, R.string.ga_remove_object));
        toolItems.add(new ToolItem(R.id.drawer_creative_templatiser, R.string.ga_templatizer, R.drawable.drawer_creative_templatiser, R.string.ga_tool_select));
        toolItems.add(new ToolItem(R.id.drawer_social_backdrop, R.string.string_social_backdrop, R.drawable.drawer_backdrop_hometool, R.string.ga_backdrop));
        toolItems.add(new ToolItem(R.id.drawer_creative_cutout_lasso, R.string.string_creative_cutout_lasso, R.drawable.drawer_cutout_lasso_hometool, R.string.ga_cutout));
        toolItems.add(new ToolItem(R.id.drawer_creative_cutout, R.string.tool_select, R.drawable.drawer_select_tool, R.string.ga_tool_select));
        toolItems.add(new ToolItem(R.id.drawer_creative_eraser, R.string.string_creative_eraser, R.drawable.drawer_eraser_hometool, R.string.ga_tool_erase));
        toolItems.add(new ToolItem(R.id.drawer_instant_stickers, R.string.string_instant_sticker, R.drawable.drawer_sticker_hometool, R.string.ga_stickers));
        toolItems.add(new ToolItem(R.id.drawer_instant_filter, R.string.string_instant_filter, R.drawable.drawer_filters_hometool, R.string.ga_cutout_filter));
        toolItems.add(new ToolItem(R.id.drawer_tools_adjustment, R.string.string_tools_adjustment, R.drawable.drawer_adjustment_hometool, R.string.ga_adjustment));
    }

    /**
     * enabled, label, tag and description are set by no constructor, so they start as false or
     * null.
     */
    public static class ToolItem {
        public boolean enabled;
        public int extraRes;
        public String label;
        public String tag;
        public int iconRes;
        public int titleRes;
        public int gaLabelRes;
        public int id;
        public String description;

        public ToolItem(int id, int titleRes, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public ToolItem(int id, int titleRes, int iconRes, int gaLabelRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.gaLabelRes = gaLabelRes;
        }

        /**
         * This is the only constructor that sets extraRes, which comes before gaLabelRes in the
         * argument list.
         */
        public ToolItem(int id, int titleRes, int iconRes, int extraRes, int gaLabelRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.extraRes = extraRes;
            this.titleRes = titleRes;
            this.gaLabelRes = gaLabelRes;
        }
    }

}
