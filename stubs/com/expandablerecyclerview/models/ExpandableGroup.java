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

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
