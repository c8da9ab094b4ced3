/*
 * Gson model for an image result list: a "hits" array of images, each with a preview size and two
 * image URLs.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Categories extends BusinessObject {

    @SerializedName("hits")
    private ArrayList<Category> hits;

    public ArrayList<Category> getHits() {
        return hits;
    }

    public static class Category extends BusinessObject {
        @SerializedName("previewWidth")
        private int previewWidth;

        @SerializedName("previewHeight")
        private int previewHeight;

        @SerializedName("webformatURL")
        private String webformatUrl;

        @SerializedName("largeImageURL")
        private String largeImageUrl;

        public int getPreviewHeight() {
            // Returns 1 when the height is missing or not positive, so 0 becomes 1 and a caller
            // dividing by it never divides by zero.
            if (previewHeight > 0) {
                return previewHeight;
            } else {
                return 1;
            }
        }

        public int getPreviewWidth() {
            // Uses the same fallback as the height: any value at or below 0 is reported as 1.
            if (previewWidth > 0) {
                return previewWidth;
            } else {
                return 1;
            }

        }

        public String getLargeImageUrl() {
            return largeImageUrl;
        }

        public String getWebformatUrl() {
            return webformatUrl;
        }

    }
}
