/*
 * Typed holder for the blend layout's views, built either by inflating that layout without a
 * parent or by binding an already inflated root. bind looks up each required view by id in a fixed
 * order and stops at the first one not found, throwing a NullPointerException that names it. A
 * binding therefore exists only when all seven children were found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

/**
 * Holds the views of layout blend (the portrait blend panel). layoutSlider is an included slider
 * row exposed as its own binding.
 */
public final class BlendBinding implements ViewBinding {
  /**
   * The layout's root, cast to LinearLayout in bind and handed back by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout blendHeader;

  @NonNull
  public final TextView blendName;

  @NonNull
  public final LinearLayout blendPanel;

  /**
   * Built by NormalSliderBinding.bind from the view found under layoutSlider.
   */
  @NonNull
  public final NormalSliderBinding layoutSlider;

  @NonNull
  public final RecyclerView overlayList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView titleList;

  private BlendBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout blendHeader,
      @NonNull TextView blendName, @NonNull LinearLayout blendPanel,
      @NonNull NormalSliderBinding layoutSlider, @NonNull RecyclerView overlayList,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView titleList) {
    this.rootView = rootView;
    this.blendHeader = blendHeader;
    this.blendName = blendName;
    this.blendPanel = blendPanel;
    this.layoutSlider = layoutSlider;
    this.overlayList = overlayList;
    this.progressBar = progressBar;
    this.titleList = titleList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlendBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent with attachToRoot false leaves the root detached, so the caller must add it
    // to a container itself.
    return bind(inflater.inflate(R.layout.blend, null, false));
  }

  @NonNull
  public static BlendBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the missing view for the
    // error message.
    int id;
    // Labeled block: each failed lookup breaks out to the throw below instead of returning.
    missingId: {
      id = R.id.blendHeader;
      LinearLayout blendHeader = ViewBindings.findChildViewById(rootView, id);
      if (blendHeader == null) {
        break missingId;
      }
      id = R.id.blendName;
      TextView blendName = ViewBindings.findChildViewById(rootView, id);
      if (blendName == null) {
        break missingId;
      }
      id = R.id.blendPanel;
      LinearLayout blendPanel = ViewBindings.findChildViewById(rootView, id);
      if (blendPanel == null) {
        break missingId;
      }
      id = R.id.layoutSlider;
      View layoutSlider = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlider == null) {
        break missingId;
      }
      // The slider binding is made as soon as its view is found, before the remaining lookups run.
      NormalSliderBinding binding_layoutSlider = NormalSliderBinding.bind(layoutSlider);
      id = R.id.overlayList;
      RecyclerView overlayList = ViewBindings.findChildViewById(rootView, id);
      if (overlayList == null) {
        break missingId;
      }
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.titleList;
      RecyclerView titleList = ViewBindings.findChildViewById(rootView, id);
      if (titleList == null) {
        break missingId;
      }
      // Reached only when every lookup succeeded; the cast assumes the layout's root is a
      // LinearLayout.
      return new BlendBinding((LinearLayout) rootView, blendHeader, blendName, blendPanel,
          binding_layoutSlider, overlayList, progressBar, titleList);
    }
    // Turns the numeric id into its resource name so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
