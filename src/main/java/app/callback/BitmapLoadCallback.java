package app.callback;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * Receives a downloaded bitmap or the request error.
 */
public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onRequestError(VolleyError error);
}
