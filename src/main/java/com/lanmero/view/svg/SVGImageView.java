/*
 * Shows an image from a URL with rounded corners: raster file names go to loadImageUrl, and
 * anything else is loaded as SVG text. That text comes from the BitmapCache entry for the URL or,
 * if there is none, from an SvgRequest on the application's request queue, whose onResponse stores
 * it. The text is handed to BitmapCache for parsing with this view as the listener.
 * onPictureLoaded keeps only results for the current URL and shows them on the main thread, either
 * as a PictureDrawable or through the listener set with setOnPictureLoaded.
 */
package com.lanmero.view.svg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.util.Utils;

import cache.BitmapCache;
import imagecache.CacheEntry;
import imagecache.LockedItem;
import requests.SvgRequest;

public class SVGImageView extends LockedItem implements BitmapCache.PictureLoadedListener, Response.Listener<Object>, Response.ErrorListener {

    private String svgContent;
    private int offset = 0;
    /**
     * Passed to renderPicture; nothing in this class changes them from 0 and 255.
     */
    private int alpha = 255;
    private int cornerRadius = 0;
    private String imageUrl;
    private BitmapCache.PictureLoadedListener pictureLoadedListener;

    public SVGImageView(Context context) {
        super(context);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.corner_radius_2dp);
    }

    public SVGImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.svgImageViewAttrs, 0, 0);
            // Reads index 0 of the styleable, with 2 pixels if it is unset; without attributes the
            // radius stays 0.
            cornerRadius = a.getDimensionPixelSize(0, 2);
            a.recycle();
        }
    }

    private void loadSvg(String svg) {
        // With no text, the picture is rendered from svgContent right away; otherwise parsing goes
        // through BitmapCache with imageUrl as the key for the callback.
        if (svg == null) {
            showPicture(BitmapCache.getInstance().renderPicture(svgContent, offset, alpha));
        } else {
            BitmapCache.getInstance().parsePicture(imageUrl, svg, this);
        }
    }

    private void showPicture(Picture picture) {
        loadState.markLoaded();

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Software layers on this view and its parent make the Picture draw with the software
        // renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        if (getParent() != null) {
            ((View) getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
        if (pictureLoadedListener == null) {
            setImageDrawable(new PictureDrawable(picture));
        } else {
            pictureLoadedListener.onPictureLoaded(picture, imageUrl);
        }
    }

    private void setSVGImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        CacheEntry pictureCacheEntry = BitmapCache.getInstance().getEntry(imageUrl);
        if (pictureCacheEntry != null) {
            String svg = (String) pictureCacheEntry.getValue();
            svgContent = svg;
            loadSvg(svg);
        } else {
            // Spaces are encoded only for the request; the imageUrl field keeps the original form,
            // which onPictureLoaded compares against.
            imageUrl = imageUrl.replace(" ", "%20");
            SvgRequest svgRequest = new SvgRequest(imageUrl, this, this);
            BaseApplication.getBaseApplication().addToRequestQueue(svgRequest);
        }
    }

    public void setOnPictureLoaded(final BitmapCache.PictureLoadedListener listener) {
        this.pictureLoadedListener = listener;
    }

    @Override
    public void onPictureLoaded(final Picture picture, final String uri) {
        // Results for any other URL, such as one replaced by a later setImageURI call, are
        // dropped.
        if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(imageUrl) && imageUrl.equals(uri)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPicture(picture);
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final int save = canvas.save();
        Path roundPath = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        roundPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Region.Op.REPLACE is used only before Android P, since newer versions reject clip
        // operations that can enlarge the clip.
        if (!Utils.isAndroidPOrLater()) {
            canvas.clipPath(roundPath, Region.Op.REPLACE);
        }
        canvas.clipPath(roundPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count undoes the clip for whatever draws after this view.
        canvas.restoreToCount(save);
    }

    @Override
    public void setImageResource(int resId) {
        final Drawable drawable = VectorDrawableCompat.create(BaseApplication.getBaseApplication().getResources(), resId, null);
        // mutate gives this view its own drawable state, so later changes to it do not reach other
        // users of the same resource.
        super.setImageDrawable(DrawableCompat.wrap(drawable).mutate());
        svgContent = null;
    }

    public void setImageURI(String uri) {
        if (uri.endsWith(".jpg") || uri.endsWith(".jpeg") || uri.endsWith(".png")) {
            loadImageUrl(uri);
        } else {
            setSVGImageUrl(uri);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void onResponse(Object t) {
        if (t != null) {
            String svg = (String) t;
            svgContent = svg;
            loadSvg(svg);
        }
    }
}
