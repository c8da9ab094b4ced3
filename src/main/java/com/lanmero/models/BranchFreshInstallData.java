/*
 * Maps link-attribution data for an install onto Java fields. Each @SerializedName holds the exact
 * JSON key, including keys that start with "~", "+" or "$" and so cannot be Java names. Because
 * the class extends Base, the object also carries the status fields when they are present. Only a
 * few values have getters; the rest are set during parsing.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

public class BranchFreshInstallData extends Base {

    @SerializedName("current_device_id")
    private String currentDeviceId;

    @SerializedName("current_branch_user_identity")
    private String currentBranchUserIdentity;

    @SerializedName("+clicked_branch_link")
    private boolean clickedBranchLink;

    @SerializedName("~id")
    private String id;

    @SerializedName("current_user_channel")
    private String currentUserChannel;

    @SerializedName("current_branch_user_name")
    private String currentBranchUserName;

    @SerializedName("~creation_source")
    private float creationSource;

    @SerializedName("~channel")
    private String channel;

    @SerializedName("~campaign")
    private String campaign;

    /**
     * A float holds about seven significant digits, so a numeric value longer than that is rounded
     * when stored here.
     */
    @SerializedName("+click_timestamp")
    private float clickTimestamp;

    @SerializedName("~referring_link")
    private String referringLink;

    @SerializedName("+is_first_session")
    private boolean firstSession;

    @SerializedName("~feature")
    private String feature;

    @SerializedName("$one_time_use")
    private boolean oneTimeUse;

    @SerializedName("+referrer")
    private String referrer;

    @SerializedName("+match_guaranteed")
    private boolean matchGuaranteed;

    public boolean isClickedBranchLink() {
        return clickedBranchLink;
    }

    /**
     * Replaces Base's null default with the value of the "~id" key.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getCurrentBranchUserName() {
        return currentBranchUserName;
    }

    public String getCurrentUserChannel() {
        return currentUserChannel;
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public String getReferringLink() {
        return referringLink;
    }
}
