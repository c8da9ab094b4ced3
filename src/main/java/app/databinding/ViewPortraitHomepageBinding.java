/*
 * Binds the view_portrait_homepage layout, whose root is a LinearLayout with six required
 * descendants: two ImageViews, a nested LinearLayout, a ScalableVideoView, a plain View and a
 * TextView. inflate creates the tree and hands it to bind. bind resolves all six by ID in order
 * and fails fast with the first missing ID's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.scalablevideo.ScalableVideoView;

public final class ViewPortraitHomepageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPortraitTool;

  /**
   * A separate LinearLayout from the root: lookups search only below the root, so the root view
   * itself cannot satisfy this ID.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ImageView portraitUpdateImage;

  @NonNull
  public final ScalableVideoView portraitUpdateVideo;

  /**
   * Typed as plain View, so any view class in the layout satisfies this lookup without a cast
   * failure.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView tvPortraitToolName;

  private ViewPortraitHomepageBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPortraitTool, @NonNull LinearLayout llParent,
      @NonNull ImageView portraitUpdateImage, @NonNull ScalableVideoView portraitUpdateVideo,
      @NonNull View separatorView, @NonNull TextView tvPortraitToolName) {
    this.rootView = rootView;
    this.imgPortraitTool = imgPortraitTool;
    this.llParent = llParent;
    this.portraitUpdateImage = portraitUpdateImage;
    this.portraitUpdateVideo = portraitUpdateVideo;
    this.separatorView = separatorView;
    this.tvPortraitToolName = tvPortraitToolName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPortraitHomepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPortraitHomepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; with attachToParent true
    // the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_portrait_homepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPortraitHomepageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_portrait_tool;
      ImageView imgPortraitTool = ViewBindings.findChildViewById(rootView, id);
      if (imgPortraitTool == null) {
        break missingId;
      }

      id = R.id.llParent;
      LinearLayout llParent = ViewBindings.findChildViewById(rootView, id);
      if (llParent == null) {
        break missingId;
      }

      id = R.id.portrait_update_image;
      ImageView portraitUpdateImage = ViewBindings.findChildViewById(rootView, id);
      if (portraitUpdateImage == null) {
        break missingId;
      }

      id = R.id.portrait_update_video;
      // The element with this ID must be a ScalableVideoView or a subclass, or this assignment
      // throws ClassCastException.
      ScalableVideoView portraitUpdateVideo = ViewBindings.findChildViewById(rootView, id);
      if (portraitUpdateVideo == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.tv_portrait_tool_name;
      TextView tvPortraitToolName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortraitToolName == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new ViewPortraitHomepageBinding((LinearLayout) rootView, imgPortraitTool, llParent,
          portraitUpdateImage, portraitUpdateVideo, separatorView, tvPortraitToolName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
