/*
 * Extends Base with two serialized strings, a mask image URI and a base transform; the base
 * transform is exposed through a getter and setter.
 */
package com.lanmero.portrait.models;

import com.lanmero.protools.models.Base;

import com.google.gson.annotations.SerializedName;

public class PortraitMask extends Base {

    @SerializedName("maskImageUri")
    private String maskImageUri;

    @SerializedName("baseTransform")
    private String baseTransform;

    public String getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(String baseTransform) {
        this.baseTransform = baseTransform;
    }
}
