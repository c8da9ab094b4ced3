/*
 * Serializable root of the models holding one initialized flag, false by default and serialized as
 * isInitialized; Adjustment overrides the getter to report true.
 */
package com.lanmero.protools.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Base implements Serializable {

    @SerializedName("isInitialized")
    private boolean initialized = false;


    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
