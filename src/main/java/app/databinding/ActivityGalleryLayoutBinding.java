/*
 * Binds the gallery activity layout to typed fields. inflate reads the layout resource and adds
 * the root to the parent itself when asked, then hands the root to bind. bind looks up the two
 * required children by id and wraps them together with the root, which must be a ConstraintLayout
 * or the cast fails. A missing child ends in a NullPointerException that names its resource id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class ActivityGalleryLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtonContainerScroll;

  @NonNull
  public final FrameLayout contentFrame;

  private ActivityGalleryLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtonContainerScroll,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.bottomButtonContainerScroll = bottomButtonContainerScroll;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, and nothing gets
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; the parent is passed only so the root's XML layout
    // params can be resolved against it.
    View root = inflater.inflate(R.layout.activity_gallery_layout, parent, false);
    if (attachToParent) {
      // Attaching happens by hand here, so parent must be non-null whenever attachToParent is
      // true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps past the return to the error lines below, with id still naming the view that
    // was not found; success leaves only through the return inside the block.
    missingId: {
      id = R.id.bottomButtonContainerScroll;
      LinearLayout bottomButtonContainerScroll = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonContainerScroll == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      return new ActivityGalleryLayoutBinding((ConstraintLayout) rootView,
          bottomButtonContainerScroll, contentFrame);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
