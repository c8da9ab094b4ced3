/*
 * Concrete data binding for a card row, extending ItemCardBinding. It maps the inflated views,
 * shows or hides three sections from Boolean fields, sets a label and routes clicks on five views
 * to one click listener. executeBindings reads and clears mDirtyFlags under a lock, then updates
 * only the views whose bits are set. Clicks pass through PositionClickListener objects that call
 * onPositionClick with a fixed number from 1 to 5. The constructor ends with invalidateAll, so the
 * first pass sets every view and attaches the listeners.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.listener.PositionClickListener;

public class SyncRowBinding extends ItemCardBinding implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps three view IDs to slots 7, 8 and 9 of the array built by mapBindings. The constructor
     * casts slot 7 to AppCompatImageView and slots 8 and 9 to TextView.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lanmero.R.id.syncIcon, 7);
        sViewsWithIds.put(com.lanmero.R.id.tvRename, 8);
        sViewsWithIds.put(com.lanmero.R.id.tvDelete, 9);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills a 10-slot array. IDs listed in sViewsWithIds go to slots 7
     * to 9, the other views come from the layout's binding tags, and slot 0 is cast to the root
     * CardView.
     */
    public SyncRowBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private SyncRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            );
        // These calls clear the layout tags that mapBindings used to locate the views, so the
        // views don't keep them.
        this.thumbnail.setTag(null);
        this.card.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.contentLayout.setTag(null);
        this.footer.setTag(null);
        this.badge.setTag(null);
        this.actionsLayout.setTag(null);
        // Marks the root so this binding can be found again from its view, for example through
        // DataBindingUtil.getBinding.
        setRootTag(root);
        // listeners
        mCallback2 = new PositionClickListener(this, 2);
        // Each listener is created once per binding and reused across rebinds. The number passed
        // in is the value that onPositionClick switches on.
        mCallback5 = new PositionClickListener(this, 5);
        mCallback3 = new PositionClickListener(this, 3);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback4 = new PositionClickListener(this, 4);
        // Sets the full-rebind bit 0x20, so the first pass updates every view and attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flags. 0x20 alone matches every mask tested in
                // executeBindings (0x22, 0x24, 0x28, 0x30 and 0x20), so every view is updated.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from the end of construction until executeBindings clears the flags,
            // because invalidateAll leaves 0x20 set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPositionClick(int extra, android.view.View view) {
        // Cases 1 to 5 all do the same thing: read clickListener once into a local and pass the
        // clicked view on if the listener is non-null. A null listener turns the click into a
        // no-op, and any other number does nothing. The view passed on tells the listener which of
        // the five views fired.
        switch(extra) {
            case 1: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(view);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(view);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(view);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(view);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(view);
                }
                break;
            }
        }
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
            // The flags are copied and cleared under the lock, so bits set during this pass stay
            // for the next pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // dirty bits: 0x2 isSelected, 0x4 isHighlighted, 0x8 label, 0x10 isEnabled, 0x20 everything
        java.lang.Boolean isSelected = this.isSelected;
        java.lang.Boolean isHighlighted = this.isHighlighted;
        java.lang.String label = this.label;
        java.lang.Boolean isEnabled = this.isEnabled;
        boolean isSelectedBooleanValue = false;
        boolean isHighlightedBooleanValue = false;
        boolean isEnabledBooleanValue = false;
        int isSelectedViewVISIBLEViewGONE = 0;
        int isHighlightedViewVISIBLEViewGONE = 0;
        int isEnabledViewGONEViewVISIBLE = 0;

        // safeUnbox turns a null Boolean into false, so a null isSelected hides actionsLayout. For
        // example, flags 0x2 with isSelected TRUE give VISIBLE.
        if ((dirtyFlags & 0x22L) != 0) {
                // read isSelected
                isSelectedBooleanValue = androidx.databinding.ViewDataBinding.safeUnbox(isSelected);
            if ((dirtyFlags & 0x22L) != 0) {
                if (isSelectedBooleanValue) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
                // read isSelected ? VISIBLE : GONE
                isSelectedViewVISIBLEViewGONE = ((isSelectedBooleanValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x24L) != 0) {
                // read isHighlighted
                isHighlightedBooleanValue = androidx.databinding.ViewDataBinding.safeUnbox(isHighlighted);
            if ((dirtyFlags & 0x24L) != 0) {
                if (isHighlightedBooleanValue) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }
            }
                // read isHighlighted ? VISIBLE : GONE
                isHighlightedViewVISIBLEViewGONE = ((isHighlightedBooleanValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The mapping is inverted here: isEnabled true gives GONE, and false or null gives
        // VISIBLE, which is applied to contentLayout below.
        if ((dirtyFlags & 0x30L) != 0) {
                // read isEnabled
                isEnabledBooleanValue = androidx.databinding.ViewDataBinding.safeUnbox(isEnabled);
            if ((dirtyFlags & 0x30L) != 0) {
                if (isEnabledBooleanValue) {
                    dirtyFlags |= 0x800L;
                }
                else {
                    dirtyFlags |= 0x400L;
                }
            }
                // read isEnabled ? GONE : VISIBLE
                isEnabledViewGONEViewVISIBLE = ((isEnabledBooleanValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Listeners are attached only on a full rebind: thumbnail gets callback 2, contentLayout
        // 5, footer 4, badge 1 and actionsLayout 3. A pass with only 0x4 set, for instance,
        // changes nothing but the footer's visibility.
        if ((dirtyFlags & 0x20L) != 0) {
            this.thumbnail.setOnClickListener(mCallback2);
            this.contentLayout.setOnClickListener(mCallback5);
            this.footer.setOnClickListener(mCallback4);
            this.badge.setOnClickListener(mCallback1);
            this.actionsLayout.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, label);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.contentLayout.setVisibility(isEnabledViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            this.footer.setVisibility(isHighlightedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.actionsLayout.setVisibility(isSelectedViewVISIBLEViewGONE);
        }
    }
}
