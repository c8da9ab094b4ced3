package app.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.constants.UrlConstants;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.InAppNotificationData;
import com.lanmero.models.Stickers;
import com.lanmero.view.stickers.StickersList;

import java.util.Locale;

/**
 * Loads sticker, overlay and pattern lists of a store category, and the in-app notifications,
 * and names the store of each content type.
 */
public class StickerLoader {

    private StickerLoader() {
    }

    /**
     * Fetches one page (50 lists from start) of the sticker lists of a category; the listener
     * receives a StickersList. With fromCache a cached answer may be used.
     */
    public static void fetchStickers(int categoryId, int start, Response.Listener listener,
                                     Response.ErrorListener errorListener, boolean fromCache) {
        String url = UrlConstants.CATEGORY_PRODUCTS_URL.replace("<categoryId>", String.valueOf(categoryId))
                .replace("<start>", String.valueOf(start));
        FeedConfig config = new FeedConfig<>(url, StickersList.class, listener, errorListener);
        config.setFromCache(fromCache);
        config.setShouldCache(true);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * Fetches the in-app notifications; the listener receives an InAppNotificationData. The answer
     * is never cached.
     */
    public static void fetchNotifications(Response.Listener listener, Response.ErrorListener errorListener,
                                          boolean fromCache) {
        FeedConfig config = new FeedConfig<>(UrlConstants.BASE_URL + "central/inAppNotifications",
                InAppNotificationData.class, listener, errorListener);
        config.setFromCache(fromCache);
        config.setShouldCache(false);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

    /**
     * The store title of a content type: Stickers, Backdrop, or Store for the others.
     */
    public static String getTitle(Context context, UrlTypes.TYPE type) {
        if (type == UrlTypes.TYPE.sticker) {
            return context.getString(R.string.ga_stickers);
        } else if (type == UrlTypes.TYPE.backdrop) {
            return context.getString(R.string.ga_backdrop);
        }
        return context.getString(R.string.store);
    }

    /**
     * The type name with a capital first letter, as used in screen names (sticker gives
     * "Sticker").
     */
    public static String getTypeName(Context context, UrlTypes.TYPE type) {
        String name = type.name();
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    /**
     * The entry that stands for the whole category of a content type: its id is the category id
     * and its name the type name.
     */
    public static Stickers getParentSticker(UrlTypes.TYPE type) {
        return new Stickers(type.getType(), type.name(), -1);
    }
}
