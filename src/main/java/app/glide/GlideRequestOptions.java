/*
 * Subclasses Glide's RequestOptions so each option method returns GlideRequestOptions and chains
 * keep the subclass. Each override delegates to RequestOptions and casts the result. That result
 * is this object or, after autoClone, a clone of it; clone keeps the runtime class, so the cast
 * holds. GlideRequestManager makes every default it stores this type.
 */
package app.glide;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

public final class GlideRequestOptions extends RequestOptions {

    @NonNull
    @Override
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y argument) {
        // The value is stored under the option and becomes part of the cache key, so two requests
        // that differ in it are cached apart.
        return (GlideRequestOptions) super.set(option, argument);
    }

    @NonNull
    @Override
    public GlideRequestOptions signature(@NonNull Key key) {
        // A different signature gives a different cache key for the same model.
        return (GlideRequestOptions) super.signature(key);
    }

    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Must lie between 0 and 1; it multiplies the target size.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequestOptions skipMemoryCache(boolean enabled) {
        // true skips the in-memory cache only.
        return (GlideRequestOptions) super.skipMemoryCache(enabled);
    }

    @NonNull
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces earlier transformations with this one for bitmap resources.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @NonNull
    @Override
    public GlideRequestOptions useAnimationPool(boolean isLocked) {
        return (GlideRequestOptions) super.useAnimationPool(isLocked);
    }

    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Copies every option set in other onto this one; other's values win where both set the
        // same option.
        return (GlideRequestOptions) super.apply(other);
    }

    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        // After this call, each change acts on a clone and leaves this object as it is.
        return (GlideRequestOptions) super.autoClone();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions clone() {
        // Returns an independent copy, so changing it leaves this object unchanged.
        return (GlideRequestOptions) super.clone();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        // Sets the class the source is decoded into.
        return (GlideRequestOptions) super.decode(clazz);
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variants skip silently when no transformation exists for the resource
        // class.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        // Fixes the load size in pixels instead of using the target's size.
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int drawableResId) {
        // Drawable resource shown while the load runs.
        return (GlideRequestOptions) super.placeholder(drawableResId);
    }

    @SuppressLint({"CheckResult"})
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        // Orders this request against others waiting to load.
        return (GlideRequestOptions) super.priority(priority);
    }
}
