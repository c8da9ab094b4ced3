/*
 * Describes one store category of templates as Gson reads it, with its templates held in
 * storeProductImages. Names shown to the user pass through toTitleCase, and the tag title prefers
 * tag, then tagDisplayName, then the display name.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanmero.models.Base;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategory extends Base {

    /**
     * Upper-cases the first character of each space-separated word and lower-cases the rest. After
     * each piece a space is appended while the built text is shorter than the input, which keeps
     * repeated spaces: "hELLO  wORLD" builds "Hello ", then "Hello  " for the empty piece, then
     * "Hello  World", which matches the input length, so no space follows. Null gives null.
     */
    public static String toTitleCase(String input) {
        if (input == null) {
            return null;
        } else {
            StringBuilder titleCase = new StringBuilder(input.length());
            String[] split = input.split(" ");
            for (String str : split) {
                if (!str.isEmpty()) {
                    titleCase.append(Character.toUpperCase(str.charAt(0)));
                    titleCase.append(str.substring(1).toLowerCase());
                }
                if (titleCase.length() != input.length())
                    titleCase.append(" ");
            }
            return titleCase.toString();
        }
    }

    @SerializedName("format")
    private int format;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("productId")
    private int productId;
    @SerializedName("defaultPrice")
    private double defaultPrice;
    @SerializedName("gaName")
    private String gaName;
    @SerializedName("isNew")
    private int isNew;
    @SerializedName("listPrice")
    private double listPrice;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;
    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;
    @SerializedName("subCategoryId")
    private int subCategoryId;
    @SerializedName("storeProductImages")
    private List<Template> storeProductImages;
    @SerializedName("placement")
    private int placement;
    @SerializedName("productMetadata")
    public ArrayList<Object> productMetadata;
    @SerializedName("associatedProducts")
    public ArrayList<Object> associatedProducts;
    @SerializedName("tagDisplayName")
    private String tagDisplayName;
    /**
     * Stays -1 when the JSON omits it.
     */
    @SerializedName("tagId")
    private int tagId = -1;
    @SerializedName("pro")
    private int pro;
    @SerializedName("discount")
    private double discount;
    @SerializedName("tag")
    private String tag;

    /**
     * Takes the first non-empty of tag and tagDisplayName, title-cased; otherwise the title-cased
     * display name, which is null when displayName is.
     */
    public String getTagTitle() {
        if (!TextUtils.isEmpty(tag)) {
            return toTitleCase(tag);
        } else if (!TextUtils.isEmpty(tagDisplayName)) {
            return toTitleCase(tagDisplayName);
        }
        return getDisplayName();
    }

    /**
     * Gives the same result as getTagTitle through the same order of checks.
     */
    public String getTagDisplayText() {
        if (!TextUtils.isEmpty(tag)) {
            return toTitleCase(tag);
        } else if (!TextUtils.isEmpty(tagDisplayName)) {
            return toTitleCase(tagDisplayName);
        }
        return getDisplayName();
    }

    /**
     * Throws when the list is null or the index is out of range; getTemplates is the null-tolerant
     * view.
     */
    public Template getTemplate(int index) {
        return storeProductImages.get(index);
    }

    public int getFormat() {
        return format;
    }

    /**
     * Title-cases on every call, while the stored value keeps the case it was read with.
     */
    @Override
    public String getDisplayName() {
        return toTitleCase(displayName);
    }

    public String getGaName() {
        return gaName;
    }

    public int getPlacement() {
        return placement;
    }

    public int getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public int getProductId() {
        return productId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getTagId() {
        return tagId;
    }

    /**
     * A missing list yields a fresh empty list that is not stored, so adding to it does not change
     * the category; setTemplates does.
     */
    public List<Template> getTemplates() {
        return storeProductImages == null ? new ArrayList<>() : storeProductImages;
    }

    /**
     * Only the value 1 counts as new.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    public void setGaName(String name) {
        gaName = name;
    }

    public void setProductId(int id) {
        productId = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagId(int id) {
        tagId = id;
    }

    public void setTemplates(List<Template> templates) {
        storeProductImages = templates;
    }
}
