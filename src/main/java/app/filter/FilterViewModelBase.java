/*
 * Base class for filter view models. It keeps an observable enabled flag and reports any change to
 * it as a change of the whole model, so data-bound views refresh. Subclasses supply the Base model
 * and the option type.
 */
package app.filter;

import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;

import com.lanmero.databinding.ObservableBoolean;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

public abstract class FilterViewModelBase extends BaseObservable {

   public abstract Base getBase();

   public abstract FilterCreater.OptionType getOptionType();

   private ObservableBoolean enabled = new ObservableBoolean();

   public FilterViewModelBase() {

      // Any property change on the flag triggers notifyChange on this model.
      this.enabled.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
         @Override
         public void onPropertyChanged(Observable sender, int propertyId) {
             FilterViewModelBase.this.notifyChange();
         }
      });
   }

   /**
    * Also marks the Base as initialized or not; this step is skipped while getBase returns null.
    */
   public void setEnabled(boolean enabled) {
      this.enabled.setValue(enabled);
      if (getBase() != null) {
         getBase().setInitialized(enabled);
      }
   }

   /**
    * The flag last given to setEnabled.
    */
   public boolean isActive() {
      return enabled.getValue();
   }
}
