/*
 * Binds the layer option layout, rooted at a ConstraintLayout, to seven typed child views, among
 * them a SeekBar, a progress TextView and a RecyclerView. The one-argument inflate delegates with
 * a null parent and no attaching. Both inflate paths end in bind, which finds the children by ID
 * in declaration order. bind throws a NullPointerException naming the first missing ID, so a built
 * binding always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LayerOptionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView idLayer;

    @NonNull
    public final SeekBar layerSeekBar;

    @NonNull
    public final TextView layerTvProgress;

    /**
     * This field is typed only as View, so bind accepts any view class with this ID; callers that
     * need a specific type must cast.
     */
    @NonNull
    public final View layerView;

    @NonNull
    public final RecyclerView recyLayerOption;

    @NonNull
    public final ImageView singleDrawer;

    @NonNull
    public final TextView textOrder;

    private LayerOptionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView idLayer,
                               @NonNull SeekBar layerSeekBar, @NonNull TextView layerTvProgress,
                               @NonNull View layerView, @NonNull RecyclerView recyLayerOption,
                               @NonNull ImageView singleDrawer, @NonNull TextView textOrder) {
        this.rootView = rootView;
        this.idLayer = idLayer;
        this.layerSeekBar = layerSeekBar;
        this.layerTvProgress = layerTvProgress;
        this.layerView = layerView;
        this.recyLayerOption = recyLayerOption;
        this.singleDrawer = singleDrawer;
        this.textOrder = textOrder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayerOptionBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, the addView branch in the other overload is
        // skipped, so the null parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayerOptionBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the layout's root as the returned View. Attaching, when requested,
        // happens afterwards through addView, and parent must then be non-null.
        View root = inflater.inflate(R.layout.template_layer_option_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayerOptionBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by name.
        int id;
        // id is set before each lookup, so a break from this block leaves it holding the ID that
        // returned null.
        missingId:
        {
            id = R.id.id_layer;
            TextView idLayer = ViewBindings.findChildViewById(rootView, id);
            if (idLayer == null) {
                break missingId;
            }

            id = R.id.layer_seekBar;
            SeekBar layerSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (layerSeekBar == null) {
                break missingId;
            }

            id = R.id.layer_tv_progress;
            TextView layerTvProgress = ViewBindings.findChildViewById(rootView, id);
            if (layerTvProgress == null) {
                break missingId;
            }

            id = R.id.layer_view;
            View layerView = ViewBindings.findChildViewById(rootView, id);
            if (layerView == null) {
                break missingId;
            }

            id = R.id.recy_layer_option;
            RecyclerView recyLayerOption = ViewBindings.findChildViewById(rootView, id);
            if (recyLayerOption == null) {
                break missingId;
            }

            // This ID is the camel-case singleDrawer, while HomeBottomSheetBinding fills its field
            // of the same name from single_drawer.
            id = R.id.singleDrawer;
            ImageView singleDrawer = ViewBindings.findChildViewById(rootView, id);
            if (singleDrawer == null) {
                break missingId;
            }

            id = R.id.text_order;
            TextView textOrder = ViewBindings.findChildViewById(rootView, id);
            if (textOrder == null) {
                break missingId;
            }

            // The root cast happens only after all seven lookups succeed, so a missing child is
            // reported before a wrong root type would be.
            return new LayerOptionBinding((ConstraintLayout) rootView, idLayer, layerSeekBar,
                    layerTvProgress, layerView, recyLayerOption, singleDrawer, textOrder);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
