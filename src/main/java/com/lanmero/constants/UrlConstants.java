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
    public static final String BASE_URL = System.getProperty("lanmero.backend.url", "http://127.0.0.1:8089/");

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
    public static final String BATCH_TEMPLATES_URL = BASE_URL + "central/batchTemplates";
    public static final String TEMPLATE_TAGS_URL = BASE_URL + "central/templateTags";
    public static final String FONT_STORE_URL = BASE_URL + "central/fontStore";
    public static final String HOME_PAGE_TEMPLATES_URL = BASE_URL + "central/homePageTemplates";
    public static final String PRODUCT_TEMPLATES_URL = BASE_URL + "central/productV2?productId=<product_id>&start=<start>&rows=20&templateVersion=8&live=Y";
    public static final String CATEGORY_LIST_URL = BASE_URL + "central/categoryList?productId=<cat_id>&start=<start>&rows=50&placement=<placement_id>";
    public static final String NEW_PLACEMENT_CATEGORY_LIST_URL = BASE_URL + "central/categoryList?placement=102";
    public static final String PLACEMENT_PRODUCT_TEMPLATES_URL = BASE_URL + "central/productV2?productId=<product_id>&start=<start>&rows=20&templateVersion=8&live=Y&placement=<placement_id>";
    public static final String SUBMIT_IMAGE_ID_LIST_URL = BASE_URL + "central/submitImageIdList";
    public static final String SUBMIT_IMAGE_ID_LIST_SECONDARY_URL = BASE_URL + "central/submitImageIdListSecondary";

    // stickers and backdrops
    public static final String CATEGORY_PRODUCTS_URL = BASE_URL + "central/categoryProducts?categoryId=<categoryId>&start=<start>&rows=50";
    public static final String categoryProductDetailsByIdUrl = BASE_URL + "central/categoryProductDetailsById?categoryId=<categoryId>&start=<start>&rows=50";

    // referrals
    public static final String REFERRAL_INSTALL_URL = BASE_URL + "referral/install";
    public static final String REFERRAL_HISTORY_URL = BASE_URL + "referral/history";
    public static final String REFERRAL_CODE_URL = BASE_URL + "referral/code";

    // image generation
    public static final String PRESIGNED_UPLOAD_URL = BASE_URL + "ai/presignedUrl";
    public static final String IMAGE_UPLOAD_URL = BASE_URL + "ai/upload";
    public static final String MASK_UPLOAD_URL = BASE_URL + "ai/uploadMask";
    public static final String IMAGE_FROM_TEXT_STATUS = BASE_URL + "ai/status";
}
