/*
 * Stores numbered undo snapshots as PNG files and removes cache folders off the main thread.
 * saveBitmap writes a state at a given index after deleting that index and every later one, so
 * saving after stepping back discards the states that followed. getCurrentUndoFile and
 * LoadBitmapTask read a state back by the same numbering. clearCache deletes either the undo
 * folder or an intermediate folder on a new thread, then reports on the main thread.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.callback.BitmapResultCallback;
import app.callback.ReadyCallback;

/**
 * Undo states are PNG files named by a zero-padded four-digit index, e.g. index 7 is "0007", in
 * LanmeroCache under the first external files dir.
 */
public class ImageCache {

    /**
     * Package-visible so LoadBitmapTask builds the same folder path.
     */
    static String cacheFolder = "LanmeroCache";
    private static String intermediateCacheFolder = "LanmeroIntermediateCache";

    /**
     * Returns false for a null or recycled bitmap, or when writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, int index) {
        if (bitmap == null || bitmap.isRecycled()) return false;

        File dir = getCacheRoot();
        String idx = String.format("%04d", index);
        File file = new File(dir, cacheFolder + "/" + idx);

        File cacheDir = new File(dir, cacheFolder);

        if (cacheDir.exists()) {
            String[] files = cacheDir.list();
            // Garbage collect the next files
            if (files != null) {
                // Deletes by name from index up to the current file count, which assumes names run
                // from 0000 upward without gaps; e.g. 6 files and index 3 delete 0003 to 0005
                // before 0003 is written again.
                for (int i = index; i < files.length; i++) {
                    deleteFile(cacheDir.getPath() + "/" + String.format("%04d", i));
                }
            }
        }

        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File getCurrentUndoFile() {
        // A missing stored index is treated as 0.
        int index = HomeSettings.getInt(LanmeroApplication.getInstance(), "bundle_current_index_for_undo_states", -1);
        if (index == -1) index = 0;
        File cacheDir = new File(
                getCacheRoot(),
                cacheFolder);
        File currentFile = null;
        if (cacheDir.exists()) {
            String[] files = cacheDir.list();
            // Yields a file only when index is below the number of files present; a missing folder
            // or an out-of-range index gives null.
            if (files.length > 0 && index < files.length) {
                String idx = String.format("%04d", index);
                currentFile = new File(cacheDir.getPath() + '/' + idx);
            } else {
                currentFile = null;
            }
        }
        return currentFile;
    }

    static File getCacheRoot() {
        // Primary external files directory; the array entry can be null when that storage is
        // unavailable.
        return ContextCompat.getExternalFilesDirs(LanmeroApplication.getInstance(),
                null)[0];
    }

    /**
     * Shows the processing dialog and decodes on a new thread; if the activity is no longer alive,
     * the listener gets null at once on the caller's thread.
     */
    public static void loadCachedBitmapAsync(LanmeroBaseActivity activity, int index, final BitmapResultCallback listener) {
        if (activity.isActivityAlive()) {
            activity.showProcessingDialog(false);
            Thread thread = new Thread(new LoadBitmapTask(index, activity, listener));
            thread.start();
        } else {
            if (listener != null) {
                listener.onBitmapResult(null);
            }
        }
    }

    /**
     * Empties a directory recursively but leaves the directory itself; result turns false if any
     * delete fails. A non-directory is left alone and gives true.
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;
        File[] flist = null;

        if (file.isDirectory()) {
            flist = file.listFiles();
            if (flist != null && flist.length > 0) {
                for (File f : flist) {
                    if (f.isDirectory()) {
                        result &= deleteRecursively(f);
                    }

                    if (!f.delete()) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    public static void deleteFile(final String fileToDelete) {
        File f = new File(fileToDelete);
        if (f.exists()) {

            f.delete();
            // trigger a media rescan of the deleted path
            MediaScannerConnection.scanFile(LanmeroApplication.getInstance(),
                    new String[]{f.toString()}, null, null);
        }

    }

    /**
     * Posting to the main looper lets UI code run in the callback; the null check on the callback
     * happens inside the posted task.
     */
    private static void notifyCallbackOnMain(final ReadyCallback callback) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }


    public static void clearCache(final boolean isIntermediateCache, final ReadyCallback callback) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = getCacheRoot();
                    // Chooses which folder to wipe; the callback runs whether deletion succeeds or
                    // throws.
                    String root = isIntermediateCache ? intermediateCacheFolder : cacheFolder;
                    File cacheDir = new File(dir, root);

                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        deleteRecursively(cacheDir);
                    }
                    notifyCallbackOnMain(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallbackOnMain(callback);
                }
            }
        });
        th.start();

    }

    public static void clearCacheWithoutCallback(boolean isIntermediateCache) {
        clearCache(isIntermediateCache, null);
    }


}
