package app.core;

import android.graphics.Bitmap;

/**
 * Blurred backdrop made from a picture: the picture is shrunk and filtered back up to its size,
 * which spreads every pixel over its neighbours.
 */
public class BitmapBlur {
    private static final int SCALE_DOWN = 16;

    /**
     * Returns a new blurred bitmap of the same size, or null when the picture can't be processed.
     */
    public static Bitmap blur(Bitmap source) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / SCALE_DOWN),
                    Math.max(1, height / SCALE_DOWN), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            if (small != blurred) {
                small.recycle();
            }
            return blurred;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
