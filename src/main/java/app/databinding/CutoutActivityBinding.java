/*
 * Binds a cutout-editing screen's views to eight nullable Boolean inputs and a
 * CutoutOrOriginalActivity, driving view visibility, one hint string and four click handlers. Each
 * typed setter stores its value in an inherited field, ORs one bit into mDirtyFlags and requests a
 * rebind. executeBindings then takes and clears those bits under the lock and updates only the
 * views whose inputs changed. Bit 0x100 comes from invalidateAll and is part of every mask, so a
 * full invalidate refreshes every view and is the only path that attaches the click listeners.
 * Clicks reach onPositionClick, which reads the activity at click time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.activity.ComponentActivity;

import com.lanmero.R;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.view.BrushRadiusProgressView;
import com.lanmero.view.ScannerView;
import com.lanmero.view.SwipeableButton;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import ui.listener.PositionClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class CutoutActivityBinding extends ActivityCutoutLeftBinding implements PositionClickListener.PositionClickCallback {

    /**
     * No included layouts are used, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array, so mapBindings can find views that have no
     * binding expression by their id; slots 12 to 23 come from here, and slots 0 to 11 are views
     * found by their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Each slot constant must agree with its put in the static block and with the cast at the same
     * position in the private constructor's super call.
     */
    private static final int VIEW_ID_GPUIMAGE = 12;
    private static final int VIEW_ID_SCANNERVIEW = 13;
    private static final int VIEW_ID_OVERLAP_FRAME = 14;
    private static final int VIEW_ID_CL_ACTIONBAR = 15;
    private static final int VIEW_ID_TOAST_MESSAGE = 16;
    private static final int VIEW_ID_SEEKBARTITLE = 17;
    private static final int VIEW_ID_SEEKBAR = 18;
    private static final int VIEW_ID_BARRIER = 19;
    private static final int VIEW_ID_START = 20;
    private static final int VIEW_ID_PROGRESSBARMAIN = 21;
    private static final int VIEW_ID_BRUSHPROGRESS = 22;
    private static final int VIEW_ID_BTNCONFIRM = 23;

    /**
     * One bit per input: 0x1 showBrushRadius, 0x2 showScanner, 0x4 showProgress, 0x8 showSeekBar,
     * 0x10 activity, 0x20 showSwipe, 0x40 showToolbar, 0x80 showBatch, 0x100 full invalidate. It
     * starts at -1, so every bit is set and a binding counts as pending before the constructor's
     * invalidateAll replaces it with 0x100. It is only read or written under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    /**
     * Each listener wraps this binding with a fixed position that onPositionClick switches on;
     * they are created once and reused across every rebind.
     */
    private final View.OnClickListener mClickListener3;
    private final View.OnClickListener mClickListener2;
    private final View.OnClickListener mClickListener4;
    private final View.OnClickListener mClickListener1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gpuimage, VIEW_ID_GPUIMAGE);
        sViewsWithIds.put(R.id.scannerView, VIEW_ID_SCANNERVIEW);
        sViewsWithIds.put(R.id.overlap_frame, VIEW_ID_OVERLAP_FRAME);
        sViewsWithIds.put(R.id.cl_actionBar, VIEW_ID_CL_ACTIONBAR);
        sViewsWithIds.put(R.id.toast_message, VIEW_ID_TOAST_MESSAGE);
        sViewsWithIds.put(R.id.seekbarTitle, VIEW_ID_SEEKBARTITLE);
        sViewsWithIds.put(R.id.seekBar, VIEW_ID_SEEKBAR);
        sViewsWithIds.put(R.id.barrier, VIEW_ID_BARRIER);
        sViewsWithIds.put(R.id.start, VIEW_ID_START);
        sViewsWithIds.put(R.id.progressBarMain, VIEW_ID_PROGRESSBARMAIN);
        sViewsWithIds.put(R.id.brushProgress, VIEW_ID_BRUSHPROGRESS);
        sViewsWithIds.put(R.id.btnConfirm, VIEW_ID_BTNCONFIRM);
    }

    public CutoutActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 is the bindings array size: the highest index used, 23, plus one. A view with a
        // higher index means raising it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private CutoutActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are passed in the parent constructor's parameter order, so a slot cast to the
        // wrong view type fails with ClassCastException here. A local field count of 0 means no
        // observable objects are watched.
        super(bindingComponent, root,
                0 /* _localFieldCount */,
                (Barrier) bindings[VIEW_ID_BARRIER],
                (AppCompatImageView) bindings[5],
                (ConstraintLayout) bindings[6],
                (BrushRadiusProgressView) bindings[VIEW_ID_BRUSHPROGRESS],
                (ConstraintLayout) bindings[VIEW_ID_CL_ACTIONBAR],
                (UiControlTools) bindings[10],
                (LinearLayout) bindings[9],
                (AppCompatImageView) bindings[3],
                (GPUImageView) bindings[VIEW_ID_GPUIMAGE],
                (ConstraintLayout) bindings[0],
                (ImageView) bindings[1],
                (Button) bindings[2],
                (LinearLayout) bindings[14],
                (ProgressBar) bindings[VIEW_ID_PROGRESSBARMAIN],
                (LinearLayout) bindings[8],
                (ScannerView) bindings[VIEW_ID_SCANNERVIEW],
                (AppCompatSeekBar) bindings[VIEW_ID_SEEKBAR],
                (LinearLayout) bindings[4],
                (AppCompatTextView) bindings[VIEW_ID_SEEKBARTITLE],
                (SwipeableButton) bindings[VIEW_ID_START],
                (AppCompatTextView) bindings[VIEW_ID_TOAST_MESSAGE],
                (Toolbar) bindings[11],
                (AppCompatTextView) bindings[7],
                (Button) bindings[VIEW_ID_BTNCONFIRM]
        );
        // These views were found by their binding tags in mapBindings; the tags are cleared now
        // that the views are held in fields.
        this.imgBack.setTag(null);
        this.layoutTop.setTag(null);
        this.controlTools.setTag(null);
        this.layoutLeft.setTag(null);
        this.imgMenu.setTag(null);
        this.layoutCanvas.setTag(null);
        this.imgOriginal.setTag(null);
        this.btnDone.setTag(null);
        this.layoutProgress.setTag(null);
        this.layoutSeek.setTag(null);
        this.toolbar.setTag(null);
        this.tvHint.setTag(null);
        // Tags the root with this binding so the data binding library can later return this
        // instance for that root view.
        setRootTag(root);
        // listeners
        mClickListener3 = new PositionClickListener(this, 3);
        mClickListener2 = new PositionClickListener(this, 2);
        mClickListener4 = new PositionClickListener(this, 4);
        mClickListener1 = new PositionClickListener(this, 1);
        // Runs last, after the listeners exist, so the first executeBindings pass sets every view
        // and attaches every listener.
        invalidateAll();
    }

    /**
     * Marks bit 0x10, which no mask in executeBindings tests. The listeners read this.activity
     * only when clicked, so a new activity takes effect on the next click without reattaching
     * anything.
     */
    @Override
    public void setActivity(@Nullable CutoutOrOriginalActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Bit 0x2 appears only in mask 0x107, so showScanner affects only btnDone's visibility.
     */
    @Override
    public void setShowScanner(@Nullable Boolean showScanner) {
        this.showScanner = showScanner;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Stores the value in the showSwipe field and marks bit 0x20. That bit drives layoutTop,
     * controlTools, layoutLeft, layoutSeek and toolbar visibility.
     */
    @Override
    public void setShowBrushRadius(@Nullable Boolean showSwipe) {
        this.showSwipe = showSwipe;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Stores the value in the showProgress field and marks bit 0x4, which only feeds btnDone's
     * visibility through mask 0x107.
     */
    @Override
    public void setShowSwipe(@Nullable Boolean showProgress) {
        this.showProgress = showProgress;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Stores the value in the showToolbar field and marks bit 0x40, which picks tvHint's text.
     */
    @Override
    public void setShowBatch(@Nullable Boolean showToolbar) {
        this.showToolbar = showToolbar;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Stores the value in the showBrushRadius field and marks bit 0x1, which drives imgOriginal's
     * visibility and also feeds btnDone through mask 0x107.
     */
    @Override
    public void setShowProgress(@Nullable Boolean showBrushRadius) {
        this.showBrushRadius = showBrushRadius;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Stores the value in the showSeekBar field and marks bit 0x8, which drives layoutProgress and
     * tvHint visibility.
     */
    @Override
    public void setShowToolbar(@Nullable Boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * Stores the value in the showBatch field and marks bit 0x80, which drives imgMenu's
     * visibility.
     */
    @Override
    public void setShowSeekBar(@Nullable Boolean showBatch) {
        this.showBatch = showBatch;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * Positions map to views as attached in executeBindings. 1 (imgOriginal) calls onBackPressed,
     * 2 (btnDone) calls saveCutoutToGallery, 3 (imgMenu) calls commitMask, and 4 (imgBack) calls
     * applyCompareMode. When no activity is set, the click does nothing.
     */
    @Override
    public final void onPositionClick(int position, View view) {
        switch (position) {
        case 1: {
            // callback1

            ComponentActivity activity = this.activity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            // The field is copied into a local first, so the null check and the call use the same
            // reference even if setActivity runs in between.
            activityJavaLangObjectNull = (activity) != (null);

            if (activityJavaLangObjectNull) {



                activity.onBackPressed();
            }
            break;
        }
        case 2: {
            // callback2

            CutoutOrOriginalActivity activity = this.activity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);

            if (activityJavaLangObjectNull) {



                activity.saveCutoutToGallery();
            }
            break;
        }
        case 3: {
            // callback3

            CutoutOrOriginalActivity activity = this.activity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);

            if (activityJavaLangObjectNull) {



                activity.commitMask();
            }
            break;
        }
        case 4: {
            // callback4

            // activity
            CutoutOrOriginalActivity activity = this.activity;
            // activity != null
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);

            if (activityJavaLangObjectNull) {



                activity.applyCompareMode();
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

    /**
     * Copying and zeroing the flags under the lock means a setter that runs during this pass marks
     * its bit for the next pass instead of losing it. Bits above 0x100 are set inside this pass to
     * record which branch was taken, and 0x1000 and 0x4000 gate later blocks.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Inputs are read into locals once, so every block in this pass works from the same set of
        // values.
        Boolean showBrushRadius = this.showBrushRadius;
        Boolean showScanner = this.showScanner;
        Boolean showProgress = this.showProgress;
        Boolean showSeekBar = this.showSeekBar;
        Boolean showSwipe = this.showSwipe;
        Boolean showToolbar = this.showToolbar;
        Boolean showBatch = this.showBatch;

        int showBrushRadiusViewGONEViewVISIBLE = 0;
        int showToolbarStringUseCutoutStringUseOriginal = 0;
        String tvHintGetResourcesGetStringShowToolbar = null;
        int showBatchViewVISIBLEViewGONE = 0;
        int showSeekBarViewINVISIBLEViewVISIBLE = 0;
        int showSeekBarViewVISIBLEViewGONE = 0;
        boolean boolean1 = false;
        int btnDoneVisibility = 0;
        boolean boolean3 = false;
        boolean boolean2 = false;
        int showSwipeViewVISIBLEViewGONE = 0;
        int showSwipeViewGONEViewVISIBLE = 0;

        // safeUnbox turns null into false. For example, showBrushRadius null gives imgOriginal
        // VISIBLE, and true gives GONE.
        if ((dirtyFlags & 0x101L) != 0) {



                // read showBrushRadius
                boolean showBrushRadius1 = ViewDataBinding.safeUnbox(showBrushRadius);
            if ((dirtyFlags & 0x101L) != 0) {
                if (showBrushRadius1) {
                        dirtyFlags |= 0x100000L;
                } else {
                        dirtyFlags |= 0x80000L;
                }
            }


                // read showBrushRadius ? View.GONE : View.VISIBLE
                showBrushRadiusViewGONEViewVISIBLE = ((showBrushRadius1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Mask 0x107 covers showBrushRadius, showScanner, showProgress and full invalidate. Here
        // boolean1 holds !showProgress, and bit 0x1000 records that it is true so that showScanner
        // is read further down.
        if ((dirtyFlags & 0x107L) != 0) {



                // read showProgress
                boolean showProgress1 = ViewDataBinding.safeUnbox(showProgress);
                // read !showProgress
                boolean1 = !showProgress1;
            if ((dirtyFlags & 0x107L) != 0) {
                if (boolean1) {
                        dirtyFlags |= 0x1000L;
                } else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        // When showSeekBar is true, layoutProgress becomes VISIBLE and tvHint INVISIBLE, which
        // keeps its layout space. When it is false or null, layoutProgress becomes GONE and tvHint
        // VISIBLE.
        if ((dirtyFlags & 0x108L) != 0) {



                // read showSeekBar
                boolean showSeekBar1 = ViewDataBinding.safeUnbox(showSeekBar);
            if ((dirtyFlags & 0x108L) != 0) {
                if (showSeekBar1) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000000L;
                } else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800000L;
                }
            }


                // read showSeekBar ? View.INVISIBLE : View.VISIBLE
                showSeekBarViewINVISIBLEViewVISIBLE = ((showSeekBar1) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read showSeekBar ? View.VISIBLE : View.GONE
                showSeekBarViewVISIBLEViewGONE = ((showSeekBar1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The two values are opposites, so layoutTop and the other four views never show together.
        // For example, showSwipe true hides layoutTop and shows controlTools, layoutLeft,
        // layoutSeek and toolbar.
        if ((dirtyFlags & 0x120L) != 0) {



                // read showSwipe
                boolean showSwipe1 = ViewDataBinding.safeUnbox(showSwipe);
            if ((dirtyFlags & 0x120L) != 0) {
                if (showSwipe1) {
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x4000000L;
                } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x2000000L;
                }
            }


                // read showSwipe ? View.GONE : View.VISIBLE
                showSwipeViewGONEViewVISIBLE = ((showSwipe1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read showSwipe ? View.VISIBLE : View.GONE
                showSwipeViewVISIBLEViewGONE = ((showSwipe1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // true picks use_cutout, and false or null picks use_original. The string is resolved
        // through tvHint's own resources.
        if ((dirtyFlags & 0x140L) != 0) {



                // read showToolbar
                boolean showToolbar1 = ViewDataBinding.safeUnbox(showToolbar);
            if ((dirtyFlags & 0x140L) != 0) {
                if (showToolbar1) {
                        dirtyFlags |= 0x10000L;
                } else {
                        dirtyFlags |= 0x8000L;
                }
            }


                // read showToolbar ? R.string.use_cutout : R.string.use_original
                showToolbarStringUseCutoutStringUseOriginal = ((showToolbar1) ? (R.string.use_cutout) : (R.string.use_original));


                // read showToolbar ? tvHint.getResources().getString(R.string.use_cutout) : tvHint.getResources().getString(R.string.use_original)
                tvHintGetResourcesGetStringShowToolbar = this.tvHint.getResources().getString(showToolbarStringUseCutoutStringUseOriginal);
        }
        // showBatch true shows imgMenu; false or null removes it with GONE.
        if ((dirtyFlags & 0x180L) != 0) {



                // read showBatch
                boolean showBatch1 = ViewDataBinding.safeUnbox(showBatch);
            if ((dirtyFlags & 0x180L) != 0) {
                if (showBatch1) {
                        dirtyFlags |= 0x10000000L;
                } else {
                        dirtyFlags |= 0x8000000L;
                }
            }


                // read showBatch ? View.VISIBLE : View.GONE
                showBatchViewVISIBLEViewGONE = ((showBatch1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // showScanner is read only when 0x1000 was set above, that is, when showProgress is false.
        // Otherwise boolean2 stays false, and the next step discards it anyway.
        if ((dirtyFlags & 0x1000L) != 0) {
                // read showScanner
                boolean2 = ViewDataBinding.safeUnbox(showScanner);
        }
        // boolean3 becomes !showProgress && showScanner.
        if ((dirtyFlags & 0x107L) != 0) {

                // read !showProgress ? showScanner : false
                boolean3 = ((boolean1) ? (boolean2) : (false));
            if ((dirtyFlags & 0x107L) != 0) {
                if (boolean3) {
                        dirtyFlags |= 0x4000L;
                } else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }
        // 0x4000 is set only when boolean3 is true, and then boolean1 is reused to hold
        // !showBrushRadius. When it is not set, boolean1 keeps !showProgress, but boolean3 is
        // false, so that value is never used.
        if ((dirtyFlags & 0x4000L) != 0) {

                // read showBrushRadius
                boolean showBrushRadius1 = ViewDataBinding.safeUnbox(showBrushRadius);
            if ((dirtyFlags & 0x101L) != 0) {
                if (showBrushRadius1) {
                        dirtyFlags |= 0x100000L;
                } else {
                        dirtyFlags |= 0x80000L;
                }
            }

                // read ! showBrushRadius
                boolean1 = !showBrushRadius1;
        }
        // btnDone is VISIBLE only when showProgress is false, showScanner is true and
        // showBrushRadius is false. For example, (false, true, false) gives boolean1 true,
        // boolean2 true, boolean3 true, then !showBrushRadius true, so VISIBLE; changing
        // showBrushRadius to true gives GONE.
        if ((dirtyFlags & 0x107L) != 0) {



                // read (!showProgress ? showScanner : false) ? !showBrushRadius : false
                boolean3 = ((boolean3) ? (boolean1) : (false));
            if ((dirtyFlags & 0x107L) != 0) {
                if (boolean3) {
                        dirtyFlags |= 0x400000L;
                } else {
                        dirtyFlags |= 0x200000L;
                }
            }
                // read ((!showProgress ? showScanner : false) ? !showBrushRadius : false) ? View.VISIBLE : View.GONE
                btnDoneVisibility = ((boolean3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full invalidate. Setter-driven passes never reattach
        // them, which is enough because the listener fields are final.
        if ((dirtyFlags & 0x100L) != 0) {


                // read activity::applyCompareMode
                // read activity::commitMask
                // read activity::onBackPressed
                // read activity::saveCutoutToGallery
            this.imgBack.setOnClickListener(mClickListener4);
            this.imgMenu.setOnClickListener(mClickListener3);
            this.imgOriginal.setOnClickListener(mClickListener1);
            this.btnDone.setOnClickListener(mClickListener2);
        }
        // Each apply block uses the same mask as the block that computed its value. Otherwise a
        // view would receive the default 0, which is View.VISIBLE, for a value not computed in
        // this pass.
        if ((dirtyFlags & 0x120L) != 0) {

            this.layoutTop.setVisibility(showSwipeViewGONEViewVISIBLE);
            this.controlTools.setVisibility(showSwipeViewVISIBLEViewGONE);
            this.layoutLeft.setVisibility(showSwipeViewVISIBLEViewGONE);
            this.layoutSeek.setVisibility(showSwipeViewVISIBLEViewGONE);
            this.toolbar.setVisibility(showSwipeViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            this.imgMenu.setVisibility(showBatchViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            this.imgOriginal.setVisibility(showBrushRadiusViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x107L) != 0) {

            this.btnDone.setVisibility(btnDoneVisibility);
        }
        if ((dirtyFlags & 0x108L) != 0) {

            this.layoutProgress.setVisibility(showSeekBarViewVISIBLEViewGONE);
            this.tvHint.setVisibility(showSeekBarViewINVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0x140L) != 0) {
                // sets the text of tvHint
                TextViewBindingAdapter.setText(this.tvHint, tvHintGetResourcesGetStringShowToolbar);
        }
    }
    /**
     * Returns true while any bit is unprocessed, including the all-ones starting value.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the flags instead of ORing into them, because 0x100 alone already triggers every
     * block, so any pending setter bits are covered.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }
}
