/*
 * Wraps the cutout dialog layout and exposes five of its child views as typed final fields, so
 * callers avoid repeated lookups. Both inflate methods end in bind, and bind can also be called
 * directly on a root view obtained elsewhere. bind looks up each child by ID in a fixed order and
 * throws on the first one it cannot find, so a returned instance always holds every view non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;
import com.lanmero.view.ScannerView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class CutoutDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GPUImageView gpuImage;

  @NonNull
  public final LinearLayout overlapFrame;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout removeBgLayout;

  @NonNull
  public final ScannerView scannerView;

  private CutoutDialogBinding(@NonNull ConstraintLayout rootView, @NonNull GPUImageView gpuImage,
      @NonNull LinearLayout overlapFrame, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout removeBgLayout, @NonNull ScannerView scannerView) {
    this.rootView = rootView;
    this.gpuImage = gpuImage;
    this.overlapFrame = overlapFrame;
    this.progressBar = progressBar;
    this.removeBgLayout = removeBgLayout;
    this.scannerView = scannerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, so the layout_ attributes
    // on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params, and attachToRoot is always false;
    // attaching is done by hand below, so attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.cutout_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutoutDialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.gpuimage;
      GPUImageView gpuImage = ViewBindings.findChildViewById(rootView, id);
      if (gpuImage == null) {
        break missingId;
      }

      id = R.id.overlap_frame;
      LinearLayout overlapFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlapFrame == null) {
        break missingId;
      }

      // The field is named progressBar but reads the ID progressBarMain, so renaming that layout
      // ID means changing this line.
      id = R.id.progressBarMain;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.removeBgLayout;
      LinearLayout removeBgLayout = ViewBindings.findChildViewById(rootView, id);
      if (removeBgLayout == null) {
        break missingId;
      }

      id = R.id.scannerView;
      ScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      return new CutoutDialogBinding((ConstraintLayout) rootView, gpuImage, overlapFrame,
          progressBar, removeBgLayout, scannerView);
    }
    // This is reached only through a break, and id still holds the ID whose lookup failed; it is
    // turned into its resource entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
