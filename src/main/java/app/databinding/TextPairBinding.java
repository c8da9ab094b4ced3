/*
 * Abstract data-binding base holding a container and two labels, plus the primaryText and
 * secondaryText values that subclass setters store and their executeBindings reads back.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TextPairBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView primaryLabel;
    @NonNull
    public final TextView secondaryLabel;
    /**
     * Assigned only by subclasses; this class itself never reads or writes them.
     */
    protected String primaryText;
    protected String secondaryText;

    protected TextPairBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, TextView primaryLabel, TextView secondaryLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
    }

    public abstract void setPrimaryText(String primaryText);

    public abstract void setSecondaryText(String secondaryText);
}
