/*
 * Binds a seek bar and its text label from the logo batch position layout, under a
 * ConstraintLayout root. inflate either leaves the new root detached or adds it to the given
 * parent, then calls bind. bind looks up seekBar and sliderText by id and throws
 * NullPointerException naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class LogoBatchPositionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView sliderText;

  private LogoBatchPositionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSeekBar seekBar, @NonNull TextView sliderText) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.sliderText = sliderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoBatchPositionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoBatchPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that attaching depends on attachToParent alone. A true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_logo_batch_position_binding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoBatchPositionBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // seekBar is checked before sliderText, so with both absent the error names seekBar.
    missingId: {
      id = R.id.seekBar;
      // The result is cast to AppCompatSeekBar on assignment; a plain view under this id fails
      // with ClassCastException.
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.sliderText;
      TextView sliderText = ViewBindings.findChildViewById(rootView, id);
      if (sliderText == null) {
        break missingId;
      }

      // Both views were found. The root cast requires the layout's top view to be a
      // ConstraintLayout.
      return new LogoBatchPositionBinding((ConstraintLayout) rootView, seekBar, sliderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
