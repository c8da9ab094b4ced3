package app.callback;

import com.lanmero.models.Stickers;

/**
 * Reports the sticker at a position of a group.
 */
public interface StickerCallback {
    void onStickerAt(int position, Stickers stickers);
}
