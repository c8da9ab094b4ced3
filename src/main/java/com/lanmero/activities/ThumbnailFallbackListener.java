/*
 * Glide listener used by loadImageWithFallback; when a URL containing /thumbnail/ fails, it posts
 * a ThumbnailFallbackRunnable to the activity's main handler, and that runnable loads the
 * /original/ URL into the same ImageView. Both callbacks return false, so no event is consumed.
 */
package com.lanmero.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

// Retries with the original image when a thumbnail fails to load
class ThumbnailFallbackListener implements RequestListener<Drawable> {

    /**
     * Package-visible so that ThumbnailFallbackRunnable can read all three fields.
     */
    final LanmeroBaseActivity activity;
    final String imageUrl;
    final ImageView imageView;

    ThumbnailFallbackListener(LanmeroBaseActivity activity, String imageUrl, ImageView imageView) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        // replace swaps every occurrence, so the retried URL no longer matches and a failing
        // original is not retried again; for example, .../thumbnail/a.jpg is retried once as
        // .../original/a.jpg.
        if (imageUrl.contains("/thumbnail/")) {
            // Posting defers the new load until after this failure callback has returned.
            Handler handler = activity.getHandler();
            if (handler != null) {
                handler.post(new ThumbnailFallbackRunnable(this));
            }
        }


        // Returning false lets Glide carry on with its usual failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
