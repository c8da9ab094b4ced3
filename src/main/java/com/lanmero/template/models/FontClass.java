/*
 * Models one font category that Gson reads from JSON, with a category name, a name, a thumbnail
 * URL taken from the key thumburl, and the fonts in that category. containsFont lets callers ask
 * whether a given font belongs to this category.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

import java.util.List;

public class FontClass extends Base {
    @SerializedName(value = "categoryName")
    private String categoryName;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "thumburl")
    private String thumbUrl;
    @SerializedName(value = "fontList")
    private List<FontList> fontList;

    public String getCategoryName() {
        return categoryName;
    }

    // Checks whether the font name is in this font list
    public boolean containsFont(String fontName) {
        // Compares against each entry's name, ignoring case, and stops at the first match; a null
        // list or a null fontName gives false, while an entry with a null name throws.
        if (fontList != null) {
            for (FontList fontListItem : fontList) {
                if (fontListItem.getFontName().equalsIgnoreCase(fontName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<FontList> getFontList() {
        return fontList;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setFontList(List<FontList> fontList) {
        this.fontList = fontList;
    }

    public void setName(String name) {
        this.name = name;
    }

}
