/*
 * Implements Observable with a PropertyChangeRegistry that is created on the first added listener.
 * Both notify methods do nothing until a listener exists.
 */
package app.databinding;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

public class ObservableCallbacks implements Observable {
	/**
	 * transient leaves the registry out of Java serialization, so a deserialized object has no
	 * listeners until the next add creates a new registry.
	 */
	private transient PropertyChangeRegistry callbacks;

	@Override
	public synchronized void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
		if (callbacks == null) {
			callbacks = new PropertyChangeRegistry();
		}
		callbacks.add(callback);
	}

	public void clearCallbacks() {
		if (callbacks != null) {
			callbacks.clear();
		}
	}

	public synchronized void notifyChange() {
		if (callbacks != null) {
			// Field ID 0 tells listeners that any property may have changed.
			callbacks.notifyCallbacks(this, 0, null);
		}
	}

	public void notifyPropertyChanged(int fieldId) {
		if (callbacks != null) {
			callbacks.notifyCallbacks(this, fieldId, null);
		}
	}

	@Override
	public synchronized void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
		if (callbacks != null) {
			callbacks.remove(callback);
		}
	}
}
