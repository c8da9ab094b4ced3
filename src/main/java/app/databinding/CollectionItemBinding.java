/*
 * Declares the data-binding contract for the item_collection layout: a thumbnail and a check icon,
 * plus item, selection and visibility values that a generated subclass turns into view state when
 * it rebinds. Callers obtain an instance through inflate and push values in through the abstract
 * setters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model2.CollectionItem;

import com.lanmero.R;
import com.lanmero.view.DynamicHeightImageView;

public abstract class CollectionItemBinding extends ViewDataBinding {
  @NonNull
  public final DynamicHeightImageView thumbnail;

  @NonNull
  public final AppCompatImageView checkIcon;

  /**
   * The subclass setters assign these fields and mark them dirty, and its binding pass reads them
   * back.
   */
  protected CollectionItem item;

  protected Boolean selected;

  protected Boolean checkVisible;

  protected Boolean overlayVisible;

  protected CollectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DynamicHeightImageView thumbnail, AppCompatImageView checkIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnail = thumbnail;
    this.checkIcon = checkIcon;
  }

  public abstract void setItem(@Nullable CollectionItem item);

  public abstract void setSelected(@Nullable Boolean selected);

  public abstract void setCheckVisible(@Nullable Boolean checkVisible);

  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must place the returned root in a
    // hierarchy itself. The cast succeeds only if the layout's generated binding extends this
    // class.
    return (CollectionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_collection,
        null, false, component);
  }
}
