/*
 * Points at one sticker inside a Stickers set by its index. getImageUrl and getSelectedSticker
 * look that sticker up on every call, so setIndex or setStickers change their result at once.
 */
package com.lanmero.models;

import com.lanmero.view.stickers.Sticker;

import java.util.ArrayList;

public class StickerMetadata extends Metadata {

    private int index;
    private Stickers stickers;

    public StickerMetadata(int index, Stickers stickers) {
        this.index = index;
        this.stickers = stickers;
    }

    @Override
    public String getImageUrl() {
        return getSelectedSticker().getImgUrl();
    }

    public int getIndex() {
        return index;
    }

    /**
     * A negative index reads element 0, so -1 selects the first sticker. An index at or past the
     * list size throws IndexOutOfBoundsException, and a null stickers field throws
     * NullPointerException.
     */
    public Sticker getSelectedSticker() {
        ArrayList<Sticker> stickerList = stickers.getStickerList();
        return stickerList.get(this.index < 0 ? 0 : this.index);
    }

    public Stickers getStickers() {
        return stickers;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStickers(Stickers stickers) {
        this.stickers = stickers;
    }
}
