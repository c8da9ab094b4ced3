/*
 * Gson model of a referral history response. Base's envelope is joined by a text status and a body
 * holding start and end dates, days left, the referral link, the count of successful referrals,
 * raw subscription entries and the device referral limits.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReferralSubscriptionHistory extends Base {
    @SerializedName("body")
    public ReferralHistoryBody body;
    @SerializedName("status")
    public String status;

    public class ReferralHistoryBody {

        @SerializedName("startDate")
        public long startDate;

        /**
         * Typed Object, so each element keeps whatever generic form Gson builds for it.
         */
        @SerializedName("subscriptions")
        public ArrayList<Object> subscriptions;

        @SerializedName("endDate")
        public long endDate;

        @SerializedName("daysLeft")
        public int daysLeft;

        @SerializedName("referralLink")
        public String referralLink;

        @SerializedName("successfulReferrals")
        public int successfulReferrals;

        @SerializedName("deviceReferralConfigResponse")
        public DeviceReferralConfig deviceReferralConfig;

    }

    public class DeviceReferralConfig {
        /**
         * Integer flag; this model does not interpret its values.
         */
        @SerializedName("deviceReferralEnabled")
        public int deviceReferralEnabled;

        @SerializedName("maxRewardsForReferrer")
        public int maxRewardsForReferrer;

        @SerializedName("maxDaysBenefitsForReferrer")
        public int maxDaysBenefitsForReferrer;

        @SerializedName("maxDaysBenefitsForInvitee")
        public int maxDaysBenefitsForInvitee;

    }
}
