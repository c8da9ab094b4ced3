package app.callback;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Receives a picked media item as a uri, a text, or a bitmap.
 */
public interface UriTextCallback {
    void onUriSelected(Uri uri, String text);

    void onTextChanged(String text);

    void onBitmapSelected(Bitmap bitmap);
}
