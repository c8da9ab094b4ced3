/*
 * Keeps local copies of template assets and fonts in flat folders under the storage images folder,
 * and loads them as bitmaps or text. getTemplateFile and getFontFile map any source path or URL to
 * a URL-encoded file name there. The copy, read, batch-load and batch-download methods locate
 * files through that mapping, so a file written by one is found by the others under the same key.
 * The async methods run the blocking work on a new single-thread executor and post the outcome to
 * the main looper through the supplied callback.
 */
package app.convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.UrlTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.callback.BitmapMapCallback;
import app.callback.BooleanCallback;

import app.core.ExecutorFactory;
import app.core.FileStorage;

import app.tools.FileUtils;

public class TemplateFiles {

    /**
     * Copies a local file into the template folder under its encoded name. An empty or missing
     * path returns without doing anything, and a path already inside the images folder maps to
     * itself, so no copy is attempted.
     */
    public static void copyToTemplateDir(String templatePath) throws IOException {
        if (TextUtils.isEmpty(templatePath) || !new File(templatePath).exists())
            return;

        FileChannel source = null;
        FileChannel destination = null;
        File file = null;

        // The source is opened before the target is chosen, so it is closed at the end even when
        // no copy takes place.
        source = new FileInputStream(templatePath).getChannel();
        file = getTemplateFile(templatePath);

        if (!file.getPath().equalsIgnoreCase(templatePath)) {
            destination = new FileOutputStream(file).getChannel();

            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }
        }

        if (source != null)
            source.close();

        if (destination != null)
            destination.close();
    }

    /**
     * Same as copyToTemplateDir, but the target name comes from fontUrl rather than the source
     * path, so the copy sits under the encoded fontUrl in the font folder.
     */
    public static void copyToFontDir(String fontPath, String fontUrl) throws IOException {
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).exists())
            return;

        FileChannel source = null;
        FileChannel destination = null;
        File file = null;

        source = new FileInputStream(fontPath).getChannel();
        file = getFontFile(fontUrl);

        if (!file.getPath().equalsIgnoreCase(fontPath)) {
            destination = new FileOutputStream(file).getChannel();

            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }
        }

        if (source != null)
            source.close();

        if (destination != null)
            destination.close();
    }

    /**
     * Downloads fileUrl into file and reports success. An existing file counts as success without
     * any network access, and any I/O failure returns false.
     */
    public static boolean downloadFile(String fileUrl, File file) {
        if (file.exists())
            return true;

        URL myFileUrl;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            myFileUrl = new URL(fileUrl);

            URLConnection conn = myFileUrl.openConnection();
            // getContentLength is -1 when the server sends no length. A known length lets
            // readFully fill an array of exactly that size; otherwise the stream is read in
            // 8192-byte chunks until it ends.
            int serverFileSize = conn.getContentLength();

            dis = new DataInputStream(myFileUrl.openStream());
            byte[] fileData;
            if (serverFileSize >= 0) {
                fileData = new byte[serverFileSize];
                dis.readFully(fileData);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = dis.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                fileData = bos.toByteArray();
            }
            dis.close();

            // The whole body is held in memory and written only after the read succeeds, so a
            // failed read creates no target file.
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.write(fileData);
            dos.flush();
            dos.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams already closed on the success path are closed again here, which is harmless;
            // this covers the exception paths.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Decodes a bitmap through Glide with an override size of 720 by 720, blocking the calling
     * thread on future.get, so callers run it off the main thread as loadBitmapsAsync does. A null
     * assetPath returns null rather than the default thumbnail.
     */
    public static Bitmap loadBitmap(String assetPath) {
        if (assetPath == null)
            return null;

        Bitmap bitmap = null;
        // The current time as signature keeps Glide from serving a cached copy
        Future<Bitmap> future = Glide.with(BaseApplication.getBaseApplication())
                .asBitmap()
                .load(assetPath)
                .signature(new ObjectKey(Calendar.getInstance().getTime()))
                .override(720, 720)
                .submit();
        try {
            bitmap = future.get();
            // If Glide yields null, the file is decoded directly at full size.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeFile(assetPath);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Falls back to the default thumbnail on any failure
            if (bitmap == null)
                return BitmapFactory.decodeResource(BaseApplication.getBaseApplication().getResources(),
                        R.drawable.image_asset_deafult_thumb);
        }
        return bitmap;
    }

    public static File getTemplateFile(String fileName) {
        File file = null;
        if (!fileName.startsWith(FileStorage.getInstance().getImagesFolder())) {
            String encodedFileName = URLEncoder.encode(fileName);
            String directory = FileStorage.getInstance().getImagesFolder()
                    + "/template";

            File fileDir = new File(directory);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileDir, encodedFileName);
            return file;
        } else {
            return new File(fileName);
        }
    }

    /**
     * Like getTemplateFile, but under images/template/font and without the already-inside check,
     * so every name is encoded.
     */
    public static File getFontFile(String fileName) {
        String encodedFileName = URLEncoder.encode(fileName);
        String directory = FileStorage.getInstance().getImagesFolder()
                + "/template" + "/font";

        File fileDir = new File(directory);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return new File(fileDir, encodedFileName);
    }

    /**
     * Resolves each path in order: first the template-folder copy, then for http URLs the file
     * FileStorage.getTypedFile gives for teplateAssets, and otherwise the path itself. The map
     * keeps input order and is keyed on the original path, so duplicate paths yield one entry.
     */
    public static LinkedHashMap<String, Bitmap> loadBitmaps(List<String> assetPaths) {
        LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<>();
        for (int i = 0; i < assetPaths.size(); i++) {
            File file = getTemplateFile(assetPaths.get(i));
            if (!file.exists()) {
                if (assetPaths.get(i).startsWith("http")) {
                    file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.teplateAssets,
                            assetPaths.get(i));
                } else {
                    file = new File(assetPaths.get(i));
                }
            }
            bitmaps.put(assetPaths.get(i), loadBitmap(file.getAbsolutePath()));
        }
        return bitmaps;
    }

    /**
     * Reads the template-folder copy of filename and joins its lines with the system line
     * separator. deleteCharAt drops the trailing separator when that separator is one character
     * long. A missing or unreadable file returns whatever was read so far, which is often an empty
     * string.
     */
    public static String readTextFile(String filename) {
        StringBuilder fileContents = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(new File(getTemplateFile(filename).getPath())));

            String lineSeparator = System.getProperty("line.separator");
            String line = null;
            while ((line = reader.readLine()) != null) {
                fileContents.append(line).append(lineSeparator);
            }
            if (fileContents.length() > 0) {
                fileContents.deleteCharAt(fileContents.length() - 1);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContents.toString();
    }

    /**
     * Runs on a fresh single-thread executor. Each asset is downloaded or copied into the template
     * folder and each font into the font folder, and any failure clears the shared flag without
     * stopping the loop.
     */
    public static void downloadTemplateAssets(final List<String> assetPaths,
                                              final List<String> fontList,
                                              final BooleanCallback callback) {
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the posted Runnable read the result, since captured
                // locals must be effectively final.
                final boolean[] success = {true};
                for (int i = 0; i < assetPaths.size(); i++) {
                    File file = getTemplateFile(assetPaths.get(i));
                    if (assetPaths.get(i).startsWith("http")) {
                        if (!downloadFile(assetPaths.get(i), file)) {
                            success[0] = false;
                        }
                    } else {
                        try {
                            FileUtils.copyFileKeepDate(new File(assetPaths.get(i)), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A copy onto itself also throws; only an asset still missing fails.
                            if (!file.exists()) {
                                success[0] = false;
                            }
                        }
                    }
                }
                if (fontList != null) {
                    for (int i = 0; i < fontList.size(); i++) {
                        String[] array = fontList.get(i).split("/");
                        // For example, a URL ending in /Roboto.ttf gives the file name Roboto.
                        String fileName = array[array.length - 1];
                        // Font files are stored without their four-character extension
                        File file = getFontFile(fileName.substring(0, fileName.length() - 4));
                        if (!downloadFile(fontList.get(i), file)) {
                            success[0] = false;
                        }
                    }
                }
                // The result is posted to the main looper, so callback.onBoolean runs on the UI
                // thread after every asset and font has been tried.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBoolean(success[0]);
                    }
                });
            }
        });
    }

    /**
     * Asset-only variant; passing null skips the font loop.
     */
    public static void downloadAssets(final List<String> assetPaths,
                                      final BooleanCallback callback) {
        downloadTemplateAssets(assetPaths, null, callback);
    }

    /**
     * Loads all bitmaps off the main thread through loadBitmaps, then hands the map to the
     * callback on the main looper.
     */
    public static void loadBitmapsAsync(final List<String> assetPaths,
                                        final BitmapMapCallback callback) {
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final LinkedHashMap<String, Bitmap> bitmaps = loadBitmaps(assetPaths);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapMap(bitmaps);
                    }
                });
            }
        });
    }
}
