package com.lanmero.databinding;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.databinding.ObservableCallbacks;

/**
 * A holder class that can hold a single value and notifies when this value changes.
 */
@SuppressWarnings("unused")
public class ObservableBoolean extends ObservableCallbacks implements Parcelable, Serializable {

    private boolean value;

    public static final Parcelable.Creator<ObservableBoolean> CREATOR = new Parcelable.Creator<ObservableBoolean>() {
        public ObservableBoolean createFromParcel(Parcel in) {
            // Must read exactly what writeToParcel writes: one int holding 0 or 1.
            return new ObservableBoolean(in.readInt() == 1);
        }

        public ObservableBoolean[] newArray(int size) {
            return new ObservableBoolean[size];
        }
    };

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public ObservableBoolean() {
    }

    /**
     * Updates to the new value and notifies OnPropertyChangedCallback.
     *
     * @param value The new value.
     */
    public void setValue(boolean value) {
        // Only a real change notifies. Setting the current value again fires no callbacks.
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }

    /**
     * Returns the current value of the field.
     *
     * @return The current value.
     */
    public boolean getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value ? 1 : 0);
    }
}
