package com.lanmero.portrait.models;

import com.lanmero.protools.models.Base;

import k8.c_2;

/**
 * Base for portrait layers. Only baseTransform has accessors here; maskImageUri has none.
 */
public class PortraitMask extends Base {

    @c_2("maskImageUri")
    private String maskImageUri;

    @c_2("baseTransform")
    private String baseTransform;

    public String getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(String baseTransform) {
        this.baseTransform = baseTransform;
    }
}
