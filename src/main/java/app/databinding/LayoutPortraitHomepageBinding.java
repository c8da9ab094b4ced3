/*
 * Abstract data-binding base for layout_portrait_homepage that keeps final references to two
 * images, a RecyclerView and two text views. Its only inflate path loads the layout with no parent
 * through ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

/**
 * Data-binding base for layout_portrait_homepage. showLoading is the only bound variable and
 * stays null until setShowLoading is called.
 */
public abstract class LayoutPortraitHomepageBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imgLeft;

    @NonNull
    public final ImageView imgRight;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final TextView tvTitle;

    @Bindable
    protected Boolean showLoading;

    /**
     * tvTitle comes before tvSubtitle here, the reverse of the field order, so callers must pass
     * arguments in this parameter order.
     */
    protected LayoutPortraitHomepageBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ImageView imgLeft, ImageView imgRight, RecyclerView recyclerView,
        TextView tvTitle, TextView tvSubtitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgLeft = imgLeft;
        this.imgRight = imgRight;
        this.recyclerView = recyclerView;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
    }

    public abstract void setShowLoading(@Nullable Boolean showLoading);

    /**
     * There is no parent overload: the returned root is never attached, and the caller must add it
     * to a container.
     */
    @NonNull
    public static LayoutPortraitHomepageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutPortraitHomepageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null parent, layout_ attributes on the layout's root are not turned into layout
        // parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_portrait_homepage, null, false, component);
    }
}
