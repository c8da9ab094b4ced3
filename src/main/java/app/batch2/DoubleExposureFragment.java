/*
 * Builds the double-exposure editing panel on OverlayPickerBase, which fills the overlay list,
 * title list and progress bar named by the getters. This class adds an opacity slider and a
 * blend-mode label that opens a ToolPopup for P_DOUBLE_EXP. Every createView call inflates a new
 * binding, reads the editor's Overlay, and attaches fresh listeners. Edits go to the ImageEditor
 * singleton. onDetach clears the binding before handing over to the base class.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.feed.Enums;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.util.FilterCreater;

import app.callback.SliderCallback;
import app.databinding.LayoutPortraitDoubleExposureBinding;
import editor.ImageEditor;
import editor.ToolPopup;

public class DoubleExposureFragment extends OverlayPickerBase implements View.OnClickListener {

    private LayoutPortraitDoubleExposureBinding binding;

    /**
     * Reads the editor's base at construction time. The cast assumes it is an Overlay. A gallery
     * overlay's image URI is kept in imagePath.
     */
    public DoubleExposureFragment() {
        Overlay value = (Overlay) ImageEditor.getInstance().getEditor().getBase();
        if (value != null && value.isGallery()) {
            imagePath = value.getOverlayImageUri();
        }
    }

    @Override
    protected int getContainerId() {
        return 20;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected RecyclerView getOverlayList() {
        return binding.recyOverlayItems;
    }

    @Override
    protected RecyclerView getTitleList() {
        return binding.recyOverlayTitle;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return binding.progressBarDe;
    }

    @Override
    public void onDestroy() {
        // Works only while the view exists. It re-reads the overlay, syncs the slider and name,
        // and re-applies the overlay. setProgress only moves the thumb; the listener is not told.
        if (binding != null) {
            overlay = (Overlay) ImageEditor.getInstance().getBase();
            binding.layoutSlider.normalSlider.setProgress(overlay.getOpacity());
            binding.tvOverlay.setText(overlay.getBlendModeType().getName());
            applyOverlay(overlay, true);
        }
    }

    /**
     * Shows the seek bar row and the blend name only after loading finishes.
     */
    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
        binding.llSeekBar.setVisibility(View.VISIBLE);
        binding.tvOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Every click routed here is treated as a blend-mode pick. The view's tag is cast to
     * BlendModes, shown as the label, and set on the editor.
     */
    @Override
    public void onClick(View v) {
        FilterCreater.BlendModes modes = (FilterCreater.BlendModes) v.getTag();
        binding.tvOverlay.setText(modes.getName());
        ImageEditor.getInstance().setBlendMode(modes);
    }

    @Override
    public void onDetach() {
        binding = null;
        super.onDetach();
    }

    @Override
    public View createView(LanmeroBaseActivity activity, int designIndex) {
        this.activity = activity;
        // A new binding replaces any earlier one on each call, so the views below are always
        // freshly inflated.
        binding = LayoutPortraitDoubleExposureBinding.inflate(LayoutInflater.from(activity));

        overlay = (Overlay) ImageEditor.getInstance().getBase();
        // The stored opacity is set before the slider listener exists, so this does not echo back
        // into the editor.
        binding.layoutSlider.normalSlider.setProgress(overlay.getOpacity());
        binding.tvOverlay.setText(overlay.getBlendModeType().getName());

        showLoading(false);
        binding.tvOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the label selected and opens the popup with this fragment as listener, so
                // the chosen mode comes back through onClick.
                v.setSelected(true);
                ToolPopup popup = new ToolPopup();
                popup.show(v, FilterCreater.TOOLS.P_DOUBLE_EXP, DoubleExposureFragment.this);
            }
        });
        // A drag is bracketed by beginOptionEdit on start and endOptionEdit on stop, and every
        // move in between sends the new OPACITY value.
        binding.layoutSlider.normalSlider.setOnProgressUpdateListener(new SliderCallback() {
            @Override
            public void onSliderRange(Enums.SliderType sliderType, int id, int progress) {
                ImageEditor.getInstance().setOptionValue(FilterCreater.OptionType.OPACITY, progress);
            }

            @Override
            public void onSliderChanged(Enums.SliderType sliderType, int progress) {
                ImageEditor.getInstance().beginOptionEdit(FilterCreater.OptionType.OPACITY);

            }

            @Override
            public void onSliderStop(Enums.SliderType sliderType, int progress) {
                ImageEditor.getInstance().endOptionEdit(FilterCreater.OptionType.OPACITY);
            }
        });
        return binding.getRoot();
    }

}
