/*
 * Works with local files and turns Android content URIs into readable file paths. getFilePath
 * dispatches first on the document provider's authority, then on the URI scheme, asking the
 * MediaStore data column through queryDataColumn and, when no path is stored, copying the stream
 * into the workspace, documents cache or temp folder and returning that copy's path. getPath,
 * getFileForUri and getDisplayName all lead into it. copyFile validates its arguments before
 * copyFileContents moves the bytes over file channels; both rethrow IOException unchecked through
 * sneakyThrow. Name filters, a sorter, recursive delete and bitmap, JSON and byte helpers complete
 * it.
 */
package app.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import app.core.FileStorage;
import app.io.StreamUtils;

public class FileUtils {

    /**
     * Orders by lowercase names: b.txt comes before C.txt here, though plain String order would
     * put C.txt first.
     */
    public static Comparator<File> nameComparator = new Comparator<File>() {
        @Override
        public int compare(File s, File s2) {
            return s.getName().toLowerCase().compareTo(s2.getName().toLowerCase());
        }
    };
    /**
     * Keeps regular files only and drops names starting with a dot, such as .nomedia.
     */
    public static FileFilter visibleFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            return file.isFile() && !name.startsWith(".");
        }
    };
    /**
     * Directory counterpart of visibleFileFilter, with the same dot rule.
     */
    public static FileFilter visibleDirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            return file.isDirectory() && !name.startsWith(".");
        }
    };

    /**
     * Checks in order: non-null arguments, source exists, source is not a directory, source and
     * destination differ, parent folder exists or can be made, destination is writable if present.
     * No exceptions are declared, yet IOException escapes unchecked, so callers must catch
     * Exception to see it.
     */
    public static void copyFile(File source, File destination, boolean preserveFileDate) {
        try {
            Objects.requireNonNull(source, "Source must not be null");
            Objects.requireNonNull(destination, "Destination must not be null");
            if (!source.exists()) {
                throw new FileNotFoundException("Source '" + source + "' does not exist");
            } else if (source.isDirectory()) {
                throw new IOException("Source '" + source + "' exists but is a directory");
            } else if (source.getCanonicalPath().equals(destination.getCanonicalPath())) {
                throw new IOException("Source '" + source + "' and destination '" + destination + "' are the same");
            } else {
                File parentFile = destination.getParentFile();
                // mkdirs returns false for a folder that already exists, so isDirectory tells that
                // case apart from a real failure.
                if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                    throw new IOException("Destination '" + parentFile + "' directory cannot be created");
                } else if (destination.exists() && !destination.canWrite()) {
                    throw new IOException("Destination '" + destination + "' exists but is read-only");
                } else {
                    copyFileContents(source, destination, preserveFileDate);
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static void copyFileContents(File source, File destination, boolean preserveFileDate) {
        try {

            FileInputStream input = null;
            FileOutputStream output = null;
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;

            // Opening a FileOutputStream on a directory fails anyway; this check gives a clearer
            // message first.
            if (destination.exists() && destination.isDirectory()) {
                throw new IOException("Destination '" + destination + "' exists but is a directory");
            }

            try {
                input = new FileInputStream(source);
                output = new FileOutputStream(destination);

                inputChannel = input.getChannel();
                outputChannel = output.getChannel();

                long size = inputChannel.size();
                long pos = 0;
                long count;
                // transferFrom may move fewer bytes than asked, so pos advances by what it
                // reports. A 70 MiB file goes over in chunks of 30, 30 and 10 MiB.
                while (pos < size) {
                    // transfer at most 30 MB per call
                    count = size - pos
                            > 31457280L ? 31457280L : size - pos;
                    pos += outputChannel.transferFrom(inputChannel, pos, count);
                }


            } finally {
                // Outputs close before inputs, in finally, so the handles are released even if a
                // transfer throws.
                StreamUtils.closeQuietly(outputChannel);
                StreamUtils.closeQuietly(output);
                StreamUtils.closeQuietly(inputChannel);
                StreamUtils.closeQuietly(input);

            }
            // Compared after all handles close; any length difference, such as a short copy,
            // becomes an IOException.
            if (source.length() != destination.length()) {
                throw new IOException("Failed to copy full contents from '" + source + "' to '" + destination + "'");
            }
            if (preserveFileDate) {
                // copyFileKeepDate relies on this to carry over the modification time.
                destination.setLastModified(source.lastModified());
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * Returns null for a null name or when the file cannot be created. On a clash a counter goes
     * before the last dot: report.pdf becomes report(1).pdf, then report(2).pdf. Because dotIdx
     * must be above zero, .nomedia becomes .nomedia(1), and notes becomes notes(1).
     */
    public static File createUniqueFile(String filename, File storageDir) {
        if (filename == null)
            return null;

        File file = new File(storageDir, filename);

        // if file already exists add (1) or something
        if (file.exists()) {
            int count = 0;
            String filenameWithoutExtension = filename;
            String extension = "";

            int dotIdx = filename.lastIndexOf('.');
            if (dotIdx > 0) {
                filenameWithoutExtension = filename.substring(0, dotIdx);
                extension = filename.substring(dotIdx);
            }

            while (file.exists()) {
                count++;
                filename = filenameWithoutExtension + "(" + count + ")" + extension;
                file = new File(storageDir, filename);
            }
        }

        try {
            // then create new file
            boolean success = file.createNewFile();
            // createNewFile returns false if a file with that name appeared after the existence
            // loop, and null is returned then.
            if (!success) {
                return null;
            }
        } catch (IOException e) {
            Log.w("FileUtils", e);
            return null;
        }

        refreshFile(storageDir);
        return file;
    }

    /**
     * Reads the first row of a query for the DATA and DISPLAY_NAME columns. A non-null DATA value
     * is the stored path and is returned directly; otherwise copyToWorkspaceDir copies the content
     * under its display name and that copy's path is returned. An empty or null cursor gives null;
     * a cursor lacking DISPLAY_NAME makes getColumnIndexOrThrow throw.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs, boolean isBackgroundImage) {

        Cursor cursor = null;
        try {
            String column = MediaStore.Files.FileColumns.DATA;
            String colName = MediaStore.Files.FileColumns.DISPLAY_NAME;
            String[] projection = {column, colName};
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            String value = null;
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(column);
                if (column_index > -1)
                    value = cursor.getString(column_index);
                if (value != null)
                    return cursor.getString(column_index);
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(colName));
                File savedFile = copyToWorkspaceDir(context, fileName, contentUri, isBackgroundImage);
                String path = savedFile.getAbsolutePath();
                return path;
            }
        } finally {
            // The cursor closes on every return and exception path.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static File getDocumentsCacheDir(Context context) {
        // Folder named documents under the app cache dir, created on first use; getFilePath copies
        // downloads into it.
        File documentCacheDir = new File(context.getCacheDir(), "documents");
        if (!documentCacheDir.exists())
            documentCacheDir.mkdirs();
        refreshFile(context.getCacheDir());
        refreshFile(documentCacheDir);
        return documentCacheDir;
    }

    public static File getFileForUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        String path = getPath(context, uri);
        if (path != null && isLocalPath(path))
            return new File(path);
        return null;
    }

    public static String getNameFromPath(String path) {
        if (path == null) return null;
        // lastIndexOf gives -1 when there is no slash, so a bare a.txt comes back whole, while
        // a/b/c.txt gives c.txt.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * isBackgroundImage only chooses where queryDataColumn keeps its copies: cache dir when true,
     * files dir when false. Provider branches return once they find a path; otherwise control
     * falls to the scheme checks and then to a copy in the temp folder. If that copy fails too,
     * the URI's own string is returned, so the result is not always a file path.
     */
    public static String getFilePath(Context context, Uri uri, boolean isBackgroundImage) {

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {

                final String docId = DocumentsContract.getDocumentId(uri);
                // A document ID like primary:Download/a.pdf splits into the volume type and the
                // path under external storage.
                final String[] split = docId.split(":");
                final String type = split[0];
                // This is for checking Main Memory
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                else {
                    // For another volume, e.g. 1234-ABCD:Music/s.mp3, the text before the first
                    // colon after index 0 is the volume and the rest the path. The path is
                    // returned only if the file under the found root exists and is readable; else
                    // the scheme checks follow.
                    int colonIndex = docId.indexOf(':', 1);
                    String volumeId = docId.substring(0, colonIndex);
                    String relativePath = docId.substring(colonIndex + 1);

                    String candidate = findExternalCacheRoot(context, volumeId);
                    if (candidate != null) {
                        String resolvedPath = candidate + "/" + relativePath;
                        File file = new File(resolvedPath);
                        if (file.exists() && file.canRead()) {
                            return resolvedPath;
                        }
                    }
                }
            }
            else if (isDownloadsDocument(uri)) {
                String rawId = DocumentsContract.getDocumentId(uri);
                // A raw: ID carries an absolute path after the four-character prefix.
                if (rawId != null && rawId.startsWith("raw:")) {
                    return rawId.substring(4);
                }
                String[] contentUriPrefixesToTry = new String[]{
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads",
                        "content://downloads/all_downloads"
                };
                String id = rawId;
                // Each downloads provider URI is tried in turn with the numeric ID, stripped of
                // any msf: prefix; the first non-empty path wins, and a query that throws moves on
                // to the next.
                for (String contentUriPrefix : contentUriPrefixesToTry) {
                    if (rawId != null && rawId.startsWith("msf:")) {
                        id = rawId.substring(4);
                    }
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), Long.valueOf(id));
                    try {
                        String path = queryDataColumn(context, contentUri, null, null, isBackgroundImage);
                        if (!TextUtils.isEmpty(path))
                            return path;
                    } catch (Exception e) {
                    }
                }
                // No provider gave a path, so the content is copied into the documents cache under
                // a unique form of its display name; a null name skips the copy.
                String fileName = FileUtils.getNameFromPath(getDisplayName(context, uri));
                File cacheDir = FileUtils.getDocumentsCacheDir(context);
                File file = FileUtils.createUniqueFile(fileName, cacheDir);
                if (file != null) {
                    String path = file.getAbsolutePath();
                    if (copyUriToFile(context, uri, path))
                        return path;
                }

            }
            else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // An ID like image:42 gives type image and row 42. Only image, video and audio map
                // to a MediaStore table; other types leave contentUri null and fall through to the
                // scheme checks.
                String split[] = docId.split(":");
                String type = split[0];


                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };


                if (contentUri != null) {
                    // The row is addressed twice, by the appended ID and by the _id selection.
                    Uri itemUri = ContentUris.withAppendedId(contentUri, Long.parseLong(split[1]));
                    String path = queryDataColumn(context, itemUri, selection, selectionArgs, isBackgroundImage);
                    if (!TextUtils.isEmpty(path))
                        return path;
                }
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For a Google Photos URI the last path segment is returned in place of a file
                // path.
                return uri.getLastPathSegment();
            }
            String path = queryDataColumn(context, uri, null, null, isBackgroundImage);
            if (!TextUtils.isEmpty(path))
                return path;
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        else {
            // Any other scheme, or none, is read as a plain file path and used only if it exists.
            File file = new File(uri.getPath());
            if (file.exists())
                return uri.getPath();
        }

        String baseFolder = FileStorage.getInstance().getTempFolder();

        // Last resort: copy into the temp folder as Temp_Studio_ plus a second-resolution
        // timestamp and an .mp3 extension, whatever the content. The name is appended straight to
        // the folder string with no separator added.
        SimpleDateFormat sdfRecord = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStampRecord = sdfRecord.format(new Date());
        String filePrefix = "Temp_Studio_" + timeStampRecord;

        File tempAudioFile = new File(baseFolder + filePrefix + ".mp3");
        tempAudioFile.getParentFile().mkdirs();

        String destinationPath = tempAudioFile.getAbsolutePath();
        Uri sourceUri = uri;

        if (copyUriToFile(context, sourceUri, destinationPath)) {
            return destinationPath;
        }

        // Reached only when every copy failed; callers then receive the URI text.
        return uri.toString();
    }

    /**
     * Finds a volume's mount root from the app's external cache dirs: a dir whose path contains
     * the ID is cut just after it, so /storage/1234-ABCD/Android/data/... gives
     * /storage/1234-ABCD. Null entries, which Android uses for unavailable volumes, are skipped.
     */
    private static String findExternalCacheRoot(Context context, String volumeId) {
        File[] externalCacheDirs = context.getExternalCacheDirs();

        if (externalCacheDirs != null) {
            for (File dir : externalCacheDirs) {
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    if (path != null) {
                        int index = path.indexOf(volumeId);
                        if (index != -1) {
                            return path.substring(0, index) + volumeId;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the stream behind sourceUri over destinationPath, truncating any existing file, in 1
     * KB chunks. Returns true only after a full copy and flush; an IOException is printed and
     * gives false. Both streams close in finally.
     */
    private static boolean copyUriToFile(Context context, Uri sourceUri, String destinationPath) {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(sourceUri);
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationPath, false));

            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Sizes the buffer from File.length cast to int and fills it with one read call. A missing
     * file has length 0 and its open fails, so an empty array comes back; after other read errors
     * the unread bytes stay zero.
     */
    public static byte[] readBytes(String filePath) {
        File file = new File(filePath);
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Copies the URI's content into a workspace folder under the cache dir for background images,
     * else the files dir, keeping only the last segment of fileName and overwriting a same-named
     * file. Errors are printed, not thrown, and the File is returned even if the copy did not
     * finish.
     */
    private static File copyToWorkspaceDir(Context context, String fileName, Uri contentUri, boolean isBackgroundImage) {
        String directory = (isBackgroundImage ? context.getCacheDir() : context.getFilesDir()) + "/workspace";
        new File(directory).mkdirs();
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

        File tempFile = new File(directory);
        tempFile = new File(tempFile, fileName);

        try {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            try {
                byte[] buf = new byte[8 * 1024];
                int len;
                InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
                while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                    outputStream.write(buf, 0, len);
                    outputStream.flush();
                }
                inputStream.close();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    public static void copyFileKeepDate(File srcFile, File dstFile) {
        // Same as copyFile with preserveFileDate set.
        FileUtils.copyFile(srcFile, dstFile, true);
    }

    public static String getPath(Context context, Uri uri) {
        // Passes isBackgroundImage false, so any copy it makes lands in the files dir workspace.
        return getFilePath(context, uri, false);
    }

    public static String getDisplayName(Context context, Uri uri) {
        String fileName;
        // When the resolver knows no MIME type, the name comes from the resolved path, or from the
        // URI string's last segment if there is none. Otherwise it is the DISPLAY_NAME of the
        // first row, and null when the cursor is null, empty or lacks that column.
        if (context.getContentResolver().getType(uri) == null) {
            String path = getPath(context, uri);
            if (path == null)
                fileName = FileUtils.getNameFromPath(uri.toString());
            else
                fileName = new File(path).getName();
        } else {
            String columnName = MediaStore.Files.FileColumns.DISPLAY_NAME;
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            fileName = null;
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(columnName);
                    if (column_index > -1 && cursor.moveToFirst())
                        fileName = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        }
        return fileName;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // These four checks compare the authority exactly; a null authority gives false.
        return ("com.android.externalstorage.documents".equals(uri.getAuthority()));
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Same as readBytes(String) for a file uri.
     */
    public static byte[] readBytes(Uri uri) {
        return readBytes(uri.getPath());
    }

    /**
     * Compresses the bitmap as a JPEG at full quality.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns false when something could
     * not be deleted.
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Deletes children before the folder, since File.delete fails on a non-empty directory. A
     * failed child does not stop the walk; it only makes the result false. A path that does not
     * exist also gives false.
     */
    private static boolean deleteRecursively(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        // delete is called first, so the folder itself is still attempted after a child failed.
        return file.delete() && deleted;
    }

    /**
     * Writes the bitmap as a PNG to path, making its folders as needed. Errors are printed, not
     * thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports failure as false; the stream closes in finally after it returns.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Writes the JSON text to path, making its folders as needed.
     */
    public static void writeJson(JSONObject json, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Text is written as UTF-8 whatever the platform default; the stream closes even if
            // write throws, and the exception propagates.
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static boolean isLocalPath(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }

    /**
     * Its callers, createUniqueFile and getDocumentsCacheDir, gain nothing from these calls.
     */
    private static void refreshFile(File file) {
        // Intentionally a no-op.
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
