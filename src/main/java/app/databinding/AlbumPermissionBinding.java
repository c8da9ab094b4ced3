/*
 * Binds the gallery layout and uses its one variable, a nullable Boolean selection flag, to switch
 * four toolbar buttons between visible and gone. The constructor maps the inflated tree into a
 * 13-slot array, passes the slots to the superclass, clears the tags on the bound views and marks
 * everything dirty. setSelected stores the value, sets a dirty bit and requests a rebind.
 * executeBindings later takes and clears the dirty bits under the object's lock and applies the
 * visibility. The dirty flags are the state shared between the setter and the binding pass, and
 * the methods here touch them inside synchronized(this).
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

/**
 * The superclass declares the button fields and the hasSelection variable that this class fills in
 * and reads.
 */
public class AlbumPermissionBinding extends GalleryFragmentBinding  {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that are not tagged for binding to their slot in the bindings array. Slots 0
     * to 4 hold the root and the four views whose tags the constructor clears, so these entries
     * start at 5 and end at 12, which is why mapBindings is given 13 slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.albumList, 5);
        sViewsWithIds.put(R.id.photosListLager, 6);
        sViewsWithIds.put(R.id.no_permission_layout, 7);
        sViewsWithIds.put(R.id.icon, 8);
        sViewsWithIds.put(R.id.enable_lib_access, 9);
        sViewsWithIds.put(R.id.require_storage_access, 10);
        sViewsWithIds.put(R.id.btn_enable_lib_access, 11);
        sViewsWithIds.put(R.id.topBar, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    // bit 0: hasSelection changed, bit 1: full rebind requested
    private long mDirtyFlags = -1L;

    /**
     * Walks root once with mapBindings to fill the 13-slot array, then delegates to the private
     * constructor so the array can go to super before any field here is set.
     */
    public AlbumPermissionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private AlbumPermissionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // The 0 is the number of observable local fields, which matches onFieldChange handling
        // none. Each slot is cast to the type the superclass expects, so a layout whose view at
        // that slot has another type fails here with a ClassCastException.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
                , (android.widget.LinearLayout) bindings[7]
                , (androidx.viewpager.widget.ViewPager) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                );
        // The binding tags were needed only to locate these views in mapBindings, and they are
        // cleared once the views are held in fields.
        this.backButton.setTag(null);
        this.searchButton.setTag(null);
        this.nextButton.setTag(null);
        this.deleteButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on root so it can be found from the view, and
        // invalidateAll then forces the first full pass.
        setRootTag(root);
        invalidateAll();

    }

    /**
     * Returns true while any dirty bit is set, including straight after construction, where
     * invalidateAll leaves the value 2 until the first executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags rather than ORing them in: bit 1 alone is enough, because
        // executeBindings tests both bits with the 0x3 mask.
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    ///////////////////////////////////////////////////////////////////////////
    // setters / getters for variables
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setSelected(@Nullable Boolean hasSelection) {
        // The field is written outside the lock and the dirty bit inside it. executeBindings reads
        // the field after taking the flags, so a value set before the rebind runs is picked up. A
        // null is stored as it is and becomes false only at binding time.
        this.hasSelection = hasSelection;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Informs property-change listeners, then schedules a later executeBindings pass rather
        // than updating the buttons here.
        notifyPropertyChanged(9);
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
    protected void executeBindings()  {
        // These are defaults for a pass with no dirty bit. With no bit set, nothing below touches
        // the views, so these values are never applied.
        long dirtyFlags = 0;
        boolean hasSelectionGetValue = false;
        java.lang.Boolean hasSelectionJavaLangBooleanFalseJavaLangObjectNull = null;
        int hasSelectionViewVISIBLEViewGONE = View.GONE;
        int hasSelectionViewGONEViewVISIBLE = 0;

        // The flags are taken and cleared in one locked step, so a setSelected that arrives while
        // the views are being updated sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            // Read dirty flag value to bring into local.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read after the flags are cleared, so the pass applies the newest value even
        // if it changed in between.
        Boolean hasSelection = this.hasSelection;

        // Either bit 0 (selection changed) or bit 1 (full rebind) makes the pass recompute both
        // visibility values. For example, dirtyFlags 2 from invalidateAll with hasSelection never
        // set gives null, which unboxes to false, so back and delete become VISIBLE and search and
        // next GONE.
        if ((dirtyFlags & 0x3L)!= 0) {
            // Read local field value
            hasSelectionJavaLangBooleanFalseJavaLangObjectNull = hasSelection;
            if((dirtyFlags & 0x3L) != 0) {
                // a null value counts as false
                hasSelectionGetValue = ViewDataBinding.safeUnbox(hasSelectionJavaLangBooleanFalseJavaLangObjectNull);
                dirtyFlags = ((dirtyFlags & 0x3L) != 0) ? (hasSelectionGetValue ? (dirtyFlags | 0x8L): (dirtyFlags | 0x4L)) : dirtyFlags;
                dirtyFlags = ((dirtyFlags & 0x3L) != 0) ? (hasSelectionGetValue ? (dirtyFlags | 0x20L): (dirtyFlags | 0x10L)) : dirtyFlags;
            }
            // read hasSelection ? View.VISIBLE : View.GONE
            hasSelectionViewVISIBLEViewGONE = ((hasSelectionGetValue) ? (View.VISIBLE) : (View.GONE));
            // read hasSelection ? View.GONE : View.VISIBLE
            hasSelectionViewGONEViewVISIBLE = ((hasSelectionGetValue) ? (View.GONE) : (View.VISIBLE));
        }
        // With hasSelection true, back and delete become GONE and search and next VISIBLE. False
        // or null gives the reverse.
        if ((dirtyFlags & 0x3L) != 0) {
            this.backButton.setVisibility(hasSelectionViewGONEViewVISIBLE);
            this.searchButton.setVisibility(hasSelectionViewVISIBLEViewGONE);
            this.nextButton.setVisibility(hasSelectionViewVISIBLEViewGONE);
            this.deleteButton.setVisibility(hasSelectionViewGONEViewVISIBLE);
        }
    }
}
