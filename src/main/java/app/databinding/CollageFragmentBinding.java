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
import t0.a_2;
import t0.b_2;

/**
 * View binding for layout_template_collage_fragment
 */

public final class CollageFragmentBinding implements a_2 {

    /**
     * Root of the inflated layout, returned by getRoot. bind requires it to be a RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final View bottomDummy;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final AppCompatTextView actionButton;
    @NonNull
    public final AppCompatImageView errorIcon;
    @NonNull
    public final LinearLayout listContainer;
    @NonNull
    public final LinearLayout noContentContainer;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final View shadeBottom;
    @NonNull
    public final View shadeTop;
    @NonNull
    public final HorizontalRecyclerView tabRecycler;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final AppCompatTextView errorHeader;
    @NonNull
    public final AppCompatTextView errorMessage;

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
        // With no parent the root's layout attributes yield no LayoutParams, and the view is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CollageFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so the returned view is the layout root rather than the
        // parent, then attaches it by hand. If attachToParent is true with a null parent, addView
        // throws NullPointerException.
        View root = inflater.inflate(R.layout.layout_template_collage_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CollageFragmentBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so on failure it holds the first missing ID and later
        // views are never checked. A null result from b_2.a counts as missing. A view found under
        // the ID but of another type throws ClassCastException instead.
        int id = R.ViewIds.bottomDummy;
        View bottomDummy = b_2.a(rootView, id);
        if (bottomDummy != null) {
            id = R.ViewIds.bottomLayout;
            LinearLayout bottomLayout = (LinearLayout) b_2.a(rootView, id);
            if (bottomLayout != null) {
                id = R.ViewIds.btnAction;
                AppCompatTextView actionButton = (AppCompatTextView) b_2.a(rootView, id);
                if (actionButton != null) {
                    id = R.ViewIds.imgErrorIcon;
                    AppCompatImageView errorIcon = (AppCompatImageView) b_2.a(rootView, id);
                    if (errorIcon != null) {
                        id = R.ViewIds.listContainer;
                        LinearLayout listContainer = (LinearLayout) b_2.a(rootView, id);
                        if (listContainer != null) {
                            id = R.ViewIds.no_content_container;
                            LinearLayout noContentContainer = (LinearLayout) b_2.a(rootView, id);
                            if (noContentContainer != null) {
                                id = R.ViewIds.progressBar;
                                ProgressBar progressBar = (ProgressBar) b_2.a(rootView, id);
                                if (progressBar != null) {
                                    id = R.ViewIds.shadeLayoutBottom;
                                    View shadeBottom = b_2.a(rootView, id);
                                    if (shadeBottom != null) {
                                        id = R.ViewIds.shadeLayoutTop;
                                        View shadeTop = b_2.a(rootView, id);
                                        if (shadeTop != null) {
                                            id = R.ViewIds.tabRecycler;
                                            HorizontalRecyclerView tabRecycler = (HorizontalRecyclerView) b_2.a(rootView, id);
                                            if (tabRecycler != null) {
                                                id = R.ViewIds.toolbar;
                                                Toolbar toolbar = (Toolbar) b_2.a(rootView, id);
                                                if (toolbar != null) {
                                                    id = R.ViewIds.tvErrorHeader;
                                                    AppCompatTextView errorHeader = (AppCompatTextView) b_2.a(rootView, id);
                                                    if (errorHeader != null) {
                                                        id = R.ViewIds.tvErrorMessage;
                                                        AppCompatTextView errorMessage = (AppCompatTextView) b_2.a(rootView, id);
                                                        if (errorMessage != null) {
                                                            // rootView must itself be a RelativeLayout, or this
                                                            // cast throws.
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
        // Reached only when a lookup returned null. The numeric ID is turned into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

}
