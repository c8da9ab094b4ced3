/*
 * Common envelope for server responses read with Gson: a numeric status code, a message and
 * description, a response hash and a timestamp, plus a from-cache flag kept on the object. The
 * status checks compare the code against two constants. The accessors that return null are
 * defaults that subclasses can override, as BranchFreshInstallData does with getId.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Base implements Serializable {
    public static final int S_OK = 2000;
    public static final int S_ON_INTERNAL_SERVER_ERROR = 1000;

    private static final long serialVersionUID = 1L;
    @SerializedName("statusCode")
    private int statusCode; //2000 = Ok, 1000 = Internal server error
    
    @SerializedName("message")
    private String message;
    
    @SerializedName("description")
    private String description;
    
    @SerializedName("responseHash")
    private String responseHash;
    
    @SerializedName("timestamp")
    private long timestamp;
    
    /**
     * Starts false and changes only through setFromCache.
     */
    private boolean isFromCache = false;
    
    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean val) {
        this.isFromCache = val;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A missing statusCode leaves 0, so such a response counts as neither a success nor an
     * internal server error.
     */
    public boolean isSuccess() {
        return (statusCode == S_OK);
    }
    
    /**
     * Uses the same test as isSuccess, so it is true only for code 2000.
     */
    public boolean isReferralEarned() {
        return (statusCode == S_OK);
    }

    public boolean isServerInternalError() {
        return (statusCode == S_ON_INTERNAL_SERVER_ERROR);
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseHash() {
        return responseHash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null is the default for subclasses that have no id; BranchFreshInstallData overrides this.
     */
    public String getId() {
        return null;
    }
    public String getDisplayName() {
        return null;
    }

    public String getThumbUrl() {
        return null;
    }

    public ArrayList<?> getArrayList() {
        return null;
    }

}
