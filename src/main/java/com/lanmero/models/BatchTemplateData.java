/*
 * Gson model for a batch template response. Base's status envelope wraps a body whose
 * "storeProducts" array becomes a list of TemplateCategory entries.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;
import com.lanmero.template.models.TemplateCategory;

import java.util.ArrayList;

public class BatchTemplateData extends Base {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private BatchTemplateBody body;

    /**
     * Null when "body" is absent, so callers must check it before calling getStoreProducts.
     */
    public BatchTemplateBody getBody() {
        return body;
    }

    public class BatchTemplateBody {
        @SerializedName("storeProducts")
        private ArrayList<TemplateCategory> storeProducts;

        public ArrayList<TemplateCategory> getStoreProducts() {
            return storeProducts;
        }
    }
}
