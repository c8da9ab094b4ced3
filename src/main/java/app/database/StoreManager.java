/*
 * Holds one StoreDao bound to the application context and forwards collection and sticker calls to
 * it. loadCollectionsAsync reads the collections on a new background thread. It then posts the
 * resulting list to the main looper, so the listener runs on the UI thread.
 */
package app.database;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.lanmero.application.BaseApplication;
import com.lanmero.view.stickers.Stickers;

import app.model2.CollectionItem;

import java.util.ArrayList;

public class StoreManager {

    private static StoreManager instance;
    private StoreDao dao;

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static StoreManager getInstance() {
        if (instance == null)
            instance = new StoreManager();
        return instance;
    }

    private StoreManager() {
        dao = new StoreDao(BaseApplication.getBaseApplication());
    }

    public void loadCollectionsAsync(final Response.Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CollectionItem> items = getCollections();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(items);
                    }
                });
            }
        }).start();
    }

    public void deleteCollection(CollectionItem item) {
        dao.deleteCollection(item);
    }

    public ArrayList<CollectionItem> getCollections() {
        return dao.getCollections();
    }

    public boolean saveSticker(Stickers value) {
        // The sticker's primary category id becomes the row's type, so the same product under two
        // categories gives two store rows.
        return dao.saveSticker(value, value.getPrimaryCategoryId());
    }
}
