/*
 * Binds four image views named for the bottom, left, right and top sides, taken from the template
 * nudge layout under a LinearLayout root. inflate builds the root and hands it to bind. bind finds
 * each image by id in the order bottom, left, right, top, and throws NullPointerException with the
 * resource name of the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class NudgeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgNudgeBottom;

  @NonNull
  public final ImageView imgNudgeLeft;

  @NonNull
  public final ImageView imgNudgeRight;

  @NonNull
  public final ImageView imgNudgeTop;

  private NudgeLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgNudgeBottom,
      @NonNull ImageView imgNudgeLeft, @NonNull ImageView imgNudgeRight,
      @NonNull ImageView imgNudgeTop) {
    this.rootView = rootView;
    this.imgNudgeBottom = imgNudgeBottom;
    this.imgNudgeLeft = imgNudgeLeft;
    this.imgNudgeRight = imgNudgeRight;
    this.imgNudgeTop = imgNudgeTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NudgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NudgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here. The view joins the parent below only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.template_nudge_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NudgeLayoutBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the error.
    int id;
    // The ids are checked in alphabetical field order rather than by side. With several images
    // missing, imgNudgeBottom is the one reported and the rest go unchecked.
    missingId: {
      id = R.id.imgNudgeBottom;
      // Each lookup casts to ImageView on assignment, so a non-ImageView under one of these ids
      // throws ClassCastException, not the missing-view error.
      ImageView imgNudgeBottom = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeBottom == null) {
        break missingId;
      }

      id = R.id.imgNudgeLeft;
      ImageView imgNudgeLeft = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeLeft == null) {
        break missingId;
      }

      id = R.id.imgNudgeRight;
      ImageView imgNudgeRight = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeRight == null) {
        break missingId;
      }

      id = R.id.imgNudgeTop;
      ImageView imgNudgeTop = ViewBindings.findChildViewById(rootView, id);
      if (imgNudgeTop == null) {
        break missingId;
      }

      // Arguments follow the same bottom, left, right, top order as the constructor. All four
      // share the type ImageView, so a swapped pair would compile and bind the wrong image.
      return new NudgeLayoutBinding((LinearLayout) rootView, imgNudgeBottom, imgNudgeLeft,
          imgNudgeRight, imgNudgeTop);
    }
    // id still holds the failed lookup, so the message names the missing image view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
