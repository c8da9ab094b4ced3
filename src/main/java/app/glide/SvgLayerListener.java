/*
 * Request listener for PictureDrawable loads. It puts the target ImageView on a software layer
 * when an SVG arrives and back to no layer when a load fails.
 */
package app.glide;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Disables HW accelerations on {@link ImageView} for the SVGs.
 *
 */
public class SvgLayerListener implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<PictureDrawable> target,
                                  boolean isFirstResource) {
        // The target must be an ImageViewTarget whose view is an ImageView, or these casts throw
        // ClassCastException.
        ImageViewTarget imageViewTarget = (ImageViewTarget) target;
        ((ImageView) imageViewTarget.getView()).setLayerType(View.LAYER_TYPE_NONE, null);
        // false lets Glide go on to show its error or fallback drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, @NonNull Object model, Target<PictureDrawable> target,
                                   @NonNull DataSource dataSource, boolean isFirstResource) {
        ImageViewTarget imageViewTarget = (ImageViewTarget) target;
        ((ImageView) imageViewTarget.getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // false lets Glide set the drawable on the target as usual.
        return false;
    }

}
