/*
 * Data model for a sticker pack as Gson reads it, covering pack identity, category, pricing fields
 * and the list of Sticker items it holds. The filter type and category index are set only from
 * code, and a constructor builds a pack locally from an int id, a name and a position. Many
 * fields, such as the prices, have no accessor here.
 */
package com.lanmero.view.stickers;

import com.lanmero.models.BusinessObject;
import com.lanmero.util.FilterCreater;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Stickers extends BusinessObject {

    @SerializedName("productId")
    private String productId;
    private int position;
    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;
    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;
    @SerializedName("skuId")
    private String skuId;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("lang")
    private String lang;
    @SerializedName("listPrice")
    private double listPrice;
    @SerializedName("price")
    private String price;
    @SerializedName("defaultPrice")
    private double defaultPrice;
    @SerializedName("discount")
    private double discount;
    @SerializedName("currency")
    private String currency;
    /**
     * Filled from either "body" or "storeProducts" in the JSON; if both appear, the one Gson reads
     * last wins, and the list stays null when neither is present.
     */
    @SerializedName(alternate = "storeProductImages", value = "body")
    private ArrayList<Sticker> stickers;
    @SerializedName("version")
    private String version;
    @SerializedName("pro")
    private int pro;
    @SerializedName("gaName")
    private String gaName;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("desc")
    private String desc;

    private FilterCreater.FilterType filterType;
    private int categoryIndex;

    /**
     * Sticker.getProductType maps its pro code onto these values.
     */
    public enum ProductType {
        SIGNIN_UNLOCK, PAID, FREE
    }

    private static final long serialVersionUID = 1;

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


    public Stickers(int productId, String name, int position) {
        // The int id is stored as decimal text, e.g. 7 becomes "7", in the same String field that
        // Gson fills.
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
