/*
 * Implements the template browse binding for a layout whose root ConstraintLayout includes a
 * text-pair layout. Setters store the title, action text and visibility flag, mark a bit in
 * dirtyFlags and request a rebind; executeBindings later pushes only the marked values into the
 * included binding. mapBindings fills a seventeen-slot array (root at 0, the included binding at
 * 1, ID views at 2 to 16) that the private constructor casts into the superclass fields.
 * invalidateAll sets one bit that every mask in executeBindings tests, forcing a full pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;

public class CutoutFragmentBinding extends TemplateBrowseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The slot count 17 must equal the count passed to mapBindings and the highest slot used
        // below, 16, plus one.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        // Index 0 is the root; its include named layout_cutout_exhausted lands in slot 1 and
        // becomes a TextPairBinding.
        sIncludes.setIncludes(0,
                new String[]{"layout_cutout_exhausted"},
                new int[]{1},
                new int[]{R.layout.layout_cutout_exhausted});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.llAdView, 3);
        sViewsWithIds.put(R.id.albumList, 4);
        sViewsWithIds.put(R.id.photosListLager, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.no_content_container, 7);
        sViewsWithIds.put(R.id.imgErrorIcon, 8);
        sViewsWithIds.put(R.id.tvErrorHeader, 9);
        sViewsWithIds.put(R.id.tvErrorMessage, 10);
        sViewsWithIds.put(R.id.btnAction, 11);
        sViewsWithIds.put(R.id.changeCutoutLayout, 12);
        sViewsWithIds.put(R.id.changeCutoutCard, 13);
        sViewsWithIds.put(R.id.imgView, 14);
        sViewsWithIds.put(R.id.imgAdd, 15);
        sViewsWithIds.put(R.id.textCutout, 16);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // Dirty flags of the pending bindings
    private long dirtyFlags = -1L;

    public CutoutFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private CutoutFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor order, not slot order; for example, slot 4
        // (albumList) comes first and slot 11 (btnAction) second.
        super(bindingComponent, root, 1, (androidx.recyclerview.widget.RecyclerView) bindings[4], (androidx.appcompat.widget.AppCompatTextView) bindings[11], (androidx.cardview.widget.CardView) bindings[13], (android.widget.LinearLayout) bindings[12], (android.widget.ImageView) bindings[15], (androidx.appcompat.widget.AppCompatImageView) bindings[8], (android.widget.ImageView) bindings[14], (android.widget.LinearLayout) bindings[3], (app.databinding.TextPairBinding) bindings[1], (android.widget.LinearLayout) bindings[7], (androidx.viewpager.widget.ViewPager) bindings[5], (android.widget.ProgressBar) bindings[6], (android.widget.TextView) bindings[16], (androidx.appcompat.widget.Toolbar) bindings[2], (androidx.appcompat.widget.AppCompatTextView) bindings[9], (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        );
        // Marks the included binding as contained by this one, so its rebind requests are routed
        // through this binding.
        setContainedBinding(this.cutoutExhaustedLayout);
        rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root's tag removes the layout tag mapBindings matched on; setRootTag then
        // stores this binding on the root view.
        rootLayout.setTag(null);
        setRootTag(root);
        // Runs last so the first executeBindings pushes all three values, even if none was set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-refresh bit: it is part of each mask 0x18, 0x14 and 0x12 in
            // executeBindings, so all three updates run.
            dirtyFlags = 0x10L;
        }
        cutoutExhaustedLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock the setters use; any set bit means a value changed since
            // the last executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The included binding can have its own pending work even when this binding's flags are
        // clear.
        if (cutoutExhaustedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    // Variables are set through the typed setters only.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setExhaustedVisible(@Nullable Boolean exhaustedVisible) {
        this.exhaustedVisible = exhaustedVisible;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setTitleText(@Nullable String titleText) {
        this.titleText = titleText;
        synchronized (this) {
            // Bit 0x2 belongs to titleText: after only setTitleText, 0x2 & 0x12 is non-zero but
            // 0x2 & 0x14 and 0x2 & 0x18 are zero, so only setPrimaryText runs.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public void setActionText(@Nullable String actionText) {
        this.actionText = actionText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    // No observable fields are registered.
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step, so a setter on another thread
        // either lands in this pass or leaves a bit for the next.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are read after the flags are cleared; a value set in between is applied now and
        // also sets a bit that triggers one more pass.
        java.lang.String titleText = this.titleText;
        java.lang.String actionText = this.actionText;
        java.lang.Boolean exhaustedVisible = this.exhaustedVisible;
        int exhaustedVisibleViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x18L) != 0) {
            boolean exhaustedVisibleJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(exhaustedVisible);
            if ((dirtyFlags & 0x18L) != 0) {
                if (exhaustedVisibleJavaLangBooleanFalse) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            // For example, true gives VISIBLE and false or null gives GONE.
            exhaustedVisibleViewVISIBLEViewGONE = exhaustedVisibleJavaLangBooleanFalse ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.cutoutExhaustedLayout.setSecondaryText(actionText);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.cutoutExhaustedLayout.setPrimaryText(titleText);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.cutoutExhaustedLayout.getRoot().setVisibility(exhaustedVisibleViewVISIBLEViewGONE);
        }
        // Runs the included binding's own pending work after its texts and visibility were changed
        // above.
        executeBindingsOn(cutoutExhaustedLayout);
    }
}
