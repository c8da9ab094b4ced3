/*
 * Extends the mask panel with a second quad for an overlay image, stored in the model's overlay
 * transform next to the mask's base transform. Each gesture moves one quad. When stopIntermediate
 * is true, the mask quad moves. When it is false and the panel is interactive, the overlay quad
 * moves. Apply and sync cover both quads. The panel can also size either quad to an image and
 * container, and copies overlay image details and opacity into the model.
 */
package app.filters;

import app.attrs.PerspectiveQuad;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.util.FilterCreater;

public abstract class OverlayFilterPanel extends MaskFilterPanel {

  private PerspectiveQuad overlayQuad = new PerspectiveQuad();

  // The overlay quad follows gestures that the mask quad ignores.
  @Override
  public void onTransformGesture(boolean stopIntermediate, float scale, float angle, float centroidAngle) {
    super.onTransformGesture(stopIntermediate, scale, angle, centroidAngle);
    // A panel that is not interactive ignores these gestures, so only the stopIntermediate path
    // moves anything.
    if (!stopIntermediate && isInteractive()) {
      overlayQuad.rotateAndScale(scale, angle, centroidAngle);
    }
  }

  @Override
  public void onTranslateGesture(boolean stopIntermediate, float x, float y) {
    super.onTranslateGesture(stopIntermediate, x, y);
    if (!stopIntermediate && isInteractive()) {
      overlayQuad.moveCorner(x, y, -1);
    }
  }

  @Override
  public void applyQuadToMask() {
    super.applyQuadToMask();
    if (overlayQuad != null) {
      // Written after the mask transform, so the model gets both quads in one call.
      getBase().setOverlayTransform(overlayQuad.getPoints());
    }
  }

  @Override
  public void onIntOption(FilterCreater.OptionType type, int value) {
    super.onIntOption(type, value);
    switch (type) {
      case OPACITY:
        // Opacity goes straight into the overlay model after the parent's empty hook.
        getBase().setOpacity(value);
        break;
    }
  }

  @Override
  public void syncQuadToMask() {
    super.syncQuadToMask();
    overlayQuad.setPoints(getBase().getOverlayTransform());
  }

  public void setOverlayBounds(int overlayImageWidth, int overlayImageHeight,
      int containerWidth,
      int containerHeight, boolean isCenterfit) {
    // computeQuad writes the old quads to the model before returning. Without center fit, the new
    // overlay quad is stored only at the next applyQuadToMask.
    overlayQuad = computeQuad(overlayImageWidth, overlayImageHeight,
        containerWidth,
        containerHeight, isCenterfit);
    // With center fit, both quads are then written to the model and reloaded from it.
    if (isCenterfit) {
      applyQuadToMask();
      syncQuadToMask();
    }
  }

  public void applyOverlayParams(String overlayImageUri, String url, String id,
      boolean isGallery,
      boolean isTransparentMode) {
    // The url argument is stored as the parent id and id as the child id.
    getBase().setGallery(isGallery);
    getBase().setOverlayImageUri(overlayImageUri);
    getBase().setParentId(url);
    getBase().setChildId(id);
    getBase().setTransparentMode(isTransparentMode);
  }

  @Override
  public boolean isFreeformAllowed() {
    return true;
  }

  public void setQuadBounds(int overlayImageWidth, int overlayImageHeight,
      int containerWidth,
      int containerHeight, boolean isCenterfit) {
    // The new mask quad is not written to the model here; call applyQuadToMask to store it.
    maskQuad =
        computeQuad(overlayImageWidth, overlayImageHeight, containerWidth,
            containerHeight, isCenterfit);
  }

  public PerspectiveQuad getOverlayQuad() {
    return overlayQuad;
  }

  @Override
  public abstract Overlay getBase();

  public void setBlendMode(FilterCreater.BlendModes blendMode) {
    getBase().setBlendMode(blendMode);
  }
}
