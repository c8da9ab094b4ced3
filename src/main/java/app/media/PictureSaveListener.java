package app.media;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Save flow: supply the bitmap, receive it once it is ready, then receive the saved file's Uri.
 */
public interface PictureSaveListener {

    /***
     * called at start of picture saving for getting the bitmap
     * @return is the bitmap to be saved
     */
    Bitmap onPictureSaveStarted();

    /***
     * called once the bitmap is ready to be saved
     * @param bitmap bitmap to be saved
     */
    void onBitmapGenerated(Bitmap bitmap);

    /***
     * called once the image has been saved
     * @param fileUri is the uri of the saved image
     */
    void onPictureSaved(final Uri fileUri);
}
