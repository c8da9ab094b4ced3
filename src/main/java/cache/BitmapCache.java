package cache;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.UrlTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.FileStorage;

/**
 * Disk cache of downloaded and generated pictures, one folder per content type
 * (FileStorage.getTypedFile). Pictures are kept as PNG so transparency survives.
 */
public class BitmapCache {

    private static BitmapCache instance;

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

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
