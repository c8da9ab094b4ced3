/*
 * Expandable group of stickers that also carries the response hash, cache flag and timestamp
 * fields used by the response models. The list given to the constructor goes to the superclass. A
 * second reference, set through updateStickers, backs the count and the getter here.
 */
package com.lanmero.models;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.google.gson.annotations.SerializedName;
import com.lanmero.view.stickers.Sticker;

import java.util.List;

public class StickerBase extends ExpandableGroup<Sticker> {

    private static final long serialVersionUID = 1L;
    @SerializedName("responseHash")
    private String responseHash;
    private boolean fromCache = false;
    private long timestamp = 0;

    public StickerBase(String title, List<Sticker> items) {
        super(title, items);
    }

    /**
     * The group's own copy of its stickers, which subclasses keep in step with their list.
     */
    private List<Sticker> stickerItems;

    /**
     * Stores the reference as given, not a copy, so later changes to the caller's list show in
     * getStickers and getStickerCount.
     */
    public void updateStickers(List<Sticker> stickers) {
        this.stickerItems = stickers;
    }

    /**
     * Returns 0 until updateStickers has been called with a non-null list.
     */
    public int getStickerCount() {
        return stickerItems == null ? 0 : stickerItems.size();
    }

    public List<Sticker> getStickers() {
        return stickerItems;
    }

}
