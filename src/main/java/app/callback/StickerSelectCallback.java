package app.callback;

import com.lanmero.models.Stickers;

/**
 * Reports a chosen sticker group, or a selected sticker in it.
 */
public interface StickerSelectCallback {
    void onStickerChosen(Stickers stickers);

    void onStickerSelected(int index, Stickers stickers);
}
