/*
 * Implements the batch dialog binding. It records which values changed as bits in dirtyFlags, and
 * when the framework runs executeBindings it copies only those values into the views. Each typed
 * setter stores its value, sets its bit under the object lock, notifies listeners and requests a
 * rebind. invalidateAll sets the full-refresh bit, which refreshes both texts and attaches the
 * title click listener. That listener is built with this binding as its callback, and
 * onPositionClick forwards to the model's startBatch when a model is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.batch.BatchEditFragment;
import com.lanmero.R;
import ui.listener.PositionClickListener;

public class BatchAnimatedDialogBindingImpl extends BatchAnimatedDialogBinding implements PositionClickListener.PositionClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewsIndex;
    /**
     * Root of the layout, taken from slot 0 of the mapped views array.
     */
    private final ConstraintLayout rootLayout;
    /**
     * Created once in the constructor and attached to the title view on every full refresh.
     */
    private final View.OnClickListener clickListener;
    /**
     * Starts at -1, with all bits set, until the constructor's invalidateAll replaces it with
     * 0x80.
     */
    private long dirtyFlags = -1L;

    public BatchAnimatedDialogBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings fills a 9-slot array. Ids registered in viewsIndex land in slots 3 to 8, and
        // slots 0 to 2 hold the views whose tags the private constructor clears.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, BatchAnimatedDialogBindingImpl.includedLayouts, BatchAnimatedDialogBindingImpl.viewsIndex));
    }

    @Override
    public void setPrimaryText(@Nullable final String primaryText) {
        this.primaryText = primaryText;
        synchronized (this) {
            // Bit 0x4 marks primaryText; executeBindings tests it through the mask 0x84.
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setModel(@Nullable final BatchEditFragment model) {
        this.model = model;
        synchronized (this) {
            // Bit 0x2 marks the model, but executeBindings tests no mask containing it, so a new
            // model changes no view. The model is read only when onPositionClick runs.
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setSecondaryText(@Nullable final String secondaryText) {
        this.secondaryText = secondaryText;
        synchronized (this) {
            // Bit 0x10 marks secondaryText; the mask 0x90 in executeBindings picks it up.
            this.dirtyFlags |= 0x10L;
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
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // then leaves its bit for the next pass instead of having it wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final String primaryText = this.primaryText;
        final String secondaryText = this.secondaryText;
        // Each mask pairs a value's own bit with 0x80, the full-refresh bit. After invalidateAll
        // (flags 0x80) both texts are set. After only setPrimaryText (0x4), 0x4 & 0x84 is nonzero
        // but 0x4 & 0x90 is zero, so only the title is updated.
        final boolean primaryTextChanged = (dirtyFlags & 0x84L) != 0x0L;
        final boolean secondaryTextChanged = (dirtyFlags & 0x90L) != 0x0L;
        // The listener is attached only on a full refresh. The constructor's invalidateAll makes
        // the first pass one.
        if ((dirtyFlags & 0x80L) != 0x0L) {
            this.titleView.setOnClickListener(this.clickListener);
        }
        if (primaryTextChanged) {
            TextViewBindingAdapter.setText(this.titleView, primaryText);
        }
        if (secondaryTextChanged) {
            TextViewBindingAdapter.setText(this.descriptionView, secondaryText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True right after construction, because 0x80 stays set until the first
            // executeBindings.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any other pending bits. This loses nothing, because 0x80
            // alone triggers both text updates and the listener.
            this.dirtyFlags = 128L;
        }
        super.requestRebind();
    }

    @Override
    public final void onPositionClick(final int n, final View view) {
        // Both arguments are ignored; a click while no model is set does nothing.
        if (this.model != null) {
            this.model.startBatch();
        }
    }

    private BatchAnimatedDialogBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view, @NonNull final Object[] views) {
        // Slots 3 to 8 come from the ids registered in the static block; slots 1 and 2 are the
        // description and title text views.
        super(bindingComponent, view, 0, (AppCompatImageView) views[4], (AppCompatImageView) views[5], (AppCompatImageView) views[6], (CardView) views[3], (TextView) views[2], (AppCompatTextView) views[1], (LinearLayout) views[7], (View) views[8]);
        // Tags on the bound views and the root are cleared before setRootTag associates the root
        // view with this binding.
        this.titleView.setTag((Object) null);
        this.rootLayout = (ConstraintLayout) views[0];
        this.rootLayout.setTag((Object) null);
        this.descriptionView.setTag((Object) null);
        this.setRootTag(view);
        // Must be created before invalidateAll, because the first executeBindings hands this
        // listener to the title view.
        this.clickListener = new PositionClickListener(this, 1);
        this.invalidateAll();
    }

    static {
        // The layout has no included layouts, so mapBindings receives null for them.
        includedLayouts = null;
        (viewsIndex = new SparseIntArray()).put(R.id.cardVideoView, 3);
        BatchAnimatedDialogBindingImpl.viewsIndex.put(R.id.batch_screen1, 4);
        BatchAnimatedDialogBindingImpl.viewsIndex.put(R.id.batch_screen2, 5);
        BatchAnimatedDialogBindingImpl.viewsIndex.put(R.id.batch_screen3, 6);
        // R.id.textView maps to slot 7, which the constructor casts to LinearLayout for
        // contentLayout, so that id must belong to a LinearLayout.
        BatchAnimatedDialogBindingImpl.viewsIndex.put(R.id.textView, 7);
        BatchAnimatedDialogBindingImpl.viewsIndex.put(R.id.view1, 8);
    }
}
