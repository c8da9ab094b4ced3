package com.lanmero.constants;

/**
 * Endpoints of the backend that serves templates, stickers, backdrops, fonts and referrals. Every
 * endpoint is built on one base address, read from the system property "lanmero.backend.url"; it
 * defaults to a server on this machine. The keys the backend expects are not part of the source.
 */
public class UrlConstants {

    /**
     * Base address of the backend, ending with a slash.
     */
    public static final String c = System.getProperty("lanmero.backend.url", "http://127.0.0.1:8089/");

    /**
     * Request signing key; not given here.
     */
    public static final String apiKey = null;

    /**
     * Application secret; not given here.
     */
    public static final String appSecret = null;

    /**
     * False for a backend that is a staging/local one; true only on the production service.
     */
    public static final boolean isNotStaging = false;

    public static final boolean DEBUG_ENABLED = false;

    // template store
    public static final String I = c + "central/batchTemplates";
    public static final String K = c + "central/templateTags";
    public static final String t = c + "central/fontStore";
    public static final String z = c + "central/homePageTemplates";
    public static final String q = c + "central/productV2?productId=<product_id>&start=<start>&rows=20&templateVersion=8&live=Y";
    public static final String p = c + "central/categoryList?productId=<cat_id>&start=<start>&rows=50&placement=<placement_id>";
    public static final String m = c + "central/categoryList?placement=102";
    public static final String o = c + "central/productV2?productId=<product_id>&start=<start>&rows=20&templateVersion=8&live=Y&placement=<placement_id>";
    public static final String v = c + "central/submitImageIdList";
    public static final String u = c + "central/submitImageIdListSecondary";

    // stickers and backdrops
    public static final String r = c + "central/categoryProducts?categoryId=<categoryId>&start=<start>&rows=50";
    public static final String categoryProductDetailsByIdUrl = c + "central/categoryProductDetailsById?categoryId=<categoryId>&start=<start>&rows=50";

    // referrals
    public static final String REFERRAL_INSTALL_URL = c + "referral/install";
    public static final String REFERRAL_HISTORY_URL = c + "referral/history";
    public static final String REFERRAL_CODE_URL = c + "referral/code";

    // image generation
    public static final String M = c + "ai/presignedUrl";
    public static final String N = c + "ai/upload";
    public static final String O = c + "ai/uploadMask";
    public static final String P = c + "ai/status";
    public static final String PRESIGNED_UPLOAD_URL = M;
    public static final String IMAGE_FROM_TEXT_STATUS = P;
}
