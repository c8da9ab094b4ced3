/*
 * Base application that keeps the editing session's shared state: the source, current and
 * processed bitmaps, ordered maps of filter and undo bitmaps, an EXIF wrapper and a Volley request
 * queue. On start it reads the saved session value, registers itself as the network availability
 * provider and the OpenGL config, and refreshes the app version. Subclasses supply folders, names,
 * share text, the editor entry point and the processed-bitmap setter. getBaseApplication reaches
 * the running instance from anywhere.
 */
package com.lanmero.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.callback.ListCancelCallback;
import app.core.HomeSettings;
import app.gallery.StickerPageFragment;
import app.network.WrapperHostnameVerifier;

import com.talrefen.onnx.application.OnnxApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.NetworkAvailability;
import com.lanmero.R;
import com.lanmero.constants.Constants;
import com.lanmero.crop.Crop;
import com.lanmero.crop.TrimInfo;
import com.lanmero.util.FilterCreater;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.request.target.ViewTarget;

public abstract class BaseApplication extends OnnxApplication implements NetworkAvailability.Provider, IFilterConfig.IOpenGlConfig {
    private ListCancelCallback imageLoader;
    /**
     * Insertion-ordered, so iteration follows the order in which bitmaps were added.
     */
    protected LinkedHashMap<String, Bitmap> undoBitmaps = new LinkedHashMap<>();
    private LinkedHashMap<String, Bitmap> filterBitmaps = new LinkedHashMap<>();
    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;
    protected Bitmap processedBitmap;
    private CustomExifInterface exifInterface;
    /**
     * Static, and reread from settings on every onCreate, defaulting to 0.
     */
    public static int sessionValue = 0;
    private ConnectivityManager connectivityManager;
    private RequestQueue requestQueue;

    // Reports whether a network connection is available
    @Override
    public boolean isNetworkAvailable() {
        // The service is fetched once and cached. With no active network the method returns false.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sessionValue = HomeSettings.getInt(this, "PREEF_SESSION", 0);
        initDefaults();
    }

    private void initDefaults() {
        NetworkAvailability.setProvider(this);
        IFilterConfig.setOpenGlConfig(this);
        String versionName = Constants.appVersion;
        // If the package lookup fails, the exception is swallowed and Constants.appVersion keeps
        // its earlier value.
        try {
            Constants.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Makes Glide keep its view tag under this resource id, which leaves the view's plain tag
        // free for other code.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    public RequestQueue getRequestQueue() {
        // Built once on first use with this application as context, then reused for every request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack() {

                // Wraps the hostname verifier of every HTTPS connection
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // Only HTTPS connections change: each one's existing verifier is wrapped in a
                    // WrapperHostnameVerifier and set back on that same connection.
                    if (connection instanceof HttpsURLConnection) {
                        HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
                        HostnameVerifier hostnameVerifier = secureConnection.getHostnameVerifier();
                        HostnameVerifier wrapperHostnameVerifier = new WrapperHostnameVerifier(hostnameVerifier);
                        secureConnection.setHostnameVerifier(wrapperHostnameVerifier);
                    }
                    return connection;
                }
            });
        }
        return requestQueue;
    }

    public static BaseApplication getBaseApplication() {
        // Casts the shared OnnxApplication instance, so this throws ClassCastException if that
        // instance is not a BaseApplication.
        return (BaseApplication) OnnxApplication.instance;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }


    public <T> void addToRequestQueue(Request<T> req) {
        // Goes through getRequestQueue so the queue exists before the first request is added.
        getRequestQueue().add(req);
    }


    public abstract StickerPageFragment getFilterTools();

    public abstract void startEditor(FilterCreater.TOOLS type, Crop crop, Uri uri, int fromWhere, TrimInfo trimInfo);


    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public abstract String getPreferenceName();

    public abstract String getFileProviderAuthority();

    public abstract String getDefaultFolderName();

    public abstract String getResourceName(String resId);


    /**
     * Returns the live map, not a copy, so changes made by callers show up for every other user.
     */
    public Map<String, Bitmap> getFilterBitmaps() {
        return filterBitmaps;
    }

    public LinkedHashMap<String, Bitmap> getUndoBitmaps() {
        return undoBitmaps;
    }

    public abstract String getShareText();

    public Bitmap getProcessedBitmap() {
        return processedBitmap;
    }

    public ListCancelCallback getImageLoader() {
        return imageLoader;
    }

    public CustomExifInterface getExifInterface() {
        return exifInterface;
    }

    public abstract String getCacheFolder();

    public abstract Class<?> getMainActivityClass();

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public abstract void setProcessedBitmap(Bitmap bitmap);

    /**
     * Swaps in the caller's map; anyone still holding the previous map keeps the old one.
     */
    public void setFilterBitmaps(LinkedHashMap<String, Bitmap> filterBitmaps) {
        this.filterBitmaps = filterBitmaps;
    }

    /**
     * Same as setFilterBitmaps: it replaces the reference that getUndoBitmaps returns from now on.
     */
    public void setUndoBitmaps(LinkedHashMap<String, Bitmap> undoBitmaps) {
        this.undoBitmaps = undoBitmaps;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }
}
