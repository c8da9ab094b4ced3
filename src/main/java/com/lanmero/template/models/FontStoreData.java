/*
 * Maps a font store response that has a status string and a body holding the fonts list. Body is a
 * non-static inner class, so each Body belongs to an enclosing FontStoreData.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

import java.io.Serializable;
import java.util.List;

public class FontStoreData extends Base {

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "body")
    public Body body;

    public class Body implements Serializable {

        @SerializedName(value = "fontsList")
        private List<FontsList> fontsList;

        public Body() {
        }

        public List<FontsList> getFontsList() {
            return fontsList;
        }
    }
}
