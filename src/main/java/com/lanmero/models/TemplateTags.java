/*
 * Holds template categories that Gson parses from body.tags, or that setCategories sets directly
 * by replacing the whole body. getTemplateCategories returns a new empty list when there is no
 * body.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;
import com.lanmero.template.models.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

public class TemplateTags extends Base {

    @SerializedName("body")
    private TemplateTagList body;

    /**
     * Builds a fresh body on each call, so any parsed body is discarded.
     */
    public void setCategories(List<TemplateCategory> categories) {
        this.body = new TemplateTagList();
        this.body.categories = categories;
    }

    public TemplateTagList getBody() {
        return body;
    }

    public List<TemplateCategory> getTemplateCategories() {
        return body != null ? body.categories : new ArrayList<>();
    }

    public static class TemplateTagList {

        @SerializedName("tags")
        private List<TemplateCategory> categories;

        public List<TemplateCategory> getCategories() {
            return categories;
        }
    }
}
