/*
 * Binds the fill fragment layout: a back button, a title, an album RecyclerView, a ViewPager, a
 * progress bar container and a top bar inside a ConstraintLayout root. bind checks the six
 * children in a fixed order and builds the binding only when every one is found. The first absent
 * id becomes a NullPointerException naming that resource. The inflate methods create the layout
 * and pass its root to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;

public final class FillFragmentBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView actionBarBack;

    @NonNull
    public final AppCompatTextView actionBarTitle;

    @NonNull
    public final RecyclerView albumList;

    @NonNull
    public final ViewPager fillListPager;

    @NonNull
    public final LinearLayout progressBar;

    @NonNull
    public final LinearLayout topBar;

    private FillFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView actionBarBack, @NonNull AppCompatTextView actionBarTitle, @NonNull RecyclerView albumList, @NonNull ViewPager fillListPager, @NonNull LinearLayout progressBar, @NonNull LinearLayout topBar) {
        this.rootView = rootView;
        this.actionBarBack = actionBarBack;
        this.actionBarTitle = actionBarTitle;
        this.albumList = albumList;
        this.fillListPager = fillListPager;
        this.progressBar = progressBar;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FillFragmentBinding bind(@NonNull View view) {
        // id is set just before each lookup, so when a lookup returns null the labelled block ends
        // with id naming that view. For example, if actionBarBack and actionBarTitle exist but
        // albumList does not, id is R.id.albumList at the break and the message names it.
        int id;
        missingId: {
            id = R.id.actionBarBack;
            AppCompatImageView actionBarBack = ViewBindings.findChildViewById(view, R.id.actionBarBack);
            if (actionBarBack != null) {
                id = R.id.actionBarTitle;
                AppCompatTextView actionBarTitle = ViewBindings.findChildViewById(view, R.id.actionBarTitle);
                if (actionBarTitle != null) {
                    id = R.id.albumList;
                    RecyclerView albumList = ViewBindings.findChildViewById(view, R.id.albumList);
                    if (albumList != null) {
                        id = R.id.fillListPager;
                        ViewPager fillListPager = ViewBindings.findChildViewById(view, R.id.fillListPager);
                        if (fillListPager != null) {
                            id = R.id.progress_bar;
                            LinearLayout progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar);
                            if (progressBar != null) {
                                id = R.id.topBar;
                                LinearLayout topBar = ViewBindings.findChildViewById(view, R.id.topBar);
                                if (topBar != null) {
                                    return new FillFragmentBinding((ConstraintLayout) view, actionBarBack, actionBarTitle, albumList, fillListPager, progressBar, topBar);
                                }
                            }
                        }
                    }
                }
            }
            // Any failed null check reaches this break, since every successful path returns
            // earlier. The code after the block runs only on failure.
            break missingId;
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FillFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent is handled by hand after inflating detached, so a true value with a null
     * parent throws before bind runs.
     */
    @NonNull
    public static FillFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fill_fragment_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
