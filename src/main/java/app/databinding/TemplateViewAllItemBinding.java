/*
 * View binding for a view-all template item layout. inflate builds the layout, and bind looks up
 * 11 required child views by id. The result exposes those views as public final fields and the
 * root LinearLayout through getRoot. bind checks the views in a fixed order and, at the first one
 * not found, throws NullPointerException with that id's resource name. The binding holds only
 * references; adapters or other callers fill the views directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanmero.R;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.view.DynamicHeightImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateViewAllItemBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, as the ViewBinding interface expects.
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final AspectCardView cardContainer;
    /**
     * Typed as plain View, so any widget with this id is accepted.
     */
    @NonNull
    public final View frameBorder;
    @NonNull
    public final DynamicHeightImageView image;
    @NonNull
    public final DynamicHeightImageView imageBackground;
    @NonNull
    public final ImageView imageCutout;
    @NonNull
    public final ImageView imageCutoutReflection;
    @NonNull
    public final ImageView imageCutoutShadow;
    @NonNull
    public final DynamicHeightImageView imageForeground;
    @NonNull
    public final AppCompatImageView proIcon;
    @NonNull
    public final AppCompatTextView projectName;
    @NonNull
    public final ImageView textPro;

    /**
     * Only bind creates instances, after every view has been found.
     */
    private TemplateViewAllItemBinding(@NonNull LinearLayout rootLayout,
            @NonNull AspectCardView cardContainer, @NonNull View frameBorder,
            @NonNull DynamicHeightImageView image, @NonNull DynamicHeightImageView imageBackground,
            @NonNull ImageView imageCutout, @NonNull ImageView imageCutoutReflection,
            @NonNull ImageView imageCutoutShadow, @NonNull DynamicHeightImageView imageForeground,
            @NonNull AppCompatImageView proIcon, @NonNull AppCompatTextView projectName,
            @NonNull ImageView textPro) {
        this.rootLayout = rootLayout;
        this.cardContainer = cardContainer;
        this.frameBorder = frameBorder;
        this.image = image;
        this.imageBackground = imageBackground;
        this.imageCutout = imageCutout;
        this.imageCutoutReflection = imageCutoutReflection;
        this.imageCutoutShadow = imageCutoutShadow;
        this.imageForeground = imageForeground;
        this.proIcon = proIcon;
        this.projectName = projectName;
        this.textPro = textPro;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * With a null parent, the root's layout_ attributes get no parent params, so the caller or a
     * later attach supplies them.
     */
    @NonNull
    public static TemplateViewAllItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent false, so the parent only supplies layout params, then adds the
     * root itself when asked. With attachToParent true, parent must be non-null or addView throws
     * NullPointerException.
     */
    @NonNull
    public static TemplateViewAllItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.templatizer_viewall_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TemplateViewAllItemBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing.
        int id;
        // Any break leaves this labeled block and skips the return, falling through to the error
        // path below.
        missingId: {
            id = R.id.cardContainer;
            AspectCardView cardContainer = (AspectCardView) ViewBindings.findChildViewById(rootView, id);
            if (cardContainer == null) {
                break missingId;
            }

            id = R.id.frameBorder;
            // No cast is applied, so this lookup fails only when the id is absent, never on type.
            View frameBorder = ViewBindings.findChildViewById(rootView, id);
            if (frameBorder == null) {
                break missingId;
            }

            id = R.id.image;
            DynamicHeightImageView image = (DynamicHeightImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // Layout ids differ from the field names here: imageViewBg, imageViewCutout,
            // imageViewCutoutReflection, imageViewCutoutShadow and imageViewFg fill
            // imageBackground, imageCutout, imageCutoutReflection, imageCutoutShadow and
            // imageForeground.
            id = R.id.imageViewBg;
            DynamicHeightImageView imageBackground = (DynamicHeightImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageBackground == null) {
                break missingId;
            }

            id = R.id.imageViewCutout;
            ImageView imageCutout = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageCutout == null) {
                break missingId;
            }

            id = R.id.imageViewCutoutReflection;
            ImageView imageCutoutReflection = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageCutoutReflection == null) {
                break missingId;
            }

            id = R.id.imageViewCutoutShadow;
            ImageView imageCutoutShadow = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageCutoutShadow == null) {
                break missingId;
            }

            id = R.id.imageViewFg;
            DynamicHeightImageView imageForeground = (DynamicHeightImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageForeground == null) {
                break missingId;
            }

            id = R.id.proIcon;
            AppCompatImageView proIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (proIcon == null) {
                break missingId;
            }

            id = R.id.projectName;
            AppCompatTextView projectName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (projectName == null) {
                break missingId;
            }

            id = R.id.textPro;
            ImageView textPro = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (textPro == null) {
                break missingId;
            }

            // The root itself is cast to LinearLayout, so a layout with a different root type
            // throws ClassCastException here.
            return new TemplateViewAllItemBinding((LinearLayout) rootView, cardContainer,
                    frameBorder, image, imageBackground, imageCutout, imageCutoutReflection,
                    imageCutoutShadow, imageForeground, proIcon, projectName, textPro);
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
