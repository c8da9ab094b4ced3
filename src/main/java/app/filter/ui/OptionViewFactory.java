/*
 * Builds the small editing panels for a selected item: nudge arrows, rotate buttons with a slider,
 * and horizontal/vertical flip toggles. Each panel is inflated from its binding, and all of its
 * buttons share one click listener, so that listener must tell them apart by the view it receives.
 * The rotate slider reports to the seek-bar callback. createOptionView picks the panel by option
 * type, and createView requests it with progress 0.
 */
package app.filter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.draw.FilteredDrawItem;
import com.lanmero.util.FilterCreater;

import app.callback.ViewCallback;
import app.databinding.FlipLayoutBinding;
import app.databinding.NudgeLayoutBinding;
import app.databinding.TemplateSliderRotateBinding;

public class OptionViewFactory {
    private final LanmeroBaseActivity activity;
    private View.OnClickListener clickListener;
    private ViewCallback seekBarListener;

    public OptionViewFactory(Context context,
                             View.OnClickListener clickListener,
                             ViewCallback seekBarListener) {
        // The context must be a LanmeroBaseActivity; any other Context throws ClassCastException
        // here.
        this.activity = (LanmeroBaseActivity) context;
        this.clickListener = clickListener;
        this.seekBarListener = seekBarListener;
    }

    private View createNudgeView() {
        NudgeLayoutBinding binding = NudgeLayoutBinding.inflate(LayoutInflater
                .from(activity));
        binding.imgNudgeBottom.setOnClickListener(clickListener);
        binding.imgNudgeTop.setOnClickListener(clickListener);
        binding.imgNudgeLeft.setOnClickListener(clickListener);
        binding.imgNudgeRight.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    private View createRotateView(int progress) {
        TemplateSliderRotateBinding binding = TemplateSliderRotateBinding.inflate(LayoutInflater
                .from(activity));
        binding.imgRotateClock.setOnClickListener(clickListener);
        binding.imgRotateCounterClock.setOnClickListener(clickListener);
        binding.twoWaySlider.setOnSeekBarChangeListener(seekBarListener);
        // The slider and its label start from the same progress value, so they agree before the
        // first drag.
        binding.twoWaySlider.setProgress(progress);
        binding.tvProgress.setText(String.valueOf(progress));
        return binding.getRoot();
    }

    public View createToggleView(FilteredDrawItem selectedItem) {

        FlipLayoutBinding binding = FlipLayoutBinding.inflate(LayoutInflater
                .from(activity));
        binding.imgHFlip.setOnClickListener(clickListener);
        binding.imgVFlip.setOnClickListener(clickListener);
        // Each flip button shows as selected when the item is already flipped on that axis.
        binding.imgHFlip.setSelected(selectedItem.isFlippedX());
        binding.imgVFlip.setSelected(selectedItem.isFlippedY());
        return binding.getRoot();
    }

    public View createOptionView(FilterCreater.OptionType type, int progress) {
        switch (type) {
            case NUDGE:
                return createNudgeView();
            case ROTATE:
                return createRotateView(progress);
            // Types other than NUDGE and ROTATE get an empty View rather than null.
            default:
                return new View(activity);
        }
    }

    public View createView(FilterCreater.OptionType type) {
        return createOptionView(type, 0);
    }
}
