/*
 * Keeps the process-wide collage state: the ordered list of picked media, a ready flag, and a
 * small set of bitmaps resolved by string key for template placeholders. Picks go through
 * addSelected and removeSelected, which report each change on countObservable with the position,
 * the media id and a +1 or -1 delta. Lookups in the list compare media by mediaId only. The add
 * and pro icons are built once, when the first getInstance call runs the constructor, and
 * recycleBitmaps frees every held bitmap. reset drops the singleton so the next getInstance starts
 * from an empty list with freshly decoded icons.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lanmero.R;
import com.lanmero.album.MediaItem;
import com.lanmero.application.BaseApplication;
import com.lanmero.observables.LightxObservableLong;

import java.util.ArrayList;
import java.util.List;

public class CollageImageProvider {
    /**
     * Created on the first getInstance call and cleared again by reset.
     */
    private static CollageImageProvider instance;
    /**
     * modified is set by every add or remove, even a remove of an item that is not in the list;
     * ready is read only by isSelected.
     */
    private boolean ready, modified = false;
    private LightxObservableLong countObservable = new LightxObservableLong(null);
    private List<MediaItem> selectedImages = new ArrayList<>();
    /**
     * The constructor fills only the two icons; the other fields are read as they stand by the two
     * lookup methods and recycled by recycleBitmaps.
     */
    private Bitmap addIconBitmap, proIconBitmap, basicImage1, basicImage2, basicImage3, hdImage1, hdImage2, hdImage3;

    private CollageImageProvider() {
        // Decodes the raster add icon straight from resources with the application context, so it
        // does not depend on any activity.
        addIconBitmap = BitmapFactory.decodeResource(BaseApplication.getBaseApplication().getResources(),
                R.drawable.ic_frame_collage_image_icon);
        // The pro icon goes through drawableToBitmap, which draws any Drawable type, including
        // ones BitmapFactory cannot decode.
        proIconBitmap = drawableToBitmap(BaseApplication.getBaseApplication(), R.drawable.ic_pro);
    }

    public static CollageImageProvider getInstance() {
        if (instance == null) {
            instance = new CollageImageProvider();
        }
        return instance;
    }

    /**
     * Appends without a duplicate check, so the new item's position is size - 1; e.g. with two
     * items already picked, the third is reported at position 2 with delta +1.
     */
    public void addSelected(final MediaItem item) {
        modified = true;
        selectedImages.add(item);
        countObservable.setValueWithExtras(selectedImages.size() - 1, item.mediaId, 1);
    }

    /**
     * Finds the item by mediaId, not identity, and publishes a -1 change only when it was present;
     * the reported position is where the item was before removal, so later items shift down by
     * one.
     */
    public void removeSelected(final MediaItem item) {
        modified = true;
        int pos = indexOfSelected(item);
        if (pos >= 0) {
            selectedImages.remove(pos);
            countObservable.setValueWithExtras(pos, item.mediaId, -1);
        }
    }

    /**
     * Rasterizes a drawable at its intrinsic size into an ARGB_8888 bitmap; the drawable must
     * report a positive intrinsic width and height, since createBitmap rejects zero or negative
     * sizes.
     */
    public Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context,
                drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Maps a fixed set of remote collage image URLs, a default image path and two placeholder keys
     * to the held bitmaps; the default path shares the first HD slot, and unknown keys give null.
     * key must not be null, since a switch on a null String throws NullPointerException.
     */
    public Bitmap lookupBitmap(String key) {
        Bitmap bitmap;
        switch (key) {
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/001.jpg":
                bitmap = basicImage1;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/002.jpg":
                bitmap = basicImage2;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/003.jpg":
                bitmap = basicImage3;
                break;
            case "/default_img_1.jpeg":
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/001.jpg":
                bitmap = hdImage1;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/002.jpg":
                bitmap = hdImage2;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/003.jpg":
                bitmap = hdImage3;
                break;
            case "collage/defaultImg/addIcon":
                bitmap = addIconBitmap;
                break;
            case "collage/defaultImg/proIcon":
                bitmap = proIconBitmap;
                break;
            default:
                bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns the position of the first entry whose mediaId equals the item's, or -1; e.g. with
     * ids [5, 9, 12] and an item with id 9, i has reached 1 when the loop breaks. Unlike
     * isSelected, it ignores the ready flag.
     */
    public int indexOfSelected(final MediaItem item) {
        boolean found = false;
        int i = -1;
        for (MediaItem cur : getSelectedImages()) {
            i++;
            if (item.mediaId == cur.mediaId) {
                found = true;
                break;
            }
        }

        return found ? i : -1;
    }

    /**
     * True only for the six remote basic collage URLs, standard and HD; null or empty input
     * returns false before the switch is reached, so this method accepts null where lookupBitmap
     * does not.
     */
    public boolean isBasicCollageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            switch (url) {
                case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/001.jpg":
                case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/002.jpg":
                case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/003.jpg":
                case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/001.jpg":
                case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/002.jpg":
                case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/003.jpg":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Reports false whenever ready is unset, even if the item is in the list; matching is by
     * mediaId.
     */
    public boolean isSelected(final MediaItem item) {
        boolean exists = false;
        if (isReady()) {
            for (MediaItem cur : getSelectedImages()) {
                if (item.mediaId == cur.mediaId) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Recycles each held bitmap that is not already recycled, then clears the count observable.
     */
    public void recycleBitmaps() {
        if (hdImage1 != null && !hdImage1.isRecycled()) hdImage1.recycle();
        if (hdImage2 != null && !hdImage2.isRecycled()) hdImage2.recycle();
        if (hdImage3 != null && !hdImage3.isRecycled()) hdImage3.recycle();
        if (basicImage1 != null && !basicImage1.isRecycled()) basicImage1.recycle();
        if (basicImage2 != null && !basicImage2.isRecycled()) basicImage2.recycle();
        if (basicImage3 != null && !basicImage3.isRecycled()) basicImage3.recycle();
        if (addIconBitmap != null && !addIconBitmap.isRecycled()) addIconBitmap.recycle();
        if (proIconBitmap != null && !proIconBitmap.isRecycled()) proIconBitmap.recycle();
        countObservable.clear();
    }

    /**
     * Nulls the list and the static instance; the next getInstance builds a new provider, decoding
     * both icons again and starting with an empty list.
     */
    public void reset() {
        selectedImages = null;
        instance = null;
    }

    /**
     * Resolves the same keys to the same bitmaps as lookupBitmap, with null for anything else.
     */
    public Bitmap lookupBitmapByKey(String urlKey) {
        Bitmap result;
        switch (urlKey) {
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/001.jpg":
                result = basicImage1;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/002.jpg":
                result = basicImage2;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/images/image_basic_collage/003.jpg":
                result = basicImage3;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/001.jpg":
            case "/default_img_1.jpeg":
                result = hdImage1;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/002.jpg":
                result = hdImage2;
                break;
            case "https://d2v5dzhdg4zhx3.cloudfront.net/hd/images/image_basic_collage/003.jpg":
                result = hdImage3;
                break;
            case "collage/defaultImg/addIcon":
                result = addIconBitmap;
                break;
            case "collage/defaultImg/proIcon":
                result = proIconBitmap;
                break;
            default:
                result = null;
        }

        return result;
    }

    public LightxObservableLong getCountObservable() {
        return countObservable;
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass both modified and
     * countObservable.
     */
    public List<MediaItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Within these classes, only isSelected reads this flag.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

}
