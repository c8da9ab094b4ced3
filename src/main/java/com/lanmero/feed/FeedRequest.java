package com.lanmero.feed;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanmero.application.BaseApplication;
import com.lanmero.feed.adapter.ArrayAdapterFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class FeedRequest extends Request<Object> {

    private final Response.Listener<Object> listener;
    private String url;
    private String authKey;
    private Map<String, String> headers = new HashMap<>();
    private Priority priority = Priority.NORMAL;
    private PARSE_TYPE parseType = PARSE_TYPE.JSON;
    private Class<?> responseClass;

    /**
     * Creates a new request with the given method.
     *
     * @param method        The request {@link Method} to use
     * @param url           URL to fetch the json from
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public FeedRequest(int method, String url, Class<?> clazz, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.responseClass = clazz;
        this.listener = listener;
    }

    /**
     * Parses the raw network response into the response class, or returns
     * the body as a string when no class (or String) is set.
     *
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing fails
     */
    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(jsonString)) {
                jsonString = jsonString.trim();
                // Anything that is not an object is wrapped under a data key, e.g. [1,2] becomes
                // {data:[1,2]}, so the response class needs a data field. An empty body is left
                // unwrapped.
                if (!jsonString.startsWith("{")) {
                    jsonString = "{data:" + jsonString + "}";
                }
            }

            // String response
            if (responseClass == null || responseClass == String.class) {
                // Returns the trimmed, possibly wrapped text, not the raw body.
                return Response.success(jsonString, buildCacheEntry(response));
            }

            // Static and protected fields are skipped. List and ArrayList fields accept either one
            // object or an array.
            Object object = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).
                    registerTypeAdapterFactory(new ArrayAdapterFactory()).create().
                    fromJson(jsonString, responseClass);
            return Response.success(object, buildCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            // Only syntax errors become a ParseError. Other runtime exceptions leave this method.
            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Also sends the given value as the "responseHash" header.
     *
     * @param hash
     */
    @Override
    public void addMarker(String hash) {
        // Goes into the current headers map, so a later setHeaders call drops it.
        super.addMarker(hash);
        headers.put("responseHash", hash);
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    // Returns the request URL.
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
        // The map is replaced before auth is added, so setAuthKey must be called first. The passed
        // map must be mutable, because the caller's own map gets the entry.
        if (!TextUtils.isEmpty(this.authKey)) {
            this.headers.put("auth", BaseApplication.getBaseApplication().getResourceName(this.authKey));
        }
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    private String nextPageUrl;
    private boolean fromCache;

    /**
     * The address of the next page of the feed this request belongs to.
     */
    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    /**
     * Marks a request whose answer may come from the cache.
     */
    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setParseType(PARSE_TYPE parseType) {
        this.parseType = parseType;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCacheMinutes(int cacheMinutes) {
        this.cacheTtlMinutes = cacheMinutes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    private int cacheTtlMinutes = 1440; // 24 hours
    private boolean cacheEnabled = false; // cache enable
    private String label;

    public Cache.Entry buildCacheEntry(NetworkResponse response) {
        if (cacheEnabled) {
            // When caching is enabled, expiry comes from cacheTtlMinutes instead of the server's cache headers.
            long now = System.currentTimeMillis();

            final Map<String, String> headers = response.headers;
            // Stays 0 without a Date header. ETag is null when absent.
            long serverDate = 0;
            String serverEtag = null;
            String headerValue = headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }
            serverEtag = headers.get("ETag");
            // cacheTtlMinutes is scaled by 60,000, e.g. 1440 gives now + 86,400,000 ms. Hard and soft expiry
            // are equal, so no stale-while-refresh window exists.
            final long cacheExpiration = now + cacheTtlMinutes * 60L * 1000;
            final long softExpiration = now + cacheTtlMinutes * 60L * 1000;

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.ttl = cacheExpiration;
            entry.softTtl = softExpiration;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
            entry.lastModified = System.currentTimeMillis();
            return entry;
        }
        // Otherwise the server's caching headers decide.
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    public enum PARSE_TYPE {
        JSON, JSOUP, STRING, RSS,
    }
}
