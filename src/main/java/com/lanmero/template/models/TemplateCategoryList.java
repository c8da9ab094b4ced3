package com.lanmero.template.models;

import com.lanmero.models.Base;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryList extends Base {

    public static class CategoryBody {
        @k8.c_2("storeProducts")
        private List<TemplateCategory> storeProducts;
        @k8.c_2("promotionalSkuId")
        private String promotionalSkuId;
    }

    @k8.c_2("body")
    private CategoryBody body;

    /**
     * The index must be below getCount().
     */
    public TemplateCategory getCategory(int index) {
        return body.storeProducts.get(index);
    }

    /**
     * Returns zero when the body or its product list is missing.
     */
    public int getCount() {
        return body != null && body.storeProducts != null ? body.storeProducts.size() : 0;
    }

    /**
     * Gson builds List fields as ArrayList, and the cast relies on that. Returns a new empty list
     * when data is missing.
     */
    @Override
    public ArrayList<TemplateCategory> getArrayList() {
        if(body == null || body.storeProducts == null) return new ArrayList<>();
        return (ArrayList<TemplateCategory>) body.storeProducts;
    }
}
