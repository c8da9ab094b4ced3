/*
 * Wraps a category list response read by Gson, where the categories sit under body.storeProducts;
 * a missing body or list reads as empty in the count and the list.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryList extends Base {

    public static class CategoryBody {
        @SerializedName("storeProducts")
        private List<TemplateCategory> storeProducts;
        @SerializedName("promotionalSkuId")
        private String promotionalSkuId;
    }

    @SerializedName("body")
    private CategoryBody body;

    /**
     * Unlike getCount, expects body and its list to be present and the index to be in range.
     */
    public TemplateCategory getCategory(int index) {
        return body.storeProducts.get(index);
    }

    public int getCount() {
        return body != null && body.storeProducts != null ? body.storeProducts.size() : 0;
    }

    @Override
    public ArrayList<TemplateCategory> getArrayList() {
        if(body == null || body.storeProducts == null) return new ArrayList<>();
        // The cast holds for lists Gson builds, because Gson fills a List field with an ArrayList.
        return (ArrayList<TemplateCategory>) body.storeProducts;
    }
}
