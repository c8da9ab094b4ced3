/*
 * Binds the premium home layout: a LinearLayout root holding a close image, a content LinearLayout
 * and two TextViews. inflate builds the layout and hands its root to bind. bind finds each child
 * by id and throws a NullPointerException naming the first id it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class PremiumHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under R.id.imgCross.
   */
  @NonNull
  public final AppCompatImageView crossImage;

  /**
   * Looked up under R.id.llLayout.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Looked up under R.id.subtext; the title below comes from R.id.text.
   */
  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private PremiumHomeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView crossImage, @NonNull LinearLayout contentLayout,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.crossImage = crossImage;
    this.contentLayout = contentLayout;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added by hand, so bind always receives the layout root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_premium_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by resource name.
    int id;
    missingId: {
      // Example: if imgCross is present but llLayout is absent, id holds R.id.llLayout when the
      // block exits, so that name is reported and the last two lookups are skipped.
      id = R.id.imgCross;
      AppCompatImageView crossImage = ViewBindings.findChildViewById(rootView, id);
      if (crossImage == null) {
        break missingId;
      }

      id = R.id.llLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.subtext;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.text;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new PremiumHomeBinding((LinearLayout) rootView, crossImage, contentLayout, subtitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
