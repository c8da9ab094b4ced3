/*
 * Implements the templatizer store binding. The constructor maps the inflated view tree into a
 * 14-slot array, passes those slots to the abstract parent as its view fields, and marks
 * everything dirty. Each setter stores its value, sets one dirty bit and requests a rebind.
 * executeBindings later copies and clears the bits under the lock and updates only what changed:
 * it writes title and subtitle into the included cutoutExhausted binding and shows or hides that
 * binding's root by showEmptyState. The included binding is invalidated, checked and executed
 * along with this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;

@SuppressWarnings("unchecked")
public class TemplatizerStoreBindingImpl extends FragmentTemplatizerStoreBinding  {

  /**
   * Describes the 14 slots that mapBindings fills; slot 1 receives the binding of the included
   * layout.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(14);
    // The include sits inside the view at slot 0 (the root), and its binding is stored in slot 1.
    sIncludes.setIncludes(0, new String[] {"layout_cutout_exhausted"}, new int[] {1}, new int[] {R.layout.layout_cutout_exhausted});
    // Maps resource ids to slot numbers for views 2 to 13, which are found by id rather than by
    // binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.ic_cross, 3);
    sViewsWithIds.put(R.id.tvTitle, 4);
    sViewsWithIds.put(R.id.recyclerView, 5);
    sViewsWithIds.put(R.id.progressBarMain, 6);
    sViewsWithIds.put(R.id.llEmptyContent, 7);
    sViewsWithIds.put(R.id.bottomDivider, 8);
    sViewsWithIds.put(R.id.no_content_container, 9);
    sViewsWithIds.put(R.id.imgErrorIcon, 10);
    sViewsWithIds.put(R.id.tvErrorHeader, 11);
    sViewsWithIds.put(R.id.tvErrorMessage, 12);
    sViewsWithIds.put(R.id.btnAction, 13);
  }
  /**
   * The root view at slot 0; it is the only view this class holds directly besides the parent's
   * fields.
   */
  @NonNull
  private final ConstraintLayout mboundView0;

  public TemplatizerStoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the tree once and fills an Object[14] using the include table and the id
    // table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private TemplatizerStoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match its slot, for example slot 8 is bottomDivider and slot 13 is
    // actionButton; the 1 is the local field count.
    super(bindingComponent, root, 1
        , (android.view.View) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
        , (android.widget.ImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
        , (android.widget.LinearLayout) bindings[7]
        , (app.databinding.TextPairBinding) bindings[1]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.ProgressBar) bindings[6]
        , (com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
        , (android.widget.TextView) bindings[4]
        );
    // Links the included binding to this one as its container, so its rebind requests are routed
    // through this binding.
    this.setContainedBinding(this.cutoutExhausted);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag that marked the root for mapping.
    this.mboundView0.setTag(null);
    // Stores this binding on the root so DataBindingUtil.getBinding can find it later.
    setRootTag(root);
    // Marks everything dirty so the first pass pushes the initial values.
    invalidateAll();
  }

  // dirty flags: 0x2 title, 0x4 subtitle, 0x8 showEmptyState, 0x10 invalidate all,
  // 0x20 / 0x40 empty state hidden / shown
  private long mDirtyFlags = -1L;

  @Override
  public void setShowEmptyState(@Nullable Boolean showEmptyState) {
    // The value is written outside the lock, and only the dirty bit is set under it.
    this.showEmptyState = showEmptyState;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    // Property listeners are told of the change before the rebind is requested.
    notifyPropertyChanged(24);
    // requestRebind schedules executeBindings for later rather than running it now, so several
    // setter calls in a row collapse into one pass.
    super.requestRebind();
  }

  @Override
  public void setTitle(@Nullable String title) {
    this.title = title;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(30);
    super.requestRebind();
  }

  @Override
  public void setSubtitle(@Nullable String subtitle) {
    this.subtitle = subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(32);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment, not OR: it replaces any pending bits with 0x10, which every mask in
      // executeBindings (0x18, 0x14, 0x12) includes.
      mDirtyFlags = 0x10L;
    }
    // Cascades to the included binding so its own views are refreshed too.
    cutoutExhausted.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included binding also counts as pending here.
    if (cutoutExhausted.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  // Variables are set through the typed setters only.
  @Override
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
    // Returning false reports every variable id as unknown, so nothing is assigned through this
    // path.
    return false;
  }

  // No observable fields are registered.
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no field change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and then clearing under the lock means a setter that runs during this pass sets a
      // fresh bit and gets its own pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String title = this.title;
    java.lang.String subtitle = this.subtitle;
    java.lang.Boolean showEmptyState = this.showEmptyState;
    // The default 0 equals View.VISIBLE, but it is only applied when the 0x18 mask matches.
    int showEmptyStateViewVISIBLEViewGONE = 0;

    // Example: after only setTitle, dirtyFlags is 0x2, so 0x2 & 0x18 is 0 and visibility is left
    // alone; after invalidateAll it is 0x10, and all three branches run.
    if ((dirtyFlags & 0x18L) != 0) {
      // safeUnbox turns null into false, so an unset flag hides the included layout.
      boolean showEmptyStateB = ViewDataBinding.safeUnbox(showEmptyState);
      if((dirtyFlags & 0x18L) != 0) {
        if(showEmptyStateB) {
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x20L;
        }
      }


      // the included layout is shown only in the empty state
      showEmptyStateViewVISIBLEViewGONE = ((showEmptyStateB) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // 0x14 matches the subtitle bit 0x4 or the invalidate-all bit 0x10.
    if ((dirtyFlags & 0x14L) != 0) {

      this.cutoutExhausted.setSecondaryText(subtitle);
    }
    // 0x12 matches the title bit 0x2 or the invalidate-all bit 0x10.
    if ((dirtyFlags & 0x12L) != 0) {

      this.cutoutExhausted.setPrimaryText(title);
    }
    if ((dirtyFlags & 0x18L) != 0) {

      // Visibility is set on the included layout's root, not on this binding's root.
      this.cutoutExhausted.getRoot().setVisibility(showEmptyStateViewVISIBLEViewGONE);
    }
    // Runs the included binding's pending work in this same pass, so the text just set shows up
    // now rather than on a later frame.
    ViewDataBinding.executeBindingsOn(this.cutoutExhausted);
  }
}
