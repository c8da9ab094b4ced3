package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.lanmero.application.BaseApplication;
import com.lanmero.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.callback.BitmapLoadCallback;

/**
 * Bitmap work shared by the editors: decoding, scaling to fit, pixel limits, cropping away
 * transparent borders, checkerboards and saving.
 */
public class BitmapHelper {

    private static final int ONE_MEGAPIXEL = 1000000;

    /**
     * 1920 x 1080, the largest picture the editors work on.
     */
    private static final int MAX_RESOLUTION_PIXELS = 1920 * 1080;

    /**
     * 200 x 200, the size of the filter preview thumbnails.
     */
    private static final int THUMBNAIL_PIXELS = 40000;

    private BitmapHelper() {
    }

    /**
     * Decodes the picture behind a content or file uri at full size. Returns null when it can't
     * be read.
     */
    public static Bitmap decodeFromUri(Uri uri, Context context) {
        if (uri == null || context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Decodes a file subsampled by powers of two until it is no larger than the screen width in
     * both directions. Returns null when the file can't be decoded.
     */
    public static Bitmap decodeFileForScreen(String path, Context context) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int screen = Math.max(Utils.getScreenWidth(context), Utils.getScreenHeight(context));
        int sampleSize = 1;
        while (screen > 0 && (bounds.outWidth / sampleSize > screen || bounds.outHeight / sampleSize > screen)) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Takes the picture behind the uri off the main thread (a still image as it is, a video by
     * its first frame) and hands it to the callback on the main thread. A picture that can't be
     * read is reported through onRequestError.
     */
    public static void loadBitmapFromUri(Context context, Uri uri, BitmapLoadCallback callback) {
        loadBitmapFromUri(context, uri, callback, false);
    }

    /**
     * With exactFrame the frame closest to the start is decoded, otherwise the nearest key frame,
     * which is faster.
     */
    public static void loadBitmapFromUri(final Context context, final Uri uri, final BitmapLoadCallback callback,
                                         final boolean exactFrame) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = decodeFromUri(uri, context);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (frame == null) {
                        retriever.setDataSource(context, uri);
                        frame = retriever.getFrameAtTime(0, exactFrame ? MediaMetadataRetriever.OPTION_CLOSEST
                                : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                } catch (Exception e) {
                    frame = null;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                final Bitmap result = frame;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onBitmapLoaded(result);
                        } else {
                            callback.onRequestError(new VolleyError("Unable to read a frame of " + uri));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shrinks a bitmap, keeping its aspect ratio, until it holds no more than maxPixels. Smaller
     * bitmaps come back unchanged.
     */
    public static Bitmap limitToPixels(Bitmap bitmap, int maxPixels) {
        return Utils.scaleToPixels(bitmap, maxPixels);
    }

    public static Bitmap limitToOneMegapixel(Bitmap bitmap) {
        return limitToPixels(bitmap, ONE_MEGAPIXEL);
    }

    /**
     * Same limit as limitToOneMegapixel.
     */
    public static Bitmap downscale(Bitmap bitmap) {
        return limitToOneMegapixel(bitmap);
    }

    /**
     * Limits a bitmap to 1920 x 1080 pixels.
     */
    public static Bitmap limitResolution(Bitmap bitmap) {
        return limitToPixels(bitmap, MAX_RESOLUTION_PIXELS);
    }

    /**
     * Same limit as limitResolution.
     */
    public static Bitmap limitSize(Bitmap bitmap) {
        return limitResolution(bitmap);
    }

    /**
     * A small copy for filter previews, at most 200 x 200 pixels in area.
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        return limitToPixels(bitmap, THUMBNAIL_PIXELS);
    }

    /**
     * Draws the bitmap into a new bitmap that fits inside width x height with the same aspect
     * ratio. The result is always a new bitmap, also when the size does not change.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        int[] size = fitSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        Bitmap result = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, size[0], size[1]), paint);
        return result;
    }

    public static Bitmap scaleToFitIfNotNull(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return scaleToFit(bitmap, width, height);
    }

    /**
     * Scales to the given width, the height follows the aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales by scaleX and scaleY; negative factors mirror the bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A transparent bitmap of the size scaleToFit would give for the same arguments.
     */
    public static Bitmap createEmptyScaled(Bitmap bitmap, int width, int height) {
        int[] size = fitSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
    }

    /**
     * A grey and white checkerboard, the usual backdrop for transparent pixels, with 8dp
     * squares.
     */
    public static Bitmap createCheckerboard(int width, int height, Bitmap.Config config) {
        return createCheckerboardSized(width, height, config, false);
    }

    /**
     * With largeSquares the squares are 16dp instead of 8dp.
     */
    public static Bitmap createCheckerboardSized(int width, int height, Bitmap.Config config, boolean largeSquares) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        int square = Math.max(1, Utils.dpToPx(largeSquares ? 16 : 8));
        for (int y = 0; y < height; y += square) {
            for (int x = ((y / square) % 2) * square; x < width; x += 2 * square) {
                canvas.drawRect(x, y, x + square, y + square, paint);
            }
        }
        return bitmap;
    }

    /**
     * True when a pixel on one of the four edges is fully transparent.
     */
    public static Boolean hasTransparentBorder(Bitmap bitmap) {
        if (bitmap == null || !bitmap.hasAlpha()) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int x = 0; x < width; x++) {
            if (Color.alpha(bitmap.getPixel(x, 0)) == 0 || Color.alpha(bitmap.getPixel(x, height - 1)) == 0) {
                return true;
            }
        }
        for (int y = 0; y < height; y++) {
            if (Color.alpha(bitmap.getPixel(0, y)) == 0 || Color.alpha(bitmap.getPixel(width - 1, y)) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crops to the smallest rectangle holding every pixel that is not fully transparent. With
     * recycleSource the source is recycled once a cropped copy is made. A bitmap with no visible
     * pixel comes back unchanged.
     */
    public static Bitmap cropTransparent(Bitmap bitmap, boolean recycleSource) {
        return cropTransparentWithResult(bitmap, recycleSource, new TemplateEditor.CropResult()).resultBitmap;
    }

    /**
     * Like cropTransparent, and also records the crop bounds (right and bottom exclusive) in
     * result. Without visible pixels the bounds stay -1.
     */
    public static TemplateEditor.CropResult cropTransparentWithResult(Bitmap bitmap, boolean recycleSource,
                                                                     TemplateEditor.CropResult result) {
        result.resultBitmap = bitmap;
        if (bitmap == null) {
            return result;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return result;
        }
        result.cropLeft = left;
        result.cropTop = top;
        result.cropRight = right + 1;
        result.cropBottom = bottom + 1;
        if (left == 0 && top == 0 && right == width - 1 && bottom == height - 1) {
            return result;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right + 1 - left, bottom + 1 - top);
        if (recycleSource && cropped != bitmap) {
            bitmap.recycle();
        }
        result.resultBitmap = cropped;
        return result;
    }

    /**
     * Writes the bitmap to the cache folder under fileName and returns its file uri, or null when
     * it could not be written.
     */
    public static Uri saveToCache(Context context, String fileName, Bitmap bitmap, Bitmap.CompressFormat format,
                                  boolean recycle) {
        File file = new File(context.getCacheDir(), fileName);
        boolean saved = writeBitmap(file, bitmap, format);
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return saved ? Uri.fromFile(file) : null;
    }

    /**
     * Saves the picture being worked on as a PNG in the cache folder and returns its file uri.
     */
    public static Uri saveWorkingImage(Bitmap bitmap) {
        return saveToCache(BaseApplication.getBaseApplication(), "working_image.png", bitmap,
                Bitmap.CompressFormat.PNG, false);
    }

    /**
     * Writes the bitmap as dir/fileName (the folders are made as needed), then recycles it.
     */
    public static void saveBitmapRecycling(Context context, String dir, String fileName, Bitmap bitmap,
                                           Bitmap.CompressFormat format) {
        saveBitmapToDir(context, dir, fileName, bitmap, format, true);
    }

    /**
     * Writes the bitmap as dir/fileName (the folders are made as needed). With recycle the
     * bitmap is recycled afterwards.
     */
    public static void saveBitmapToDir(Context context, String dir, String fileName, Bitmap bitmap,
                                       Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        writeBitmap(new File(folder, fileName), bitmap, format);
        if (recycle) {
            bitmap.recycle();
        }
    }

    private static boolean writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Width and height of a srcWidth x srcHeight picture scaled to fit inside maxWidth x
     * maxHeight, at least 1 x 1.
     */
    private static int[] fitSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
        return new int[]{Math.max(1, Math.round(srcWidth * scale)), Math.max(1, Math.round(srcHeight * scale))};
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
