/*
 * Concrete TextPairBinding with a LinearLayout root. setPrimaryText and setSecondaryText store
 * their text, mark a dirty bit and request a rebind, and executeBindings copies the dirty values
 * into primaryLabel and secondaryLabel. mDirtyFlags is guarded by synchronized blocks, so a bit
 * set during a pass is kept for the next one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class LinearTextPairBinding extends TextPairBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout contentLayout;
    /**
     * Bit 1 is primaryText, bit 2 secondaryText and bit 4 a full rebind from invalidateAll; the -1
     * start value is replaced by 4 in the constructor.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // llLayout is stored at index 3, which the constructor passes on as container.
        sViewsWithIds.put(R.id.llLayout, 3);
    }

    public LinearTextPairBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public void setPrimaryText(@Nullable String primaryText) {
        this.primaryText = primaryText;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setSecondaryText(@Nullable String secondaryText) {
        this.secondaryText = secondaryText;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(32);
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
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        String primaryValue = this.primaryText;
        String secondaryValue = this.secondaryText;
        // Mask 6 is bits 2 and 4, and mask 5 is bits 1 and 4, so each label updates for its own
        // setter or for a full rebind.
        boolean secondaryTextChanged = (dirtyFlags & 6) != 0;
        if ((dirtyFlags & 5L) != 0) {
            TextViewBindingAdapter.setText(this.primaryLabel, primaryValue);
        }
        if (secondaryTextChanged) {
            TextViewBindingAdapter.setText(this.secondaryLabel, secondaryValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 4, which both masks include, so both labels are refreshed.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private LinearTextPairBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 2 becomes primaryLabel and index 1 secondaryLabel; index 0 is the root
        // LinearLayout.
        super(bindingComponent, root, 0, (LinearLayout) bindings[3], (TextView) bindings[2], (TextView) bindings[1]);
        contentLayout = (LinearLayout) bindings[0];
        contentLayout.setTag(null);
        primaryLabel.setTag(null);
        secondaryLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
