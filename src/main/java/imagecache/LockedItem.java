package imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Base of the image views that load pictures by URL: bitmap URLs go through Glide, and loadState
 * records whether the current picture has arrived.
 */
public class LockedItem extends AppCompatImageView {

    /**
     * Whether the picture of the current URL has been shown.
     */
    public static class LoadState {
        private boolean loaded;

        public void markLoaded() {
            loaded = true;
        }

        void reset() {
            loaded = false;
        }
    }

    protected final LoadState loadState = new LoadState();

    public LockedItem(Context context) {
        super(context);
    }

    public LockedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void loadImageUrl(String url) {
        loadState.reset();
        Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadState.markLoaded();
                return false;
            }
        }).into(this);
    }
}
