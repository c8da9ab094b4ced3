package com.lanmero.template.models;

import com.lanmero.models.Base;

import java.util.List;

public class TemplateDataList extends Base {

    public static class DataBody {
        @k8.c_2("storeProductImages")
        private List<Template> storeProductImages;

        public void setStoreProductImages(List<Template> images) {
            storeProductImages = images;
        }
    }

    @k8.c_2("body")
    private DataBody body;

    /**
     * Returns null, not an empty list, when the body or its list is missing.
     */
    public List<Template> getTemplates() {
        return body != null ? body.storeProductImages : null;
    }

    public void setBody(DataBody body) {
        this.body = body;
    }
}
