/*
 * Declares the view references and bound variables of the confirm dialog layout for data binding;
 * a concrete subclass implements the abstract setters. The twelve view fields are set once in the
 * constructor, and the nine variables live in protected fields that getTitle and getPositiveLabel
 * read directly. inflate goes through ViewDataBinding.inflateInternal with the confirm dialog
 * layout resource, so the object returned is an instance of the subclass, never of this abstract
 * type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;

import app.batch.NameInputDialog;

public abstract class ConfirmDialogBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView subtitleView;

  @NonNull
  public final AppCompatTextView positiveButton;

  /**
   * A Barrier is a ConstraintLayout helper that positions itself against the views it references;
   * it draws nothing itself.
   */
  @NonNull
  public final Barrier buttonBarrier;

  @NonNull
  public final AppCompatTextView negativeButton;

  @NonNull
  public final AppCompatEditText inputField;

  @NonNull
  public final AppCompatTextView neutralButton;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final AppCompatTextView footerView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final AppCompatTextView hintView;

  @NonNull
  public final AppCompatTextView closeView;

  protected NameInputDialog dialogData;

  protected String footerText;

  protected String inputHint;

  /**
   * Boxed Boolean, so it can also be null when no value was set.
   */
  protected Boolean cancellable;

  protected String title;

  protected String subtitle;

  protected String positiveLabel;

  protected String negativeLabel;

  protected String neutralLabel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, which sizes its table of observed
   * local fields from it.
   */
  protected ConfirmDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleView, AppCompatTextView subtitleView,
      AppCompatTextView positiveButton, Barrier buttonBarrier, AppCompatTextView negativeButton,
      AppCompatEditText inputField, AppCompatTextView neutralButton,
      LinearLayout actionContainer, AppCompatTextView footerView, LinearLayout contentContainer,
      AppCompatTextView hintView, AppCompatTextView closeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.positiveButton = positiveButton;
    this.buttonBarrier = buttonBarrier;
    this.negativeButton = negativeButton;
    this.inputField = inputField;
    this.neutralButton = neutralButton;
    this.actionContainer = actionContainer;
    this.footerView = footerView;
    this.contentContainer = contentContainer;
    this.hintView = hintView;
    this.closeView = closeView;
  }

  public abstract void setDialogData(@Nullable NameInputDialog dialogData);

  public abstract void setFooterText(@Nullable String footerText);

  public abstract void setInputHint(@Nullable String inputHint);

  public abstract void setTitle(@Nullable String title);

  /**
   * Returns the protected title field, which stays null until something assigns it.
   */
  @Nullable
  public String getTitle() {
    return title;
  }

  public abstract void setCancellable(@Nullable Boolean cancellable);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setPositiveLabel(@Nullable String positiveLabel);

  @Nullable
  public String getPositiveLabel() {
    return positiveLabel;
  }

  public abstract void setNegativeLabel(@Nullable String negativeLabel);

  public abstract void setNeutralLabel(@Nullable String neutralLabel);

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes in this package, attachToRoot is handed to the inflater
    // directly rather than attached by hand.
    return ViewDataBinding.<ConfirmDialogBinding>inflateInternal(inflater, R.layout.confirm_dialog_fragment_layout, root, attachToRoot, component);
  }
}
