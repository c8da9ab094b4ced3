/*
 * Gson model for the home page feed. Base's envelope wraps a body whose sections arrive in order,
 * each with a type string, a title, optional item data, animation thumbnails and store products.
 * getSections unwraps the body, and each Section maps its type to a list row kind through
 * getViewType. A position field, set through setPosition and read with getPosition, is kept beside
 * the parsed values. Data holds the per-item values inside a section.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;
import com.lanmero.template.models.TemplateCategory;
import com.lanmero.view.stickers.Sticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageTemplateProductsModel extends Base {
    @SerializedName("body")
    private Body body;


    /**
     * One feed section. Gson fills its fields by their JSON keys, whatever order they are declared
     * in.
     */
    public static class Section implements Serializable {
        @SerializedName("type")
        String type;

        @SerializedName("title")
        String title;

        @SerializedName("data")
        ArrayList<Data> data;
        /**
         * Read from "isNew"; isNew treats only the value 1 as true.
         */
        @SerializedName("isNew")
        int newFlag;

        @SerializedName("animationFest")
        int animationFest;

        @SerializedName("animationThumb1")
        String animationThumb1;
        @SerializedName("animationThumb2")
        String animationThumb2;
        @SerializedName("animationThumb3")
        String animationThumb3;

        /**
         * The list is typed Object, so each element keeps whatever generic form Gson builds for
         * it.
         */
        @SerializedName("storeCategory")
        ArrayList<Object> storeCategories;


        public int getAnimationFest() {
            return animationFest;
        }

        public String getAnimationThumb1() {
            return animationThumb1;
        }

        public String getAnimationThumb2() {
            return animationThumb2;
        }

        public String getAnimationThumb3() {
            return animationThumb3;
        }

        public ArrayList<Data> getData() {
            return data;
        }

        @SerializedName("storeProduct")
        TemplateCategory storeProduct;

        @SerializedName("gaName")
        String gaName;

        public String getGaName() {
            return gaName;
        }

        /**
         * Any value other than 1 gives false, including the 0 left when the key is missing.
         */
        public boolean isNew() {
            return newFlag == 1;
        }

        public TemplateCategory getStoreProduct() {
            return storeProduct;
        }


        public List<Sticker> getStoreProductImages() {
            return storeProductImages;
        }

        @SerializedName("storeProductImages")
        private List<Sticker> storeProductImages;

        /**
         * Title-cases the raw title through TemplateCategory.toTitleCase on every call instead of
         * storing the result.
         */
        public String getLocalizedTitle(){
            return TemplateCategory.toTitleCase(title);
        }

        public String getType() {
            return type;
        }

        /**
         * The home list's row kind for this section's type: tools 1, portrait header 2, store 9,
         * templates and remove-bg 19, referral 20; any other type gets an empty row (0).
         */
        public int getViewType() {
            if ("tools".equals(type)) {
                return 1;
            } else if ("portrait".equals(type)) {
                return 2;
            } else if ("store".equals(type)) {
                return 9;
            } else if ("templates".equals(type) || "removebg".equals(type)) {
                return 19;
            } else if ("referral".equals(type)) {
                return 20;
            }
            return 0;
        }

        @SerializedName("storeProducts")
        private List<TemplateCategory> storeProducts;

        @SerializedName("primaryCategoryId")
        private int primaryCategoryId ;

        @SerializedName("deeplinkProductId")
        private int deeplinkProductId;

        public int getDeeplinkProductId() {
            return deeplinkProductId;
        }

        public int getPrimaryCategoryId() {
            return primaryCategoryId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        private int position;
    }

    /**
     * Non-static inner class that holds the section list; getSections is its only reader.
     */
    class Body implements Serializable {
        @SerializedName("id")
        private String bodyId;

        @SerializedName("sections")
        private ArrayList<Section> sections;

    }


    public ArrayList<Section> getSections() {
        // Returns a new empty list when the body is missing. When the body is present it returns
        // the body's own list, which is null if "sections" was absent. Items added to the new
        // empty list are not kept anywhere.
        return body != null ? body.sections : new ArrayList<>();
    }

    /**
     * Per-item values from a section's "data" array: an id, a name and animation thumbnails.
     */
    public static class Data implements Serializable {
        @SerializedName("itemId")
        int itemId;
        @SerializedName("itemName")
        String itemName;
        @SerializedName("animationFest")
        int animationFest;
        @SerializedName("animationThumb1")
        String animationThumb1;
        @SerializedName("animationThumb2")
        String animationThumb2;
        @SerializedName("animationThumb3")
        String animationThumb3;


        public int getAnimationFest() {
            return animationFest;
        }

        public String getAnimationThumb1() {
            return animationThumb1;
        }

        public String getAnimationThumb2() {
            return animationThumb2;
        }

        public String getAnimationThumb3() {
            return animationThumb3;
        }

        public int getItemId() {
            return itemId;
        }

    }


}
