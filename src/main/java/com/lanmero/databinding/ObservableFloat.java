package com.lanmero.databinding;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.databinding.ObservableCallbacks;

/**
 * A holder class that can hold a single value and notifies when this value changes.
 */
@SuppressWarnings("unused")
public class ObservableFloat extends ObservableCallbacks implements Parcelable, Serializable {

    private float value;

    public static final Parcelable.Creator<ObservableFloat> CREATOR = new Parcelable.Creator<ObservableFloat>() {
        public ObservableFloat createFromParcel(Parcel in) {
            // Reads the single float that writeToParcel writes, so the two must keep the same type
            // and order.
            return new ObservableFloat(in.readFloat());
        }

        public ObservableFloat[] newArray(int size) {
            return new ObservableFloat[size];
        }
    };

    public ObservableFloat(float value) {
        this.value = value;
    }

    /**
     * Updates to the new value and notifies OnPropertyChangedCallback.
     *
     * @param value The new value.
     */
    public void setValue(float value) {
        // Uses float ==, so NaN never equals itself and setting NaN notifies every time, while
        // 0.0f and -0.0f count as equal and do not notify.
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }

    public ObservableFloat() {
    }

    /**
     * Returns the current value of the field.
     *
     * @return The current value.
     */
    public float getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
    }
}
