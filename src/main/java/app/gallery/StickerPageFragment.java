/*
 * Base for one page in the sticker tab pager, which sets its position and sticker set and asks it
 * for a scroll target, null by default.
 */
package app.gallery;

import android.view.View;

import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.Stickers;

public abstract class StickerPageFragment extends ActivityFragment {
    public abstract void bindStickers(Stickers stickers);

    protected int position;

    public View getScrollTarget() {
        return null;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
