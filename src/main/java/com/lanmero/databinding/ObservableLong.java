package com.lanmero.databinding;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.databinding.ObservableCallbacks;

/**
 * A parcelable holder of a single long value.
 */
@SuppressWarnings("unused")
public class ObservableLong extends ObservableCallbacks implements Parcelable, Serializable {

    /**
     * Set through a constructor, a parcel or setValue; only setValue calls notifyChange.
     */
    private long value;

    public static final Parcelable.Creator<ObservableLong> CREATOR = new Parcelable.Creator<ObservableLong>() {
        public ObservableLong createFromParcel(Parcel in) {
            // Pairs with the single writeLong in writeToParcel.
            return new ObservableLong(in.readLong());
        }

        public ObservableLong[] newArray(int size) {
            return new ObservableLong[size];
        }
    };

    public ObservableLong(long value) {
        this.value = value;
    }

    /**
     * Updates to the new value and notifies OnPropertyChangedCallback.
     *
     * @param value The new value.
     */
    public void setValue(long value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }

    public ObservableLong() {
    }

    /**
     * Returns the current value of the field.
     *
     * @return The current value.
     */
    public long getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(value);
    }
}
