/*
 * Shows a single intensity slider for the blur tool. createView inflates a new binding on every
 * call, labels it, and wires each slider move to ImageEditor's BLUR option and the number text. It
 * then calls onDestroy to load the stored intensity. onDetach drops the binding.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.feed.Enums;
import com.lanmero.portrait.models.Blur;
import com.lanmero.util.FilterCreater;

import app.callback.SliderCallback;
import app.databinding.LayoutPortraitBlurBinding;
import editor.ImageEditor;

public class BlurFragment extends AdjustOptionFragment {

    private LayoutPortraitBlurBinding binding;

    /**
     * Fills the slider from the editor's current Blur base, but only while a binding exists. For
     * example, an intensity of 35 puts the thumb at 35 of 100 and shows the text "35".
     */
    @Override
    public void onDestroy() {
        if (binding != null) {
            Blur base = (Blur) ImageEditor.getInstance().getBase();
            int intensity = base.getIntensity();
            binding.layoutIntensity.intensitySlider.setMax(100);
            binding.layoutIntensity.intensitySlider.setProgress(intensity);
            binding.layoutIntensity.intensityValue.setText(String.valueOf(intensity));
        }
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int designIndex) {
        binding = LayoutPortraitBlurBinding.inflate(LayoutInflater.from(activity));
        binding.layoutIntensity.intensityLabel.setText(activity.getResources().getString(R.string.string_intensity));
        binding.layoutIntensity.intensitySlider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderRange(Enums.SliderType sliderType, int id, int progress) {
                ImageEditor.getInstance().setOptionValue(FilterCreater.OptionType.BLUR, progress);
                binding.layoutIntensity.intensityValue.setText(String.valueOf(progress));
            }

            @Override
            public void onSliderChanged(Enums.SliderType sliderType, int progress) {

            }

            @Override
            public void onSliderStop(Enums.SliderType sliderType, int progress) {

            }
        });
        // Calling onDestroy here copies the stored intensity into the newly inflated slider.
        onDestroy();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        binding = null;
    }
}
