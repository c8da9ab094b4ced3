package app.callback;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * Receives a list of downloaded bitmaps, or an error.
 */
public interface BitmapListLoadCallback {
    void onBitmapListLoaded(ArrayList<Bitmap> bitmaps);

    void onBitmapListError(VolleyError error);
}
