package app.callback;

/**
 * Reports a changed colour.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
