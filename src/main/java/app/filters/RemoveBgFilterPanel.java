/*
 * Overlay panel for background removal whose model also holds a curve adjustment, kept in step
 * with a CurveViewModel. Preview option values go to the curve model, and its adjustment is
 * written back into the model each time. In transparent mode the overlay quad stops following
 * gestures.
 */
package app.filters;

import com.google.gson.GsonBuilder;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.portrait.models.RemoveBG;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import app.filter.CurveViewModel;

import java.lang.reflect.Modifier;

public class RemoveBgFilterPanel extends OverlayFilterPanel {

  private RemoveBG removeBg;
  private CurveViewModel bgRemoval = new CurveViewModel();

  public RemoveBgFilterPanel() {
    removeBg = new RemoveBG();
    // Starts the model with the curve model's initial adjustment.
    removeBg.setAdjustment(bgRemoval.getAdjustment());
  }

  @Override
  public void loadFromJson(String json) {
    RemoveBG model = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory())
            .create()
            .fromJson(json, RemoveBG.class);
    if (model == null) {
      return;
    }
    setRemoveBg(model);
    // Points the curve model at the loaded adjustment so that later preview changes start from it.
    bgRemoval.setBase(model.getAdjustment());
    syncQuadToMask();
  }

  @Override
  public void onPreviewOption(FilterCreater.OptionType type, int value) {
    super.onPreviewOption(type, value);
    // Each preview value updates the curve model first, then the model gets the new adjustment.
    // getBase resolves to a subclass's model where it is overridden.
    bgRemoval.setOptionValue(type, value);
    getBase().setAdjustment(bgRemoval.getAdjustment());
  }

  public CurveViewModel getBgRemover() {
    return bgRemoval;
  }

  @Override
  public RemoveBG getBase() {
    return removeBg;
  }

  public void setRemoveBg(Base removeBg) {
    this.removeBg = (RemoveBG) removeBg;
  }

  @Override
  public FilterCreater.OptionType getOptionType() {
    return FilterCreater.OptionType.P_REMOVE_BG;
  }

  /**
   * A model in transparent mode (no overlay image) stops intermediate overlay gestures.
   */
  @Override
  public boolean isInteractive() {
    return !getBase().isTransparentMode();
  }

  @Override
  public void applyQuadToMask() {
    // Delegates unchanged to the overlay panel, which applies both quads.
    super.applyQuadToMask();
  }

  @Override
  public void syncQuadToMask() {
    super.syncQuadToMask();
  }
}
