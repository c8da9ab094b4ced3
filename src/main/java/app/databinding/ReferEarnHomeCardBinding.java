/*
 * Binds the refer_earn_home_page_card_layout layout into final fields: a ConstraintLayout root
 * holding a plain View, two TextViews and a LottieAnimationView. Both inflate overloads produce
 * the root and delegate to bind. bind resolves the four child ids in order and throws on the first
 * one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lanmero.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReferEarnHomeCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class that carries this id satisfies the lookup.
   */
  @NonNull
  public final View bgReferEarn;

  @NonNull
  public final TextView invite;

  /**
   * The lookup in bind casts to LottieAnimationView, so a view of another class under this id
   * throws ClassCastException there.
   */
  @NonNull
  public final LottieAnimationView referEarnAnimationCard;

  @NonNull
  public final TextView txtView;

  private ReferEarnHomeCardBinding(@NonNull ConstraintLayout rootView, @NonNull View bgReferEarn,
      @NonNull TextView invite, @NonNull LottieAnimationView referEarnAnimationCard,
      @NonNull TextView txtView) {
    this.rootView = rootView;
    this.bgReferEarn = bgReferEarn;
    this.invite = invite;
    this.referEarnAnimationCard = referEarnAnimationCard;
    this.txtView = txtView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferEarnHomeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReferEarnHomeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout name differs from the class name; this line is the only place that ties the two
    // together.
    View root = inflater.inflate(R.layout.refer_earn_home_page_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReferEarnHomeCardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    // id is updated before each lookup, so on a break it identifies the first of the four views
    // that was not found.
    missingId: {
      id = R.id.bg_refer_earn;
      View bgReferEarn = ViewBindings.findChildViewById(rootView, id);
      if (bgReferEarn == null) {
        break missingId;
      }

      id = R.id.invite;
      TextView invite = ViewBindings.findChildViewById(rootView, id);
      if (invite == null) {
        break missingId;
      }

      id = R.id.refer_earn_animation_card;
      LottieAnimationView referEarnAnimationCard = ViewBindings.findChildViewById(rootView, id);
      if (referEarnAnimationCard == null) {
        break missingId;
      }

      id = R.id.txtView;
      TextView txtView = ViewBindings.findChildViewById(rootView, id);
      if (txtView == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout.
      return new ReferEarnHomeCardBinding((ConstraintLayout) rootView, bgReferEarn, invite,
          referEarnAnimationCard, txtView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
