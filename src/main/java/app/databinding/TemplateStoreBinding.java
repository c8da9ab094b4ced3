/*
 * View binding for the template store fragment layout. inflate builds the layout, and bind looks
 * up 11 required child views by id. The result exposes those views as public final fields and the
 * root ConstraintLayout through getRoot. bind checks the views in a fixed order and, at the first
 * one not found, throws NullPointerException with that id's resource name. The binding only holds
 * references; callers change view state directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateStoreBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, as the ViewBinding interface expects.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout actionBar;
    @NonNull
    public final RecyclerView albumList;
    @NonNull
    public final AppCompatImageView backIcon;
    @NonNull
    public final AppCompatTextView btnAction;
    @NonNull
    public final AppCompatImageView imgErrorIcon;
    @NonNull
    public final LinearLayout noContentContainer;
    /**
     * Looked up under R.id.photosListLager.
     */
    @NonNull
    public final ViewPager photosPager;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final AppCompatTextView tvErrorHeader;
    @NonNull
    public final AppCompatTextView tvErrorMessage;

    /**
     * Only bind creates instances, after every view has been found.
     */
    private TemplateStoreBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout actionBar, @NonNull RecyclerView albumList,
            @NonNull AppCompatImageView backIcon, @NonNull AppCompatTextView btnAction,
            @NonNull AppCompatImageView imgErrorIcon, @NonNull LinearLayout noContentContainer,
            @NonNull ViewPager photosPager, @NonNull ProgressBar progressBar,
            @NonNull AppCompatTextView title, @NonNull AppCompatTextView tvErrorHeader,
            @NonNull AppCompatTextView tvErrorMessage) {
        this.rootLayout = rootLayout;
        this.actionBar = actionBar;
        this.albumList = albumList;
        this.backIcon = backIcon;
        this.btnAction = btnAction;
        this.imgErrorIcon = imgErrorIcon;
        this.noContentContainer = noContentContainer;
        this.photosPager = photosPager;
        this.progressBar = progressBar;
        this.title = title;
        this.tvErrorHeader = tvErrorHeader;
        this.tvErrorMessage = tvErrorMessage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with attachToParent false, so the parent only supplies layout params, then adds the
     * root itself when asked. With attachToParent true, parent must be non-null or addView throws
     * NullPointerException.
     */
    @NonNull
    public static TemplateStoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_template_store, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TemplateStoreBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing.
        int id;
        // Any break leaves this labeled block and skips the return, falling through to the error
        // path below.
        missingId: {
            // The actionBar field is looked up under R.id.actionbar.
            id = R.id.actionbar;
            ConstraintLayout actionBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }

            id = R.id.albumList;
            RecyclerView albumList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (albumList == null) {
                break missingId;
            }

            id = R.id.backIcon;
            AppCompatImageView backIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.btnAction;
            AppCompatTextView btnAction = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.imgErrorIcon;
            AppCompatImageView imgErrorIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgErrorIcon == null) {
                break missingId;
            }

            id = R.id.no_content_container;
            LinearLayout noContentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (noContentContainer == null) {
                break missingId;
            }

            id = R.id.photosListLager;
            ViewPager photosPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (photosPager == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.title;
            AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tvErrorHeader;
            AppCompatTextView tvErrorHeader = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvErrorHeader == null) {
                break missingId;
            }

            id = R.id.tvErrorMessage;
            AppCompatTextView tvErrorMessage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvErrorMessage == null) {
                break missingId;
            }

            // The root itself is cast to ConstraintLayout, so a layout with a different root type
            // throws ClassCastException here.
            return new TemplateStoreBinding((ConstraintLayout) rootView, actionBar, albumList,
                    backIcon, btnAction, imgErrorIcon, noContentContainer, photosPager, progressBar,
                    title, tvErrorHeader, tvErrorMessage);
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
