/*
 * Wraps a response whose templates sit under body.storeProductImages; setBody and the DataBody
 * setter let one be built in code.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

import java.util.List;

public class TemplateDataList extends Base {

    public static class DataBody {
        @SerializedName("storeProductImages")
        private List<Template> storeProductImages;

        public void setStoreProductImages(List<Template> images) {
            storeProductImages = images;
        }
    }

    @SerializedName("body")
    private DataBody body;

    public List<Template> getTemplates() {
        // Returns null, not an empty list, when there is no body or no list.
        return body != null ? body.storeProductImages : null;
    }

    public void setBody(DataBody body) {
        this.body = body;
    }
}
