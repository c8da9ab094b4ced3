/*
 * Binds the remove-object dialog layout. Its ConstraintLayout root holds a background video view,
 * an image, a close icon, an inner dialog container, a progress bar, two text views and a video
 * frame. inflate takes an explicit parent and attach flag, since there is no one-argument form. It
 * adds the root to the parent itself when asked, then calls bind. bind checks eight ids in a fixed
 * order, throws a NullPointerException naming the first one not found, and on success fills every
 * field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.scalablevideo.ScalableVideoView;
import com.lanmero.view.SquareCardViewElements;

public final class RemoveObjectLayoutDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScalableVideoView bgVideoView;

  @NonNull
  public final ImageView imageView;

  /**
   * Found under the id imgCancel.
   */
  @NonNull
  public final ImageView closeIcon;

  /**
   * A ConstraintLayout nested inside the root ConstraintLayout, kept separate from rootView.
   */
  @NonNull
  public final ConstraintLayout popupDialog;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tryForFree;

  @NonNull
  public final SquareCardViewElements videoFrame;

  private RemoveObjectLayoutDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScalableVideoView bgVideoView, @NonNull ImageView imageView,
      @NonNull ImageView closeIcon, @NonNull ConstraintLayout popupDialog,
      @NonNull ProgressBar progressBar, @NonNull TextView title, @NonNull TextView tryForFree,
      @NonNull SquareCardViewElements videoFrame) {
    this.rootView = rootView;
    this.bgVideoView = bgVideoView;
    this.imageView = imageView;
    this.closeIcon = closeIcon;
    this.popupDialog = popupDialog;
    this.progressBar = progressBar;
    this.title = title;
    this.tryForFree = tryForFree;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoveObjectLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params; the inflater never attaches the root.
    View root = inflater.inflate(R.layout.remove_object_layout_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveObjectLayoutDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break skips the return and falls through to the error lines, with id naming the lookup
    // that failed.
    missingId: {
      id = R.id.bgVideoView;
      ScalableVideoView bgVideoView = ViewBindings.findChildViewById(rootView, id);
      if (bgVideoView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imgCancel;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.popupDialog;
      ConstraintLayout popupDialog = ViewBindings.findChildViewById(rootView, id);
      if (popupDialog == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.try_for_free;
      TextView tryForFree = ViewBindings.findChildViewById(rootView, id);
      if (tryForFree == null) {
        break missingId;
      }

      id = R.id.videoFrame;
      SquareCardViewElements videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type fails here with
      // ClassCastException.
      return new RemoveObjectLayoutDialogBinding((ConstraintLayout) rootView, bgVideoView,
          imageView, closeIcon, popupDialog, progressBar, title, tryForFree, videoFrame);
    }
    // Names the failing id, for example imgCancel when only the close icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
