/*
 * Holds a blur model for a mask panel with a default intensity of 50, and restores it from JSON.
 * The BLUR int option sets the intensity and enables the panel. A loaded model enables the panel
 * only if it reports being initialized.
 */
package app.filters;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.portrait.models.Blur;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import java.lang.reflect.Modifier;

public class BlurFilterPanel extends MaskFilterPanel {

  public static final FilterCreater.OptionType blurType = FilterCreater.OptionType.P_BLUR;
  private Blur blur;

  public BlurFilterPanel() {
    blur = new Blur();
    blur.setIntensity(50);
  }

  @Override
  public void loadFromJson(String json) {
    Blur model = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory())
            .create()
            .fromJson(json, Blur.class);
    if (model == null) {
      return;
    }
    setBlur(model);
    syncQuadToMask();
  }

  @Override
  public void onIntOption(FilterCreater.OptionType type, int value) {
    // Only BLUR is handled; other option types do nothing.
    switch (type) {
      case BLUR:
        setBlurRadius(value);
        break;
    }
  }

  @Override
  public Blur getBase() {
    return blur;
  }

  public void setBlur(Base blurModel) {
    // Input that is not a Blur, including null, is ignored and the current model stays.
    if (blurModel instanceof Blur) {
      this.blur = (Blur) blurModel;
      setEnabled(blur.isInitialized());
    }
  }

  public void setBlurRadius(int intensity) {
    blur.setIntensity(intensity);
    // Any radius change, even to zero, turns the filter on.
    setEnabled(true);
  }

  @Override
  public FilterCreater.OptionType getOptionType() {
    return blurType;
  }
}
