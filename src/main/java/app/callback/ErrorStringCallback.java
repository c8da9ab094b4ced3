package app.callback;

import com.android.volley.VolleyError;

/**
 * Receives a request result as text, or the request error.
 */
public interface ErrorStringCallback {
    void onRequestResult(String result);

    void onRequestError(VolleyError error);
}
