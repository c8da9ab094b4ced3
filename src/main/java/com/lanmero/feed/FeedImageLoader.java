/*
 * Singleton that does the feed's network and disk work. It turns a FeedConfig into a Volley
 * request or answers from the queue's cache, downloads bitmaps and files over URLConnection, and
 * submits fetch tasks to executors from ExecutorFactory. The task classes call back into
 * downloadBitmap, downloadToFile, downloadResumable and recompress on their worker thread, then
 * post their results to the main looper. pendingCallbacks and inProgress are shared with
 * FileDownloadTask and DownloadDeliverTask so that concurrent downloads of one url run once.
 */
package com.lanmero.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.lanmero.application.BaseApplication;
import com.lanmero.models.BusinessObject;
import com.lanmero.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import app.tools.ApiHeaders;

import request.ParamsFeedRequest;

import app.callback.IntCallback;
import app.callback.ErrorStringCallback;
import app.callback.BitmapLoadCallback;
import app.callback.BitmapListLoadCallback;

import app.core.ExecutorFactory;
import app.core.FileStorage;

import listeners.DownloadListener;

import cache.BitmapCache;

public class FeedImageLoader {
    private static FeedImageLoader instance;
    /**
     * Listeners waiting on each url's file download. FileDownloadTask adds to it, and
     * DownloadDeliverTask notifies the listeners and removes the entry.
     */
    ConcurrentHashMap<String, ArrayList<DownloadListener>> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Urls whose file download is running; only the presence of a key is checked.
     */
    ConcurrentHashMap<String, Boolean> inProgress = new ConcurrentHashMap<>();

    private FeedImageLoader() {
    }
	
	/**
	 * Swaps a file name's extension within the same directory. If the name has a dot, everything
	 * from the last dot on is dropped and extension is appended as given, so it needs its own dot:
	 * clip.mp4 with .tmp gives clip.tmp. Without a dot, one is inserted: clip with tmp gives
	 * clip.tmp. A null extension strips an existing extension.
	 */
	public static File withSuffix(File file, String extension) {

		int index = file.getName().lastIndexOf('.');
		if (index == -1) {
			String extPart = extension != null ? "." + extension : "";
			return new File(file.getParent(), file.getName() + extPart);
		} else {
			String mName = file.getName().substring(0, index);
			if (extension != null) {
				return new File(file.getParent(), mName + extension);
			}
			return new File(file.getParent(), file.getName().substring(0, index));
		}
	}

    public static FeedImageLoader getInstance() {
        if (instance == null) {
            instance = new FeedImageLoader();
        }
        return instance;
    }
	
	/**
	 * Encodes the bitmap in memory and decodes it back into a new bitmap: PNG if it has alpha (PNG
	 * ignores the quality of 0), otherwise JPEG at quality 100. The source bitmap is left as it
	 * is, and a failed decode returns null.
	 */
	final Bitmap recompress(Bitmap sourcebitmap) {
		final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		if (sourcebitmap.hasAlpha()) {
			sourcebitmap.compress(Bitmap.CompressFormat.PNG, 0, arrayOutputStream);
		} else {
			sourcebitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(arrayOutputStream.toByteArray()), null, null);
	}
	
	/**
	 * Returns the name from its last dot on, dot included, so video.mp4 gives .mp4. Returns null
	 * when the name has no dot.
	 */
	public static String getExtension(File file) {

		int index = file.getName().lastIndexOf('.');
		if (index == -1) {
			return null;
		} else {
			return file.getName().substring(index);
		}

	}

    /**
     * Expects options already filled by a bounds-only decode. If either side exceeds its limit,
     * the rounded height and width ratios are computed and the smaller one is used. For example,
     * an image 4000 wide and 3000 high with 1000 limits gives a height ratio of 3 and a width
     * ratio of 4, so 3. Otherwise the result is 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int widthMax, int heightMax) {
        int height = options.outHeight, width = options.outWidth;
        int inSampleSize = 1;

        if (height > heightMax || width > widthMax) {
            int hRatio = Math.round((float) height / (float) heightMax);
            int wRatio = Math.round((float) width / (float) widthMax);

            inSampleSize = hRatio < wRatio ? hRatio : wRatio;
        }
        return inSampleSize;
    }


    //download the url to file
    public String downloadToFile(String downloadUrl, File downloadFile, IntCallback progressCallback) {
        // Returns downloadFile's absolute path. Returns null for a status above 300, for a
        // non-HTTP url (the cast below throws), or for any other exception.
        InputStream inputStream = null;
        FileOutputStream fos = null;
        String path = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.connect();
            int responseCode = ((HttpURLConnection) conn).getResponseCode();
            if (responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
                return null;
            }
            inputStream = conn.getInputStream();
            fos = new FileOutputStream(downloadFile);

            byte[] buffer = new byte[8192];
            int bufferLength;

            // This is -1 when the server sends no length; progress is then negative, so only the
            // final 100 is reported.
            int lenghtOfFile = conn.getContentLength();
            int total = 0;
            int progress = 0;
            int lastProgress = 0;
            while ((bufferLength = inputStream.read(buffer)) > -1) {
                fos.write(buffer, 0, bufferLength);
                total += bufferLength;
                progress = (int) ((total / (float) lenghtOfFile) * 100);
                // Reports only when the whole percent rises, so the loop reports at most once per
                // percent rather than once per 8 KB read.
                if (progress - lastProgress > 0) {
                    lastProgress = progress;
                    if (progressCallback != null) {
                        progressCallback.onInt(progress);
                    }
                }
            }
            fos.flush();
            if (progressCallback != null) {
                progressCallback.onInt(100);
            }
            // Set only after the whole body is written and flushed. An earlier failure returns
            // null but leaves the partial file on disk.
            path = downloadFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Buffers the whole body in memory, decodes it and returns a recompressed copy. Returns null
     * on a status above 300 or on any exception, including a body that will not decode.
     * Subsampling runs only when widthMax is positive, and every caller here passes 0.
     */
    public Bitmap downloadBitmap(String downloadUrl, int widthMax, int heightMax, IntCallback progressCallback) {
        Bitmap bitmap = null;
        InputStream istream = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.connect();
            int responseCode = ((HttpURLConnection) conn).getResponseCode();
            if (responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
                return null;
            }
            istream = conn.getInputStream();


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int read;

            int total = 0;
            int maxRehersalImg = 1024 * 1024;
            int lenghtOfFile = conn.getContentLength();
            int divisor = lenghtOfFile >= maxRehersalImg ? maxRehersalImg : 1024;

            int percentageImageLoaded = Math.round(((float) lenghtOfFile / divisor) * 100);
            while ((read = istream.read(b)) > -1) {
                baos.write(b, 0, read);
                total += read;
                // Sent on every read of up to 1 KB, not only when the value changes. Without a
                // Content-Length the values are negative.
                int progress = total * 100 / lenghtOfFile;
                if (progressCallback != null) {
                    progressCallback.onInt(progress);
                }
            }
            baos.flush();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds are decoded first to size inSampleSize, then the buffered bytes are decoded
            // again for real, because the network stream cannot be reread.
            if (widthMax > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);
                options.inSampleSize = calculateSampleSize(options, widthMax, heightMax);
                options.inJustDecodeBounds = false;
            }
            bitmap = recompress(BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Warms the caches in the background, returns at once and reports no result. Urls ending in
     * .mp4 are saved with downloadResumable to a cache file named by the md5 of the url. Other
     * urls are downloaded as bitmaps into BitmapCache.
     */
    public void prefetch(final String url, final UrlTypes.TYPE type) {

        final boolean video = (url.endsWith(".mp4"));

        // No task is started when the video is already stored or the typed file for url already
        // exists.
        if (video) {
            String existingPath = FileStorage.getInstance().findCachedPath(Utils.md5(url));
            if (!TextUtils.isEmpty(existingPath)) {
                return;
            }
        }
        if (FileStorage.getInstance().getTypedFile(type, url).exists()) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                if (video) {
                    String name = Utils.md5(url);
                    File file = FileStorage.getInstance().getCacheFile(name);
                    //cache the file
                    downloadResumable(url, file, null);
                } else {
                    Bitmap bitmap = downloadBitmap(url, 0, 0, null);
                    if (bitmap != null) {
                        BitmapCache.getInstance().putBitmap(type, url, bitmap);
                        // Recycled straight after caching, so only what putBitmap kept outlives
                        // this step.
                        bitmap.recycle();
                    }
                }
            }
        };

        ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
        executor.submit(task);
    }

    // support a partial and resumable download
    public String downloadResumable(String downloadUrl, File cacheFile, IntCallback progressCallback) {
        // Downloads into a temp file beside cacheFile, renames it to cacheFile's name and returns
        // that absolute path, or null on failure. A temp file left by an interrupted earlier call
        // is resumed with a Range request.
        File downloadFile = cacheFile;
        File tmpFile = null;
        String path = null;

        String ext = getExtension(cacheFile);

        // clip.mp4 gives clip.tmp. A name with no extension, such as clip, also gives clip.tmp,
        // because withSuffix adds the dot itself.
        File tmpTarget = withSuffix(cacheFile, ext != null ? ".tmp" : "tmp");

        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        tmpFile = tmpTarget;

        InputStream inputStream = null;
        OutputStream raf = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);

            int savedOffset = 0;
            // The temp file's length is the resume offset, so a 2,000-byte leftover sends Range:
            // bytes=2000-.
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            } else {
                savedOffset = (int) tmpFile.length();
                conn.setRequestProperty("Range", "bytes=" + (int) tmpFile.length() + "-");
            }
            conn.connect();
            int responseCode = ((HttpURLConnection) conn).getResponseCode();
            if (responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
                return null;
            }
            // Only a 206 reply is appended to the temp file. Any other success status means the
            // server sent the whole body, so the temp file is rewritten from the start.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                savedOffset = 0;
            }
            inputStream = conn.getInputStream();

            if (savedOffset > 0) {
                raf = new FileOutputStream(tmpFile, true);
            } else {
                raf = new FileOutputStream(tmpFile);
            }

            byte[] buf = new byte[1024];
            int read = 0;

            long total = savedOffset;
            int maxRehersalImg = 1024 * 1024;
            // On a 206 reply this counts only the remaining bytes, while total starts at the
            // offset. Resuming at 2,000 of 10,000 bytes gives a length of 8,000 and a last percent
            // of 125, which is capped to 100. Without a length this is -1 and nothing is reported.
            long lenghtOfFile = conn.getContentLength();
            int divisor = lenghtOfFile >= maxRehersalImg ? maxRehersalImg : 1024;

            int percentageFileLoaded = Math.round(((float) (lenghtOfFile) / divisor) * 100);

            long percent = 0;
            while ((read = inputStream.read(buf)) > -1) {
                raf.write(buf, 0, read);
                total += read;

                long newPercent = (total * 100 / lenghtOfFile);

                if (newPercent - percent > 0) {
                    percent = newPercent;
                    if (percent > 100) {
                        percent = 100;
                    }

                    if (progressCallback != null) {
                        progressCallback.onInt((int) percent);
                    }
                }
            }
            raf.flush();
            raf.close();
            // Puts the original extension back: clip.tmp with .mp4 gives clip.mp4. With ext null
            // the extension is dropped, giving clip.
            downloadFile = withSuffix(tmpFile, ext);

            if (tmpFile.renameTo(downloadFile)) {
                path = downloadFile.getAbsolutePath();
            }
        } catch (Exception e) {
            // Before the rename, downloadFile still names cacheFile, so the temp file survives a
            // failure and a later call resumes from its length.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    public void deliverCached(FeedConfig config) {
        // Serves the url only from the request queue's cache. Parse failures go to errorListener
        // as a ParseError. listener.onResponse(null) runs on every path, also after a parsed object, so
        // listeners must accept null.
        com.android.volley.Cache.Entry entry = BaseApplication.getBaseApplication().getRequestQueue().getCache().get(config.getUrl());
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                try {
                    // With no response class, or with String, nothing is parsed and only the null
                    // delivery below happens.
                    if (config.getResponseClass() != null && config.getResponseClass() != String.class) {
                        // Gson skips static and protected fields. Because of the cast, a response
                        // class outside BusinessObject also ends as a ParseError.
                        Gson gson = new com.google.gson.GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
                        BusinessObject bjob = (BusinessObject) gson.fromJson(data, config.getResponseClass());
                        config.listener.onResponse(bjob);
                    }
                } catch (Exception e) {
                    config.errorListener.onErrorResponse(new ParseError(e));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        config.listener.onResponse(null);
    }

    /**
     * Copies the config's cache, paging, label, priority, tag and parse settings onto a GET
     * FeedRequest and adds it to the application's request queue. When the config reports SSL
     * required, no request is made and deliverCached answers from the cache instead.
     */
    public void enqueueRequest(FeedConfig config) {

        if (!config.isSslRequired()) {

            FeedRequest request = new FeedRequest(Request.Method.GET, config.getUrl(), config.getResponseClass(), config.listener, config.errorListener);
            request.setShouldCache(config.shouldCache());
            request.setCacheEnabled(config.isSticky());
            request.setCacheMinutes(config.getCacheMinutes());

            request.setNextPageUrl(config.getNextPageUrl());
            request.setFromCache(config.isFromCache());

            request.setLabel(config.getLabel());
            request.setPriority(config.getPriority());
            request.setTag(config.getDescription());
            request.setParseType(config.getParseType());

            //assign the auth key before adding to queue
            request.setAuthKey(config.getCacheKey());
            //assign headers to request
            request.setHeaders(ApiHeaders.getRequestHeaders());

            BaseApplication.getBaseApplication().addToRequestQueue(request);

        } else {
            deliverCached(config);
        }
    }

    /**
     * POST counterpart that hands params to ParamsFeedRequest.setParams. It copies fewer settings
     * than enqueueRequest (no sticky flag, cache minutes, paging, fromCache or tag) and falls back
     * to deliverCached in the same way.
     */
    public void enqueueTextRequest(FeedConfig config, String params) {
        if (!config.isSslRequired()) {

            ParamsFeedRequest request = new ParamsFeedRequest(Request.Method.POST, config.getUrl(), config.getResponseClass(), config.listener, config.errorListener);
            request.setParams(params);
            request.setShouldCache(config.shouldCache());
            request.setLabel(config.getLabel());
            request.setPriority(config.getPriority());
            request.setParseType(config.getParseType());
            request.setAuthKey(config.getCacheKey());
            //assign headers to request
            request.setHeaders(ApiHeaders.getRequestHeaders());

            BaseApplication.getBaseApplication().addToRequestQueue(request);

        } else {
            deliverCached(config);
        }
    }

    /**
     * @param url               bitmap remote url to download
     * @param callback          returns bitmap object
     * @param progressCallback  progress report
     */
    public void loadBitmap(String url, UrlTypes.TYPE type, BitmapLoadCallback callback, IntCallback progressCallback) {
        // The cache lookup or download runs on the worker thread, and BitmapDeliverTask answers
        // the callback on the main thread.
        BitmapFetchTask task = new BitmapFetchTask(this, url, type, progressCallback, callback);
        ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
        executor.submit(task);
    }

    /**
     * @param callback returns list of bitmap
     * @param urls     list of urls to download
     */
    public void loadBitmaps(ArrayList<String> urls, UrlTypes.TYPE type, BitmapListLoadCallback callback) {
        // One task handles all urls in order and answers once with the bitmaps that loaded.
        BitmapListFetchTask task = new BitmapListFetchTask(this, urls, type, callback);
        ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
        executor.submit(task);
    }

    public void fetchFile(String url, String targetPath, DownloadListener listener) {
        // Calls for a url that is already downloading share that download. The later task only
        // adds its listener, and its targetPath is not used.
        FileDownloadTask task = new FileDownloadTask(this, url, listener, targetPath);
        ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
        executor.submit(task);
    }

    public void fetchPath(String downloadUrl, String fileName, ErrorStringCallback callback, IntCallback progressCallback) {
        // fileName is the FileStorage cache key, and a file already found under it is returned
        // without downloading.
        PathFetchTask task = new PathFetchTask(this, fileName, downloadUrl, progressCallback, callback);
        ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();
        executor.submit(task);
    }
}
