/*
 * Binds the trending tools section, a ConstraintLayout root that holds a RecyclerView and a title
 * text view. bind finds both by id and either returns a complete binding or throws naming the
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class HomeTrendingToolsBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The field names differ from the layout ids: this list is the view with the id
     * trendingToolsRecyclerView.
     */
    @NonNull
    public final RecyclerView trendingToolsList;

    /**
     * Bound from the view with the id tvTrendingTools.
     */
    @NonNull
    public final AppCompatTextView trendingToolsTitle;

    private HomeTrendingToolsBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView trendingToolsList, @NonNull AppCompatTextView trendingToolsTitle) {
        this.rootView = rootView;
        this.trendingToolsList = trendingToolsList;
        this.trendingToolsTitle = trendingToolsTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeTrendingToolsBinding bind(@NonNull View view) {
        // The list is checked first and the title second, so if both are missing the error names
        // trendingToolsRecyclerView. Each break leaves the labelled block with id still set to the
        // view that was not found.
        int id;
        missingId: {
            id = R.id.trendingToolsRecyclerView;
            RecyclerView trendingToolsList = ViewBindings.findChildViewById(view, R.id.trendingToolsRecyclerView);
            if (trendingToolsList != null) {
                id = R.id.tvTrendingTools;
                AppCompatTextView trendingToolsTitle = ViewBindings.findChildViewById(view, R.id.tvTrendingTools);
                if (trendingToolsTitle != null) {
                    return new HomeTrendingToolsBinding((ConstraintLayout) view, trendingToolsList, trendingToolsTitle);
                }
                break missingId;
            }
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static HomeTrendingToolsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated detached from parent. With attachToParent true it is added by hand, so
     * parent must then be non-null.
     */
    @NonNull
    public static HomeTrendingToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_home_trending_tools, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
