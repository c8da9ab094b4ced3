// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// Textures are ids handed out in order (nothing is uploaded); the EXIF helpers of the fork work
// on the file or content the Uri names.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    private static int nextTextureId = 1;

    static synchronized int nextTextureId() {
        return nextTextureId++;
    }

    /** Reuses usedTexId when given; otherwise hands out a new texture id. */
    public static int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        int textureId = usedTexId == NO_TEXTURE ? nextTextureId() : usedTexId;
        if (recycle && img != null) {
            img.recycle();
        }
        return textureId;
    }

    /** The EXIF data of the image the Uri names, or null when it can't be read. */
    public static ExifInterface getExifInterface(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            return new ExifInterface(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for. */
    public static int getImageOrientation(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

    /** Writes the kept EXIF attributes into the JPEG file. */
    public static void writeExifInterfaceTo(File file, CustomExifInterface exif) {
        if (file == null || exif == null) {
            return;
        }
        try {
            ExifInterface target = new ExifInterface(file.getAbsolutePath());
            exif.copyTo(target);
            target.saveAttributes();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
