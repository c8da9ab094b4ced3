/*
 * Maps LockedSeekBarPro drags onto ImageEditor adjustments. Starting a drag records which option
 * layout holds the seek bar and opens an edit for that option. Each value change then updates the
 * editor and the layout's progress label, and ending the drag closes the edit. The layout id saved
 * at drag start is the state that routes every later value.
 */
package app.batch2;

import android.view.View;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.protools.view.LockedSeekBarPro;
import com.lanmero.util.FilterCreater;

import app.callback.ViewCallback;

import editor.ImageEditor;

public abstract class AdjustOptionFragment extends BaseFragment2
        implements ViewCallback, LockedSeekBarPro.ValueChangeListener {

    /**
     * Holds -1 between drags. It and any id not listed in getOptionType map to NONE.
     */
    protected int selectedLayoutId = -1;

    @Override
    public void onViewBound(View v) {

        // The seek bar's direct parent is the option layout, whose id selects the option and which
        // also contains tvProgress.
        View mbView = (View) v.getParent();
        selectedLayoutId = mbView.getId();
        ImageEditor.getInstance().beginOptionEdit(getOptionType(selectedLayoutId));
    }

    @Override
    public void onViewSelected(View v) {

        // Closes the edit before the id is cleared, because getOptionType reads the id.
        ImageEditor.getInstance().endOptionEdit(getOptionType(selectedLayoutId));
        selectedLayoutId = -1;
    }

    /**
     * The result comes from selectedLayoutId rather than the argument. For example,
     * layoutIntensity gives BLUR, and -1 gives NONE.
     */
    public FilterCreater.OptionType getOptionType(int v) {
        switch(selectedLayoutId) {
            case R.id.layoutWarmth:
                return FilterCreater.OptionType.WARMTH;
            case R.id.layoutHighlight:
                return FilterCreater.OptionType.HIGHLIGHT;
            case R.id.layoutShadow:
                return FilterCreater.OptionType.SHADOW;
            case R.id.layoutExposure:
                return FilterCreater.OptionType.EXPOSURE;
            case R.id.layoutBrightness:
                return FilterCreater.OptionType.BRIGHTNESS;
            case R.id.layoutContrast:
                return FilterCreater.OptionType.CONTRAST;
            case R.id.layoutIntensity:
                return FilterCreater.OptionType.BLUR;
            case R.id.layoutTint:
                return FilterCreater.OptionType.TINT;
            case R.id.layoutGamma:
                return FilterCreater.OptionType.GAMMA;
            default:
                return FilterCreater.OptionType.NONE;
        }
    }

    @Override
    public void onViewStateChanged(View v, int value, boolean fromUser) {

        FilterCreater.OptionType optionType = getOptionType(selectedLayoutId);
        if (optionType != FilterCreater.OptionType.NONE) {

            // BLUR values go through setOptionValue, and every other option goes through
            // setOptionInt.
            if(optionType == FilterCreater.OptionType.BLUR) {
                ImageEditor.getInstance().setOptionValue(optionType, value);
            } else {
                ImageEditor.getInstance().setOptionInt(optionType, value);
            }
        }

        // The label updates even when the option is NONE, such as when a value arrives outside a
        // drag.
        View mbView = (View) v.getParent();
        TextView textView =
                mbView.findViewById(R.id.tvProgress);
        textView.setText(String.valueOf(value));
    }

    @Override
    public void onStopTracking(LockedSeekBarPro seekBar) {
        onViewSelected(seekBar);
    }

    @Override
    public void onValuesChanged(LockedSeekBarPro seekBar, Number value, boolean isHuman) {
        onViewStateChanged(seekBar,
                value.intValue(), isHuman);
    }

    @Override
    public void onStartTracking(LockedSeekBarPro seekBar) {
        onViewBound(seekBar);
    }
}
