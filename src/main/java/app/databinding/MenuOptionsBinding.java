/*
 * Binds the menu options template, a ConstraintLayout root that holds a tool categories container,
 * a single tick icon, a constraint Group, a RecyclerView and a title. bind resolves the five
 * children in that order and either returns a complete binding or throws a NullPointerException
 * naming the first missing id. The inflate methods create the layout detached and bind its root.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class MenuOptionsBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from the id cl_toolCategories. It is itself a ConstraintLayout nested in the root.
     */
    @NonNull
    public final ConstraintLayout toolCategories;

    /**
     * Bound from the id ic_single_tick.
     */
    @NonNull
    public final ImageView singleTickIcon;

    /**
     * A constraint Group, found like any other child by its own id, menuOptionsGroup.
     */
    @NonNull
    public final Group menuOptionsGroup;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView toolTitle;

    private MenuOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout toolCategories, @NonNull ImageView singleTickIcon, @NonNull Group menuOptionsGroup, @NonNull RecyclerView recyclerView, @NonNull TextView toolTitle) {
        this.rootView = rootView;
        this.toolCategories = toolCategories;
        this.singleTickIcon = singleTickIcon;
        this.menuOptionsGroup = menuOptionsGroup;
        this.recyclerView = recyclerView;
        this.toolTitle = toolTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MenuOptionsBinding bind(@NonNull View view) {
        // id tracks the current lookup. For example, a missing ic_single_tick reaches the throw
        // with id = R.id.ic_single_tick after cl_toolCategories was found.
        int id;
        missingId: {
            id = R.id.cl_toolCategories;
            ConstraintLayout toolCategories = ViewBindings.findChildViewById(view, R.id.cl_toolCategories);
            if (toolCategories != null) {
                id = R.id.ic_single_tick;
                ImageView singleTickIcon = ViewBindings.findChildViewById(view, R.id.ic_single_tick);
                if (singleTickIcon != null) {
                    id = R.id.menuOptionsGroup;
                    Group menuOptionsGroup = ViewBindings.findChildViewById(view, R.id.menuOptionsGroup);
                    if (menuOptionsGroup != null) {
                        id = R.id.recyclerView;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.recyclerView);
                        if (recyclerView != null) {
                            id = R.id.tool_title;
                            TextView toolTitle = ViewBindings.findChildViewById(view, R.id.tool_title);
                            if (toolTitle != null) {
                                return new MenuOptionsBinding((ConstraintLayout) view, toolCategories, singleTickIcon, menuOptionsGroup, recyclerView, toolTitle);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static MenuOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates template_menu_options1 detached, attaches it by hand when asked, then binds.
     * attachToParent true with a null parent throws before binding.
     */
    @NonNull
    public static MenuOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.template_menu_options1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
