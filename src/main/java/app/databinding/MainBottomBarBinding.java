/*
 * Binds the main bottom bar template, a ConstraintLayout root with three guidelines and four
 * actions: add, background, edit video and resize. Each action is made of an icon, a label and a
 * plain View. bind looks up all fifteen children in a fixed order, setting id before each lookup,
 * and returns a binding only when all are present. Otherwise it throws a NullPointerException
 * naming the first missing id. inflate creates the layout detached and then binds its root.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class MainBottomBarBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The three guidelines are bound like any other child, so the layout must declare the ids
     * Guideline1 to Guideline3 even though guidelines draw nothing.
     */
    @NonNull
    public final Guideline guideline1;

    @NonNull
    public final Guideline guideline2;

    @NonNull
    public final Guideline guideline3;

    @NonNull
    public final ImageView addIcon;

    @NonNull
    public final TextView addText;

    /**
     * Each action has a plain View next to its icon and text. Its declared type is View, so
     * callers can rely only on base View methods.
     */
    @NonNull
    public final View addView;

    @NonNull
    public final ImageView backgroundIcon;

    @NonNull
    public final TextView backgroundText;

    @NonNull
    public final View backgroundView;

    /**
     * Named editVideoIcon here but bound from the id editVideoImg.
     */
    @NonNull
    public final ImageView editVideoIcon;

    @NonNull
    public final TextView editVideoText;

    @NonNull
    public final View editVideoView;

    @NonNull
    public final ImageView resizeIcon;

    @NonNull
    public final TextView resizeText;

    @NonNull
    public final View resizeView;

    private MainBottomBarBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull Guideline guideline3, @NonNull ImageView addIcon, @NonNull TextView addText, @NonNull View addView, @NonNull ImageView backgroundIcon, @NonNull TextView backgroundText, @NonNull View backgroundView, @NonNull ImageView editVideoIcon, @NonNull TextView editVideoText, @NonNull View editVideoView, @NonNull ImageView resizeIcon, @NonNull TextView resizeText, @NonNull View resizeView) {
        this.rootView = rootView;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.addIcon = addIcon;
        this.addText = addText;
        this.addView = addView;
        this.backgroundIcon = backgroundIcon;
        this.backgroundText = backgroundText;
        this.backgroundView = backgroundView;
        this.editVideoIcon = editVideoIcon;
        this.editVideoText = editVideoText;
        this.editVideoView = editVideoView;
        this.resizeIcon = resizeIcon;
        this.resizeText = resizeText;
        this.resizeView = resizeView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBottomBarBinding bind(@NonNull View view) {
        // id holds the last looked-up view, reported if it is missing
        int id;
        missingId: {
            // The lookup order follows the field order: guidelines first, then add, background,
            // edit video and resize. The id left at a failure is the first absent one in that
            // order. For example, with only resizeText missing, the thirteen earlier lookups
            // succeed, id becomes R.id.resizeText and the message names that resource.
            id = R.id.Guideline1;
            Guideline guideline1 = ViewBindings.findChildViewById(view, R.id.Guideline1);
            if (guideline1 != null) {
                id = R.id.Guideline2;
                Guideline guideline2 = ViewBindings.findChildViewById(view, R.id.Guideline2);
                if (guideline2 != null) {
                    id = R.id.Guideline3;
                    Guideline guideline3 = ViewBindings.findChildViewById(view, R.id.Guideline3);
                    if (guideline3 != null) {
                        id = R.id.addIcon;
                        ImageView addIcon = ViewBindings.findChildViewById(view, R.id.addIcon);
                        if (addIcon != null) {
                            id = R.id.addText;
                            TextView addText = ViewBindings.findChildViewById(view, R.id.addText);
                            if (addText != null) {
                                id = R.id.addView;
                                View addView = ViewBindings.findChildViewById(view, R.id.addView);
                                if (addView != null) {
                                    id = R.id.backgroundIcon;
                                    ImageView backgroundIcon = ViewBindings.findChildViewById(view, R.id.backgroundIcon);
                                    if (backgroundIcon != null) {
                                        id = R.id.backgroundText;
                                        TextView backgroundText = ViewBindings.findChildViewById(view, R.id.backgroundText);
                                        if (backgroundText != null) {
                                            id = R.id.backgroundView;
                                            View backgroundView = ViewBindings.findChildViewById(view, R.id.backgroundView);
                                            if (backgroundView != null) {
                                                id = R.id.editVideoImg;
                                                ImageView editVideoIcon = ViewBindings.findChildViewById(view, R.id.editVideoImg);
                                                if (editVideoIcon != null) {
                                                    id = R.id.editVideoText;
                                                    TextView editVideoText = ViewBindings.findChildViewById(view, R.id.editVideoText);
                                                    if (editVideoText != null) {
                                                        id = R.id.editVideoView;
                                                        View editVideoView = ViewBindings.findChildViewById(view, R.id.editVideoView);
                                                        if (editVideoView != null) {
                                                            id = R.id.resizeIcon;
                                                            ImageView resizeIcon = ViewBindings.findChildViewById(view, R.id.resizeIcon);
                                                            if (resizeIcon != null) {
                                                                id = R.id.resizeText;
                                                                TextView resizeText = ViewBindings.findChildViewById(view, R.id.resizeText);
                                                                if (resizeText != null) {
                                                                    id = R.id.resizeView;
                                                                    View resizeView = ViewBindings.findChildViewById(view, R.id.resizeView);
                                                                    if (resizeView != null) {
                                                                        // The arguments match the constructor's order
                                                                        // exactly, fifteen children after the root.
                                                                        // Reordering either side would swap views of the
                                                                        // same type, such as two TextViews, without any
                                                                        // compile error.
                                                                        return new MainBottomBarBinding((ConstraintLayout) view, guideline1, guideline2, guideline3, addIcon, addText, addView, backgroundIcon, backgroundText, backgroundView, editVideoIcon, editVideoText, editVideoView, resizeIcon, resizeText, resizeView);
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
                }
            }
            // Every path that did not return falls to this break, which leaves the block with id
            // set.
            break missingId;
        }
        String missingId1 = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
    }

    /**
     * The root is inflated with attachToParent false, so bind sees it whether or not it is then
     * added to parent. Attaching by hand needs a non-null parent.
     */
    @NonNull
    public static MainBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.template_main_bottombar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
