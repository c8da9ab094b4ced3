/*
 * Background-removal panel that keeps its state in a silhouette model with its own color and
 * opacity. It starts black at 70 opacity and disabled, and resetSilhouette restores those values.
 * Because setRemoveBg and getBase are overridden, the inherited loading, preview and quad code all
 * read and write the silhouette model.
 */
package app.filters;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.portrait.models.Silhoutte;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import java.lang.reflect.Modifier;

public class SilhouetteFilterPanel extends RemoveBgFilterPanel {

  private Silhoutte silhouette;

  public SilhouetteFilterPanel() {
    // Created after the parent constructor has filled the parent's own model field; from here on
    // getBase returns this model.
    silhouette = new Silhoutte();
    resetSilhouette();
  }

  public void resetSilhouette() {
    silhouette.setColor("#000000");
    silhouette.setOpacity(70);
    // Resetting also turns the panel off.
    setEnabled(false);
  }

  @Override
  public void loadFromJson(String json) {
    Silhoutte model = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory())
            .create()
            .fromJson(json, Silhoutte.class);
    if (model == null) {
      return;
    }
    // This goes through the override below, so the silhouette model is replaced. The curve model
    // is kept on the loaded adjustment, so later preview changes build on it.
    setRemoveBg(model);
    getBgRemover().setBase(model.getAdjustment());
    syncQuadToMask();
  }

  @Override
  public void onIntOption(FilterCreater.OptionType type, int value) {
    super.onIntOption(type, value);
    switch (type) {
      case OPACITY:
        getBase().setOpacity(value);
        break;
    }
  }

  @Override
  public void onStringOption(FilterCreater.OptionType type, String value) {
    super.onStringOption(type, value);
    switch (type) {
      case COLOR:
        // COLOR sets the silhouette fill color; the inherited string hook does nothing.
        getBase().setColor(value);
        break;
    }
  }

  @Override
  public void setRemoveBg(Base silhouette) {
    // Throws ClassCastException for any Base that is not a Silhoutte. The parent's own model field
    // is left unchanged.
    this.silhouette = ((Silhoutte) silhouette);
  }

  @Override
  public Silhoutte getBase() {
    return silhouette;
  }

  @Override
  public FilterCreater.OptionType getOptionType() {
    return FilterCreater.OptionType.P_SILLHOUETTE;
  }

  @Override
  public boolean isFreeformAllowed() {
    return true;
  }

  @Override
  public void onPreviewOption(FilterCreater.OptionType type, int value) {
    // Runs the curve update in RemoveBgFilterPanel, whose getBase call resolves here, so the
    // adjustment lands on the silhouette model.
    super.onPreviewOption(type, value);
  }
}
