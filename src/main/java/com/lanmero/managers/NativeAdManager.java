/*
 * Decides, per list position, whether an item is an ad or content: positions below totalItems use
 * their stored type from contentTypes, and later positions follow the fixed ad cadence of
 * isAdPosition.
 */
package com.lanmero.managers;

import java.util.ArrayList;

public class NativeAdManager {
    private int adInterval = 1;
    private int offset = 0;
    private int firstAdPosition = 3;
    private int totalItems;
    private ArrayList<Integer> contentTypes = new ArrayList<>();

    public NativeAdManager(int interval) {
        adInterval = interval;
    }

    public int getViewType(int position) {
        if (position < totalItems) {
            return contentTypes.get(position);
        } else {
            if (isAdPosition(position)) {
                return ContentType.AD.ordinal();
            } else {
                return ContentType.CONTENT.ordinal();
            }
        }
    }

    private boolean isAdPosition(int position) {
        // Example: with totalItems 0, firstAdPosition 3 and adInterval 1 the period is 4, so
        // positions 3, 7 and 11 are ads; adInterval 2 makes it 7, giving ads at 6 and 13.
        return (position - totalItems + 1) % (firstAdPosition * adInterval + 1) == 0;
    }

    public enum ContentType {
        AD,
        CONTENT,
        HEADER_LOGIN,
        HEADER,
        VIEW_TYPE_CAROUSEL,
        VIEW_TYPE_HORIZONTAL_SCROLL,
        HEADER_MY_PRODUCTS,
        CATEGORY
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
