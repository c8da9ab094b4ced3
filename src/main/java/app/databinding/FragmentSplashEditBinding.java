/*
 * Binds the fragment_splash_edit layout: a RelativeLayout root and nine child views, among them a
 * SwipeRefreshRecyclerView and a ProgressBar, held in final public fields. The inflate overloads
 * create the view tree and hand its root to bind, which callers can also call directly on a tree
 * inflated elsewhere. bind resolves the child ids one after another and returns a binding only
 * when all nine are found. Otherwise it throws, naming the first id that failed, so no caller sees
 * a half-filled object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSplashEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView changeCutoutCard;

  @NonNull
  public final LinearLayout changeCutoutLayout;

  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final ImageView imgView;

  @NonNull
  public final LinearLayout llAdView;

  @NonNull
  public final ConstraintLayout llPremium;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshRecyclerView recyclerView;

  @NonNull
  public final TextView textCutout;

  private FragmentSplashEditBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView changeCutoutCard, @NonNull LinearLayout changeCutoutLayout,
      @NonNull ImageView imgAdd, @NonNull ImageView imgView, @NonNull LinearLayout llAdView,
      @NonNull ConstraintLayout llPremium, @NonNull ProgressBar progressBar,
      @NonNull SwipeRefreshRecyclerView recyclerView, @NonNull TextView textCutout) {
    this.rootView = rootView;
    this.changeCutoutCard = changeCutoutCard;
    this.changeCutoutLayout = changeCutoutLayout;
    this.imgAdd = imgAdd;
    this.imgView = imgView;
    this.llAdView = llAdView;
    this.llPremium = llPremium;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textCutout = textCutout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller adds getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout root, which is what bind expects; when
    // requested, addView does the attaching afterwards.
    View root = inflater.inflate(R.layout.fragment_splash_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashEditBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    // The labeled block lets any failed lookup jump past the return straight to the error path,
    // while id keeps the resource id that failed.
    missingId: {
      id = R.id.changeCutoutCard;
      CardView changeCutoutCard = ViewBindings.findChildViewById(rootView, id);
      if (changeCutoutCard == null) {
        break missingId;
      }

      id = R.id.changeCutoutLayout;
      LinearLayout changeCutoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeCutoutLayout == null) {
        break missingId;
      }

      id = R.id.imgAdd;
      ImageView imgAdd = ViewBindings.findChildViewById(rootView, id);
      if (imgAdd == null) {
        break missingId;
      }

      id = R.id.imgView;
      ImageView imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.llAdView;
      LinearLayout llAdView = ViewBindings.findChildViewById(rootView, id);
      if (llAdView == null) {
        break missingId;
      }

      id = R.id.llPremium;
      ConstraintLayout llPremium = ViewBindings.findChildViewById(rootView, id);
      if (llPremium == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The result type is inferred from the variable, so a view that has this id but is not a
      // SwipeRefreshRecyclerView fails here with ClassCastException instead of returning null.
      SwipeRefreshRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textCutout;
      TextView textCutout = ViewBindings.findChildViewById(rootView, id);
      if (textCutout == null) {
        break missingId;
      }

      // All nine lookups have succeeded by this point; the cast requires the layout's root element
      // to be a RelativeLayout.
      return new FragmentSplashEditBinding((RelativeLayout) rootView, changeCutoutCard,
          changeCutoutLayout, imgAdd, imgView, llAdView, llPremium, progressBar, recyclerView,
          textCutout);
    }
    // Only a break reaches this line; the message uses the resource entry name of id, for example
    // a name ending in id/textCutout when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
