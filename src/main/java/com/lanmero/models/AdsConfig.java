/*
 * Gson-mapped ad configuration made of a status block and a "body" list of ad entries. Each entry
 * carries placement codes, timing values, a size and the serving network. Three lookups read that
 * list in order without changing it, and each one treats a missing list as having no ads.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsConfig extends BusinessObject {
    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("status")
    private String status;

    @SerializedName("description")
    private String description;

    /**
     * Gson fills this from the "body" array. It stays null when the key is absent, so each lookup
     * checks for null before iterating.
     */
    @SerializedName("body")
    private ArrayList<Ads> ads;

    /**
     * One ad entry. Only some of its fields have getters; Gson sets the rest during parsing, but
     * this class never reads them.
     */
    public static class Ads extends BusinessObject {

        @SerializedName("adId")
        private String adId;

        @SerializedName("adCode")
        private String adCode;

        @SerializedName("adMobCode")
        private String adMobCode;

        @SerializedName("adType")
        private String adType;

        @SerializedName("freq")
        private int frequency;

        @SerializedName("delay")
        private int delay;

        @SerializedName("timeGap")
        private int timeGap;

        @SerializedName("page")
        private String page;

        @SerializedName("adServer")
        private String adServer;

        @SerializedName("height")
        private int height;

        @SerializedName("width")
        private int width;

        @SerializedName("placement")
        private String placement;

        @SerializedName("status")
        private int status;

        @SerializedName("version")
        private String version;

        @SerializedName("platform")
        private String platform;

        @SerializedName("appName")
        private String appName;

        public String getPage() {
            return page;
        }

        public String getAdCode() {
            return adCode;
        }

        public String getAdType() {
            return adType;
        }

        public int getDelay() {
            return delay;
        }

        public int getTimeGap() {
            return timeGap;
        }

        public String getAdServer() {
            return adServer;
        }

        public String getAdMobCode() {
            return adMobCode;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Returns an empty list, never null, when there are no ads, and keeps the list order
     * otherwise. The adServer test ignores case, so "AdMob" and "ADMOB" both match. The value
     * added for each match is its adCode field, not adMobCode.
     */
    public ArrayList<String> getAdMobCodes() {
        ArrayList<String> adMobCodes = new ArrayList<>();
        if (ads != null && ads.size() > 0) {
            for (Ads ad : ads) {
                if ("admob".equalsIgnoreCase(ad.getAdServer())) {
                    adMobCodes.add(ad.adCode);
                }
            }
        }
        return adMobCodes;
    }

    /**
     * Uses a substring match and returns the first hit. With pageName "home", an ad whose page is
     * "home,editor" matches. Ads with a null page are skipped. Returns null when nothing matches
     * or when the list is null or empty.
     */
    public Ads findAdByPage(String pageName) {
        if (ads == null || ads.size() <= 0) {
            return null;
        }
        for (Ads ad : ads) {
            if (ad.getPage() != null && ad.getPage().contains(pageName)) {
                return ad;
            }
        }

        return null;
    }

    /**
     * adType must not be null, because it is the receiver of equalsIgnoreCase. An ad with a null
     * type just fails the comparison. Returns the first match, ignoring case, or null.
     */
    public Ads findAdByType(String adType) {
        if (ads == null) {
            return null;
        }
        for (Ads ad : ads) {
            if (adType.equalsIgnoreCase(ad.getAdType())) {
                return ad;
            }
        }
        return null;
    }
}
