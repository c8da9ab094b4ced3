/*
 * Declares the view references and bindable variables for a card item layout, as an abstract
 * ViewDataBinding whose concrete subclass supplies the binding logic. The constructor takes views
 * the subclass has already resolved and stores them in final fields. label, the three Boolean
 * flags and the click listener start null and are left for the subclass to assign and apply.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class ItemCardBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final AppCompatImageView badge;

  @NonNull
  public final AppCompatImageView overlay;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * Protected, with no setter declared here, so only subclasses and classes in this package can
   * change it.
   */
  protected String label;

  protected Boolean isHighlighted;

  protected Boolean isSelected;

  protected Boolean isEnabled;

  protected View.OnClickListener clickListener;

  protected ItemCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView thumbnail, CardView card, LinearLayout contentLayout, LinearLayout footer,
      AppCompatImageView badge, AppCompatImageView overlay, LinearLayout actionsLayout,
      TextView title, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnail = thumbnail;
    this.card = card;
    this.contentLayout = contentLayout;
    this.footer = footer;
    this.badge = badge;
    this.overlay = overlay;
    this.actionsLayout = actionsLayout;
    this.title = title;
    this.subtitle = subtitle;
  }
}
