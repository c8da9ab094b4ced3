/*
 * Binds the home bottom-sheet layout to typed fields for thirteen child views: six ImageViews, six
 * TextViews and one ConstraintLayout named options. inflate builds the tree unattached and passes
 * it to bind. bind finds each child by ID in a fixed order and either returns a complete binding
 * or throws a NullPointerException naming the first ID it could not find. Only the three-argument
 * inflate exists, so callers always pass a parent argument, which may be null when attachToParent
 * is false.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class HomeBottomSheetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The img and txt fields pair up by suffix (Illustrations with Illustration, then Image,
     * Shape, Sticker and Text). bind looks up each one on its own, and nothing here links the two
     * views of a pair.
     */
    @NonNull
    public final ImageView imgIllustrations;

    @NonNull
    public final ImageView imgImage;

    @NonNull
    public final ImageView imgShape;

    @NonNull
    public final ImageView imgSticker;

    @NonNull
    public final ImageView imgText;

    /**
     * This is a ConstraintLayout child found by ID, distinct from the root ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout options;

    @NonNull
    public final ImageView singleDrawer;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView txtIllustration;

    @NonNull
    public final TextView txtImage;

    @NonNull
    public final TextView txtShape;

    @NonNull
    public final TextView txtSticker;

    @NonNull
    public final TextView txtText;

    /**
     * The constructor is private, so bind is the only way to get an instance, and every argument
     * has already passed its null check.
     */
    private HomeBottomSheetBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ImageView imgIllustrations, @NonNull ImageView imgImage,
                                   @NonNull ImageView imgShape, @NonNull ImageView imgSticker,
                                   @NonNull ImageView imgText, @NonNull ConstraintLayout options,
                                   @NonNull ImageView singleDrawer, @NonNull TextView title,
                                   @NonNull TextView txtIllustration, @NonNull TextView txtImage,
                                   @NonNull TextView txtShape, @NonNull TextView txtSticker,
                                   @NonNull TextView txtText) {
        this.rootView = rootView;
        this.imgIllustrations = imgIllustrations;
        this.imgImage = imgImage;
        this.imgShape = imgShape;
        this.imgSticker = imgSticker;
        this.imgText = imgText;
        this.options = options;
        this.singleDrawer = singleDrawer;
        this.title = title;
        this.txtIllustration = txtIllustration;
        this.txtImage = txtImage;
        this.txtShape = txtShape;
        this.txtSticker = txtSticker;
        this.txtText = txtText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated layout's root as the returned View, which bind casts to
        // ConstraintLayout. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.design_template_home_bottomsheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeBottomSheetBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // A failed lookup breaks out of this labeled block. Because id is set before each lookup,
        // it names the view being sought when the break happens.
        missingId:
        {
            id = R.id.imgIllustrations;
            ImageView imgIllustrations = ViewBindings.findChildViewById(rootView, id);
            if (imgIllustrations == null) {
                break missingId;
            }

            id = R.id.imgImage;
            ImageView imgImage = ViewBindings.findChildViewById(rootView, id);
            if (imgImage == null) {
                break missingId;
            }

            id = R.id.imgShape;
            ImageView imgShape = ViewBindings.findChildViewById(rootView, id);
            if (imgShape == null) {
                break missingId;
            }

            id = R.id.imgSticker;
            ImageView imgSticker = ViewBindings.findChildViewById(rootView, id);
            if (imgSticker == null) {
                break missingId;
            }

            id = R.id.imgText;
            ImageView imgText = ViewBindings.findChildViewById(rootView, id);
            if (imgText == null) {
                break missingId;
            }

            id = R.id.options;
            ConstraintLayout options = ViewBindings.findChildViewById(rootView, id);
            if (options == null) {
                break missingId;
            }

            // This field is filled from the underscored ID single_drawer. The field of the same
            // name in LayerOptionBinding is filled from a different ID, singleDrawer.
            id = R.id.single_drawer;
            ImageView singleDrawer = ViewBindings.findChildViewById(rootView, id);
            if (singleDrawer == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.txtIllustration;
            TextView txtIllustration = ViewBindings.findChildViewById(rootView, id);
            if (txtIllustration == null) {
                break missingId;
            }

            id = R.id.txtImage;
            TextView txtImage = ViewBindings.findChildViewById(rootView, id);
            if (txtImage == null) {
                break missingId;
            }

            id = R.id.txtShape;
            TextView txtShape = ViewBindings.findChildViewById(rootView, id);
            if (txtShape == null) {
                break missingId;
            }

            id = R.id.txtSticker;
            TextView txtSticker = ViewBindings.findChildViewById(rootView, id);
            if (txtSticker == null) {
                break missingId;
            }

            id = R.id.txtText;
            TextView txtText = ViewBindings.findChildViewById(rootView, id);
            if (txtText == null) {
                break missingId;
            }

            // The root is cast, not looked up. A root that is not a ConstraintLayout throws
            // ClassCastException here, after all thirteen children were found.
            return new HomeBottomSheetBinding((ConstraintLayout) rootView, imgIllustrations, imgImage,
                    imgShape, imgSticker, imgText, options, singleDrawer, title, txtIllustration,
                    txtImage, txtShape, txtSticker, txtText);
        }
        // This line runs only after a break. It turns the missing integer ID into its resource
        // name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
