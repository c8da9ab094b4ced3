package listeners;

import android.graphics.Bitmap;

/**
 * Follows a background removal or inpainting run: the source bitmap it starts from, the result
 * bitmap, or an error message.
 */
public interface RemovalCallback {
    void onStart(Bitmap bitmap);

    void onResult(Bitmap bitmap);

    void onError(String message);
}
