/*
 * Binds the layer option item layout, rooted at a LinearLayout, to three child views: two
 * ImageViews and a plain View. inflate builds the tree unattached, adds it to the parent only when
 * asked, and passes it to bind. bind finds the children by ID and throws a NullPointerException
 * naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class TemplateLayerOptionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView layerOptionImage;

    @NonNull
    public final ImageView layerOptionShowHide;

    /**
     * This field is typed as a plain View, so any view class with this ID satisfies bind.
     */
    @NonNull
    public final View viewSelection;

    private TemplateLayerOptionItemBinding(@NonNull LinearLayout rootView,
                                           @NonNull ImageView layerOptionImage,
                                           @NonNull ImageView layerOptionShowHide,
                                           @NonNull View viewSelection) {
        this.rootView = rootView;
        this.layerOptionImage = layerOptionImage;
        this.layerOptionShowHide = layerOptionShowHide;
        this.viewSelection = viewSelection;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TemplateLayerOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent with no attaching, so the returned root has no parent and the addView
        // branch is skipped.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TemplateLayerOptionItemBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the layout's LinearLayout root as the result. When attachToParent is
        // true, parent must be non-null.
        View root = inflater.inflate(R.layout.template_layer_option_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TemplateLayerOptionItemBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // id is updated before each lookup, so after a break it names the ID that was not found.
        missingId:
        {
            id = R.id.layer_option_image;
            ImageView layerOptionImage = ViewBindings.findChildViewById(rootView, id);
            if (layerOptionImage == null) {
                break missingId;
            }

            id = R.id.layer_option_show_hide;
            ImageView layerOptionShowHide = ViewBindings.findChildViewById(rootView, id);
            if (layerOptionShowHide == null) {
                break missingId;
            }

            id = R.id.viewSelection;
            View viewSelection = ViewBindings.findChildViewById(rootView, id);
            if (viewSelection == null) {
                break missingId;
            }

            // The root cast comes last, so a root that is not a LinearLayout throws
            // ClassCastException only after all three children were found.
            return new TemplateLayerOptionItemBinding((LinearLayout) rootView, layerOptionImage,
                    layerOptionShowHide, viewSelection);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
