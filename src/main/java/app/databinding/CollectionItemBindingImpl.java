/*
 * Applies CollectionItem state to the item_collection views. Each setter stores a value, sets one
 * bit in dirtyFlags and requests a rebind; executeBindings later takes and clears the bits and
 * updates only the views tied to them. Bit 0x1 marks checkVisible, 0x2 overlayVisible, 0x4 item,
 * 0x8 selected and 0x10 a full refresh, and each view block runs when its own bit or 0x10 is set.
 * Every access to dirtyFlags happens under the object's lock, so a bit set while a pass is running
 * is kept for the next pass.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import app.model2.CollectionItem;

import com.lanmero.R;
import com.lanmero.fragments.TemplateStoreCollectionFragment;
import com.lanmero.view.DynamicHeightImageView;

public class CollectionItemBindingImpl extends CollectionItemBinding {

    /**
     * Passing null for both tables tells mapBindings there are no included layouts and no extra
     * ID-only views to collect.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout rootLayout;
    private final LinearLayout overlayLayout;
    // Use a long bitmask to track all bindable fields.
    private long dirtyFlags = -1;

    public CollectionItemBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent,
            @androidx.annotation.NonNull View root) {
        // mapBindings collects 4 views into an array read by the private constructor as index 0
        // root layout, 1 thumbnail, 2 check icon and 3 overlay.
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(
                        bindingComponent,
                        root,
                        4,
                        sIncludes,
                        sViewsWithIds));
    }

    private CollectionItemBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(
                bindingComponent,
                root,
                0,
                (DynamicHeightImageView) bindings[1],
                (AppCompatImageView) bindings[2]);
        // Each mapped view's tag is cleared after mapping; setRootTag then tags the root with this
        // binding so it can be found again from the view.
        this.thumbnail.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.overlayLayout = (LinearLayout) bindings[3];
        this.overlayLayout.setTag(null);
        this.checkIcon.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the initial -1 with 0x10, so the first pass refreshes every view.
        invalidateAll();
    }

    @Override
    public void setItem(@androidx.annotation.Nullable CollectionItem item) {
        this.item = item;
        synchronized (this) {
            // Bit 0x4 makes the next pass reload only the thumbnail.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        // requestRebind schedules executeBindings instead of running it here, so several setters
        // called together are applied in one pass.
        super.requestRebind();
    }

    @Override
    public void setSelected(@androidx.annotation.Nullable Boolean selected) {
        this.selected = selected;
        synchronized (this) {
            // Bit 0x8 makes the next pass swap only the checkbox drawable.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setCheckVisible(@androidx.annotation.Nullable Boolean checkVisible) {
        this.checkVisible = checkVisible;
        synchronized (this) {
            // Bit 0x1 makes the next pass change only the check icon's visibility.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the 0x10 left by invalidateAll.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR is enough here because 0x10 alone satisfies every block's
            // mask in executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    // Variables are set through the typed setters only.
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        // Returning false reports that the given variable ID was not accepted.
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
        synchronized (this) {
            // The flags are copied and zeroed under the lock, so a setter that runs after this
            // point sets its bit in the field and is applied on the following pass instead of
            // being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean checkVisible = this.checkVisible;
        Boolean overlayVisible = this.overlayVisible;
        CollectionItem item = this.item;
        String imgUrlItem = null;
        int checkVisibleViewVISIBLEViewGONE = 0;
        int overlayVisibleViewVISIBLEViewGONE = 0;
        Boolean selected = this.selected;
        Drawable checkIconAndroidStringSelectedCheckIconUncheckIconJavaLangObjectNullCheckIconAndroidDrawableIcCheckBoxCheckedCheckIconAndroidDrawableIcCheckBoxUnCheck = null;
        boolean checkVisibleViewVISIBLEViewGONE1 = false;
        boolean overlayVisibleViewVISIBLEViewGONE1 = false;
        boolean selectedCheckIconAndroidStringSelectedCheckIconUncheckIcon = false;

        if ((dirtyFlags & 0x11L) != 0) {
            // read checkVisible
            checkVisibleViewVISIBLEViewGONE1 = ViewDataBinding.safeUnbox(checkVisible);
            if ((dirtyFlags & 0x11L) != 0) {
                if (checkVisibleViewVISIBLEViewGONE1) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }

            // read checkVisible ? View.VISIBLE : View.GONE
            checkVisibleViewVISIBLEViewGONE = ((checkVisibleViewVISIBLEViewGONE1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // read overlayVisible
            overlayVisibleViewVISIBLEViewGONE1 = ViewDataBinding.safeUnbox(overlayVisible);
            if ((dirtyFlags & 0x12L) != 0) {
                if (overlayVisibleViewVISIBLEViewGONE1) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // read overlayVisible ? View.VISIBLE : View.GONE
            overlayVisibleViewVISIBLEViewGONE = ((overlayVisibleViewVISIBLEViewGONE1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x14L) != 0) {


            // A null item leaves imgUrlItem null, and that null is still passed to loadImage
            // below.
            if (item != null) {
                // read item.imgUrl
                imgUrlItem = item.getImgUrl();
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // read selected
            selectedCheckIconAndroidStringSelectedCheckIconUncheckIcon = ViewDataBinding.safeUnbox(selected);
            if ((dirtyFlags & 0x18L) != 0) {
                if (selectedCheckIconAndroidStringSelectedCheckIconUncheckIcon) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }


            // read selected ? @drawable/ic_check_box_selected : @drawable/ic_check_box_un_check
            checkIconAndroidStringSelectedCheckIconUncheckIconJavaLangObjectNullCheckIconAndroidDrawableIcCheckBoxCheckedCheckIconAndroidDrawableIcCheckBoxUnCheck = (selectedCheckIconAndroidStringSelectedCheckIconUncheckIcon) ? androidx.appcompat.content.res.AppCompatResources.getDrawable(checkIcon.getContext(), R.drawable.ic_check_box_selected) : androidx.appcompat.content.res.AppCompatResources.getDrawable(checkIcon.getContext(), R.drawable.ic_check_box_un_check);
        }
        // batch finished
        if ((dirtyFlags & 0x14L) != 0) {
            // imgUrlItem is passed as both of loadImage's last two arguments.
            TemplateStoreCollectionFragment.loadImage(this.thumbnail, imgUrlItem, imgUrlItem);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.overlayLayout.setVisibility(overlayVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkIcon, checkIconAndroidStringSelectedCheckIconUncheckIconJavaLangObjectNullCheckIconAndroidDrawableIcCheckBoxCheckedCheckIconAndroidDrawableIcCheckBoxUnCheck);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            this.checkIcon.setVisibility(checkVisibleViewVISIBLEViewGONE);
        }
    }
}
