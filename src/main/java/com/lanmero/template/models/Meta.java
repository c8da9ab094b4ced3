package com.lanmero.template.models;

import com.lanmero.models.Reflection;
import com.lanmero.models.Shadow;

import java.io.Serializable;

/**
 * Shadow, reflection and replace-anchor values for a template item. They are read-only here.
 */
public class Meta implements Serializable {

    @k8.c_2("shadow")
    private Shadow shadow;
    @k8.c_2("reflection")
    private Reflection reflection;
    @k8.c_2("replaceAnchor")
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
