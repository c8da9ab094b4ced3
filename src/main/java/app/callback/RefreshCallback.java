package app.callback;

/**
 * Asks for a refresh.
 */
public interface RefreshCallback {
    void onRefresh();
}
