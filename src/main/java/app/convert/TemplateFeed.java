/*
 * Builds request URLs for the template, tag, font and home-page feeds and hands each one to the
 * shared FeedImageLoader instance as a FeedConfig naming the model class expected for the
 * response. Callers get results only through the Volley listener and error listener they pass in;
 * nothing is returned. Each fetch method sets its own cache flags on the config before enqueueing
 * it. The image-id submitters post a small JSON body instead of fetching anything.
 */
package app.convert;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmero.constants.Constants;
import com.lanmero.constants.UrlConstants;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.BatchBGItemData;
import com.lanmero.models.BatchTemplateData;
import com.lanmero.models.HomePageTemplateProductsModel;
import com.lanmero.models.TemplateTags;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.TemplateCategoryList;
import com.lanmero.template.models.TemplateDataList;

public class TemplateFeed {
    /**
     * Requests 50 rows of a product's items starting at start; for example, productId 12 and start
     * 50 give central/product?productId=12&start=50&rows=50 plus the fixed flags, with placement
     * 106 written into every URL.
     */
    public static void fetchProductBatch(int productId, int start, Response.Listener<Object> listener,
                                   Response.ErrorListener errorListener, boolean fromCache,
                                   int placementID) {
        String url = UrlConstants.BASE_URL + "central/product?productId=" + productId
                + "&start=" + start + "&rows=50&live=Y&templateVersion=8&placement=106&res=hr";
        FeedConfig config = new FeedConfig<>(url, BatchBGItemData.class, listener, errorListener);
        // fromCache is passed through unchanged, and setShouldCache(true) asks for the response to
        // be cached.
        config.setFromCache(fromCache);
        config.setShouldCache(true);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }


    /**
     * Uses the fixed batch-templates URL with no query added, so only the cache flags vary between
     * calls.
     */
    public static void fetchBatchTemplates(Response.Listener<Object> listener,
                                     Response.ErrorListener errorListener,
                                     boolean fromCache,
                                     int placementID) {
        String url = UrlConstants.BATCH_TEMPLATES_URL;
        FeedConfig config = new FeedConfig<>(url, BatchTemplateData.class, listener, errorListener);
        config.setFromCache(fromCache);
        config.setShouldCache(true);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }


    /**
     * Like fetchProductBatch but against productV2, with 20 rows per page and the tag id appended
     * as given, so a null tagID becomes the text null.
     */
    public static void fetchTaggedProductBatch(int productId, int start,
                                         Response.Listener<Object> listener, Response.ErrorListener errorListener,
                                         boolean fromCache, int placementID, String tagID) {
        String url = UrlConstants.BASE_URL + "central/productV2?productId=" + productId +
                "&start=" + start + "&rows=20&live=Y&templateVersion=8&tagId=" + tagID;
        FeedConfig config = new FeedConfig<>(url, BatchBGItemData.class, listener, errorListener);
        config.setFromCache(fromCache);
        config.setShouldCache(true);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Template tags come from a fixed URL and are expected as TemplateTags, with the caller's
     * cache choice.
     */
    public static void fetchTemplateTags(Response.Listener listener,
                                   Response.ErrorListener errorListener,
                                   boolean fromCache) {
        String url = UrlConstants.TEMPLATE_TAGS_URL;

        FeedConfig config = new FeedConfig<>(url, TemplateTags.class, listener, errorListener);
        config.setFromCache(fromCache);
        config.setShouldCache(true);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * The font store request sets no cache flags, so whatever FeedConfig defaults to applies.
     */
    public static void fetchFontStore(Response.Listener listener,
                                Response.ErrorListener errorListener) {

        FeedConfig config = new FeedConfig<>(UrlConstants.FONT_STORE_URL, FontStoreData.class, listener,
                errorListener);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    public static void fetchHomePageTemplates(Response.Listener listener,
                                        Response.ErrorListener errorListener) {
        FeedConfig config = new FeedConfig<>(UrlConstants.HOME_PAGE_TEMPLATES_URL + "?homeVersion=100",
                HomePageTemplateProductsModel.class, listener, errorListener);
        // Caching is switched off for the home-page list, unlike the batch fetches above.
        config.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Differs from fetchHomePageTemplates only in the homeVersion value, which comes from
     * Constants.getDefaultGridSpan() instead of the fixed 100.
     */
    public static void fetchHomePageTemplatesVersioned(Response.Listener listener,
                                                 Response.ErrorListener errorListener) {
        FeedConfig config = new FeedConfig<>(UrlConstants.HOME_PAGE_TEMPLATES_URL + "?homeVersion="+ Constants.getDefaultGridSpan() ,
                HomePageTemplateProductsModel.class, listener, errorListener);
        config.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    public static void fetchTemplatesByProduct(int productId, int start,
                                         Response.Listener listener, Response.ErrorListener errorListener,
                                         boolean fromCache, int placementID) {
        // Fills the <product_id> and <start> placeholders; for example, product 7 from row 40 puts
        // 7 and 40 in their places. The placement is appended with &, so the template must already
        // carry a query string, and a placementID of zero or less leaves it out.
        String url = UrlConstants.PRODUCT_TEMPLATES_URL.replace("<product_id>", String.valueOf(productId))
                .replace("<start>", String.valueOf(start));
        if (placementID > 0) {
            url = url + "&placement=" + placementID;
        }

        FeedConfig config = new FeedConfig<>(url, TemplateDataList.class, listener, errorListener);
        config.setFromCache(fromCache);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Fetches the category list for productId starting at 0, with placement 101, or 102 when
     * newPlacement is set.
     */
    public static void fetchTemplateCategories(int productId, Response.Listener<Object> listener,
                                               Response.ErrorListener errorListener,
                                               boolean fromCache, boolean newPlacement) {
        String url = UrlConstants.CATEGORY_LIST_URL.replace("<cat_id>", String.valueOf(productId))
                .replace("<start>", String.valueOf(0))
                .replace("<placement_id>", newPlacement ? "102" : "101");
        // With newPlacement the whole templated URL is replaced by the fixed new-placement URL, so
        // productId does not reach the request in that case.
        if (newPlacement) {
            url = UrlConstants.NEW_PLACEMENT_CATEGORY_LIST_URL;
        }

        FeedConfig config = new FeedConfig<>(url, TemplateCategoryList.class, listener, errorListener);
        config.setFromCache(fromCache);

        // Category lists are given a cache lifetime of 24*60 = 1440 minutes.
        config.setCacheMinutes(24 * 60);

        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Unlike fetchTemplatesByProduct, the placement id always goes into its placeholder, including
     * zero or negative values.
     */
    public static void fetchPlacementTemplates(int productId, int start, Response.Listener listener,
                                         Response.ErrorListener errorListener,
                                         boolean fromCache, int placementId) {
        String url = UrlConstants.PLACEMENT_PRODUCT_TEMPLATES_URL.replace("<product_id>", String.valueOf(productId))
                .replace("<start>", String.valueOf(start))
                .replace("<placement_id>", "" + placementId);

        FeedConfig config = new FeedConfig<>(url, TemplateDataList.class, listener, errorListener);
        config.setFromCache(fromCache);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    public static void fetchTaggedProductTemplates(int productId, int tagId, int placementId,
                                            int start,
                                            Response.Listener listener,
                                            Response.ErrorListener errorListener, boolean fromCache) {

        // For example, product 3, tag 9 and start 0 give
        // productV2?productId=3&start=0&rows=20&tagId=9&templateVersion=8&live=Y, and &placement
        // is added only for a positive placementId.
        String url = UrlConstants.BASE_URL + "central/productV2?productId=" + productId +
                "&start=" + start + "&rows=20&tagId=" + tagId
                + "&templateVersion=8&live=Y";

        if (placementId > 0) {
            url = url + "&placement=" + placementId;
        }

        FeedConfig config = new FeedConfig<>(url, TemplateDataList.class, listener, errorListener);
        config.setFromCache(fromCache);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    public static void fetchAdditionalTagsDetail(int productId, int placementID,
                                                   int start,
                                                   Response.Listener listener,
                                                   Response.ErrorListener errorListener,
                                                   boolean fromCache) {

        // Pages through additional tag details 20 at a time; unlike fetchAdditionalTagList, the
        // live=Y flag is not sent.
        String url = UrlConstants.BASE_URL + "central/getAdditionalTagsDetail?productId=" +
                productId + "&start=" + start + "&rows=20&templateVersion=8";

        if (placementID > 0) {
            url = url + "&placement=" + placementID;
        }

        FeedConfig config = new FeedConfig<>(url, TemplateTags.class, listener, errorListener);
        config.setFromCache(fromCache);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    public static void fetchAdditionalTagList(int productId, int placementID,
                                                Response.Listener listener,
                                                Response.ErrorListener errorListener) {

        // Always asks for the first 20 tags and sets no cache flags on the config.
        String url = UrlConstants.BASE_URL + "central/getAdditionalTagList?productId=" +
                productId + "&start=0&rows=20&templateVersion=8&live=Y";

        if (placementID > 0) {
            url = url + "&placement=" + placementID;
        }

        FeedConfig config = new FeedConfig<>(url, TemplateTags.class, listener, errorListener);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Loads any URL as a String response with a cache lifetime of 72*60 = 4320 minutes, which is
     * three days.
     */
    public static void fetchCachedString(String urlString, final Response.Listener<Object> listener,
                                  Response.ErrorListener errorListener) {
        FeedConfig config = new FeedConfig<>(urlString, String.class, listener, errorListener);
        config.setBody("UTF-8");
        config.setCacheMinutes(72 * 60);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }


    /**
     * Posts a JSON body naming one asset id to the given URL; for example, 42 becomes
     * {"imageIdList":["42"]}, with the id sent as a string inside an array.
     */
    private static void submitImageIdList(String url, int assetId) {

        // Both listeners are empty, so the outcome is ignored and callers receive no result.
        FeedConfig config = new FeedConfig<>(url, String.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error){

            }
        });
        // Two retries are requested and caching is off, since this is a submission rather than a
        // read.
        config.setRetryCount(2);
        config.setShouldCache(false);
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(String.valueOf(assetId));
        jsonObject.add("imageIdList", jsonArray);
        // Hands the serialized JSON to enqueueTextRequest together with the config, unlike the
        // fetchers, which use enqueueRequest.
        FeedImageLoader.getInstance().enqueueTextRequest(config, jsonObject.toString());
    }

    /**
     * The primary and secondary variants differ only in the target URL.
     */
    public static void submitImageIdListPrimary(int assetId) {
        submitImageIdList(UrlConstants.SUBMIT_IMAGE_ID_LIST_URL, assetId);
    }

    public static void submitImageIdListSecondary(int assetId) {
        submitImageIdList(UrlConstants.SUBMIT_IMAGE_ID_LIST_SECONDARY_URL, assetId);
    }

}
