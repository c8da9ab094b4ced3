/*
 * Holds a double-exposure overlay model, starting at full opacity in lighten blend mode, and
 * restores it from JSON. Opacity changes and gestures come from the overlay panel it extends.
 */
package app.filters;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.portrait.models.DoubleExposure;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import java.lang.reflect.Modifier;

public class DoubleExposurePanel extends OverlayFilterPanel {
  private DoubleExposure doubleExposure;

  public DoubleExposurePanel() {
    doubleExposure = new DoubleExposure();
    doubleExposure.setOpacity(100);
    doubleExposure.setBlendMode(FilterCreater.BlendModes.BLEND_LIGHTEN);
  }

  @Override
  public void loadFromJson(String json) {
    DoubleExposure model = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory())
            .create()
            .fromJson(json, DoubleExposure.class);
    // When Gson returns null, the existing model is kept and the quads are not resynced.
    if (model == null) {
      return;
    }
    setDoubleExposure(model);
    syncQuadToMask();
  }

  @Override
  public DoubleExposure getBase() {
    return doubleExposure;
  }

  public void setDoubleExposure(Base doubleExp) {
    // Throws ClassCastException for a Base that is not a DoubleExposure.
    this.doubleExposure = ((DoubleExposure) doubleExp);
  }

  @Override
  public FilterCreater.OptionType getOptionType() {
    return FilterCreater.OptionType.P_DOUBLE_EXP;
  }
}
