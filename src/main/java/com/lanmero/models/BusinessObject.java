/*
 * Base for the ad and category models. It holds the "responseHash" value that Gson reads; the
 * cache flag and timestamp have no accessors here.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessObject implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("responseHash")
    private String responseHash;
    private boolean fromCache = false;
    private long timestamp = 0;

    public String getResponseHash() {
        return responseHash;
    }

}
