/*
 * Abstract data-binding base for the activity_cutout_left layout: it keeps direct references to
 * the layout's views and declares bindable variables for the owning CutoutOrOriginalActivity and a
 * set of Boolean visibility flags. The views reach the class already resolved through the
 * protected constructor, which stores them in final fields, so a binding's view references never
 * change after creation. The flags are written only through the abstract setters, which a concrete
 * subclass supplies. The static inflate methods load R.layout.activity_cutout_left through
 * ViewDataBinding.inflateInternal, which returns the binding instance built for that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmero.R;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.view.BrushRadiusProgressView;
import com.lanmero.view.ScannerView;
import com.lanmero.view.SwipeableButton;
import com.lanmero.view.customviews.UiControlTools;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class ActivityCutoutLeftBinding extends ViewDataBinding {

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final BrushRadiusProgressView brushRadiusView;

    @NonNull
    public final Button btnDone;

    public final Button confirmButton;

    @NonNull
    public final SwipeableButton btnSwipe;

    @NonNull
    public final UiControlTools controlTools;

    @NonNull
    public final AppCompatImageView imgBack;

    @NonNull
    public final AppCompatImageView imgMenu;

    @NonNull
    public final ImageView imgOriginal;

    @NonNull
    public final ConstraintLayout layoutBottom;

    @NonNull
    public final ConstraintLayout layoutCanvas;

    @NonNull
    public final LinearLayout layoutLeft;

    @NonNull
    public final LinearLayout layoutProgress;

    @NonNull
    public final LinearLayout layoutSeek;

    @NonNull
    public final LinearLayout layoutTools;

    @NonNull
    public final ConstraintLayout layoutTop;

    @NonNull
    public final GPUImageView previewView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatSeekBar seekBar;

    @NonNull
    public final ScannerView scannerView;

    @NonNull
    public final AppCompatTextView tvHint;

    @NonNull
    public final AppCompatTextView tvProgressLabel;

    @NonNull
    public final AppCompatTextView tvTitle;

    @NonNull
    public final Toolbar toolbar;

    /**
     * None of the bindable fields is assigned by the constructor, so each starts null and stays
     * null until set through code outside this class.
     */
    @Bindable
    protected CutoutOrOriginalActivity activity;

    /**
     * Boxed Boolean, so null is a third state next to true and false; unboxing it directly when
     * null throws NullPointerException.
     */
    @Bindable
    protected Boolean showScanner;

    @Bindable
    protected Boolean showBrushRadius;

    @Bindable
    protected Boolean showSwipe;

    @Bindable
    protected Boolean showBatch;

    @Bindable
    protected Boolean showProgress;

    @Bindable
    protected Boolean showToolbar;

    @Bindable
    protected Boolean showSeekBar;

    /**
     * Arguments are positional and their order differs from the field order above (imgBack comes
     * second, confirmButton last), so any new view must be added at the matching position here and
     * in the caller.
     */
    protected ActivityCutoutLeftBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Barrier barrier, AppCompatImageView imgBack, ConstraintLayout layoutTop,
        BrushRadiusProgressView brushRadiusView, ConstraintLayout layoutBottom,
        UiControlTools controlTools, LinearLayout layoutLeft, AppCompatImageView imgMenu,
        GPUImageView previewView, ConstraintLayout layoutCanvas, ImageView imgOriginal,
        Button btnDone, LinearLayout layoutTools, ProgressBar progressBar,
        LinearLayout layoutProgress, ScannerView scannerView, AppCompatSeekBar seekBar,
        LinearLayout layoutSeek, AppCompatTextView tvProgressLabel, SwipeableButton btnSwipe,
        AppCompatTextView tvTitle, Toolbar toolbar, AppCompatTextView tvHint, Button confirmButton) {
        // The superclass needs the binding component, root view and count of observed local fields
        // before the view fields are filled in.
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.imgBack = imgBack;
        this.layoutTop = layoutTop;
        this.brushRadiusView = brushRadiusView;
        this.layoutBottom = layoutBottom;
        this.controlTools = controlTools;
        this.layoutLeft = layoutLeft;
        this.imgMenu = imgMenu;
        this.previewView = previewView;
        this.layoutCanvas = layoutCanvas;
        this.imgOriginal = imgOriginal;
        this.btnDone = btnDone;
        this.layoutTools = layoutTools;
        this.progressBar = progressBar;
        this.layoutProgress = layoutProgress;
        this.scannerView = scannerView;
        this.seekBar = seekBar;
        this.layoutSeek = layoutSeek;
        this.tvProgressLabel = tvProgressLabel;
        this.btnSwipe = btnSwipe;
        this.tvTitle = tvTitle;
        this.toolbar = toolbar;
        this.tvHint = tvHint;
        this.confirmButton = confirmButton;
    }

    /**
     * Returns the stored field as-is, which may be null; showScanner is the only bindable variable
     * here with a getter.
     */
    @Nullable
    public Boolean getShowScanner() {
        return showScanner;
    }

    public abstract void setActivity(@Nullable CutoutOrOriginalActivity activity);

    public abstract void setShowScanner(@Nullable Boolean showScanner);

    public abstract void setShowBrushRadius(@Nullable Boolean showBrushRadius);

    public abstract void setShowSwipe(@Nullable Boolean showSwipe);

    public abstract void setShowBatch(@Nullable Boolean showBatch);

    public abstract void setShowProgress(@Nullable Boolean showProgress);

    public abstract void setShowToolbar(@Nullable Boolean showToolbar);

    public abstract void setShowSeekBar(@Nullable Boolean showSeekBar);

    /**
     * Uses the app-wide default binding component, so callers need not pass one.
     */
    @NonNull
    public static ActivityCutoutLeftBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityCutoutLeftBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated layout is added to root; with false root only
        // supplies layout parameters, and the caller must add the view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_cutout_left, root, attachToRoot, component);
    }
}
