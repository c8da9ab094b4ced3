/*
 * Binds the views of template_filter_view, with a FrameLayout root, to eight typed fields. inflate
 * inflates the layout and passes the root to bind. bind walks the eight IDs in a fixed order and
 * either builds the binding from all of them or throws, naming the first one not found. Some
 * fields are named differently from their IDs, so check bind for the ID behind each field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.lanmero.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for template_filter_view
 */

public final class FilterViewBinding implements ViewBinding {
    /**
     * Private root, returned by getRoot as a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imgOptions;

    @NonNull
    public final AppCompatImageView noneImage;

    @NonNull
    public final AppCompatImageView sliderBlur;

    @NonNull
    public final TextView txtOptions;

    /**
     * Looked up under R.id.txtOptionsViewBg and typed as ImageView.
     */
    @NonNull
    public final ImageView txtOptionsBg;

    /**
     * viewBgFilter, viewSelection and viewTransparency are plain Views; viewBgFilter is looked up
     * under R.id.view_bg_filter.
     */
    @NonNull
    public final View viewBgFilter;

    @NonNull
    public final View viewSelection;

    @NonNull
    public final View viewTransparency;

    /**
     * Private; only bind creates instances, after checking every view for null.
     */
    private FilterViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgOptions,
                              @NonNull AppCompatImageView noneImage, @NonNull AppCompatImageView sliderBlur,
                              @NonNull TextView txtOptions, @NonNull ImageView txtOptionsBg,
                              @NonNull View viewBgFilter, @NonNull View viewSelection, @NonNull View viewTransparency) {
        this.rootView = rootView;
        this.imgOptions = imgOptions;
        this.noneImage = noneImage;
        this.sliderBlur = sliderBlur;
        this.txtOptions = txtOptions;
        this.txtOptionsBg = txtOptionsBg;
        this.viewBgFilter = viewBgFilter;
        this.viewSelection = viewSelection;
        this.viewTransparency = viewTransparency;
    }

    @NonNull
    public static FilterViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root gets no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FilterViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate never attaches through the inflater; parent, if given, only shapes the root's
        // layout params, and addView below does the attaching. attachToParent true with a null
        // parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.template_filter_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilterViewBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, when a lookup returns null, the throw below
        // reports that view's ID. A view found under an ID but of another type throws
        // ClassCastException at its cast instead.
        int id = R.id.imgOptions;
        ImageView imgOptions = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imgOptions != null) {
            // Looked up under R.id.none and exposed as noneImage.
            id = R.id.none;
            AppCompatImageView noneImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (noneImage != null) {
                id = R.id.sliderBlur;
                AppCompatImageView sliderBlur = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (sliderBlur != null) {
                    id = R.id.txtOptions;
                    TextView txtOptions = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (txtOptions != null) {
                        id = R.id.txtOptionsViewBg;
                        ImageView txtOptionsBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (txtOptionsBg != null) {
                            id = R.id.view_bg_filter;
                            View viewBgFilter = ViewBindings.findChildViewById(rootView, id);
                            if (viewBgFilter != null) {
                                id = R.id.viewSelection;
                                View viewSelection = ViewBindings.findChildViewById(rootView, id);
                                if (viewSelection != null) {
                                    id = R.id.viewTransparency;
                                    View viewTransparency = ViewBindings.findChildViewById(rootView, id);
                                    if (viewTransparency != null) {
                                        // The cast of the root to FrameLayout runs only after all
                                        // eight children are found.
                                        return new FilterViewBinding((FrameLayout) rootView, imgOptions, noneImage,
                                                sliderBlur, txtOptions, txtOptionsBg, viewBgFilter, viewSelection, viewTransparency);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from the resource name of the ID whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
