/*
 * Inflates or wraps the resize panel layout and hands out typed references to its two lists and
 * its close button. Both inflate overloads end in bind, which finds each child under the root and
 * throws if any is absent, so a returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmero.R;

/**
 * Binding for resize_layout (the template editor's resize panel): a close button over the
 * category and size lists.
 */
public final class ResizeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecyclerView itemList;

  private ResizeLayoutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView categoryList,
      @NonNull ImageView closeButton, @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.closeButton = closeButton;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResizeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params from, so the root's
    // layout_ attributes from the XML are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResizeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than the
    // parent, which is what bind needs; attaching is then done separately by addView.
    View root = inflater.inflate(R.layout.resize_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order (category list, close button, item list), and id is set before
    // each one, so the break reports the first missing view by its resource name.
    missingId: {
      id = R.id.categoryList;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      return new ResizeLayoutBinding((LinearLayout) rootView, categoryList, closeButton, itemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
