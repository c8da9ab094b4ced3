/*
 * Describes one font entry that Gson reads from JSON: a primary category id and name, gaName, a
 * display name, its FontClass groups and an id. getDisplayName and getId override Base, so callers
 * holding the base type see this entry's own values.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

import java.util.List;

public class FontsList extends Base {

    @SerializedName(value = "primaryCategoryId")
    private int primaryCategoryId;
    @SerializedName(value = "gaName")
    private String gaName;
    /**
     * The JSON key id fills fontId, which getId returns and setId replaces.
     */
    @SerializedName(value = "id")
    private String fontId;
    @SerializedName(value = "displayName")
    private String displayName;
    @SerializedName(value = "primaryCategoryName")
    private String primaryCategoryName;
    @SerializedName(value = "fontClass")
    private List<FontClass> fontClass;

    public void setFontClass(List<FontClass> fontClass) {
        this.fontClass = fontClass;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<FontClass> getFontClass() {
        return fontClass;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getId() {return fontId;}

    public void setId(String id) {
        this.fontId = id;
    }

}
