/*
 * Wraps the views of layout_template_collage_fragment so callers reach each of thirteen child
 * views through a typed final field instead of repeated lookups. Callers either inflate the layout
 * with one of the two inflate overloads or pass an already inflated root to bind. Both paths end
 * in bind, which looks up every child, casts it and hands all of them to the private constructor.
 * A binding is built only after all thirteen lookups succeed, so no field is null on a returned
 * instance, and getRoot returns the same RelativeLayout that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.lanmero.R;
import com.lanmero.view.HorizontalRecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for layout_template_collage_fragment
 */

public final class CollageFragmentBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; it is the view passed to bind, cast to
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    /**
     * Bound as a plain View, so widget-specific methods need a cast.
     */
    @NonNull
    public final View bottomDummy;
    @NonNull
    public final LinearLayout bottomLayout;
    /**
     * Looked up under R.id.btnAction, not under an ID with this field's name.
     */
    @NonNull
    public final AppCompatTextView actionButton;
    /**
     * Looked up under R.id.imgErrorIcon.
     */
    @NonNull
    public final AppCompatImageView errorIcon;
    @NonNull
    public final LinearLayout listContainer;
    /**
     * Looked up under R.id.no_content_container.
     */
    @NonNull
    public final LinearLayout noContentContainer;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Looked up under R.id.shadeLayoutBottom; shadeTop below comes from R.id.shadeLayoutTop, and
     * both are plain Views.
     */
    @NonNull
    public final View shadeBottom;
    @NonNull
    public final View shadeTop;
    @NonNull
    public final HorizontalRecyclerView tabRecycler;
    @NonNull
    public final Toolbar toolbar;
    /**
     * errorHeader and errorMessage come from R.id.tvErrorHeader and R.id.tvErrorMessage.
     */
    @NonNull
    public final AppCompatTextView errorHeader;
    @NonNull
    public final AppCompatTextView errorMessage;

    /**
     * Private, so bind is the only caller, and every argument has already passed its null check
     * there.
     */
    private CollageFragmentBinding(@NonNull RelativeLayout rootView, @NonNull View bottomDummy,
                                   @NonNull LinearLayout bottomLayout, @NonNull AppCompatTextView actionButton,
                                   @NonNull AppCompatImageView errorIcon, @NonNull LinearLayout listContainer,
                                   @NonNull LinearLayout noContentContainer, @NonNull ProgressBar progressBar,
                                   @NonNull View shadeBottom, @NonNull View shadeTop,
                                   @NonNull HorizontalRecyclerView tabRecycler, @NonNull Toolbar toolbar,
                                   @NonNull AppCompatTextView errorHeader, @NonNull AppCompatTextView errorMessage) {
        this.rootView = rootView;
        this.bottomDummy = bottomDummy;
        this.bottomLayout = bottomLayout;
        this.actionButton = actionButton;
        this.errorIcon = errorIcon;
        this.listContainer = listContainer;
        this.noContentContainer = noContentContainer;
        this.progressBar = progressBar;
        this.shadeBottom = shadeBottom;
        this.shadeTop = shadeTop;
        this.tabRecycler = tabRecycler;
        this.toolbar = toolbar;
        this.errorHeader = errorHeader;
        this.errorMessage = errorMessage;
    }

    @NonNull
    public static CollageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout params from a
        // parent until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CollageFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attaching: parent only lets the inflater
        // build layout params for the root, and the explicit addView below does the attaching.
        View root = inflater.inflate(R.layout.layout_template_collage_fragment, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing child view throws only after root is already
        // inside parent.
        return bind(root);
    }

    @NonNull
    public static CollageFragmentBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so on failure it holds the first missing ID and later
        // views are never checked. A null result from findChildViewById counts as missing. A view found under
        // the ID but of another type throws ClassCastException instead.
        int id = R.id.bottomDummy;
        View bottomDummy = ViewBindings.findChildViewById(rootView, id);
        if (bottomDummy != null) {
            id = R.id.bottomLayout;
            LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout != null) {
                id = R.id.btnAction;
                AppCompatTextView actionButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = R.id.imgErrorIcon;
                    AppCompatImageView errorIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                    if (errorIcon != null) {
                        id = R.id.listContainer;
                        LinearLayout listContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (listContainer != null) {
                            id = R.id.no_content_container;
                            LinearLayout noContentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (noContentContainer != null) {
                                id = R.id.progressBar;
                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                if (progressBar != null) {
                                    id = R.id.shadeLayoutBottom;
                                    View shadeBottom = ViewBindings.findChildViewById(rootView, id);
                                    if (shadeBottom != null) {
                                        id = R.id.shadeLayoutTop;
                                        View shadeTop = ViewBindings.findChildViewById(rootView, id);
                                        if (shadeTop != null) {
                                            id = R.id.tabRecycler;
                                            HorizontalRecyclerView tabRecycler = (HorizontalRecyclerView) ViewBindings.findChildViewById(rootView, id);
                                            if (tabRecycler != null) {
                                                id = R.id.toolbar;
                                                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                                                if (toolbar != null) {
                                                    id = R.id.tvErrorHeader;
                                                    AppCompatTextView errorHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (errorHeader != null) {
                                                        id = R.id.tvErrorMessage;
                                                        AppCompatTextView errorMessage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (errorMessage != null) {
                                                            // The root is cast only after all children are
                                                            // found; a root that is not a RelativeLayout throws
                                                            // ClassCastException here.
                                                            return new CollageFragmentBinding((RelativeLayout) rootView, bottomDummy, bottomLayout, actionButton, errorIcon, listContainer, noContentContainer, progressBar, shadeBottom, shadeTop, tabRecycler, toolbar, errorHeader, errorMessage);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the id left by that
        // failed lookup into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        // Returns the root stored by the constructor, not a new lookup.
        return rootView;
    }

}
