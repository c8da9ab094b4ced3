/*
 * Binds a portrait home-page layout by toggling two views from one nullable Boolean, showLoading.
 * setShowLoading ORs bit 0x1 into mDirtyFlags and requests a rebind, and invalidateAll sets bit
 * 0x2. executeBindings clears the flags under the lock and, when either bit was set, shows
 * imgRight and tvSubtitle if showLoading is true or hides both with GONE otherwise, with null
 * counting as false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;

public class PortraitToolsBinding extends LayoutPortraitHomepageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Slot constants must match the puts below and the casts in the private constructor; slots 0
     * to 2 are views found by their binding tags.
     */
    private static final int VIEW_ID_TV_PORTRAIT_EDITING = 3;
    private static final int VIEW_ID_IMGNEW = 4;
    private static final int VIEW_ID_RECY_PORTRAIT_TOOLS = 5;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * Bit 0x1 marks showLoading and 0x2 a full invalidate. It starts at -1, so a binding is
     * pending until the first pass, and it is guarded by synchronized(this).
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_portrait_editing, VIEW_ID_TV_PORTRAIT_EDITING);
        sViewsWithIds.put(R.id.imgNew, VIEW_ID_IMGNEW);
        sViewsWithIds.put(R.id.recy_portrait_tools, VIEW_ID_RECY_PORTRAIT_TOOLS);
    }

    public PortraitToolsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private PortraitToolsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                0  /* _localFieldCount */,
                (ImageView) bindings[VIEW_ID_IMGNEW],
                (ImageView) bindings[2],
                (RecyclerView) bindings[VIEW_ID_RECY_PORTRAIT_TOOLS],
                (TextView) bindings[VIEW_ID_TV_PORTRAIT_EDITING],
                (TextView) bindings[1]
        );
        this.imgRight.setTag(null);
        // Slot 0 holds the root layout; its binding tag is cleared like the others.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvSubtitle.setTag(null);
        setRootTag(root);
        // Ensures the first pass sets both views' visibility even if setShowLoading is never
        // called.
        invalidateAll();
    }

    @Override
    public void setShowLoading(@Nullable Boolean showLoading) {
        this.showLoading = showLoading;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners with this variable's property id, then queues executeBindings.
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
        // The flags are copied and zeroed under the lock, so a setShowLoading call during this
        // pass is kept for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean showLoading = this.showLoading;

        int androidViewVISIBLEAndroidViewGONE = 0;
        boolean showLoading1 = false;

        // Example: showLoading null unboxes to false, so both views get GONE; true gives VISIBLE
        // for both.
        if ((dirtyFlags & 0x3L) != 0) {



                // read showLoading
                showLoading1 = ViewDataBinding.safeUnbox(showLoading);
            if ((dirtyFlags & 0x3L) != 0) {
                if (showLoading1) {
                        dirtyFlags |= 0x8L;
                } else {
                        dirtyFlags |= 0x4L;
                }
            }


                // showLoading ? View.VISIBLE : View.GONE
                androidViewVISIBLEAndroidViewGONE = ((showLoading1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.imgRight.setVisibility(androidViewVISIBLEAndroidViewGONE);
            this.tvSubtitle.setVisibility(androidViewVISIBLEAndroidViewGONE);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags, since 0x2 alone is enough to run the single block.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
