/*
 * Builds query URLs and hands each one, with the caller's listeners and Categories.class, to the
 * shared FeedImageLoader as a FeedConfig. Results reach the caller only through those listeners.
 */
package app.core;

import android.net.Uri;

import com.android.volley.Response;
import com.lanmero.constants.UrlConstants;
import com.lanmero.feed.FeedConfig;
import com.lanmero.feed.FeedImageLoader;
import com.lanmero.models.Categories;

/**
 * Lazily created singleton that builds Pixabay-style search URLs on the backend's api/ endpoint. Both requests ask for 100 popular
 * photos per page with safesearch on, and cache results for 4 hours.
 */
public class PixabayFeed {

    private static PixabayFeed instance;

    public static PixabayFeed getInstance() {
        if (instance == null) {
            instance = new PixabayFeed();
        }
        return instance;
    }

    /**
     * Always asks for page 1 with trending=true and no search term.
     */
    public void loadTrending(Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        String url = UrlConstants.BASE_URL + "api/" + "?key=" + "YOUR_PIXABAY_API_KEY" +
                "&image_type=" + "photo" + "&order=" + "popular" + "&response_group=" +
                "high_resolution" + "&trending=" + "true" + "&page=" + "1" + "&per_page=" +
                100 + "&safesearch=" + "true";

        FeedConfig<Object> config = new FeedConfig<>(
                url,
                Categories.class,
                listener,
                errorListener
        );

        config.setCacheMinutes(4 * 60);
        FeedImageLoader.getInstance().enqueueRequest(config);

    }


    /**
     * category is URL-encoded so spaces or & can't split the query string; page is inserted as
     * given, with no range check.
     */
    public void loadCategory(String category, int page, Response.Listener<Object> listener, Response.ErrorListener errorListener) {

        String url = UrlConstants.BASE_URL + "api/" + "?key=" + "YOUR_PIXABAY_API_KEY" +
                "&order=" + "popular" + "&image_type=" + "photo" + "&response_group=" +
                "high_resolution" + "&q=" + "<category>" + "&page=" + "<page>" + "&per_page=" + 100 +
                "&safesearch=" + "true";

        // The URL-encoded category and the page replace the placeholders.
        FeedConfig<Object> config = new FeedConfig<>(
                url.replace("<category>",
                        Uri.encode(category)).replace("<page>", String.valueOf(page)),
                Categories.class,
                listener,
                errorListener);

        config.setCacheMinutes(4 * 60);
        FeedImageLoader.getInstance().enqueueRequest(config);
    }

}
