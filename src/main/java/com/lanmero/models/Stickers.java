/*
 * A sticker pack model that Gson fills from JSON, or that is built directly from an id, a name and
 * a rank. One sticker list backs getStickers, getStickerList and getItems, and setStickers also
 * passes that list to the base class through updateStickers. The numeric "pro" code is mapped onto
 * the view layer's ProductType, and isPaid compares the result against PAID.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;
import com.lanmero.view.stickers.Sticker;

import java.util.ArrayList;
import java.util.List;

public class Stickers extends StickerBase {

    private static final long serialVersionUID = 1L;

    @SerializedName("skuId")
    private String skuId;

    @SerializedName("listPrice")
    private double listPrice;

    @SerializedName("discount")
    private double discount;

    @SerializedName("defaultPrice")
    private double defaultPrice;

    /**
     * Filled from the "body" key or, as an alternate, from "storeProductImages"; when the JSON has
     * neither, the list stays null.
     */
    @SerializedName(alternate = "storeProductImages", value = "body")
    private ArrayList<Sticker> stickers;

    @SerializedName("currency")
    private String currency;

    @SerializedName("desc")
    private String description;

    /**
     * Raw code mapped by getProductType: 0 is free, 1 is paid, 2 is sign-in unlock, and any other
     * value also counts as sign-in unlock.
     */
    @SerializedName("pro")
    private int productType;

    @SerializedName("lang")
    private String language;

    @SerializedName("productId")
    private String productId;

    @SerializedName("version")
    private String version;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;

    @SerializedName("primaryCategoryName")
    private String primaryCategoryName;

    @SerializedName("price")
    private String price;

    @SerializedName("thumbUrl")
    private String thumbUrl;

    @SerializedName("gaName")
    private String gaName;

    /**
     * Only the constructor assigns this field.
     */
    private int rank;

    /**
     * The numeric id is stored as its decimal string, so 42 becomes "42". The list is set again
     * through setStickers so that updateStickers also receives it.
     */
    public Stickers(int stickerId, String displayName, int rank) {
        super(displayName, new ArrayList<Sticker>());
        this.productId = String.valueOf(stickerId);
        this.displayName = displayName;
        this.rank = rank;
        setStickers(new ArrayList<Sticker>());
    }

    public com.lanmero.view.stickers.Stickers.ProductType getProductType() {
        switch (productType) {
            case 0:
                return com.lanmero.view.stickers.Stickers.ProductType.FREE;
            case 1:
                return com.lanmero.view.stickers.Stickers.ProductType.PAID;
            case 2:
                return com.lanmero.view.stickers.Stickers.ProductType.SIGNIN_UNLOCK;
            default:
                return com.lanmero.view.stickers.Stickers.ProductType.SIGNIN_UNLOCK;
        }
    }

    /**
     * Keeps the field and the base class's copy in step; assigning the field alone would leave
     * updateStickers unaware of the new list.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        updateStickers(stickers);
    }

    @Override
    public int getStickerCount() {
        return this.stickers.size();
    }

    @Override
    public List<Sticker> getStickers() {
        // Returns the backing list itself, so changes made by callers change the pack.
        return this.stickers;
    }

    public ArrayList<Sticker> getStickerList() {
        return this.stickers;
    }

    /**
     * The group's children, as the sticker adapters read them: the parsed list, since Gson fills
     * this pack without the group constructor.
     */
    @Override
    public List<Sticker> getItems() {
        return this.stickers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRank() {
        return this.rank;
    }

    public String getProductId() {
        return productId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isPaid() {
        return getProductType() == com.lanmero.view.stickers.Stickers.ProductType.PAID;
    }

}
