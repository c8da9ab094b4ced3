package com.lanmero.view.stickers;

import com.lanmero.models.BusinessObject;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * The top-level response wrapping a list of products under body.
 */
public class StickersList extends BusinessObject {

    @SerializedName("body")
    private Body body;

    /**
     * A missing body gives a new empty list. A body without storeProducts still returns null.
     * Elements are com.lanmero.models.Stickers, not the Stickers class in this package.
     */
    public ArrayList<com.lanmero.models.Stickers> getStickers() {
        return body != null ? body.storeProducts : new ArrayList<com.lanmero.models.Stickers>();
    }

    public String getPromotionalSkuId() {
        return body != null ? body.promotionalSkuId : null;
    }

    private static final long serialVersionUID = 1;

    /**
     * Declared as a non-static inner class, so each Body belongs to an enclosing StickersList.
     */
    public class Body extends BusinessObject {
        @SerializedName("storeProducts")
        private ArrayList<com.lanmero.models.Stickers> storeProducts;

        @SerializedName("promotionalSkuId")
        private String promotionalSkuId;

        private static final long serialVersionUID = 1;
    }
}
