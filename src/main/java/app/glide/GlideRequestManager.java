/*
 * Makes Glide hand out GlideRequestBuilder and GlideRequestOptions in place of the base types. as
 * builds a GlideRequestBuilder directly. The other methods call the base class, which routes them
 * through as, so their casts hold. Default options are rewrapped, so the stored type is
 * GlideRequestOptions.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode,context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toApply) {
        // Options already of this type are kept. Others are copied into a fresh
        // GlideRequestOptions by apply, so the builders can cast the defaults they receive.
        if (toApply instanceof GlideRequestOptions) {
            super.setRequestOptions(toApply);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(toApply));
        }
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Every builder this manager creates comes from here and shares its glide instance and
        // context.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    public GlideRequestBuilder<Drawable> loadBitmap( @Nullable Bitmap bitmap) {
        // loadBitmap, loadFile, loadResourceId and loadObject all load their model as a Drawable,
        // like load(String) below.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }


    @NonNull
    public GlideRequestBuilder<Drawable> loadFile(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    public GlideRequestBuilder<Drawable> loadResourceId(
            @RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @NonNull
    public GlideRequestBuilder<Drawable> loadObject(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }
}
