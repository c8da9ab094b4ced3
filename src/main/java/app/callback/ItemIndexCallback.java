package app.callback;

/**
 * Reports the index of an item.
 */
public interface ItemIndexCallback {
    void onItemIndex(int index);
}
