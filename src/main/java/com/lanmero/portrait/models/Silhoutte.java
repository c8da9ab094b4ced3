package com.lanmero.portrait.models;

import k8.c_2;

/**
 * RemoveBG with a fill color kept as an unparsed string.
 */
public class Silhoutte extends RemoveBG {

    @c_2("color")
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
