/*
 * Data-binding implementation of ConfirmDialogBinding for a dialog driven by a NameInputDialog.
 * Typed setters store values in inherited fields, set a bit in mDirtyFlags and request a rebind;
 * executeBindings later pushes the values behind the dirty bits into the views. Each setter writes
 * a field whose name may differ from its own (setTitle writes negativeLabel, for example), so
 * trace a value through executeBindings to see which view it reaches. Clicks return through
 * PositionClickListener instances built in the constructor, each with a position that
 * onPositionClick turns into a call on the current dialogData. mDirtyFlags is read and written
 * only inside synchronized blocks, so a bit set while bindings run is kept for the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.batch.NameInputDialog;
import com.lanmero.R;
import ui.listener.PositionClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class InputDialogBinding extends ConfirmDialogBinding implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps three view IDs to slots 10 to 12 in the bindings array that mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * The six listeners are built in the constructor and attached to views on the first
     * executeBindings, whose flags include bit 512 from invalidateAll.
     */
    @Nullable
    private final View.OnClickListener cancelClickListener;
    @Nullable
    private final View.OnClickListener confirmClickListener;
    @Nullable
    private final View.OnClickListener secondCancelListener;
    @Nullable
    private final View.OnClickListener thirdCancelListener;
    @Nullable
    private final View.OnClickListener firstActionListener;
    @Nullable
    private final View.OnClickListener thirdActionListener;
    /**
     * Bits: 1 inputHint, 2 dialogData, 4 cancellable, 8 set by setTitle, 16 by setNegativeLabel,
     * 32 by setPositiveLabel, 64 by setFooterText, 128 by setNeutralLabel, 256 by setSubtitle, 512
     * full rebind. The -1 start value is replaced with 512 when the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentBarrier, 10);
        sViewsWithIds.put(R.id.threeButtonContainer, 11);
        sViewsWithIds.put(R.id.singleButtonContainer, 12);
    }

    public InputDialogBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 13 views from root into the array read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    @Override
    public void setTitle(@Nullable String title) {
        // Stored in negativeLabel under bit 8; executeBindings shows it in hintView.
        this.negativeLabel = title;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setDialogData(@Nullable NameInputDialog dialogData) {
        // Bit 2 triggers no view update in executeBindings; dialogData is read only when a click
        // arrives.
        this.dialogData = dialogData;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setCancellable(@Nullable Boolean cancellable) {
        // Bit 4 drives the visibility of hintView and inputField in executeBindings.
        this.cancellable = cancellable;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        // Stored in footerText under bit 256; executeBindings shows it in subtitleView.
        this.footerText = subtitle;
        synchronized (this) {
            this.mDirtyFlags |= 256L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setPositiveLabel(@Nullable String positiveLabel) {
        // Stored in neutralLabel under bit 32; executeBindings puts it on titleView.
        this.neutralLabel = positiveLabel;
        synchronized (this) {
            this.mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setNegativeLabel(@Nullable String negativeLabel) {
        // Stored in positiveLabel under bit 16; executeBindings sets it as inputField's text.
        this.positiveLabel = negativeLabel;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setInputHint(@Nullable String inputHint) {
        // Bit 1; executeBindings sets inputHint as neutralButton's text.
        this.inputHint = inputHint;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setNeutralLabel(@Nullable String neutralLabel) {
        // Stored in title under bit 128; executeBindings shows it in closeView.
        this.title = neutralLabel;
        synchronized (this) {
            this.mDirtyFlags |= 128L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public void setFooterText(@Nullable String footerText) {
        // Stored in subtitle under bit 64; executeBindings sets it as inputField's hint.
        this.subtitle = footerText;
        synchronized (this) {
            this.mDirtyFlags |= 64L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    /**
     * Positions 1 and 6 confirm, 2, 4 and 5 cancel, and 3 dismisses. With no dialogData set the
     * click does nothing, and a position outside 1 to 6 matches no case.
     */
    @Override
    public final void onPositionClick(int position, View v) {
        switch (position) {
            case 1: {
                NameInputDialog dialogData = this.dialogData;
                // dialogData is copied to a local first, so the null check and the call use the
                // same reference even if setDialogData runs in between.
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.onConfirm();
                }
                break;
            }
            case 2: {
                NameInputDialog dialogData = this.dialogData;
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.onCancel();
                }
                break;
            }
            case 3: {
                NameInputDialog dialogData = this.dialogData;
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.dismissDialog();
                }
                break;
            }
            case 4: {
                NameInputDialog dialogData = this.dialogData;
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.onCancel();
                }
                break;
            }
            case 5: {
                NameInputDialog dialogData = this.dialogData;
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.onCancel();
                }
                break;
            }
            case 6: {
                NameInputDialog dialogData = this.dialogData;
                boolean hasDialogData = dialogData == null ? false : true;
                if (hasDialogData) {
                    dialogData.onConfirm();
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
        long dirtyFlags;
        long cancellableFlags;
        // The snapshot is taken and cleared under the lock; a setter that runs after this sets its
        // bit again and requests another pass, so no change is lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Fields are read after the lock is released, so a value changed between the snapshot and
        // here shows now and again on the next pass.
        String inputHint = this.inputHint;
        Boolean cancellable = this.cancellable;
        String negativeLabel = this.negativeLabel;
        String positiveLabel = this.positiveLabel;
        String neutralLabel = this.neutralLabel;
        String subtitle = this.subtitle;
        String title = this.title;
        String footerText = this.footerText;
        int hintViewVisibility = 0;
        int inputFieldVisibility = 0;
        // Each mask is 512 plus one setter bit, so a full rebind after invalidateAll updates every
        // view; for example, 516 = 512 + 4 for cancellable.
        if ((dirtyFlags & 516) != 0) {
            // safeUnbox turns a null cancellable into false, so an unset value shows hintView and
            // hides inputField.
            boolean isCancellable = ViewDataBinding.safeUnbox(cancellable);
            if ((dirtyFlags & 516) != 0) {
                if (isCancellable) {
                    dirtyFlags |= 2048;
                    cancellableFlags = 8192;
                } else {
                    dirtyFlags |= 1024;
                    cancellableFlags = 4096;
                }
                dirtyFlags |= cancellableFlags;
            }
            // Exactly one of hintView and inputField is shown.
            hintViewVisibility = isCancellable ? View.GONE : View.VISIBLE;
            inputFieldVisibility = isCancellable ? View.VISIBLE : View.GONE;
        }
        // Masks 520, 528, 544, 576, 640 and 768 add 512 to bits 8, 16, 32, 64, 128 and 256.
        boolean negativeLabelChanged = (dirtyFlags & 520) != 0;
        boolean positiveLabelChanged = (dirtyFlags & 528) != 0;
        boolean neutralLabelChanged = (dirtyFlags & 544) != 0;
        boolean subtitleChanged = (dirtyFlags & 576) != 0;
        boolean titleChanged = (dirtyFlags & 640) != 0;
        boolean footerTextChanged = (dirtyFlags & 768) != 0;
        // Listeners are set only on a full rebind, which the constructor's invalidateAll
        // schedules.
        if ((dirtyFlags & 512) != 0) {
            this.titleView.setOnClickListener(this.confirmClickListener);
            this.subtitleView.setOnClickListener(this.thirdCancelListener);
            this.positiveButton.setOnClickListener(this.thirdActionListener);
            this.negativeButton.setOnClickListener(this.cancelClickListener);
            this.neutralButton.setOnClickListener(this.secondCancelListener);
            this.footerView.setOnClickListener(this.firstActionListener);
        }
        if (neutralLabelChanged) {
            TextViewBindingAdapter.setText(this.titleView, neutralLabel);
        }
        if (footerTextChanged) {
            TextViewBindingAdapter.setText(this.subtitleView, footerText);
        }
        if (subtitleChanged) {
            this.inputField.setHint(subtitle);
        }
        if (positiveLabelChanged) {
            TextViewBindingAdapter.setText(this.inputField, positiveLabel);
        }
        if ((dirtyFlags & 516) != 0) {
            this.inputField.setVisibility(inputFieldVisibility);
            this.hintView.setVisibility(hintViewVisibility);
        }
        // 513 is bit 1 from setInputHint plus the full-rebind bit.
        if ((dirtyFlags & 513) != 0) {
            TextViewBindingAdapter.setText(this.neutralButton, inputHint);
        }
        if (negativeLabelChanged) {
            TextViewBindingAdapter.setText(this.hintView, negativeLabel);
        }
        if (titleChanged) {
            TextViewBindingAdapter.setText(this.closeView, title);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit, including 512 after invalidateAll, means executeBindings has not yet
        // consumed a change.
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
            // Assigns rather than ORs, dropping any setter bits; every view still updates because
            // 512 is part of every mask in executeBindings.
            this.mDirtyFlags = 512L;
        }
        requestRebind();
    }

    private InputDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the root layout, and indices 10 to 12 are the views registered in
        // sViewsWithIds; the order of arguments must match the superclass constructor's
        // parameters.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[6], (Barrier) bindings[10], (AppCompatTextView) bindings[5], (AppCompatEditText) bindings[3], (AppCompatTextView) bindings[7], (LinearLayout) bindings[12], (AppCompatTextView) bindings[4], (LinearLayout) bindings[11], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[1]);
        // Clearing the tags removes the markers mapBindings read from each view.
        titleView.setTag(null);
        subtitleView.setTag(null);
        positiveButton.setTag(null);
        negativeButton.setTag(null);
        inputField.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        neutralButton.setTag(null);
        footerView.setTag(null);
        hintView.setTag(null);
        closeView.setTag(null);
        // Links this binding to root so it can be found from the view later.
        setRootTag(root);
        // Per these positions, titleView (6) and footerView (1) confirm; negativeButton (2),
        // neutralButton (4) and subtitleView (5) cancel; positiveButton (3) dismisses.
        cancelClickListener = new PositionClickListener(this, 2);
        confirmClickListener = new PositionClickListener(this, 6);
        secondCancelListener = new PositionClickListener(this, 4);
        thirdCancelListener = new PositionClickListener(this, 5);
        firstActionListener = new PositionClickListener(this, 1);
        thirdActionListener = new PositionClickListener(this, 3);
        // Sets bit 512 so the first pass sets every text, visibility and listener.
        invalidateAll();
    }

}
