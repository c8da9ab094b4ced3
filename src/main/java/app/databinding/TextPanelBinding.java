/*
 * Abstract data-binding base that holds five text-panel views, a header, two text lines, an icon
 * and a footer, in final fields. It declares no bindable variables and no inflate methods.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextPanelBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView imgIcon;

    @NonNull
    public final AppCompatTextView tvHeader;

    @NonNull
    public final TextView tvFooter;

    @NonNull
    public final TextView tvFirst;

    @NonNull
    public final TextView tvSecond;

    /**
     * Parameter order (header, two lines, icon, footer) differs from the field order, so callers
     * must follow this order.
     */
    protected TextPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatTextView tvHeader, TextView tvFirst, TextView tvSecond, AppCompatImageView imgIcon,
        TextView tvFooter) {
        // The superclass needs the component, root and observed-field count before the view fields
        // are stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.tvHeader = tvHeader;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.imgIcon = imgIcon;
        this.tvFooter = tvFooter;
    }
}
