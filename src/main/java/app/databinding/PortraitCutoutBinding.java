/*
 * Connects the portrait cutout layout to a PortraitCutoutActivity and an isProcessing flag. The
 * constructor maps the view tree into a 19-slot array, hands the views to the superclass and
 * creates five PositionClickListener objects that route clicks into onPositionClick with a fixed
 * source number. Setters store a value, set a dirty bit under the object's lock and request a
 * rebind. executeBindings later snapshots and clears those bits, attaches the listeners and sets
 * one view's visibility. The activity is read at click time rather than copied into views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.listener.PositionClickListener;

public class PortraitCutoutBinding extends ActivityLayoutPortraitCutoutBinding  implements PositionClickListener.PositionClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each ID to its slot in the bindings array; slots 0 to 5 are not listed here, and
        // those six are the views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.lanmero.R.id.toolBar, 6);
        sViewsWithIds.put(com.lanmero.R.id.dividerView, 7);
        sViewsWithIds.put(com.lanmero.R.id.btnCompare, 8);
        sViewsWithIds.put(com.lanmero.R.id.optionLayout, 9);
        sViewsWithIds.put(com.lanmero.R.id.uiControlTools, 10);
        sViewsWithIds.put(com.lanmero.R.id.mainUILayout, 11);
        sViewsWithIds.put(com.lanmero.R.id.gpuimage, 12);
        sViewsWithIds.put(com.lanmero.R.id.overlap_frame, 13);
        sViewsWithIds.put(com.lanmero.R.id.seekbarContainer, 14);
        sViewsWithIds.put(com.lanmero.R.id.seekbarTitle, 15);
        sViewsWithIds.put(com.lanmero.R.id.seekBar, 16);
        sViewsWithIds.put(com.lanmero.R.id.compare_identifier, 17);
        sViewsWithIds.put(com.lanmero.R.id.brushProgress, 18);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Each callback carries the number onPositionClick switches on, and the field name ends in
     * that number, e.g. mCallback3 is built with 3.
     */
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;

    public PortraitCutoutBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private PortraitCutoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.lanmero.view.BrushRadiusProgressView) bindings[18]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.view.View) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[7]
            , (jp.co.cyberagent.android.gpuimage.GPUImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[16]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.lanmero.view.customviews.UiControlTools) bindings[10]
            );
        this.imageView.setTag(null);
        this.secondAppCompatImageView.setTag(null);
        this.appCompatImageView.setTag(null);
        this.thirdImageView.setTag(null);
        this.thirdAppCompatImageView.setTag(null);
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new PositionClickListener(this, 5);
        mCallback3 = new PositionClickListener(this, 3);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback4 = new PositionClickListener(this, 4);
        mCallback2 = new PositionClickListener(this, 2);
        // Sets only bit 0x4; because the visibility blocks test mask 0x5, this one bit makes the
        // next pass attach all five listeners and compute the visibility as well.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value of the field, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivity(@Nullable com.lanmero.portrait.PortraitCutoutActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // executeBindings tests no mask containing 0x2 (0x2 & 0x5 and 0x2 & 0x4 are both
            // zero), so setting the activity alone changes no view; the next click reads the new
            // value.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setProcessing(@Nullable java.lang.Boolean Processing) {
        this.mIsProcessing = Processing;
        synchronized(this) {
            // Bit 0x1 is inside mask 0x5, so the next pass recomputes the visibility without
            // reattaching listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }


    /**
     * mActivity is read once into a local, so the null check and the call use the same value.
     * Sources 1 to 4 pass the clicked view to onClick, source 5 calls onUndoClick, and any other
     * number does nothing, as does a click while the activity is null.
     */
    @Override
    public final void onPositionClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        com.lanmero.portrait.PortraitCutoutActivity activity = mActivity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        switch(sourceId) {
            case 1: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onClick(callbackArg_0);
                }
                break;
            }
            case 5: {
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    // Source 5 comes from mCallback5 on thirdAppCompatImageView, the same view
                    // executeBindings hides while processing.
                    activity.onUndoClick();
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
            // Snapshot and clear under the lock the setters use, so a bit set while bindings run
            // is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isProcessing = false;
        int processingVisibility = 0;
        java.lang.Boolean processingValue = mIsProcessing;

        if ((dirtyFlags & 0x5L) != 0) {
                // safeUnbox turns a null Boolean into false, so an unset processing value leaves
                // the view VISIBLE, while true gives GONE.
                isProcessing = androidx.databinding.ViewDataBinding.safeUnbox(processingValue);
                if(isProcessing) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }

                // read isProcessing ? View.GONE : View.VISIBLE
                processingVisibility = ((isProcessing) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Example: after setProcessing(true) alone, dirtyFlags is 0x1, so 0x1 & 0x4 is zero
            // and this block is skipped, while the 0x5 blocks hide the view.
            this.imageView.setOnClickListener(mCallback1);
            this.secondAppCompatImageView.setOnClickListener(mCallback3);
            this.appCompatImageView.setOnClickListener(mCallback4);
            this.thirdImageView.setOnClickListener(mCallback2);
            this.thirdAppCompatImageView.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.thirdAppCompatImageView.setVisibility(processingVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isProcessing
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
        flag 3 (0x8L): isProcessing ? View.GONE : View.VISIBLE, false branch
        flag 4 (0x10L): isProcessing ? View.GONE : View.VISIBLE, true branch
    flag mapping end*/
}
