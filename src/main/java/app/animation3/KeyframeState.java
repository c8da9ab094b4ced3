/*
 * Holds one frame's transform values as mutable floats behind plain getters and setters. Defaults
 * are scale 1, alpha 1, and zero offset and rotation. copy gives a field-by-field duplicate, so a
 * frame can be changed without touching the one it came from.
 */
package app.animation3;

/**
 * One animation frame of a draw item. Offsets are fractions of the item width (x) and height (y);
 * clip factors are fractions kept from the opposite edge, so 1 on every side shows the whole item.
 */
public class KeyframeState {
    private float scale = 1f;
    /**
     * width and height default to 0, unlike scale and alpha, and nothing here ties them to scale.
     */
    private float width;
    private float height;
    private float alpha = 1f;
    private float offsetX;
    private float offsetY;
    private float rotation;
    private float clipLeft = 1f;
    private float clipTop = 1f;
    private float clipRight = 1f;
    private float clipBottom = 1f;

    /**
     * All eleven fields are primitive floats, so the copy shares nothing with the original. A
     * field added to the class must be added here too, or copies will reset it to its default.
     */
    public KeyframeState copy() {
        KeyframeState state = new KeyframeState();
        state.scale = scale;
        state.width = width;
        state.height = height;
        state.alpha = alpha;
        state.offsetX = offsetX;
        state.offsetY = offsetY;
        state.rotation = rotation;
        state.clipLeft = clipLeft;
        state.clipTop = clipTop;
        state.clipRight = clipRight;
        state.clipBottom = clipBottom;
        return state;
    }

    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public float getOffsetX() { return offsetX; }
    public void setOffsetX(float offsetX) { this.offsetX = offsetX; }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getClipLeft() { return clipLeft; }
    public void setClipLeft(float clipLeft) { this.clipLeft = clipLeft; }
    public float getClipTop() { return clipTop; }
    public void setClipTop(float clipTop) { this.clipTop = clipTop; }
    public float getClipRight() { return clipRight; }
    public void setClipRight(float clipRight) { this.clipRight = clipRight; }
    public float getClipBottom() { return clipBottom; }
    public void setClipBottom(float clipBottom) { this.clipBottom = clipBottom; }
}
