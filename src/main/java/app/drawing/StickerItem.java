/*
 * Holds a sticker's visibility flag, a copied bitmap and a list of PathData entries. The list is
 * created on demand, so getItems never returns null, and addItems appends to whatever is already
 * there.
 */
package app.drawing;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import com.lanmero.util.Utils;

public class StickerItem {

    private boolean visible;
    private Bitmap bitmap;

    private List<PathData> items;

    public List<PathData> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void addItems(List<PathData> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        // A null argument throws from addAll, and entries already in the list are kept, duplicates
        // included.
        this.items.addAll(items);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Keeps whatever Utils.copyBitmap returns for the given bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = Utils.copyBitmap(bitmap);
    }
}
