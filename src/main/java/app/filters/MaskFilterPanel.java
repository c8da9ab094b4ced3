/*
 * Base for filter panels whose model carries a perspective mask. It keeps a quad in normalized
 * coordinates that gestures move and that is copied to and from the model's base transform.
 * applyQuadToMask writes the quad into the model and syncQuadToMask reads it back, so after
 * loading a model a subclass calls syncQuadToMask. Gestures change the quad only when
 * stopIntermediate is true. The option hooks are empty here.
 */
package app.filters;

import app.attrs.PerspectiveQuad;
import app.filter.FilterViewModelBase;
import com.lanmero.portrait.models.PortraitMask;
import com.lanmero.util.FilterCreater;

import org.opencv.core.Point;

public abstract class MaskFilterPanel extends FilterViewModelBase {

  protected PerspectiveQuad maskQuad;

  public MaskFilterPanel() {
    resetQuad();
  }

  /**
   * Resets to the unit square, with corners clockwise from top-left at (0,0), so the mask covers
   * the whole image. The model is not updated until applyQuadToMask runs.
   */
  public void resetQuad() {
    maskQuad = new PerspectiveQuad();
    maskQuad.setTopLeft(new Point(0, 0));
    maskQuad.setTopRight(new Point(1, 0));
    maskQuad.setBottomRight(new Point(1, 1));
    maskQuad.setBottomLeft(new Point(0, 1));
  }

  /**
   * Builds a quad centred at (0.5, 0.5) whose size follows the image to container ratio.
   */
  protected PerspectiveQuad computeQuad(int imageWidth, int imageHeight, int uiWidth,
      int uiHeight, boolean centerFit) {
    // Example: a 1000x500 image in a 1000x1000 view gives scaleX 1 and scaleY 2. imageRatio is 0.5
    // and containerRatio is 1, so 1 is kept and the quad spans x 0 to 1 and y -0.5 to 1.5. Zero
    // sizes give infinite or NaN values, not an exception.
    float scaleX = (float) uiWidth / imageWidth;
    float scaleY = (float) uiHeight / imageHeight;
    float imageRatio = (float) imageHeight / uiHeight;
    float containerRatio = (float) imageWidth / uiWidth;
    // Keeps the larger of the two ratios.
    if (!(imageRatio > containerRatio)) {
      imageRatio = containerRatio;
    }

    scaleX *= imageRatio;
    scaleY *= imageRatio;
    PerspectiveQuad quad = new PerspectiveQuad();
    quad.setTopLeft(new Point(0.5 - scaleX / 2, 0.5 - scaleY / 2));
    quad.setTopRight(new Point(0.5 + scaleX / 2, 0.5 - scaleY / 2));
    quad.setBottomRight(new Point(0.5 + scaleX / 2, 0.5 + scaleY / 2));
    quad.setBottomLeft(new Point(0.5 - scaleX / 2, 0.5 + scaleY / 2));
    // Writes the current quads to the model, not the quad built here; the caller assigns the
    // result afterwards.
    applyQuadToMask();
    return quad;
  }

  public void applyQuadToMask() {
    if (maskQuad != null) {
      getMask().setBaseTransform(maskQuad.getPoints());
    }
  }

  public PerspectiveQuad getQuad() {
    return maskQuad;
  }

  public PortraitMask getMask() {
    // Casts, so a getBase that does not return a PortraitMask throws ClassCastException.
    return (PortraitMask) getBase();
  }

  /**
   * Applies a transform gesture to the mask quad when stopIntermediate is true.
   */
  public void onTransformGesture(boolean stopIntermediate, float diffSpanX, float diffSpanY,
      float angle) {
    if (stopIntermediate) {
      maskQuad.rotateAndScale(diffSpanX, diffSpanY, angle);
    }
  }

  /**
   * Moves the mask quad by the given offsets when stopIntermediate is true.
   */
  public void onTranslateGesture(boolean stopIntermediate, float diffX, float diffY) {
    if (stopIntermediate) {
      maskQuad.moveCorner(diffX, diffY, -1);
    }
  }

  public void onPreviewOption(FilterCreater.OptionType type, int value) {
  }

  public void onIntOption(FilterCreater.OptionType type, int value) {
  }

  public abstract void loadFromJson(String json);

  public void syncQuadToMask() {
    // Overwrites the quad with the model's stored transform, so call this after swapping in a new
    // model.
    maskQuad.setPoints(getMask().getBaseTransform());
  }

  public void onStringOption(FilterCreater.OptionType type, String value) {

  }

  public boolean isFreeformAllowed() {
    return false;
  }

  public boolean isInteractive() {
    return true;
  }
}
