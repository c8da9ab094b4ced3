/*
 * Volley GET request that decodes the response bytes into a String and hands that String to a
 * listener.
 */
package requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * GET request for an SVG file; the listener receives the file's text as a String.
 */
public class SvgRequest extends Request<Object> {

    /**
     * May be null, in which case deliverResponse does nothing.
     */
    private final Response.Listener<Object> listener;

    public SvgRequest(String url, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        String svg;
        try {
            // The charset comes from the Content-Type header. Volley's parseCharset falls back to
            // ISO-8859-1 when the header names none.
            svg = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset.
            svg = new String(response.data);
        }
        // The response's cache headers decide how long Volley may reuse the cached SVG text.
        return Response.success(svg, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        // With no listener, the decoded text is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
