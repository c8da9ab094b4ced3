/*
 * Singleton that holds one selected image Uri and offers helpers for gallery images. It lists JPEG
 * and PNG files from external media as file: URIs, newest first. It also decodes an image from an
 * http(s) URL or through a content resolver into a bitmap scaled to fit given bounds.
 * loadScaledBitmap calls decodeUri twice, first for the dimensions only and then for the pixels.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanmero.application.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GalleryImages {

    private static GalleryImages instance;
    private Uri uri;

    /**
     * Default Constructor
     */
    private GalleryImages() {
    }

    public static GalleryImages getInstance() {
        if (instance == null) {
            instance = new GalleryImages();
        }
        return instance;
    }


    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Opens a network stream for schemes starting with http, which also covers https, and
     * otherwise goes through the application's ContentResolver. Any exception, including one from
     * a Uri with no scheme, is printed and yields null. When the options ask for bounds only, the
     * decoder returns null but fills outWidth and outHeight.
     */
    protected Bitmap decodeUri(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                URL url = new URL(uri.toString());
                in = url.openStream();
            } else {
                ContentResolver resolver = BaseApplication.getBaseApplication().getContentResolver();
                in = resolver.openInputStream(uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each decode opens its own stream or connection, closed here on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public List<Uri> queryImageUris(Context context) {
        List<Uri> imageList = new ArrayList<>();

        final String[] IMAGE_OK_MIMETYPES = {
                "image/jpeg",
                "image/png"
        };

        // The two placeholders take the two MIME types in order.
        final String selection = MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?";
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  // External gallery uri
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";  // Sort newest first

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, IMAGE_OK_MIMETYPES, sortOrder);
        // A null cursor or a query with no rows gives an empty list.
        if (cursor != null) {
            int columnIndexOrThrow_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                do {
                    String fileUri = cursor.getString(columnIndexOrThrow_path);
                    // DATA holds a file path, which becomes a file: URI by plain prefixing.
                    Uri mFileUri = Uri.parse("file:" + fileUri);
                    imageList.add(mFileUri);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return imageList;
    }

    public Bitmap loadScaledBitmap(Uri uri, int maxWidth, int maxHeight) {
        // Load the bitmap dimensions
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decodeUri(uri, o);

        // The loop finds the smallest integer divisor that fits both sides, then steps back one to
        // the last divisor at which a side still exceeds the bounds. For 4000 × 3000 into 1080 ×
        // 1920 it stops at 4 (1000 × 750) and uses 3, which the decoder may round down to a power
        // of two. If the bounds pass failed, the loop doesn't run and scale ends at 1.
        int scale = 1;

        while (o.outWidth / scale > maxWidth || o.outHeight / scale > maxHeight) {
            scale++;
        }
        scale--;

        if (scale < 1) {
            scale = 1;
        }

        // Load scaled bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        // RGB_565 uses two bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inTempStorage = new byte[32 * 1024];
        Bitmap bmp = decodeUri(uri, options);
        if (bmp == null)
            return null;

        // Resize to fit the bounds, keeping the aspect ratio
        float widthRatio = (float) bmp.getWidth() / maxWidth;
        float heightRatio = (float) bmp.getHeight() / maxHeight;
        int width = maxWidth;
        int height = maxHeight;
        if (widthRatio > heightRatio) {
            height = (int) (bmp.getHeight() / widthRatio);
        } else {
            width = (int) (bmp.getWidth() / heightRatio);
        }
        // Odd sizes drop by one so both dimensions come out even.
        if (width % 2 == 1)
            width -= 1;
        if (height % 2 == 1)
            height -= 1;
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        // createScaledBitmap can return the same bitmap when no resize is needed, so the source is
        // recycled only when a new one was made.
        if (scaledBmp != bmp) {
            bmp.recycle();
            System.gc();
            bmp = scaledBmp;
        }
        return bmp;
    }
}
