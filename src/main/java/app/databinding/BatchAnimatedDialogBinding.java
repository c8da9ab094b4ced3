/*
 * Declares the data-binding contract for the batch animated dialog layout. It holds eight view
 * references that are fixed at construction, and three bindable values in protected fields. A
 * subclass implements the abstract setters to store each value and schedule a rebind. The static
 * inflate methods build the dialog through ViewDataBinding.inflateInternal, and the shorter
 * overload only supplies DataBindingUtil's default component. Callers obtain an instance from
 * inflate and then call the setters; the subclass decides which views each value reaches.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.batch.BatchEditFragment;
import com.lanmero.R;

public abstract class BatchAnimatedDialogBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView batchScreen1;

  @NonNull
  public final AppCompatImageView batchScreen2;

  @NonNull
  public final AppCompatImageView batchScreen3;

  @NonNull
  public final CardView cardVideoView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final AppCompatTextView descriptionView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View view1;

  /**
   * These three fields back the abstract setters. They are protected so a subclass can read them
   * while it binds views or handles clicks.
   */
  protected String primaryText;

  protected String secondaryText;

  protected BatchEditFragment model;

  /**
   * _localFieldCount is passed straight to ViewDataBinding. The views must already be found and
   * cast by the caller, because this constructor only stores them.
   */
  protected BatchAnimatedDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView batchScreen1, AppCompatImageView batchScreen2,
      AppCompatImageView batchScreen3, CardView cardVideoView, TextView titleView,
      AppCompatTextView descriptionView, LinearLayout contentLayout, View view1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batchScreen1 = batchScreen1;
    this.batchScreen2 = batchScreen2;
    this.batchScreen3 = batchScreen3;
    this.cardVideoView = cardVideoView;
    this.titleView = titleView;
    this.descriptionView = descriptionView;
    this.contentLayout = contentLayout;
    this.view1 = view1;
  }

  /**
   * The setters accept null, so an implementation has to tolerate a missing text or model.
   */
  public abstract void setPrimaryText(@Nullable String primaryText);

  public abstract void setSecondaryText(@Nullable String secondaryText);

  public abstract void setModel(@Nullable BatchEditFragment model);

  @NonNull
  public static BatchAnimatedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil's default component is whatever component has been set globally, so bindings
    // created here use it (or none).
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BatchAnimatedDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged, so attaching follows LayoutInflater's
    // rules for the dialog layout.
    return inflateInternal(inflater, R.layout.fragment_batch_animated_dialog, root, attachToRoot, component);
  }
}
