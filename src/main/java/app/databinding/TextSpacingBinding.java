/*
 * Binds the text spacing layout, rooted at a LinearLayout, to two pairs of label and seek bar, one
 * pair for letter spacing and one for line height. Both inflate overloads end in bind, which looks
 * up the four children by ID. bind either returns a binding with all four set or throws a
 * NullPointerException naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class TextSpacingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView letterSpacingLabel;

  /**
   * This seek bar is declared as AppCompatSeekBar and lineHeightSeekBar as a plain SeekBar. Code
   * that treats both alike should use their common type, SeekBar.
   */
  @NonNull
  public final AppCompatSeekBar letterSpacingSeekBar;

  @NonNull
  public final TextView lineHeightLabel;

  @NonNull
  public final SeekBar lineHeightSeekBar;

  private TextSpacingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView letterSpacingLabel, @NonNull AppCompatSeekBar letterSpacingSeekBar,
      @NonNull TextView lineHeightLabel, @NonNull SeekBar lineHeightSeekBar) {
    this.rootView = rootView;
    this.letterSpacingLabel = letterSpacingLabel;
    this.letterSpacingSeekBar = letterSpacingSeekBar;
    this.lineHeightLabel = lineHeightLabel;
    this.lineHeightSeekBar = lineHeightSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextSpacingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextSpacingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout's own root as the returned View. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_template_text_spacing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextSpacingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A null from any lookup breaks out with id still set to that lookup's ID. The code after the
    // block turns that ID into a resource name.
    missingId:
    {
      // The label field is filled from the ID letterSpacing, and lineHeightLabel below from
      // line_height, so the field names and IDs differ.
      id = R.id.letterSpacing;
      TextView letterSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (letterSpacingLabel == null) {
        break missingId;
      }

      id = R.id.letter_spacing_seekbar;
      AppCompatSeekBar letterSpacingSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (letterSpacingSeekBar == null) {
        break missingId;
      }

      id = R.id.line_height;
      TextView lineHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (lineHeightLabel == null) {
        break missingId;
      }

      id = R.id.line_height_seekbar;
      SeekBar lineHeightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (lineHeightSeekBar == null) {
        break missingId;
      }

      return new TextSpacingBinding((LinearLayout) rootView, letterSpacingLabel,
          letterSpacingSeekBar, lineHeightLabel, lineHeightSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
