/*
 * Holds the settings of one gallery page: its page kind, title, position and whether its header
 * shows.
 */
package app.gallery;

import com.lanmero.activities.GalleryActivity;

public class GalleryPageParams {
    public GalleryActivity.PAGE page;
    public String title;
    private boolean enabled;
    public int position;
    public boolean showHeader;

    /**
     * The three-argument form shows the header by default; both constructors store their values
     * through init, and the fields can be read directly or through the getters.
     */
    public GalleryPageParams(GalleryActivity.PAGE page, String page_title, int position) {
        this(page, page_title, position, true);
    }

    public GalleryPageParams(GalleryActivity.PAGE page, String page_title, int position, boolean show) {
        init(page, page_title, position, show);
    }

    private void init(GalleryActivity.PAGE page, String page_title, int position, boolean show) {
        this.page = page;
        this.title = page_title;
        this.position = position;
        this.showHeader = show;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public GalleryActivity.PAGE getPage() {
        return page;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
