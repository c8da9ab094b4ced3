/*
 * Expandable group of filters for a list UI. Each Filters instance is a titled group tied to one
 * FilterType and holds Filter entries, each with a label, a value and an optional position and
 * lock state. The group's list goes to the ExpandableGroup superclass, and two constructors also
 * keep it in the filters field, so both refer to the same list. Filter is Parcelable, so entries
 * can be written to an Android Parcel and rebuilt from it.
 */
package com.lanmero.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.lanmero.util.FilterCreater;

import java.util.ArrayList;

public class Filters extends ExpandableGroup<Filters.Filter> {
    private FilterCreater.FilterType filterType;
    private ArrayList<Filter> filters;
    /**
     * -1 means no entry is selected; only the six-argument constructor sets another value.
     */
    private int selectedIndex = -1;
    private boolean expanded = false;
    private String groupTitle, subtitle;


    public static class Filter implements Parcelable {
        /**
         * Android uses this to rebuild a Filter from a Parcel through the protected Parcel
         * constructor, and to create arrays of Filters.
         */
        public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel source) {
                return new Filter(source);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };
        private FilterCreater.FilterType type;
        private String label;
        private String value;
        /**
         * Stays -1 for entries built without a position; only the constructors that take an int
         * position set it.
         */
        private int position = -1;
        /**
         * No constructor or method here sets it, and it is not written to a Parcel, so it stays
         * -1.
         */
        private int secondaryIndex = -1;
        private boolean locked = false;

        public Filter(FilterCreater.FilterType type, String label, String value) {
            this.type = type;
            this.label = label;
            this.value = value;
        }

        public Filter(FilterCreater.FilterType type, String label, int position, String value) {
            this.type = type;
            this.label = label;
            this.position = position;
            this.value = value;
        }

        public Filter(FilterCreater.FilterType type, String label, String value, boolean locked) {
            this.type = type;
            this.label = label;
            this.value = value;
            this.locked = locked;
        }

        public Filter(FilterCreater.FilterType type, String label, int position, String value, boolean locked) {
            this.type = type;
            this.label = label;
            this.position = position;
            this.value = value;
            this.locked = locked;
        }

        /**
         * Reads must mirror writeToParcel in order: an int ordinal, where -1 means a null type,
         * then the label, value, position and locked. The ordinal maps back through values(), so both sides need the same enum
         * order.
         */
        protected Filter(Parcel in) {
            int tmpType = in.readInt();
            // An ordinal outside the range of the current enum's values() throws
            // ArrayIndexOutOfBoundsException here.
            this.type = tmpType == -1 ? null : FilterCreater.FilterType.values()[tmpType];
            this.label = in.readString();
            this.value = in.readString();
            this.position = in.readInt();
            // Any nonzero byte reads back as locked.
            this.locked = in.readByte() != 0;
        }

        public int getPosition() {
            return position;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public FilterCreater.FilterType getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Type, label, value, position and locked go into the Parcel. secondaryIndex keeps
            // its default on the reading side.
            dest.writeInt(this.type == null ? -1 : this.type.ordinal());
            dest.writeString(this.label);
            dest.writeString(this.value);
            dest.writeInt(this.position);
            // Stored as a single byte: 1 for true, 0 for false.
            dest.writeByte((byte) (this.locked ? 1 : 0));
        }
    }

    /**
     * Only the superclass receives the title and a new empty list here. groupTitle and filters
     * stay null, so getGroupTitle and getFilters return null for groups built this way.
     */
    public Filters(FilterCreater.FilterType filterType, String title, String subtitle) {
        super(title, new ArrayList<Filter>());
        this.filterType = filterType;
        this.subtitle = subtitle;
    }

    public Filters(FilterCreater.FilterType filterType, String groupTitle, String subtitle, ArrayList<Filter> filters) {
        // The same list object goes to the superclass and to the filters field, so a change made
        // through one is seen through the other.
        super(groupTitle, filters);
        this.filterType = filterType;
        this.groupTitle = groupTitle;
        this.subtitle = subtitle;
        this.filters = filters;
    }

    public Filters(FilterCreater.FilterType filterType, int selectedIndex, String groupTitle, String subtitle, ArrayList<Filter> filters, boolean expanded) {
        super(groupTitle, filters);
        this.filterType = filterType;
        this.groupTitle = groupTitle;
        this.subtitle = subtitle;
        this.filters = filters;
        this.selectedIndex = selectedIndex;
        this.expanded = expanded;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    /**
     * Replaces only this field; the list the superclass received in the constructor is unchanged.
     */
    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
