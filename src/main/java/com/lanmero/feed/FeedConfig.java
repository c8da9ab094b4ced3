/*
 * Holds the settings for one feed request: the URL, the class to parse into, the success and error
 * listeners, and options for caching, retries, priority and parsing. The constructor sets the four
 * required values, and the remaining fields keep their defaults unless a setter changes them.
 * Label, description, priority, parseType, sticky and sslRequired have getters but no setters, and
 * nothing here assigns them past their initial values.
 */
package com.lanmero.feed;

import com.android.volley.Request;
import com.android.volley.Response;

@SuppressWarnings("unused")
public class FeedConfig<T> {

    public Response.Listener<T> listener;
    public Response.ErrorListener errorListener;
    private String url;
    private String cacheKey;
    private String body;
    private String label;
    private Class<?> responseClass;
    private boolean fromCache;
    /**
     * With the defaults, no retries are set, caching is on and cacheMinutes is 60, until a setter
     * changes them.
     */
    private int retryCount = 0;
    private int cacheMinutes = 60;
    private boolean shouldCacheFlag = true;
    private Request.Priority priority = Request.Priority.NORMAL;
    /**
     * Public and without a setter, so callers assign it directly; getNextPageUrl reads the same
     * field.
     */
    public String nextPageUrl;
    private String description;
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
    private boolean sticky = false;
    private boolean sslRequired;

    public FeedConfig(String url, Class<?> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.responseClass = clazz;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getCacheMinutes() {
        return cacheMinutes;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public FeedRequest.PARSE_TYPE getParseType() {
        return parseType;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSslRequired() {
        return sslRequired;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheMinutes(int cacheMinutes) {
        this.cacheMinutes = cacheMinutes;
    }

    /**
     * The body is stored, but this class has no getter for it.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Writes the same flag that shouldCache returns.
     */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCacheFlag = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCacheFlag;
    }

}
