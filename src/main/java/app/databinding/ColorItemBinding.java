/*
 * Holds the views of a color item layout: a LinearLayout root with one rounded square image, found
 * by id when the binding is created.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;

public final class ColorItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RoundedCornerSquareImageView squareImage;

    private ColorItemBinding(@NonNull LinearLayout rootView, @NonNull RoundedCornerSquareImageView squareImage) {
        this.rootView = rootView;
        this.squareImage = squareImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up square_image among the children of view. If it is absent, the exception names the
     * resource, so the broken layout is easy to find. view itself must be a LinearLayout, or the
     * cast throws.
     */
    @NonNull
    public static ColorItemBinding bind(@NonNull View view) {
        RoundedCornerSquareImageView squareImage = ViewBindings.findChildViewById(view, R.id.square_image);
        if (squareImage == null) {
            String missingId = view.getResources().getResourceName(R.id.square_image);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ColorItemBinding((LinearLayout) view, squareImage);
    }

    @NonNull
    public static ColorItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the root itself; a given parent only supplies layout parameters.
     * With attachToParent true the root is added explicitly, which needs a non-null parent.
     */
    @NonNull
    public static ColorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fill_color_item_layiut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
