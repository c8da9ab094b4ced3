package com.lanmero.constants;

/**
 * App-wide flags and values shared by the screens, and the reasons a purchase page is opened.
 */
public class Constants {

    /**
     * Why the purchase page is shown; each value names the feature or place that asked for it.
     */
    public enum PurchaseIntentType {
        AICREDITS,
        BACKDROP_ALBUM,
        CHECK_STICKER_PURCHASE,
        CUTOUT_MAGIC_ERASE,
        CUTOUT_QUOTA_EXHAUSTED,
        CUTOUT_TRANSPARENT,
        ERASER_MAGIC_ERASE,
        HIGH_RES,
        HOME_PROMOTION_BANNER,
        HOME_STORE,
        MAGIC_CUTOUT,
        MAGIC_TEMPLATE_QUOTA_EXHAUSTED,
        MAX_LAYER,
        NONPRO_TEMP,
        PAGE,
        PORTRAIT_PROMOTION_BANNER,
        PORTRAIT_QUOTA_EXHAUSTED,
        REMOVEBG,
        REMOVE_OBJECT,
        STORE_PROMOTION_BANNER,
        UPGRADE_TO_PRO
    }

    /**
     * Referral feature gate; set from the remote "is_referral_enabled" value and kept in
     * preferences.
     */
    public static boolean analyticsEnabled = false;

    /**
     * Version name of the installed package, filled in when the application starts.
     */
    public static String appVersion = "";

    /**
     * Home page version sent with the home template request ("homeVersion"); replaced by the
     * stored or remote value.
     */
    public static int defaultGridSpan = 100;

    /**
     * Counter compared with 133 to force the update check; 0 until something sets it.
     */
    public static long lastSyncTime = 0;

    public static boolean isDebugMode = false;

    /**
     * Number of layers the layer editor holds before it refuses a new one.
     */
    private static final int MAX_LAYER_COUNT = 10;

    public static int getDefaultGridSpan() {
        return defaultGridSpan;
    }

    public static int getMaxLayerCount() {
        return MAX_LAYER_COUNT;
    }
}
