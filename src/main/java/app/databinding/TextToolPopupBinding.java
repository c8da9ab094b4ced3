/*
 * Binds the text tool popup layout, rooted at a FrameLayout, to four child views: a LinearLayout,
 * a nested FrameLayout, a RecyclerView and a tick image. The only inflate takes a parent and an
 * attach flag and builds the tree unattached. It then passes the tree to bind, which looks the
 * children up by ID and throws a NullPointerException naming the first missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class TextToolPopupBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout linearContainer;

    /**
     * This FrameLayout is found by ID among the root's descendants, so it is a separate object
     * from getRoot(), even though both are FrameLayouts.
     */
    @NonNull
    public final FrameLayout popupRoot;

    @NonNull
    public final RecyclerView recyclerFontType;

    @NonNull
    public final AppCompatImageView tick;

    private TextToolPopupBinding(@NonNull FrameLayout rootView,
                                 @NonNull LinearLayout linearContainer,
                                 @NonNull FrameLayout popupRoot,
                                 @NonNull RecyclerView recyclerFontType,
                                 @NonNull AppCompatImageView tick) {
        this.rootView = rootView;
        this.linearContainer = linearContainer;
        this.popupRoot = popupRoot;
        this.recyclerFontType = recyclerFontType;
        this.tick = tick;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextToolPopupBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated FrameLayout as the returned root. If attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.pop_up_template_text_tool, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextToolPopupBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // id tracks the lookup in progress, so a break leaves it on the missing view's ID for the
        // message after the block.
        missingId:
        {
            id = R.id.linearContainer;
            LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
            if (linearContainer == null) {
                break missingId;
            }

            id = R.id.popupRoot;
            FrameLayout popupRoot = ViewBindings.findChildViewById(rootView, id);
            if (popupRoot == null) {
                break missingId;
            }

            // The lookup uses the ID recy_font_type, and the binding exposes the result as
            // recyclerFontType.
            id = R.id.recy_font_type;
            RecyclerView recyclerFontType = ViewBindings.findChildViewById(rootView, id);
            if (recyclerFontType == null) {
                break missingId;
            }

            id = R.id.tick;
            AppCompatImageView tick = ViewBindings.findChildViewById(rootView, id);
            if (tick == null) {
                break missingId;
            }

            return new TextToolPopupBinding((FrameLayout) rootView, linearContainer, popupRoot,
                    recyclerFontType, tick);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
