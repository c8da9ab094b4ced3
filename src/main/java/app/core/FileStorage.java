/*
 * Lays out the app's storage folders on the first external files and cache directories, and maps
 * URLs and file names to files inside them. getInstance computes the folder paths into static
 * fields once; the other methods read those fields, and isReady reports whether the images folder
 * could be resolved. Names are URL-encoded so any URL becomes one flat file name, and most getters
 * create their folder on demand.
 */
package app.core;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.lanmero.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;

/**
 * The first getInstance builds the paths: images "<files>/.images", models "<files>/.model/", temp
 * and downloaded-file cache "<cache>/.tmp/".
 */
public class FileStorage {

    /**
     * Each stays null when the matching external directory is unavailable; jsonCacheFolder holds
     * the same path as tempFolder.
     */
    private static String imagesFolder, modelFolder, jsonCacheFolder, tempFolder;

    private static String imagesSuffix = "/.images", tmpSuffix = "/.tmp", modelSuffix = "/.model";
    private static FileStorage instance = null;

    private FileStorage() {
    }

    public static boolean isReady() {
        return imagesFolder != null;
    }

    static public FileStorage getInstance() {

        // Paths are computed only on the first call; if storage was missing then, later calls keep
        // the null paths.
        if (instance == null) {
            instance = new FileStorage();

            File root = null;
            File[] dirs = ContextCompat.getExternalFilesDirs(
                    BaseApplication.getBaseApplication(), null);
            // Index 0 is the primary external storage; an entry is null when that volume is not
            // available.
            root = dirs[0];

            if (root != null) {
                imagesFolder = root.getAbsolutePath() + imagesSuffix;
                modelFolder = root.getAbsolutePath() + modelSuffix + "/";
            }

            File[] cacheDirs = ContextCompat.getExternalCacheDirs(
                    BaseApplication.getBaseApplication());

            File tmpdir = cacheDirs[0];
            // Falls back to the files directory so temp files still have a folder when only the
            // cache directory is missing.
            if (tmpdir == null) tmpdir = root;
            if (tmpdir != null) {
                tempFolder = tmpdir.getAbsolutePath() + tmpSuffix + "/";
                jsonCacheFolder = tempFolder;
            }
        }

        return instance;
    }

    /**
     * Builds the path by plain concatenation, relying on tempFolder ending in a slash, e.g. uid
     * abc gives <cache>/.tmp/Temp_LightX_abc; it creates only the parent folder, not the file.
     */
    public static File createTempFile(String uid) {
        String folder = FileStorage.getInstance().getTempFolder();
        String filename = "Temp_LightX_" + uid;
        String tmpFileName = folder + filename;

        File tmpFile = new File(tmpFileName);
        tmpFile.getParentFile().mkdirs();

        return tmpFile;
    }

    public File getJsonFile(String url) {

        // Encoding turns separators into escapes, so a URL like a/b?c=1 becomes the single name
        // a%2Fb%3Fc%3D1.
        String encoded = URLEncoder.encode(url);

        File jsonFile;
        File dir = new File(jsonCacheFolder);
        if (!dir.exists())
            dir.mkdirs();
        jsonFile = new File(dir, encoded + ".json");
        return jsonFile;
    }

    /**
     * Same mapping as getJsonFile, in the same folder, but without the .json extension.
     */
    public File getCacheFile(String url) {

        String encoded = URLEncoder.encode(url);

        File jsonFile;
        File dir = new File(jsonCacheFolder);
        if (!dir.exists())
            dir.mkdirs();
        jsonFile = new File(dir, encoded);
        return jsonFile;
    }

    /**
     * Places the file under a subfolder of the images folder named by the type's toString.
     */
    public File getTypedFile(UrlTypes.TYPE type, String fname) {
        String encoded = URLEncoder.encode(fname);

        File imgFile;
        File dir = new File(FileStorage.getInstance().getImagesFolder() + "/" + type.toString());
        if (!dir.exists())
            dir.mkdirs();
        imgFile = new File(dir, encoded);
        return imgFile;

    }

    public File resolveImageFile(String fname) {
        // if the file is already from models folder return it as is
        // otherwise map it into the models folder

        if (fname.startsWith(modelFolder)) {
            return new File(fname);
        }

        // Encoding the whole path makes it one file name in the models folder; modelFolder ends
        // with a slash, so the prefix check above matches only paths inside that folder.
        String encoded = URLEncoder.encode(fname);
        File imgFile;
        File dir = new File(modelFolder);
        if (!dir.exists())
            dir.mkdirs();
        imgFile = new File(dir, encoded);
        return imgFile;

    }

    public String getTempFolder() {
        return tempFolder;
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    public String getTypeDirectory(UrlTypes.TYPE type) {
        String dirName = getInstance().getImagesFolder() + "/" + type.toString();
        File dir = new File(dirName);
        // mkdirs also creates the images folder when it does not exist yet.
        if (!dir.exists()) dir.mkdirs();
        return dirName;
    }

    /**
     * Returns the path as a string only if the encoded file already exists in the cache folder,
     * else null; the concatenation relies on the folder's trailing slash.
     */
    public String findCachedPath(String url) {
        String encoded = URLEncoder.encode(url);

        File dir = new File(jsonCacheFolder, encoded);
        if (!TextUtils.isEmpty(jsonCacheFolder) && dir.exists()) return jsonCacheFolder + encoded;
        return null;
    }
}
