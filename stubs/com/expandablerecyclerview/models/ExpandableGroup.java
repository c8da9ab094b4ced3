/*
 * Stand-in for ExpandableGroup of thoughtbot's expandable-recycler-view (here under
 * com.expandablerecyclerview), which the registry does not serve: a titled list of child items.
 */
package com.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /** The count of the items getItems gives (a group may give its own list). */
    public int getItemCount() {
        List<T> groupItems = getItems();
        return groupItems == null ? 0 : groupItems.size();
    }
}
