/*
 * Binds the adjustment panel, a LinearLayout that holds eight included slider layouts for
 * brightness, contrast, exposure, gamma, highlight, shadow, tint and warmth. bind finds each
 * included root by id and wraps it in its own TwoWaySliderBinding, so callers reach a slider's
 * views through the matching field. The lookups run in that fixed order, and the first missing id
 * ends binding with a NullPointerException naming it. Only the three-argument inflate exists, so
 * callers must give a parent, possibly null, and say whether to attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LayoutAdjustmentBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Each slider field is a nested binding, not a view. Its root is the included layout with the
     * matching id, such as layoutBrightness.
     */
    @NonNull
    public final TwoWaySliderBinding layoutBrightness;

    @NonNull
    public final TwoWaySliderBinding layoutContrast;

    @NonNull
    public final TwoWaySliderBinding layoutExposure;

    @NonNull
    public final TwoWaySliderBinding layoutGamma;

    @NonNull
    public final TwoWaySliderBinding layoutHighlight;

    @NonNull
    public final TwoWaySliderBinding layoutShadow;

    @NonNull
    public final TwoWaySliderBinding layoutTint;

    @NonNull
    public final TwoWaySliderBinding layoutWarmth;

    private LayoutAdjustmentBinding(@NonNull LinearLayout rootView, @NonNull TwoWaySliderBinding layoutBrightness, @NonNull TwoWaySliderBinding layoutContrast, @NonNull TwoWaySliderBinding layoutExposure, @NonNull TwoWaySliderBinding layoutGamma, @NonNull TwoWaySliderBinding layoutHighlight, @NonNull TwoWaySliderBinding layoutShadow, @NonNull TwoWaySliderBinding layoutTint, @NonNull TwoWaySliderBinding layoutWarmth) {
        this.rootView = rootView;
        this.layoutBrightness = layoutBrightness;
        this.layoutContrast = layoutContrast;
        this.layoutExposure = layoutExposure;
        this.layoutGamma = layoutGamma;
        this.layoutHighlight = layoutHighlight;
        this.layoutShadow = layoutShadow;
        this.layoutTint = layoutTint;
        this.layoutWarmth = layoutWarmth;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAdjustmentBinding bind(@NonNull View view) {
        // id records the include being looked up. After a missing view, a break leaves the
        // labelled block with id still pointing at that view.
        int id;
        missingId: {
            id = R.id.layoutBrightness;
            View layoutBrightness = ViewBindings.findChildViewById(view, R.id.layoutBrightness);
            if (layoutBrightness != null) {
                // Each include is wrapped right after it is found and before the next lookup, so
                // any exception from TwoWaySliderBinding.bind for an earlier slider propagates
                // before later ids are checked.
                TwoWaySliderBinding binder = TwoWaySliderBinding.bind(layoutBrightness);
                id = R.id.layoutContrast;
                View layoutContrast = ViewBindings.findChildViewById(view, R.id.layoutContrast);
                if (layoutContrast != null) {
                    TwoWaySliderBinding binder1 = TwoWaySliderBinding.bind(layoutContrast);
                    id = R.id.layoutExposure;
                    View layoutExposure = ViewBindings.findChildViewById(view, R.id.layoutExposure);
                    if (layoutExposure != null) {
                        TwoWaySliderBinding binder2 = TwoWaySliderBinding.bind(layoutExposure);
                        id = R.id.layoutGamma;
                        View layoutGamma = ViewBindings.findChildViewById(view, R.id.layoutGamma);
                        if (layoutGamma != null) {
                            TwoWaySliderBinding binder3 = TwoWaySliderBinding.bind(layoutGamma);
                            id = R.id.layoutHighlight;
                            View layoutHighlight = ViewBindings.findChildViewById(view, R.id.layoutHighlight);
                            if (layoutHighlight != null) {
                                TwoWaySliderBinding binder4 = TwoWaySliderBinding.bind(layoutHighlight);
                                id = R.id.layoutShadow;
                                View layoutShadow = ViewBindings.findChildViewById(view, R.id.layoutShadow);
                                if (layoutShadow != null) {
                                    TwoWaySliderBinding binder5 = TwoWaySliderBinding.bind(layoutShadow);
                                    id = R.id.layoutTint;
                                    View layoutTint = ViewBindings.findChildViewById(view, R.id.layoutTint);
                                    if (layoutTint != null) {
                                        TwoWaySliderBinding binder6 = TwoWaySliderBinding.bind(layoutTint);
                                        id = R.id.layoutWarmth;
                                        View layoutWarmth = ViewBindings.findChildViewById(view, R.id.layoutWarmth);
                                        if (layoutWarmth != null) {
                                            TwoWaySliderBinding binder7 = TwoWaySliderBinding.bind(layoutWarmth);
                                            // binder to binder7 follow the lookup order and are
                                            // passed by position. They must stay aligned with the
                                            // constructor's parameter order: brightness, contrast,
                                            // exposure, gamma, highlight, shadow, tint, warmth.
                                            // All are the same type, so a swap would compile
                                            // without error.
                                            return new LayoutAdjustmentBinding((LinearLayout) view, binder, binder1, binder2, binder3, binder4, binder5, binder6, binder7);
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
            break missingId;
        }
        // Reached only through one of the breaks. getResourceName turns the numeric id into a
        // readable resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * There is no one-argument overload here, so a caller without a parent passes null and false.
     */
    @NonNull
    public static LayoutAdjustmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.portrait_layout_adjustment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
