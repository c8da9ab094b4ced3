package cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import com.android.volley.Cache;
import com.android.volley.UrlTypes;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.core.ExecutorFactory;
import imagecache.CacheEntry;

import app.core.FileStorage;

/**
 * Disk cache of downloaded and generated pictures, one folder per content type
 * (FileStorage.getTypedFile). Pictures are kept as PNG so transparency survives.
 */
public class BitmapCache {

    private static BitmapCache instance;

    /**
     * Receives a parsed SVG picture together with the URL it was requested for.
     */
    public interface PictureLoadedListener {
        void onPictureLoaded(Picture picture, String uri);
    }

    // SVG text by URL, kept for the life of the process.
    private final Map<String, CacheEntry> entries = new HashMap<>();
    private ExecutorService pictureExecutor;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Writes the bitmap under the given name in the folder of the type, replacing an older one.
     * Returns false when it could not be written.
     */
    public boolean saveBitmap(UrlTypes.TYPE type, String name, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = FileStorage.getInstance().getTypedFile(type, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Caches a downloaded picture under its url. The bitmap is written before this returns, so the
     * caller may recycle it afterwards.
     */
    public boolean putBitmap(UrlTypes.TYPE type, String url, Bitmap bitmap) {
        return saveBitmap(type, url, bitmap);
    }

    /**
     * The cached bytes of a url as a cache entry, or null when nothing is cached for it.
     */
    public Cache.Entry getEntry(String url, UrlTypes.TYPE type) {
        File file = FileStorage.getInstance().getTypedFile(type, url);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    return null;
                }
                read += count;
            }
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.lastModified = file.lastModified();
        return entry;
    }

    /**
     * The SVG text cached under a url, or null when none is cached.
     */
    public synchronized CacheEntry getEntry(String url) {
        return url == null ? null : entries.get(url);
    }

    /**
     * Caches the SVG text under the url, then parses and renders it off the main thread and hands
     * the picture to the listener (on that thread). Text that does not parse gives no callback.
     */
    public void parsePicture(final String url, final String svg, final PictureLoadedListener listener) {
        if (url != null && svg != null) {
            synchronized (this) {
                entries.put(url, new CacheEntry(svg));
            }
        }
        synchronized (this) {
            if (pictureExecutor == null) {
                pictureExecutor = ExecutorFactory.newSingleThreadExecutor();
            }
        }
        pictureExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Picture picture = renderPicture(svg, 0, 255);
                if (picture != null && listener != null) {
                    listener.onPictureLoaded(picture, url);
                }
            }
        });
    }

    /**
     * Renders SVG text to a picture, with offset pixels of empty margin on each side and the
     * drawing at the given alpha (0-255). Returns null for null or unparsable text.
     */
    public Picture renderPicture(String svg, int offset, int alpha) {
        if (svg == null) {
            return null;
        }
        SVG parsed;
        try {
            parsed = SVG.getFromString(svg);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return null;
        }
        Picture source = parsed.renderToPicture();
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(source.getWidth() + 2 * offset, source.getHeight() + 2 * offset);
        canvas.saveLayerAlpha(0, 0, source.getWidth() + 2 * offset, source.getHeight() + 2 * offset, alpha);
        canvas.translate(offset, offset);
        canvas.drawPicture(source);
        canvas.restore();
        picture.endRecording();
        return picture;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
