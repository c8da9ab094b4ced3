/*
 * Binds a text-panel item layout and attaches click listeners with fixed positions to tvHeader
 * (position 2) and tvFirst (position 1). No variables are bound, and the only dirty bit is 0x2
 * from invalidateAll. executeBindings therefore attaches the two listeners on the first pass and
 * after each full invalidate. Clicks from both listeners reach onPositionClick, whose body takes
 * no action for any position.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;

import ui.listener.PositionClickListener;

public class SubTextItemBinding extends TextPanelBinding implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Slot constants must match the puts below and the casts in the private constructor; slots 0
     * to 2 are views found by their binding tags.
     */
    private static final int VIEW_ID_THUMB = 3;
    private static final int VIEW_ID_TXTVIEW = 4;
    private static final int VIEW_ID_SUBTXTVIEW = 5;

    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    private final View.OnClickListener mClickListener2;
    private final View.OnClickListener mClickListener1;

    /**
     * Only bit 0x2 is ever set. The starting value of -1 makes a binding pending until the first
     * pass.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.thumb, VIEW_ID_THUMB);
        sViewsWithIds.put(R.id.txtView, VIEW_ID_TXTVIEW);
        sViewsWithIds.put(R.id.subTxtView, VIEW_ID_SUBTXTVIEW);
    }

    public SubTextItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SubTextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                0  /* _localFieldCount */,
                (AppCompatTextView) bindings[2],
                (TextView) bindings[1],
                (TextView) bindings[VIEW_ID_SUBTXTVIEW],
                (AppCompatImageView) bindings[VIEW_ID_THUMB],
                (TextView) bindings[VIEW_ID_TXTVIEW]
        );
        // These views were found by their binding tags; the tags are cleared once the fields hold
        // them.
        this.tvHeader.setTag(null);
        this.tvFirst.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener2 = new PositionClickListener(this, 2);
        mClickListener1 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onPositionClick(int position, View view) {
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
        // The flags are copied and zeroed under the lock, so an invalidate during this pass is
        // kept for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs on the first pass and after every invalidateAll; it reassigns the same final
        // listeners each time.
        if ((dirtyFlags & 0x2L) != 0) {


            this.tvHeader.setOnClickListener(mClickListener2);
            this.tvFirst.setOnClickListener(mClickListener1);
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
        // Sets the single bit that makes the next pass reattach both listeners.
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
}
