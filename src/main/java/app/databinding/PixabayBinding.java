/*
 * Data binding for a photo search screen; it extends SearchPhotoFragmentBinding and toggles four
 * header views from one Boolean. The constructor has ViewDataBinding.mapBindings fill a 22-slot
 * array from the root, passes the slots to the parent constructor, binds two included layouts and
 * calls invalidateAll. setVisibilityFlag and invalidateAll set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock and applies the
 * visibility. The flag field and the views are inherited.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class PixabayBinding extends SearchPhotoFragmentBinding   {

    /**
     * No included layouts are declared for mapBindings; the two included bindings are built by
     * hand from slots 7 and 8.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots 9 to 21. Slots 0 to 8 are read by index in the constructor,
     * with the root at 0 and the includes at 7 and 8.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lanmero.R.id.cl_search_bar, 9);
        sViewsWithIds.put(com.lanmero.R.id.searchLayout, 10);
        sViewsWithIds.put(com.lanmero.R.id.searchImage, 11);
        sViewsWithIds.put(com.lanmero.R.id.searchView, 12);
        sViewsWithIds.put(com.lanmero.R.id.crossButton, 13);
        sViewsWithIds.put(com.lanmero.R.id.cl_select_photo_video, 14);
        sViewsWithIds.put(com.lanmero.R.id.img_photo_video, 15);
        sViewsWithIds.put(com.lanmero.R.id.img_drop_up_down, 16);
        sViewsWithIds.put(com.lanmero.R.id.photosList, 17);
        sViewsWithIds.put(com.lanmero.R.id.progressBar, 18);
        sViewsWithIds.put(com.lanmero.R.id.noContentTextView, 19);
        sViewsWithIds.put(com.lanmero.R.id.pixabayLogo, 20);
        sViewsWithIds.put(com.lanmero.R.id.topBar, 21);
    }
    /**
     * Bit 1 marks a new visibility flag and bit 2 a full invalidation; executeBindings acts when
     * either is set. Reads and writes hold this object's lock.
     */
    private long mDirtyFlags;
    private final ConstraintLayout mboundView0;
    private final LibAccessBinding includedLayoutBinding;
    private final LibAccessBinding2 secondIncludedLayoutBinding;

    public PixabayBinding(DataBindingComponent androidApp, View mTopRoot) {
        // 22 is the slot count, one more than the highest index, 21, in sViewsWithIds.
        this(androidApp, mTopRoot, ViewDataBinding.mapBindings(androidApp, mTopRoot, 22, sIncludes, sViewsWithIds));
    }

    private PixabayBinding(DataBindingComponent androidApp, View mTopRoot, Object[] objects) {
        super(androidApp, mTopRoot, 0, (AppCompatImageView) objects[3], (AppCompatImageView) objects[4],
                (AppCompatTextView) objects[6], (AppCompatTextView) objects[5], (ConstraintLayout) objects[9],
                (ConstraintLayout) objects[14], (ImageView) objects[13], (LinearLayout) objects[1],
                (ImageView) objects[16], (ImageView) objects[15], (TextView) objects[19],
                (LinearLayout) objects[2], (RecyclerView) objects[17], (AppCompatImageView) objects[20],
                (ProgressBar) objects[18], (AppCompatImageView) objects[11], (ConstraintLayout) objects[10],
                (AppCompatEditText) objects[12], (ConstraintLayout) objects[21]);
        // Starts with every bit set; the invalidateAll call at the end replaces this with 2.
        this.mDirtyFlags = -1L;
        // Each view's tag is cleared once the view is held in a field.
        this.leftIcon.setTag((Object)null);


        this.rightIcon.setTag((Object)null);
        this.titleText.setTag((Object)null);
        this.subtitleText.setTag((Object)null);
        this.searchBar.setTag((Object)null);
        this.mboundView0 = (ConstraintLayout)objects[0];
        this.mboundView0.setTag((Object)null);

        // A null slot gives a null binding instead of failing, so code using includedLayoutBinding
        // or secondIncludedLayoutBinding must check for null.
        this.includedLayoutBinding= (objects[7] != null) ? LibAccessBinding.bind((View) objects[7]) : null;
        this.secondIncludedLayoutBinding = (objects[8] != null) ? LibAccessBinding2.bind((View) objects[8]) : null;
        this.footerLayout.setTag((Object)null);
        // Stores this binding on the root view.
        this.setRootTag(mTopRoot);
        this.invalidateAll();



    }


    @Override
    public void setVisibilityFlag(Boolean flag ) {
        this.visibilityFlag = flag;
        synchronized(this) {
            // The OR keeps any pending invalidation bit, and the lock pairs with the
            // read-and-clear in executeBindings.
            this.mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(9);
        // The views change on a later executeBindings pass, not inside this setter.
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


        long dirtyFlags;
        synchronized(this) {
            // Reading and zeroing under one lock means a flag set while the views update marks a
            // fresh pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Boolean flag = this.visibilityFlag;
        int leftIconViewVisibility = 0;
        boolean visibleFlagValue = false;
        int rightIconViewVisibility = 0;

        // Example: after invalidateAll the flags are 2, so 2 & 3 is non-zero and the views are set
        // even if visibilityFlag was never assigned. A null flag then unboxes to false.
        long visibilityDirty = dirtyFlags & 3L;
        if (visibilityDirty != 0L) {
            visibleFlagValue = ViewDataBinding.safeUnbox(flag);
            if (visibilityDirty != 0L) {
                if (visibleFlagValue) {
                    dirtyFlags |= 8L;
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 4L;
                    dirtyFlags |= 16L;
                }
            }

            // When the flag is true, the right icon and title are shown and the left icon and
            // subtitle are gone; false or null gives the reverse.
            rightIconViewVisibility = visibleFlagValue ? View.VISIBLE : View.GONE;
            leftIconViewVisibility = visibleFlagValue ? View.GONE : View.VISIBLE;
        }

        // Uses the same mask as above; a pass with neither bit set leaves all four views
        // untouched.
        if ((dirtyFlags & 3L) != 0L) {
            this.leftIcon.setVisibility(leftIconViewVisibility);
            this.rightIcon.setVisibility(rightIconViewVisibility);
            this.titleText.setVisibility(rightIconViewVisibility);
            this.subtitleText.setVisibility(leftIconViewVisibility);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is waiting for executeBindings.
            return this.mDirtyFlags != 0L;
        }
    }



    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This is an assignment, not an OR, so any other pending bits are dropped; bit 2 alone
            // still passes the mask of 3.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }
}
