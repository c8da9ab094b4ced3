/*
 * Binds the gallery activity layout, whose root is a ConstraintLayout, to typed fields for nine
 * child views found by ID. inflate builds the view tree unattached, adds it to the parent only
 * when asked, and hands it to bind. bind creates the binding only after every child is found, so
 * each public field of a built binding is non-null. A missing child makes bind throw a
 * NullPointerException that names the resource ID. container is not a separate child; it holds the
 * root view itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class GalleryActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView btnNext;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final FrameLayout frameBottomSelected;

    /**
     * Holds the same object as getRoot(); bind fills it by casting rootView instead of looking up
     * an ID.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView minimumText;

    @NonNull
    public final RecyclerView recyclerSelectedList;

    @NonNull
    public final TextView selectedCount;

    @NonNull
    public final LinearLayout selectedToast;

    @NonNull
    public final AppCompatImageView shadowGradient;

    @NonNull
    public final LinearLayout topBar;

    /**
     * The constructor only stores references. All lookups and checks happen in bind, which is its
     * only caller.
     */
    private GalleryActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnNext,
                                   @NonNull FrameLayout contentFrame,
                                   @NonNull FrameLayout frameBottomSelected,
                                   @NonNull ConstraintLayout container, @NonNull TextView minimumText,
                                   @NonNull RecyclerView recyclerSelectedList,
                                   @NonNull TextView selectedCount,
                                   @NonNull LinearLayout selectedToast,
                                   @NonNull AppCompatImageView shadowGradient,
                                   @NonNull LinearLayout topBar) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.contentFrame = contentFrame;
        this.frameBottomSelected = frameBottomSelected;
        this.container = container;
        this.minimumText = minimumText;
        this.recyclerSelectedList = recyclerSelectedList;
        this.selectedCount = selectedCount;
        this.selectedToast = selectedToast;
        this.shadowGradient = shadowGradient;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GalleryActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout root, which bind casts to
        // ConstraintLayout. When attachToParent is true, parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.layout_gallery_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleryActivityBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // id is assigned before each lookup, so a break out of this labeled block leaves id
        // holding the ID that returned null. Reaching the return inside the block means all nine
        // lookups succeeded.
        missingId:
        {
            id = R.id.btnNext;
            ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            // The lookup uses the resource ID contenFrame, and the binding exposes the result as
            // contentFrame.
            id = R.id.contenFrame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.frameBottomSelected;
            FrameLayout frameBottomSelected = ViewBindings.findChildViewById(rootView, id);
            if (frameBottomSelected == null) {
                break missingId;
            }

            // No lookup happens here; the root itself serves as container. The cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.minimumText;
            TextView minimumText = ViewBindings.findChildViewById(rootView, id);
            if (minimumText == null) {
                break missingId;
            }

            id = R.id.recycler_selected_list;
            RecyclerView recyclerSelectedList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerSelectedList == null) {
                break missingId;
            }

            id = R.id.selectedCount;
            TextView selectedCount = ViewBindings.findChildViewById(rootView, id);
            if (selectedCount == null) {
                break missingId;
            }

            id = R.id.selectedToast;
            LinearLayout selectedToast = ViewBindings.findChildViewById(rootView, id);
            if (selectedToast == null) {
                break missingId;
            }

            id = R.id.shadowGradient;
            AppCompatImageView shadowGradient = ViewBindings.findChildViewById(rootView, id);
            if (shadowGradient == null) {
                break missingId;
            }

            id = R.id.topBar;
            LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            return new GalleryActivityBinding((ConstraintLayout) rootView, btnNext, contentFrame,
                    frameBottomSelected, container, minimumText, recyclerSelectedList,
                    selectedCount, selectedToast, shadowGradient, topBar);
        }
        // This line runs only after a break. getResourceName turns the integer id into its
        // package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
