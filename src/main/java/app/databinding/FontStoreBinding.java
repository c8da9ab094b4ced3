/*
 * Binds layout_template_font_store, a ConstraintLayout root holding a RecyclerView and a
 * ViewPager, to typed fields. Both inflate overloads follow the same path as a direct bind call:
 * inflate, optionally attach, then look up both children by ID and throw if either is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for layout_template_font_store
 */

public final class FontStoreBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final RecyclerView fontList;
    @NonNull
    public final ViewPager fontListPager;

    private FontStoreBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView fontList, @NonNull ViewPager fontListPager) {
        this.rootView = rootView;
        this.fontList = fontList;
        this.fontListPager = fontListPager;
    }

    @NonNull
    public static FontStoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, since the view is attached with addView rather
     * than by the inflater.
     */
    @NonNull
    public static FontStoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_template_font_store, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontStoreBinding bind(@NonNull View rootView) {
        // fontList is checked first, so if both views are missing the error names fontList.
        int id = R.id.fontList;
        RecyclerView fontList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (fontList != null) {
            id = R.id.fontListPager;
            ViewPager fontListPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (fontListPager != null) {
                // The root is cast to ConstraintLayout only after both children are found; a root
                // of another type throws ClassCastException here.
                return new FontStoreBinding((ConstraintLayout) rootView, fontList, fontListPager);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
