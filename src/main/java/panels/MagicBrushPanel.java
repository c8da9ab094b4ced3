package panels;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import java.util.ArrayList;
import java.util.List;

import app.callback.ActionPairCallback;

/**
 * Slider panel shown above the editor: a header with the title and Done (the second action: close,
 * keeping the values) over a row of its slider views, side by side, so that it fits the 56dp
 * compact bar (actionbar_height) that ViewTransitions.showMainViewAndExpand gives it.
 * prepare/initPanel/initialize start an empty panel; bindSliders/buildSlider/populate fill it;
 * getSliderView/getPopulatedView hand it out for the caller to place in a toolbar.
 */
public class MagicBrushPanel {

    private final Activity activity;
    private final BaseFragment fragment;
    private LinearLayout panelView;

    public MagicBrushPanel(Activity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void prepare() {
        panelView = new LinearLayout(activity);
        panelView.setOrientation(LinearLayout.VERTICAL);
        panelView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initPanel() {
        prepare();
    }

    public void initialize() {
        prepare();
    }

    /**
     * Adds the header (12sp labels) and then every slider view in one row, each taken out of any
     * former parent.
     */
    public void bindSliders(String title, List<View> sliderViews, final ActionPairCallback callback) {
        if (panelView == null) {
            prepare();
        }
        panelView.removeAllViews();

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // every caller closes the panel, keeping the values, in its second action and leaves the first empty
        TextView secondButton = new TextView(activity);
        secondButton.setText(R.string.done);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSecondAction();
                }
            }
        });
        header.addView(secondButton);
        panelView.addView(header);
        int pad = Utils.dpToPxFor(activity, 8);
        for (int i = 0; i < header.getChildCount(); i++) {
            ((TextView) header.getChildAt(i)).setTextSize(12);
            header.getChildAt(i).setPadding(pad, 0, pad, 0);
        }

        // the sliders side by side under the header: the panel fits the 56dp bar that shows it
        LinearLayout row = new LinearLayout(activity);
        panelView.addView(row);
        if (sliderViews != null) {
            for (View sliderView : sliderViews) {
                if (sliderView == null) {
                    continue;
                }
                if (sliderView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) sliderView.getParent()).removeView(sliderView);
                }
                row.addView(sliderView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    public void buildSlider(String title, List<View> sliderViews, ActionPairCallback callback) {
        bindSliders(title, sliderViews, callback);
    }

    public void populate(String title, List<View> sliderViews, ActionPairCallback callback) {
        bindSliders(title, sliderViews, callback);
    }

    /**
     * One 0..100 seek bar starting at progress.
     */
    public void setupSlider(String title, int progress, SeekBar.OnSeekBarChangeListener listener,
                            ActionPairCallback callback) {
        prepare();
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(listener);
        ArrayList<View> views = new ArrayList<>();
        views.add(seekBar);
        bindSliders(title, views, callback);
    }

    public View getSliderView() {
        return panelView;
    }

    public View getSliderView(boolean compact) {
        return panelView;
    }

    public View getPopulatedView() {
        return panelView;
    }

}
