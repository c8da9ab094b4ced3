/*
 * Glide listener used by loadThumbnailWithFallback, carrying the dimension resource id so a
 * retried /original/ load gets the same crop and rounded corners. When a URL containing
 * /thumbnail/ fails, it posts a ThumbnailFallbackRunnableWithSize to the activity's main handler,
 * and both callbacks return false.
 */
package com.lanmero.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

// Retries with the original image when a thumbnail fails to load, keeping the corner radius
class ThumbnailFallbackListenerWithSize implements RequestListener<Drawable> {

    final LanmeroBaseActivity activity;
    /**
     * Holds the width argument, which loadImageSized resolves as a dimension resource.
     */
    final int dimenRes;
    final String imageUrl;
    final ImageView imageView;

    ThumbnailFallbackListenerWithSize(LanmeroBaseActivity activity, String imageUrl, ImageView imageView, int width) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.dimenRes = width;
    }

    @Override
    public boolean onLoadFailed(GlideException d, Object sender, Target<Drawable> target, boolean isFirst) {
        // Because every /thumbnail/ is replaced, the retried URL fails this test, so each load is
        // retried at most once.
        if (imageUrl.contains("/thumbnail/")) {
            Handler handler = activity.getHandler();
            if (handler != null) {
                handler.post(new ThumbnailFallbackRunnableWithSize(this));
            }
        }

        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
        return false;
    }
}
