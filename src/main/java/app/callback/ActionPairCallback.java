package app.callback;

/**
 * Receives the two actions of a two-button panel.
 */
public interface ActionPairCallback {
    void onFirstAction();

    void onSecondAction();
}
