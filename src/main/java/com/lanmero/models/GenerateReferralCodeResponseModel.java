/*
 * Gson model for a referral code response. Base's envelope is joined by a text status and a body
 * with the device id, a registration flag as an int, a description, the referral code and the
 * referral link.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

public class GenerateReferralCodeResponseModel extends Base {

    @SerializedName("body")
    public ReferralCodeBody body;

    @SerializedName("status")
    public String status;

    public class ReferralCodeBody {

        @SerializedName("deviceId")
        public String deviceId;

        /**
         * Integer flag read from "isDeviceRegistered"; this model does not interpret its values.
         */
        @SerializedName("isDeviceRegistered")
        public int deviceRegistered;

        @SerializedName("description")
        public String description;

        @SerializedName("referralCode")
        public String referralCode;

        @SerializedName("referralLink")
        public String referralLink;
    }
}
