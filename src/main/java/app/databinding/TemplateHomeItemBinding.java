/*
 * Abstract data binding for a layout with seven views and one bindable Boolean; the concrete
 * subclass does the visibility updates. Both inflate methods load the same layout without a parent
 * through inflateInternal, and the first one uses the default component from DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;
import com.lanmero.view.TemplatizerRecyclerView;

public abstract class TemplateHomeItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView headerText;

  @NonNull
  public final TemplatizerRecyclerView horizontalList;

  @NonNull
  public final ImageView icNew;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout seeAllContainer;

  @NonNull
  public final ProgressBar seeAllProgressBar;

  @NonNull
  public final TextView label;

  /**
   * Written by subclasses through the abstract setVisible, which accepts null.
   */
  protected Boolean visible;

  protected TemplateHomeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headerText, TemplatizerRecyclerView horizontalList, ImageView icNew, ImageView icon,
      RelativeLayout seeAllContainer, ProgressBar seeAllProgressBar, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerText = headerText;
    this.horizontalList = horizontalList;
    this.icNew = icNew;
    this.icon = icon;
    this.seeAllContainer = seeAllContainer;
    this.seeAllProgressBar = seeAllProgressBar;
    this.label = label;
  }

  public abstract void setVisible(@Nullable Boolean visible);

  @NonNull
  public static TemplateHomeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent from DataBindingUtil, which is null if none
    // was ever set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TemplateHomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add getRoot to a container
    // itself.
    return inflateInternal(inflater, R.layout.template_home_item_layout, null, false, component);
  }
}
