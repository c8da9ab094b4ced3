package com.lanmero.databinding;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.databinding.ObservableCallbacks;

/**
 * A holder class that can hold a single value and notifies when this value changes.
 */
@SuppressWarnings("unused")
public class ObservableInt extends ObservableCallbacks implements Parcelable, Serializable {

    private int value;

    public static final Parcelable.Creator<ObservableInt> CREATOR = new Parcelable.Creator<ObservableInt>() {
        public ObservableInt createFromParcel(Parcel in) {
            // Must read exactly what writeToParcel writes: one int and nothing else.
            return new ObservableInt(in.readInt());
        }

        public ObservableInt[] newArray(int size) {
            return new ObservableInt[size];
        }
    };

    public ObservableInt(int value) {
        this.value = value;
    }

    /**
     * Updates to the new value and notifies OnPropertyChangedCallback.
     *
     * @param value The new value.
     */
    public void setValue(int value) {
        // Only a real change notifies. Setting the current value again fires no callbacks.
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }

    public ObservableInt() {
    }

    /**
     * Returns the current value of the field.
     *
     * @return The current value.
     */
    public int getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        // Nothing but a plain int is written, so no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
