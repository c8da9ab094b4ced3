/*
 * Wraps an inflated layout whose root is a FrameLayout and that has no child views to look up, so
 * the binding holds only the root. Both inflate overloads end in bind, which rejects a null view
 * and casts it to FrameLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanmero.R;

public final class DividerViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private DividerViewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DividerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DividerViewBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes the inflater return the layout's own root, not
        // the parent, and bind needs that root. Attaching happens afterwards through addView, so
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.divider_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DividerViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new DividerViewBinding((FrameLayout) rootView);
    }
}
