/*
 * Binds an already-inflated aspect card layout: bind looks up the card view, the content frame and
 * its border under a given root, uses the root itself as the root frame, and returns an object
 * holding those references. bind is the only factory, so callers inflate the layout themselves and
 * pass its root in. A view that cannot be found ends in a NullPointerException naming its ID.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.template.view.AspectCardView;

public final class AspectCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AspectCardView aspectCardView;

  @NonNull
  public final LinearLayout rootFrame;

  @NonNull
  public final LinearLayout contentFrame;

  @NonNull
  public final View contentFrameBorder;

  private AspectCardBinding(@NonNull LinearLayout rootView,
      @NonNull AspectCardView aspectCardView, @NonNull LinearLayout rootFrame,
      @NonNull LinearLayout contentFrame, @NonNull View contentFrameBorder) {
    this.rootView = rootView;
    this.aspectCardView = aspectCardView;
    this.rootFrame = rootFrame;
    this.contentFrame = contentFrame;
    this.contentFrameBorder = contentFrameBorder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AspectCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.aspectCardView;
      AspectCardView aspectCardView = ViewBindings.findChildViewById(rootView, id);
      if (aspectCardView == null) {
        break missingId;
      }

      // The root is used as rootFrame without a lookup, so rootFrame and rootView are the same
      // object; a root that is not a LinearLayout throws ClassCastException here, before the later
      // checks run.
      LinearLayout rootFrame = (LinearLayout) rootView;

      id = R.id.content_frame;
      LinearLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.content_frame_border;
      View contentFrameBorder = ViewBindings.findChildViewById(rootView, id);
      if (contentFrameBorder == null) {
        break missingId;
      }

      return new AspectCardBinding((LinearLayout) rootView, aspectCardView, rootFrame,
          contentFrame, contentFrameBorder);
    }
    // id still holds the last ID tried, so the message names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
