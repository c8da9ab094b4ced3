package app.callback;

/**
 * Reports a picked colour.
 */
public interface PositionCallback {
    void onPosition(int color);
}
