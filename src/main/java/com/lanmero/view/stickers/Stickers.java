package com.lanmero.view.stickers;

import com.lanmero.models.BusinessObject;
import com.lanmero.util.FilterCreater;

import java.util.ArrayList;

import k8.c_2;

/**
 * A sticker pack. position, filterType and categoryIndex have no JSON key and are set in code.
 */
public class Stickers extends BusinessObject {

    @c_2("productId")
    private String productId;
    private int position;
    @c_2("primaryCategoryName")
    private String primaryCategoryName;
    @c_2("primaryCategoryId")
    private int primaryCategoryId;
    @c_2("skuId")
    private String skuId;
    @c_2("displayName")
    private String displayName;
    @c_2("lang")
    private String lang;
    @c_2("listPrice")
    private double listPrice;
    @c_2("price")
    private String price;
    @c_2("defaultPrice")
    private double defaultPrice;
    @c_2("discount")
    private double discount;
    @c_2("currency")
    private String currency;
    /**
     * The sticker list carries two keys: body as the value and storeProductImages as the
     * alternate.
     */
    @c_2(alternate = "storeProductImages", value = "body")
    private ArrayList<Sticker> stickers;
    @c_2("version")
    private String version;
    @c_2("pro")
    private int pro;
    @c_2("gaName")
    private String gaName;
    @c_2("thumbUrl")
    private String thumbUrl;
    @c_2("desc")
    private String desc;

    private FilterCreater.FilterType filterType;
    private int categoryIndex;

    /**
     * The pro codes are mapped to these values in Sticker.getProductType.
     */
    public enum ProductType {
        SIGNIN_UNLOCK, PAID, FREE
    }

    private static final long serialVersionUID = 1;

    /**
     * The constructor doesn't set this list, so it is null until setStickers runs or parsed data
     * fills it.
     */
    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProductId() {
        return productId;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setFilterType(FilterCreater.FilterType filterType) {
        this.filterType = filterType;
    }


    /**
     * The numeric id is stored as a string, matching the string productId key.
     */
    public Stickers(int productId, String name, int position) {
        this.productId = String.valueOf(productId);
        this.displayName = name;
        this.position = position;
    }

    public int getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setPrimaryCategoryId(int primaryCategoryId) {
        this.primaryCategoryId = primaryCategoryId;
    }
}
