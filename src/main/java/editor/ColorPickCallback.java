package editor;

/**
 * Receives the color picked on the image while the editor's eyedropper is on.
 */
public interface ColorPickCallback {

    void onColorPicked(int color);
}
