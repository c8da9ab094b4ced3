/*
 * Binds an album title text view and an icon image view from the fill title item layout, whose
 * root is a LinearLayout. inflate builds the layout and passes its root to bind. bind finds both
 * children by id and throws NullPointerException naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class FillTitleItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView albumTitle;

  @NonNull
  public final AppCompatImageView iconPro;

  private FillTitleItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView albumTitle, @NonNull AppCompatImageView iconPro) {
    this.rootView = rootView;
    this.albumTitle = albumTitle;
    this.iconPro = iconPro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FillTitleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it can supply layout params without adding
    // the view. Attaching happens below only on request, so attachToParent true requires a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fill_title_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FillTitleItemBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // The title is looked up before the icon, so if both are missing the error names album_title.
    missingId: {
      id = R.id.album_title;
      AppCompatTextView albumTitle = ViewBindings.findChildViewById(rootView, id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.iconPro;
      AppCompatImageView iconPro = ViewBindings.findChildViewById(rootView, id);
      if (iconPro == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast requires the layout's top view to be a
      // LinearLayout.
      return new FillTitleItemBinding((LinearLayout) rootView, albumTitle, iconPro);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
