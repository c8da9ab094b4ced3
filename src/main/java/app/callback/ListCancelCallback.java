package app.callback;

import java.util.ArrayList;

import app.attrs.FeedItem;

/**
 * Receives the images picked in the gallery, or the cancel.
 */
public interface ListCancelCallback {
    void onImagesSelected(ArrayList<FeedItem> images);

    void onCancel();
}
