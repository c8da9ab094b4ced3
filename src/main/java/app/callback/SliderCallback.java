package app.callback;

import com.lanmero.feed.Enums;

/**
 * Reports slider movement: while dragging, when released, and two-value ranges.
 */
public interface SliderCallback {
    void onSliderChanged(Enums.SliderType sliderType, int progress);

    void onSliderStop(Enums.SliderType sliderType, int progress);

    void onSliderRange(Enums.SliderType sliderType, int id, int value);
}
