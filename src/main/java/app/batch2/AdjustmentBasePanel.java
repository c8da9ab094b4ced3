/*
 * Builds a panel of eight adjustment sliders: brightness, contrast, exposure, gamma, highlight,
 * shadow, warmth and tint. It takes its starting values from the editor's base RemoveBG model and
 * sends slider changes to the shared ImageEditor singleton. createView inflates the layout once,
 * gives each row its title and registers this panel as every slider's listener; later calls only
 * detach the cached root from its old parent. Each edit runs through the callbacks in order.
 * onViewBound records the touched row and begins an option edit, onViewStateChanged forwards each
 * progress value for that row, and onViewSelected ends the edit and clears the row. Subclasses can
 * override getColorifyToolId to decide what the intensity row controls.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.portrait.models.RemoveBG;
import com.lanmero.protools.models.Adjustment;
import com.lanmero.util.FilterCreater;

import app.callback.ViewCallback;
import app.databinding.LayoutAdjustmentBinding;
import editor.ImageEditor;

/**
 * Inflation and string lookup use the activity field inherited from OverlayPickerBase, so that
 * field must be set before createView runs.
 */
public abstract class AdjustmentBasePanel extends OverlayPickerBase implements ViewCallback {

    /**
     * Inflated lazily by the no-argument createView and then reused; while it is null,
     * updateAdjustmentViews does nothing.
     */
    private LayoutAdjustmentBinding binding;
    /**
     * Id of the row layout whose slider is being edited, or -1 between edits; -1 matches no case
     * in getOptionType, so it yields NONE.
     */
    private int selectedLayoutId = -1;

    /**
     * Copies each of the eight option values from the model's Adjustment into its slider position
     * and its numeric label.
     */
    private void updateAdjustmentViews() {

        if (binding == null)
            return;

        // The cast requires the editor's base to be a RemoveBG; any other non-null base type
        // throws ClassCastException here.
        RemoveBG overlay = (RemoveBG) ImageEditor.getInstance().getEditor().getBase();
        Adjustment adjustment = overlay.getAdjustment();

        // With no stored adjustment, a fresh Adjustment supplies default values, so the sliders
        // show defaults rather than their previous positions.
        if (adjustment == null) {
            adjustment = new Adjustment();
        }

        binding.layoutBrightness.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.BRIGHTNESS));
        binding.layoutBrightness.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.BRIGHTNESS)));

        binding.layoutContrast.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.CONTRAST));
        binding.layoutContrast.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.CONTRAST)));

        binding.layoutExposure.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.EXPOSURE));
        binding.layoutExposure.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.EXPOSURE)));

        binding.layoutGamma.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.GAMMA));
        binding.layoutGamma.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.GAMMA)));

        binding.layoutHighlight.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.HIGHLIGHT));
        binding.layoutHighlight.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.HIGHLIGHT)));

        binding.layoutShadow.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.SHADOW));
        binding.layoutShadow.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.SHADOW)));

        binding.layoutWarmth.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.WARMTH));
        binding.layoutWarmth.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.WARMTH)));

        binding.layoutTint.twoWaySlider.setProgress(adjustment.getOptionValue(FilterCreater.OptionType.TINT));
        binding.layoutTint.tvProgress.setText(String.valueOf(adjustment.getOptionValue(FilterCreater.OptionType.TINT)));
    }

    @Override
    public void onViewBound(View view) {
        // The slider's parent is its row layout, and that id names the option; for example, a
        // touch in the contrast row stores R.id.layoutContrast, which getOptionType turns into
        // CONTRAST.
        selectedLayoutId = ((View) view.getParent()).getId();
        ImageEditor.getInstance().beginOptionEdit(getOptionType(selectedLayoutId));
    }

    public View createView() {
        if (binding == null) {
            // Inflated with no parent; the caller attaches the returned root itself.
            binding = LayoutAdjustmentBinding.inflate(LayoutInflater.from(activity),null,false);
            binding.layoutBrightness.tvTitle.setText(activity.getResources().getString(R.string.string_brightness));
            binding.layoutBrightness.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutContrast.tvTitle.setText(activity.getResources().getString(R.string.string_contrast));
            binding.layoutContrast.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutExposure.tvTitle.setText(activity.getResources().getString(R.string.string_exposure));
            binding.layoutExposure.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutGamma.tvTitle.setText(activity.getResources().getString(R.string.string_gamma));
            binding.layoutGamma.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutHighlight.tvTitle.setText(activity.getResources().getString(R.string.string_highlight));
            binding.layoutHighlight.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutShadow.tvTitle.setText(activity.getResources().getString(R.string.string_shadow));
            binding.layoutShadow.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutWarmth.tvTitle.setText(activity.getResources().getString(R.string.string_adjustment_warmth));
            binding.layoutWarmth.twoWaySlider.setOnSeekBarChangeListener(this);
            binding.layoutTint.tvTitle.setText(activity.getResources().getString(R.string.string_tint));
            binding.layoutTint.twoWaySlider.setOnSeekBarChangeListener(this);
            // Positions are set here only on first inflation; after that, they are refreshed by
            // onDestroy.
            updateAdjustmentViews();
        } else if(binding.getRoot().getParent() != null){
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
        }

        // On reuse, the root has just been removed from its previous parent because a View can
        // have only one parent, and adding it elsewhere would otherwise throw
        // IllegalStateException.
        return binding.getRoot();
    }

    public FilterCreater.OptionType getOptionType(int id){
        // Resolves selectedLayoutId to the option its row controls; any id not listed, including
        // -1, yields NONE.
        switch (selectedLayoutId){
            case R.id.layoutBrightness:
                return FilterCreater.OptionType.BRIGHTNESS;
            case R.id.layoutContrast:
                return FilterCreater.OptionType.CONTRAST;
            case R.id.layoutTint:
                return FilterCreater.OptionType.TINT;
            case R.id.layoutExposure:
                return FilterCreater.OptionType.EXPOSURE;
            case R.id.layoutGamma:
                return FilterCreater.OptionType.GAMMA;
            case R.id.layoutHighlight:
                return  FilterCreater.OptionType.HIGHLIGHT;
            case R.id.layoutShadow:
                return FilterCreater.OptionType.SHADOW;
            case R.id.layoutWarmth:
                return FilterCreater.OptionType.WARMTH;
            // The shared intensity row means COLORIFY only when the subclass reports the colorify
            // drawer tool; the base returns -1, so here it means FOCUS.
            case R.id.layoutIntensity:
                return getColorifyToolId()==R.id.drawer_tools_colorify ?
                        FilterCreater.OptionType.COLORIFY:FilterCreater.OptionType.FOCUS;
            default:
                return FilterCreater.OptionType.NONE;
        }
    }

    @Override
    public void onViewStateChanged(View view, int progress, boolean fromUser) {
        // When the result is NONE, for example after onViewSelected has cleared the row, the
        // progress only updates the label and is not applied.
        FilterCreater.OptionType type = getOptionType(selectedLayoutId);
        if (type != FilterCreater.OptionType.NONE) {
            ImageEditor.getInstance().setOptionInt(type, progress);
        }
        ((TextView) ((View) view.getParent()).findViewById(R.id.tvProgress)).setText(String.valueOf(progress));
    }

    @Override
    public void onViewSelected(View view){
        // Ends the edit that onViewBound began for the same option, then clears the row so later
        // progress changes are not sent to the editor.
        ImageEditor.getInstance().endOptionEdit(getOptionType(selectedLayoutId));
        selectedLayoutId = -1;
    }

    @Override
    public void onDestroy(){
        // Re-syncs the sliders with the model's current adjustment, so a reused view shows the
        // stored values.
        updateAdjustmentViews();
    }

    /**
     * Hook for subclasses; the default of -1 matches no tool id, so the intensity row maps to
     * FOCUS.
     */
    protected int getColorifyToolId(){
        return -1;
    }
}
