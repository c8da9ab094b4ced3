/*
 * Declares the abstract data-binding class for the gallery fragment layout. It holds final
 * references to twelve views and a nullable hasSelection variable, while a subclass supplies
 * setSelected and the binding logic. Both inflate methods end in ViewDataBinding.inflateInternal
 * with no parent and no attaching, so the caller must add the returned root to a view hierarchy
 * itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;

public abstract class GalleryFragmentBinding extends ViewDataBinding {

  /**
   * This is the layout variable's value. It is protected so a subclass can read and write it, and
   * its Boolean type allows null.
   */
  protected Boolean hasSelection;

  public final AppCompatImageView backButton;

  public final LinearLayout bottomBar;

  public final AppCompatTextView deleteButton;

  public final AppCompatTextView itemCount;

  public final AppCompatTextView nextButton;

  public final RecyclerView recyclerView;

  public final ConstraintLayout rootLayout;

  public final AppCompatImageView searchButton;

  public final AppCompatImageView shareButton;

  public final AppCompatTextView sortLabel;

  public final AppCompatTextView titleText;

  public final ViewPager viewPager;

  /**
   * The constructor only stores the view references handed in by a subclass. The three leading
   * arguments go unchanged to ViewDataBinding.
   */
  protected GalleryFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backButton, AppCompatImageView searchButton, AppCompatTextView nextButton,
      AppCompatTextView deleteButton, RecyclerView recyclerView, AppCompatTextView sortLabel,
      AppCompatTextView itemCount, AppCompatImageView shareButton, LinearLayout bottomBar,
      ViewPager viewPager, AppCompatTextView titleText, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.searchButton = searchButton;
    this.nextButton = nextButton;
    this.deleteButton = deleteButton;
    this.recyclerView = recyclerView;
    this.sortLabel = sortLabel;
    this.itemCount = itemCount;
    this.shareButton = shareButton;
    this.bottomBar = bottomBar;
    this.viewPager = viewPager;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
  }

  public abstract void setSelected(@Nullable Boolean selected);

  @NonNull
  public static GalleryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the component set globally through DataBindingUtil, which is null when none has been
    // set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static GalleryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The explicit type argument lets inflateInternal return a GalleryFragmentBinding without a
    // cast at the call site.
    return ViewDataBinding.<GalleryFragmentBinding>inflateInternal(inflater, R.layout.layout_gallery_fragment, null, false, component);
  }
}
