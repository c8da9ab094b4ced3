/*
 * Keeps the row's icon and label in step with one Boolean variable by using a bit mask of pending
 * changes. setVisible and invalidateAll each set a bit and request a rebind. executeBindings later
 * takes and clears the mask under the lock and, if either bit is set, writes both visibilities.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;

public class TemplateHomeItemBindingImpl extends TemplateHomeItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view IDs to slots in the bindings array; slots 0 to 2 hold the root, the label and the
   * icon, which have no entry here and are found through their tags.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  /**
   * Starts with all bits set, so the binding reports pending work until the constructor's
   * invalidateAll replaces the value with 0x2.
   */
  private long dirtyFlags = -1;

  static {
    sViewsWithIds.put(R.id.seeallPgBar, 3);
    sViewsWithIds.put(R.id.header_text, 4);
    sViewsWithIds.put(R.id.ic_new, 5);
    sViewsWithIds.put(R.id.horizontal_list_view, 6);
  }

  public TemplateHomeItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private TemplateHomeItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (com.lanmero.view.TemplatizerRecyclerView) bindings[6]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    // Clears the tags that mapBindings used to find these views.
    this.icon.setTag(null);
    this.seeAllContainer.setTag(null);
    this.label.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setVisible(@Nullable Boolean visible) {
    this.visible = visible;
    synchronized(this) {
      // Bit 0x1 marks the variable as changed; this lock pairs with the one in executeBindings, so
      // a set that lands between the snapshot and the clear is not lost.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(10);
    super.requestRebind();
  }

  // Variables are set through the typed setters only.
  @Override
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
    return false;
  }

  // No observable fields are registered.
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot and the clear happen together, so changes that arrive during the view updates
      // below stay pending for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.Boolean visible = this.visible;
    int visibleViewGONEViewVISIBLE = 0;
    int visibleViewVISIBLEViewGONE = 0;

    // 0x3 covers both the setVisible bit and the invalidateAll bit, so the first pass after
    // construction applies visibility even if setVisible was never called.
    if ((dirtyFlags & 0x3L) != 0) {
        boolean visibleValue = ViewDataBinding.safeUnbox(visible);
        if((dirtyFlags & 0x3L) != 0) {
            if(visibleValue) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
            }
        }
        // True hides icon and shows label, while false or null shows icon and hides label.
        visibleViewGONEViewVISIBLE = visibleValue ? View.GONE : View.VISIBLE;
        visibleViewVISIBLEViewGONE = visibleValue ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x3L) != 0) {
        this.icon.setVisibility(visibleViewGONEViewVISIBLE);
        this.label.setVisibility(visibleViewVISIBLEViewGONE);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return dirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing, which drops any pending 0x1, since bit 0x2 alone already
        // forces the visibility update.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
}
