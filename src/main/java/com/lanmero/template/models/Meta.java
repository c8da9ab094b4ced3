/*
 * Serializable, read-only holder of optional shadow and reflection settings plus an integer
 * replace anchor, all filled by Gson; absent keys leave them null or zero.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Reflection;
import com.lanmero.models.Shadow;

import java.io.Serializable;

public class Meta implements Serializable {

    @SerializedName("shadow")
    private Shadow shadow;
    @SerializedName("reflection")
    private Reflection reflection;
    @SerializedName("replaceAnchor")
    private int replaceAnchor;

    public Reflection getReflection() {
        return reflection;
    }

    public int getReplaceAnchor() {
        return replaceAnchor;
    }

    public Shadow getShadow() {
        return shadow;
    }
}
