/*
 * View binding for the fragment_splash_home layout, with a RelativeLayout root and thirteen
 * required child views. Inflation always goes through bind, which looks up each child by id in a
 * fixed order and builds the binding only if all of them are found. If one is missing, bind stops
 * at that view and throws a NullPointerException naming its resource id. The binding holds the
 * views in final fields and does no further work on them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.BottomTextImageButton;

public final class FragmentSplashHomeBinding implements ViewBinding {
  /**
   * bind casts the given root to RelativeLayout, so passing a view of another type fails with
   * ClassCastException before the binding is created.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomButtonContainer;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final BottomTextImageButton cardBatch;

  @NonNull
  public final BottomTextImageButton cardEdit;

  @NonNull
  public final BottomTextImageButton cardProject;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView imgLeftMenu;

  @NonNull
  public final AppCompatImageView imgPro;

  @NonNull
  public final AppCompatTextView imgProText;

  @NonNull
  public final LinearLayout proContainer;

  @NonNull
  public final View shadowGradient;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final TextView tvBatchEdit;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after every
   * lookup has succeeded.
   */
  private FragmentSplashHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomButtonContainer, @NonNull ConstraintLayout bottomLayout,
      @NonNull BottomTextImageButton cardBatch, @NonNull BottomTextImageButton cardEdit,
      @NonNull BottomTextImageButton cardProject, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView imgLeftMenu, @NonNull AppCompatImageView imgPro,
      @NonNull AppCompatTextView imgProText, @NonNull LinearLayout proContainer,
      @NonNull View shadowGradient, @NonNull ConstraintLayout topLayout,
      @NonNull TextView tvBatchEdit) {
    this.rootView = rootView;
    this.bottomButtonContainer = bottomButtonContainer;
    this.bottomLayout = bottomLayout;
    this.cardBatch = cardBatch;
    this.cardEdit = cardEdit;
    this.cardProject = cardProject;
    this.fragmentContainer = fragmentContainer;
    this.imgLeftMenu = imgLeftMenu;
    this.imgPro = imgPro;
    this.imgProText = imgProText;
    this.proContainer = proContainer;
    this.shadowGradient = shadowGradient;
    this.topLayout = topLayout;
    this.tvBatchEdit = tvBatchEdit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent; the root's layout_ attributes then get no parent
   * layout parameters.
   */
  @NonNull
  public static FragmentSplashHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than the
    // parent, which bind needs; attaching, if asked, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_splash_home, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashHomeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that
    // failed.
    int id;
    // A labeled block stands in for early returns: any failed lookup breaks out to the throw
    // below, and only a full pass reaches the return inside.
    missingId: {
      id = R.id.bottomButtonContainer;
      // ViewBindings.findChildViewById searches the views under rootView, and the result is
      // assigned straight to the field's type.
      LinearLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonContainer == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cardBatch;
      BottomTextImageButton cardBatch = ViewBindings.findChildViewById(rootView, id);
      if (cardBatch == null) {
        break missingId;
      }

      id = R.id.cardEdit;
      BottomTextImageButton cardEdit = ViewBindings.findChildViewById(rootView, id);
      if (cardEdit == null) {
        break missingId;
      }

      id = R.id.cardProject;
      BottomTextImageButton cardProject = ViewBindings.findChildViewById(rootView, id);
      if (cardProject == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imgLeftMenu;
      ImageView imgLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (imgLeftMenu == null) {
        break missingId;
      }

      id = R.id.imgPro;
      AppCompatImageView imgPro = ViewBindings.findChildViewById(rootView, id);
      if (imgPro == null) {
        break missingId;
      }

      id = R.id.imgProText;
      AppCompatTextView imgProText = ViewBindings.findChildViewById(rootView, id);
      if (imgProText == null) {
        break missingId;
      }

      // Resource ids in snake_case map to camelCase fields, so pro_container becomes proContainer
      // and top_layout becomes topLayout.
      id = R.id.pro_container;
      LinearLayout proContainer = ViewBindings.findChildViewById(rootView, id);
      if (proContainer == null) {
        break missingId;
      }

      id = R.id.shadowGradient;
      View shadowGradient = ViewBindings.findChildViewById(rootView, id);
      if (shadowGradient == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvBatchEdit;
      TextView tvBatchEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchEdit == null) {
        break missingId;
      }

      return new FragmentSplashHomeBinding((RelativeLayout) rootView, bottomButtonContainer,
          bottomLayout, cardBatch, cardEdit, cardProject, fragmentContainer, imgLeftMenu, imgPro,
          imgProText, proContainer, shadowGradient, topLayout, tvBatchEdit);
    }
    // getResourceName gives the full "package:id/name" form, so a missing cardEdit gives a message
    // ending in ":id/cardEdit".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is treated as a hard error, not a null field, which keeps every public field
    // non-null once bind returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
