/*
 * Gson model of a batch background response. Base's status envelope wraps a body with the
 * product's id, display name, format code and its list of Template images.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;
import com.lanmero.template.models.Template;

import java.util.ArrayList;

public class BatchBGItemData extends Base {
    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private BatchBGItemBody body;

    /**
     * Null when the response has no "body" key.
     */
    public BatchBGItemBody getBody() {
        return body;
    }

    public class BatchBGItemBody {
        @SerializedName("productId")
        public int productId;

        @SerializedName("productDisplayName")
        public String productDisplayName;

        @SerializedName("format")
        public int format;

        @SerializedName("storeProductImages")
        public ArrayList<Template> storeProductImages;
    }
}
