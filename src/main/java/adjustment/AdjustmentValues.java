/*
 * Holds one int per image adjustment, plus a cached currentValue for the option being edited.
 * selectOption copies the chosen option's field into currentValue, and getValue reads a field by
 * option. copy duplicates the thirteen option fields, and reset zeroes them. ImageAdjuster writes
 * the public fields directly and keeps currentValue in step through setCurrentValue.
 */
package adjustment;

import com.lanmero.util.FilterCreater;

public class AdjustmentValues {
    /**
     * Raw slider values. ImageAdjuster divides most of them by 100, so 50 is read as 0.5; hue is
     * read as is.
     */
    public int brightness,contrast,exposure,highlight,gamma,shadow,tint,saturation,warmth,red,green,blue,hue;
    /**
     * Not bound to any field once selected: setCurrentValue can change it without touching a
     * field, and reset leaves it as it is.
     */
    private int currentValue;
    /**
     * An option with no case here, such as NONE, leaves currentValue unchanged.
     */
    public void selectOption(FilterCreater.OptionType option){
        switch (option){
            case EXPOSURE:
                currentValue =exposure;
                break;
            case CONTRAST:
                currentValue =contrast;
                break;
            case BRIGHTNESS:
                currentValue =brightness;
                break;
            case GAMMA:
                currentValue =gamma;
                break;
            case WARMTH:
                currentValue =warmth;
                break;
            case TINT:
                currentValue =tint;
                break;
            case HUE:
                currentValue =hue;
                break;
            case SATURATION:
                currentValue =saturation;
                break;
            case GREEN:
                currentValue =green;
                break;
            case RED:
                currentValue =red;
                break;
            case BLUE:
                currentValue =blue;
                break;
            case SHADOW:
                currentValue =shadow;
                break;
            case HIGHLIGHT:
                currentValue =highlight;
                break;
        }
    }

    /**
     * currentValue is not copied, so the copy holds 0 there until selectOption or setCurrentValue
     * runs on it.
     */
    public AdjustmentValues copy() {
        AdjustmentValues copy = new AdjustmentValues();
        copy.brightness = brightness;
        copy.contrast = contrast;
        copy.exposure = exposure;
        copy .gamma = gamma;
        copy .hue = hue;
        copy.saturation = saturation;
        copy.tint = tint;
        copy.warmth = warmth;
        copy.red = red;
        copy.green = green;
        copy.blue = blue;
        copy.shadow = shadow;
        copy.highlight = highlight;
        return copy;
    }

    public int getValue(FilterCreater.OptionType option) {
        switch (option){
            case EXPOSURE:
                return exposure;
            case CONTRAST:
                return contrast;
            case BRIGHTNESS:
                return brightness;
            case GAMMA:
                return gamma;
            case WARMTH:
                return warmth;
            case TINT:
                return tint;
            case HUE:
                return hue;
            case SATURATION:
                return saturation;
            case GREEN:
                return green;
            case RED:
                return red;
            case BLUE:
                return blue;
            case SHADOW:
                return shadow;
            case HIGHLIGHT:
                return highlight;
        }
        // Reached only by options without a case, such as NONE, which get the cached currentValue
        // instead of a field.
        return getCurrentValue();
    }

    public void reset() {
        brightness = contrast = exposure = gamma = warmth = tint = hue = saturation = red = green = blue = shadow = highlight = 0;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Only these eight fields count: a nonzero hue, saturation, red, green or blue on its own
     * still gives false.
     */
    public boolean hasAdjustments() {
        return brightness != 0 || contrast != 0 || exposure != 0 || highlight != 0 || gamma != 0 || shadow != 0 || tint != 0 || warmth != 0;
    }

    public void setCurrentValue(int value) {
        this.currentValue = value;
    }
}
