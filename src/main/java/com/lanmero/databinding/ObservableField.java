package com.lanmero.databinding;

import java.io.Serializable;

import app.databinding.ObservableCallbacks;

/**
 * A holder class that can hold a single value and notifies when this value changes.
 *
 * @param <T> The type of the held value.
 */
@SuppressWarnings("unused")
public class ObservableField<T> extends ObservableCallbacks implements Serializable {

    private T value;

    /**
     * Updates to the new value and notifies OnPropertyChangedCallback.
     *
     * @param value The new value.
     */
    public void setValue(T value) {
        // Compares references, not equals(), so a distinct but equal object still notifies, while
        // setting the same instance, or null twice, does not.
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
    public T getValue() {
        return this.value;
    }
}
