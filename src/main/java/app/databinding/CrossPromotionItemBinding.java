/*
 * Wraps the views of cross_promotion_view_item_new in typed fields, one per child view, with a
 * ConstraintLayout root. The two inflate overloads inflate the layout and delegate to bind, and
 * bind can also be called directly on a root inflated elsewhere. bind looks up thirteen children
 * in a fixed order and stops at the first one that is missing, throwing with its resource name.
 * Otherwise it hands all of them to the private constructor, so each returned instance holds
 * thirteen non-null child views plus the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;
import com.lanmero.scalablevideo.ScalableVideoView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for cross_promotion_view_item_new
 */

public final class CrossPromotionItemBinding implements ViewBinding {

    /**
     * Private root; callers reach it through getRoot, typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView appImage;
    @NonNull
    public final TextView appInfoText;
    /**
     * bgVideoView and bgVideoViewContainer are each found separately by ID, so the binding does
     * not check that one sits inside the other.
     */
    @NonNull
    public final ScalableVideoView bgVideoView;
    @NonNull
    public final CardView bgVideoViewContainer;
    @NonNull
    public final FrameLayout cardContainer;
    /**
     * Looked up under R.id.closeImg.
     */
    @NonNull
    public final ImageView closeImage;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final RelativeLayout parentContainer;
    /**
     * Looked up under R.id.subtxtTitle; titleText below comes from R.id.txtTitle and
     * watchTutorialText from R.id.txtWatchTutorial.
     */
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final LinearLayout topContainer;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView watchTutorialText;
    /**
     * Looked up under R.id.vmxFreeIcon.
     */
    @NonNull
    public final ImageView freeIcon;

    /**
     * Private; only bind calls it, after each lookup has been checked for null, so the fields it
     * sets are non-null.
     */
    private CrossPromotionItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView appImage,
                                      @NonNull TextView appInfoText, @NonNull ScalableVideoView bgVideoView,
                                      CardView bgVideoViewContainer, @NonNull FrameLayout cardContainer,
                                      @NonNull ImageView closeImage, @NonNull ImageView imageView,
                                      @NonNull RelativeLayout parentContainer, @NonNull TextView subtitleText,
                                      @NonNull LinearLayout topContainer, @NonNull TextView titleText,
                                      @NonNull TextView watchTutorialText, @NonNull ImageView freeIcon) {
        this.rootView = rootView;
        this.appImage = appImage;
        this.appInfoText = appInfoText;
        this.bgVideoView = bgVideoView;
        this.bgVideoViewContainer = bgVideoViewContainer;
        this.cardContainer = cardContainer;
        this.closeImage = closeImage;
        this.imageView = imageView;
        this.parentContainer = parentContainer;
        this.subtitleText = subtitleText;
        this.topContainer = topContainer;
        this.titleText = titleText;
        this.watchTutorialText = watchTutorialText;
        this.freeIcon = freeIcon;
    }

    @NonNull
    public static CrossPromotionItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument overload with a null parent and attachToParent false;
        // the root then has no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CrossPromotionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false; passing parent still lets the inflater build layout params
        // for the root, and the addView below does the attaching.
        View root = inflater.inflate(R.layout.cross_promotion_view_item_new, parent, false);
        // A true attachToParent with a null parent fails at addView with NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // A failure in bind happens after root has already been added to parent, so root stays
        // attached.
        return bind(root);
    }

    @NonNull
    public static CrossPromotionItemBinding bind(@NonNull View rootView) {
        // id is set before each of the thirteen lookups, so the exception names the first missing
        // view and the rest go unchecked. A null from findChildViewById counts as missing, and a view of the
        // wrong type throws ClassCastException here rather than the NullPointerException below.
        int id = R.id.appImage;
        AppCompatImageView appImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (appImage != null) {
            id = R.id.appInfoText;
            TextView appInfoText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (appInfoText != null) {
                id = R.id.bgVideoView;
                ScalableVideoView bgVideoView = (ScalableVideoView) ViewBindings.findChildViewById(rootView, id);
                if (bgVideoView != null) {
                    id = R.id.bgVideoViewContainer;
                    CardView bgVideoViewContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
                    if (bgVideoViewContainer != null) {
                        id = R.id.cardContainer;
                        FrameLayout cardContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                        if (cardContainer != null) {
                            id = R.id.closeImg;
                            ImageView closeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (closeImage != null) {
                                id = R.id.imageView;
                                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (imageView != null) {
                                    id = R.id.parentContainer;
                                    RelativeLayout parentContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (parentContainer != null) {
                                        id = R.id.subtxtTitle;
                                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (subtitleText != null) {
                                            id = R.id.topContainer;
                                            LinearLayout topContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (topContainer != null) {
                                                id = R.id.txtTitle;
                                                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (titleText != null) {
                                                    id = R.id.txtWatchTutorial;
                                                    TextView watchTutorialText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (watchTutorialText != null) {
                                                        id = R.id.vmxFreeIcon;
                                                        ImageView freeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (freeIcon != null) {
                                                            // rootView is cast only here; a root of any type
                                                            // other than ConstraintLayout throws
                                                            // ClassCastException after every child lookup has
                                                            // succeeded.
                                                            return new CrossPromotionItemBinding((ConstraintLayout) rootView, appImage, appInfoText,
                                                                    bgVideoView, bgVideoViewContainer, cardContainer, closeImage, imageView,
                                                                    parentContainer, subtitleText, topContainer, titleText,
                                                                    watchTutorialText, freeIcon);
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
        // id still holds the ID of the lookup that returned null, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the root stored by the constructor.
        return rootView;
    }

}
