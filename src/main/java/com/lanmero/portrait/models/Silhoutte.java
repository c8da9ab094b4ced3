/*
 * Extends RemoveBG, so it keeps the overlay and adjustment fields, and adds a color string
 * serialized as color.
 */
package com.lanmero.portrait.models;

import com.google.gson.annotations.SerializedName;

public class Silhoutte extends RemoveBG {

    @SerializedName("color")
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
