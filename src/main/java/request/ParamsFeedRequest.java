/*
 * Volley feed request whose body is a string set after construction, encoded as UTF-8. Everything
 * except the body is inherited from FeedRequest.
 */
package request;

import com.android.volley.Response;
import com.lanmero.feed.FeedRequest;

import java.nio.charset.StandardCharsets;

/**
 * A feed request that sends its params as the body.
 */
public class ParamsFeedRequest extends FeedRequest {
    /**
     * Null until setParams is called.
     */
    private String params;

    public ParamsFeedRequest(int method, String url, Class<?> clazz, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public byte[] getBody() {
        // With no params set, the body is null and nothing is written. Params of "a=1" are sent as
        // three bytes.
        return params == null ? null : params.getBytes(StandardCharsets.UTF_8);
    }
}
