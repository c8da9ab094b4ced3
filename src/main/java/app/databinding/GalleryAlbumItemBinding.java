/*
 * Wraps the gallery_album_fragment_item layout, whose one required child is the photosList
 * RecyclerView; inflate builds the tree and bind looks the list up, throwing with the resource
 * name if it is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

public final class GalleryAlbumItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView photosList;

  private GalleryAlbumItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView photosList) {
    this.rootView = rootView;
    this.photosList = photosList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource inflated here is gallery_album_fragment_item, whose name does not match
    // the class name; this ID alone decides which XML is used.
    View root = inflater.inflate(R.layout.gallery_album_fragment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryAlbumItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photosList;
      RecyclerView photosList = ViewBindings.findChildViewById(rootView, id);
      if (photosList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException; the list
      // itself is searched for beneath the root.
      return new GalleryAlbumItemBinding((ConstraintLayout) rootView, photosList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
