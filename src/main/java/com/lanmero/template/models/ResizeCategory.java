/*
 * Groups resize options under a header, as read by Gson from JSON where the items sit under
 * "metaData". Each ResizeItem carries a display size, an export size, format and social ids, an
 * icon and a custom flag. Two items count as equal when width, height and custom flag match, and
 * hashCode uses the same three fields, so items behave consistently in sets and maps.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ResizeCategory implements Serializable {

    @SerializedName("header")
    private String header;

    @SerializedName("metaData")
    private ArrayList<ResizeItem> items;


    //------------------------//
    // Getters and setters
    //------------------------//

    public String getHeader() {
        return header;
    }

    public ArrayList<ResizeItem> getItems() {
        // A missing list yields a fresh empty list on each call that is not stored, so adding to
        // it does not change the category.
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Each item represents one resize option
     */
    public static class ResizeItem implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("w")
        private int width;

        @SerializedName("h")
        private int height;

        @SerializedName("wSize")
        private int exportWidth;

        @SerializedName("hSize")
        private int exportHeight;

        @SerializedName("formatId")
        private int formatId;

        @SerializedName("socialId")
        private int socialId;

        @SerializedName("icon")
        private String icon;

        @SerializedName("isCustom")
        private boolean custom;

        /**
         * Only width and height are set; title, export sizes and ids keep their defaults until
         * their setters run.
         */
        public ResizeItem(int width,int height){
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ResizeItem)) return false;

            ResizeItem item = (ResizeItem) obj;
            // Title, export size, ids and icon are ignored, so two entries with the same size and
            // custom flag but different titles are equal.
            return (getWidth() == item.getWidth()) &&
                    (getHeight() == item.getHeight()) &&
                    (isCustom() == item.isCustom());
        }

        public float getAspectRatio() {
            // Height over width, e.g. 1080 wide by 1920 high gives about 1.78. Float division
            // means a zero width gives infinity or NaN instead of throwing.
            return height / (float) width;
        }

        ///-----------------------///
        // Getters and setters
        //-----------------------///

        public int getFormatId() {
            return formatId;
        }

        public int getHeight() {
            return height;
        }

        public int getSocialId() {
            return socialId;
        }

        public String getTitle() {
            return title;
        }

        public int getWidth() {
            return width;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isCustom() {
            return custom;
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields equals compares, keeping equal items in the same bucket.
            return Objects.hash(getWidth(), getHeight(), isCustom());
        }

        public void setFormatId(int formatId) {
            this.formatId = formatId;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setExportHeight(int exportHeight) {
            this.exportHeight = exportHeight;
        }

        public void setExportWidth(int exportWidth) {
            this.exportWidth = exportWidth;
        }
    }
}
