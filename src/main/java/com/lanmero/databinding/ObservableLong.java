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
     * Set only through a constructor or a parcel. This class has no setter, so it never calls
     * notifyChange itself.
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

    public ObservableLong() {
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
