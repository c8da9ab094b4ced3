package com.lanmero.template.models;

import com.lanmero.models.Base;

import java.util.List;

public class FontsList extends Base {

    @k8.c_2(value = "primaryCategoryId")
    private int primaryCategoryId;
    @k8.c_2(value = "gaName")
    private String gaName;
    @k8.c_2(value = "id")
    private String fontId;
    @k8.c_2(value = "displayName")
    private String displayName;
    @k8.c_2(value = "primaryCategoryName")
    private String primaryCategoryName;
    @k8.c_2(value = "fontClass")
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

    /**
     * Returns the stored name unchanged. Unlike FontList, nothing is stripped here.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Both getId and setId work on fontId, so this id is a String read from the "id" key.
     */
    @Override
    public String getId() {return fontId;}

    public void setId(String id) {
        this.fontId = id;
    }

}
