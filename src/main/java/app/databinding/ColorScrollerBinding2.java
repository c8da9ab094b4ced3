/*
 * Wraps the portrait color scroller layout: a ConstraintLayout root whose RecyclerView, with the
 * id recyclerView, is exposed as colorScrollerList.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ColorScrollerBinding2 implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView colorScrollerList;

    private ColorScrollerBinding2(@NonNull ConstraintLayout rootView, @NonNull RecyclerView colorScrollerList) {
        this.rootView = rootView;
        this.colorScrollerList = colorScrollerList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Throws a NullPointerException naming the recyclerView id when that child is missing. A root
     * that is not a ConstraintLayout fails the cast instead.
     */
    @NonNull
    public static ColorScrollerBinding2 bind(@NonNull View view) {
        RecyclerView colorScrollerList = ViewBindings.findChildViewById(view, R.id.recyclerView);
        if (colorScrollerList == null) {
            String missingId = view.getResources().getResourceName(R.id.recyclerView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ColorScrollerBinding2((ConstraintLayout) view, colorScrollerList);
    }

    /**
     * Inflates without a parent, so the root gets no parent-derived layout parameters until it is
     * added somewhere.
     */
    @NonNull
    public static ColorScrollerBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, adds the root to parent only when asked, then binds. With attachToParent
     * true, parent must be non-null or addView throws before binding.
     */
    @NonNull
    public static ColorScrollerBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.portrait_color_scroller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
