/*
 * Holds a blend overlay model, starting at full opacity in screen mode on a white background, and
 * restores it from JSON. A COLOR string option sets the background color.
 */
package app.filters;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.portrait.models.Blend;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import java.lang.reflect.Modifier;

public class BlendFilterPanel extends OverlayFilterPanel {
  private Blend blend;

  public BlendFilterPanel() {
    blend = new Blend();
    blend.setOpacity(100);
    blend.setBlendMode(FilterCreater.BlendModes.BLEND_SCREEN);
    blend.setBackgroundColor("#FFFFFF");
  }

  @Override
  public void loadFromJson(String json) {
    // Gson skips static and protected fields of Blend and uses ArrayAdapterFactory. A null result
    // keeps the current model and quads.
    Blend model = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory())
            .create()
            .fromJson(json, Blend.class);
    if (model == null) {
      return;
    }
    setBlend(model);
    // Pulls the loaded model's transforms into the mask and overlay quads so that gestures start
    // from the saved positions.
    syncQuadToMask();
  }

  @Override
  public void onStringOption(FilterCreater.OptionType type, String value) {
    super.onStringOption(type, value);
    switch (type) {
      case COLOR:
        getBase().setBackgroundColor(value);
        break;
    }
  }

  @Override
  public Blend getBase() {
    return blend;
  }

  /**
   * Throws ClassCastException for any Base that is not a Blend.
   */
  public void setBlend(Base blend) {
    this.blend = (Blend) blend;
  }

  @Override
  public FilterCreater.OptionType getOptionType() {
    return FilterCreater.OptionType.P_BLEND;
  }
}
