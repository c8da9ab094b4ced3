/*
 * Lets the user edit a mask over the image at the "param" path and hands either a cutout or the
 * original image back to the caller. onCreate reads the mode flags and loads the image into the
 * GPU preview, which feeds a MaskEditorView2. The swipe switch toggles between beginCutoutEditing,
 * which runs segmentation behind a scanner animation, and endCutoutEditing, which restores the
 * original. The result leaves through saveCutoutResult or the direct branches in onClick and the
 * confirm button, which place bitmaps in the LanmeroApplication singleton. Refine mode reloads a
 * mask stored in the project's cutout-mask folder once the editor calls onComplete. The flags
 * isSwipeOn, initialMaskReady and quotaConsumed are read and written both by UI callbacks and by
 * executor tasks.
 */
package com.lanmero.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.actionbar.OkCancelActionBar;
import app.callback.ActionCallback;
import app.callback.CompleteCallback;
import app.callback.ReadyCallback;
import app.callback.ResetCallback;
import app.callback.SimpleActionCallback;
import app.callback.StartStopCallback;
import cache.BitmapCache;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FileStorage;
import app.databinding.ActivityCutoutLeftBinding;
import app.database.StoreDao;
import app.history.TemplatizerHelper;
import app.math.TemplateEditor;
import app.model2.CollectionItem;

import com.android.volley.UrlTypes;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.enums.TouchMode;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.Utils;
import com.lanmero.view.BaseToolView;
import com.lanmero.view.MaskEditorView2;
import com.lanmero.view.ReferralBottomSheet;
import com.lanmero.view.ToastHelper;
import com.lanmero.view.customviews.UiControlTools;

import java.io.File;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Editor screen that produces a cutout from the image at the "param" path or returns the original.
 * The mode comes from intent extras: refine ("param4"), templatizer ("is_for_templatizor") or
 * plain. Bitmaps go back through LanmeroApplication, and "param_cutout" in the result intent
 * tells the caller which one to use.
 */
public class CutoutOrOriginalActivity extends BaseEditorActivity
        implements ResetCallback, View.OnClickListener, StartStopCallback, CompleteCallback {

    /**
     * Created in onCreate; many methods dereference it without a null check, so they must not run
     * before onCreate.
     */
    private MaskEditorView2 editor;
    private ActivityCutoutLeftBinding binding;
    /**
     * Stays null until initDoubleTickBar runs (templatizer editing or a refine reload), which is
     * why every setter that touches it checks for null first.
     */
    private OkCancelActionBar doubleTickBar;
    /**
     * File URI built from the "param" extra; its path is hashed to name the mask and cutout files
     * saved for the project.
     */
    private Uri inputUri;

    private boolean isRefineMode;
    private boolean isTemplatizer = false;

    /**
     * Taken from "param_cutout_mask_path" and may be null; read through getCutoutMaskPath, which
     * maps null to an empty string.
     */
    private String cutoutMaskPath;
    /**
     * Ensures cutout usage is counted at most once per activity instance, across saveCutoutResult
     * and saveCutoutToGallery.
     */
    private boolean quotaConsumed;

/**
 * Mirrors the swipe switch; it decides whether the confirm button saves a cutout and becomes the
 * "param_cutout" value in finishWithResult.
 */
private boolean isSwipeOn = false;
/**
 * From "param_generate_mask"; when set, saveCutoutResult returns only the inverted mask and skips
 * the file writes.
 */
private boolean generateMaskOnly;
/**
 * Set only after segmentation finishes and the scanner animation stops; until then the double tick
 * cannot save in templatizer mode.
 */
private boolean initialMaskReady;

    // --- Core Logic ---
    private void beginCutoutEditing() {
        binding.scannerView.startScanning();
        editor.setZoomEnabled(true);
        updateSwipeState();
        setOverlapView(editor.getOverlappingView());
        binding.setShowBrushRadius(isTemplatizer);
        // Hides the seek bar, and together with the confirm and touch locks keeps the user from
        // acting on a half-built mask.
        setPreviewEnabled(false);
        setSwipeHintVisible(false);
        setConfirmClickable(false);
        setTouchLocked(true);

        // Callback order: segmentation completes, then the scanner stop animation runs, and only
        // inside that second callback are touch, confirm and preview restored.
        editor.runSegmentation(new SimpleActionCallback() {
            @Override
            public void onSimpleAction() {
                binding.scannerView.stopScanning(new SimpleActionCallback() {
                    @Override
                    public void onSimpleAction() {
                        initialMaskReady = true;
                        setTouchLocked(false);
                        setConfirmClickable(true);
                        setPreviewEnabled(true);
                        setCompareIconState(true);
                        setCompareButtonVisible(true);
                        setPreviewEnabled(true);
                        // Undo follows canUndo and redo follows canRedo here, as in
                        // refreshUndoRedo and onClick.
                        if(editor.isTemplatizer()){
                            setUndoEnabled(editor.canUndo());
                            setRedoEnabled(editor.canRedo());
                        }

                        // Outside templatizer mode a paywalled cutout shows the purchase sheet.
                        // Cancelling or dismissing it posts scheduleSwipeReset, which turns the
                        // switch off and puts the original image back.
                        if (TemplatizerHelper.isCutoutPaywalled() && !editor.isTemplatizer()) {
                            ReferralBottomSheet referralBottomSheet = new ReferralBottomSheet(CutoutOrOriginalActivity.this)
                                    .setCancelListener(new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            scheduleSwipeReset();
                                        }
                                    }).setCancelableOnTouchOutside(false);
                            referralBottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            scheduleSwipeReset();
                                        }
                                    });
                            referralBottomSheet.showDefaultPurchaseSheet(Constants.PurchaseIntentType.MAGIC_TEMPLATE_QUOTA_EXHAUSTED);
                        }
                    }
                });
            }
        });

        // These run right after runSegmentation is called. In templatizer mode setPreviewEnabled
        // hides the seek bar whatever its argument, so the later setPreviewEnabled(true) calls in
        // the callback leave it hidden.
        if (isTemplatizer) {
            setPreviewEnabled(false);
            binding.setShowBrushRadius(true);
            initDoubleTickBar();
        }
    }

    /**
     * Reverses beginCutoutEditing: zoom off, scanner and seek bar hidden, overlay removed, and the
     * editor reset to the original image.
     */
    private void endCutoutEditing() {
        editor.setZoomEnabled(false);
        binding.setShowScanner(false);
        binding.setShowSeekBar(false);
        clearOverlapView();
        setCompareButtonVisible(false);
        editor.resetToOriginal(true);
    }

    /**
     * Three paths. Mask-only mode stores the inverted mask and finishes at once. Templatizer mode
     * passes the mask to the application singleton. Otherwise the mask is written to disk, and
     * after saveMaskedImage completes the processed cutout is written too, before
     * finishWithResult.
     */
    private void saveCutoutResult() {
        if (generateMaskOnly) {
            LanmeroApplication.getInstance().setSourceBitmap2(editor.getInvertedMask());
            // finishWithResult only posts work to the handler, so countCutoutUsage below still
            // runs before the activity finishes; this path does not check quotaConsumed.
            finishWithResult();
            TemplatizerHelper.countCutoutUsage();
            return;
        }

        // The dialog is dismissed by finishWithResult, or by hideProgress when there is no editor.
        showProcessingDialog(false);

        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {

                // Outside templatizer mode the mask is written to the project's cutout-mask
                // folder. The file name is the hash of the input path plus the mask path, the
                // name refine mode reads it back under in onComplete.
                if (!isTemplatizer) {
                    String id = TemplateEditor.getInstance().getProject().getProjectId();
                    // The mask's own width and height are passed as the target size, so
                    // getMaskBitmap must be non-null here.
                    BitmapHelper.saveBitmapRecycling(CutoutOrOriginalActivity.this, TemplateProject.getCutoutMaskDir(id),
                            Utils.hashString(inputUri.getPath() + getCutoutMaskPath()), BitmapHelper.scaleToFitIfNotNull(editor.getMaskBitmap(),
                                    editor.getMaskBitmap().getWidth(), editor.getMaskBitmap().getHeight()), Bitmap.CompressFormat.PNG);
                } else {
                    LanmeroApplication.getInstance().setFirstUri(inputUri);
                    LanmeroApplication.getInstance().setSourceBitmap2(editor.getMaskBitmap());
                }

                // With no editor, only the progress dialog is dismissed and the activity stays
                // open.
                if (editor != null) {
                    editor.saveMaskedImage(new ReadyCallback() {
                        @Override
                        public void onReady() {
                            // Refine and templatizer saves never count usage; the plain-mode save
                            // counts once and sets quotaConsumed so the gallery save does not
                            // count again.
                            if(!quotaConsumed&&!isRefineMode&& !isTemplatizer) {
                                quotaConsumed=true;
                                TemplatizerHelper.countCutoutUsage();
                            }
                            if (!isTemplatizer) {
                                String id = TemplateEditor.getInstance().getProject().getProjectId();
                                // The cutout is read back from LanmeroApplication's processed
                                // bitmap and saved as PNG under the hash of the input path alone,
                                // without the mask path the mask file uses.
                                BitmapHelper.saveBitmapRecycling(CutoutOrOriginalActivity.this,
                                        TemplateProject.getImageCutoutDir(id),
                                        Utils.hashString(inputUri.getPath()), BitmapHelper.scaleToFitIfNotNull(LanmeroApplication.getInstance().getProcessedBitmap(),
                                                LanmeroApplication.getInstance().getProcessedBitmap().getWidth(), LanmeroApplication.getInstance().getProcessedBitmap().getHeight()), Bitmap.CompressFormat.PNG);
                            }
                            finishWithResult();
                        }
                    },isTemplatizer);
                } else hideProgress();
            }
        });
    }

    // --- UI Helper Methods ---
    private void setTouchLocked(boolean locked) {
        // While locked the toolbar is shown and the swipe switch is disabled, so it cannot be
        // flipped during segmentation.
        binding.setShowToolbar(locked);
        binding.btnSwipe.setEnabledItem(!locked);
    }

    public TouchMode getCurrentTouchMode() {
        // Falls back to MANUAL_ERASE_MODE when called before the editor exists.
        return editor != null ? editor.getTouchMode() : TouchMode.MANUAL_ERASE_MODE;
    }

    /**
     * Does what the swipe-off listener does and also unchecks the switch, since here the switch is
     * not flipped by the user's gesture.
     */
    public void resetCutoutMode() {
        isSwipeOn = false;
        binding.setShowBatch(false);
        endCutoutEditing();
binding.btnSwipe.setChecked(false);
    }

    public void applyCompareMode() {
        editor.updateFilterView(binding.previewView, true);
        updateCompareIcon(editor.isFilterEnabled());
    }

    /** Saves the cutout directly to the user's collection gallery instead of handing back to the caller. */
    public void saveCutoutToGallery() {
        // The paywall check runs only after the masked image is rendered. When paywalled, the
        // dialog is hidden and the purchase screen opens without saving.
        if (editor == null) return;
        showProcessingDialog(false);
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                editor.saveMaskedImage(new ReadyCallback() {
                    @Override
                    public void onReady() {
                        if (isQuotaExhausted()) {
                            hideProgress();
                            openPurchaseByType(Constants.PurchaseIntentType.CUTOUT_QUOTA_EXHAUSTED);
                            return;
                        }
                        // Current time in milliseconds serves as the cache key, the file name and
                        // both text fields of the collection item.
                        final String name = "" + Calendar.getInstance().getTimeInMillis();
                        final File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.cutouts, name);
                        BitmapCache.getInstance().saveBitmap(UrlTypes.TYPE.cutouts, name, LanmeroApplication.getInstance().getProcessedBitmap());
                        // The database insert, progress, toast and quota label are posted to the
                        // main looper, off the executor thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new StoreDao(CutoutOrOriginalActivity.this)
                                        .saveCollection(new CollectionItem(name, name, file.getAbsolutePath()));
                                hideProgress();
                                // Counts usage only in plain cutout mode and only once; the extra
                                // generateMaskOnly check keeps mask-only sessions from counting
                                // here.
                                if (!quotaConsumed && !isRefineMode && !isTemplatizer && !generateMaskOnly) {
                                    quotaConsumed = true;
                                    TemplatizerHelper.countCutoutUsage();
                                }
                                ToastHelper.showUndoToast(getString(R.string.saved), 1000L);
                                // The remaining-quota label matters only to users without purchase
                                // access.
                                if (!PurchaseManager.getInstance().isAllowed()) {
                                    updateQuotaLabel();
                                }
                            }
                        });
                    }
                }, true);
            }
        });
    }

    public void updateCompareIcon(boolean isFilterOff) {
        // true shows the plain compare icon and false the selected one; the segmentation callback
        // passes true through setCompareIconState.
        if (isFilterOff) {
            binding.imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_compare_templatizer));
        } else {
            binding.imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_compare_templatizer_selected));
        }
    }

    // --- Setup & Configuration ---
    public void initDoubleTickBar() {
        // Builds a new bar on each call and swaps it into the bottom layout. Cancel shows only in
        // templatizer mode and compare only outside it. Double tick starts disabled until
        // setDoubleTickEnabled(true).
        doubleTickBar = new OkCancelActionBar(this, "", this);
        doubleTickBar.setTutorialsVisibility(View.GONE);
        doubleTickBar.setCancelVisibility(isTemplatizer);
        doubleTickBar.setDoubleTickEnable(false);
        doubleTickBar.setCompareListener(this);
        doubleTickBar.setCompareVisible(!isTemplatizer);
        doubleTickBar.updateTickButtons();
        setBottomBarLayout(doubleTickBar);
    }

    public void setPreviewRadius(int radius) {
        binding.brushRadiusView.setRadius(radius);
        binding.brushRadiusView.bringToFront();
        binding.brushRadiusView.invalidate();
    }

    public void setDoubleTickEnabled(boolean enabled) {
        if (doubleTickBar != null) doubleTickBar.setDoubleTickEnable(enabled);
    }

    public void setBottomBarLayout(LinearLayout barLayout) {
        // Clearing first keeps one bar in the layout; scrollTo(0, 0) drops any scroll left over
        // from earlier content.
        binding.layoutBottom.removeAllViews();
        binding.layoutBottom.scrollTo(0, 0);
        binding.layoutBottom.addView(barLayout);
        binding.layoutBottom.setVisibility(View.VISIBLE);
    }

    public void updateQuotaLabel() {
        // Example: 3 left gives the grey background and the "cutout_left" plural for 3; 0 or below
        // gives the blue background and the exhausted message.
        int left = TemplatizerHelper.remainingCutoutsBeforeUse();

        binding.tvTitle.setVisibility(View.GONE);
        binding.tvTitle.setBackgroundResource(
                left > 0 ? R.drawable.rounded_bg_grey_13dp : R.drawable.rounded_bg_blue_13dp
        );
        binding.tvTitle.setText(
                left <= 0
                        ? getResources().getString(R.string.daily_quota_exhausted)
                        : getResources().getQuantityString(R.plurals.cutout_left, left, left)
        );
    }

    public void setToolbarEnabled(boolean enabled) {
        if (doubleTickBar != null) doubleTickBar.setCompareVisible(enabled);
    }

    public void setCompareButtonVisible(boolean visible) {
        binding.imgBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The icon follows the editor's filter state, so showing the button needs a created
        // editor.
        if (visible) updateCompareIcon(editor.isFilterEnabled());
    }

    public void setTickHintVisible(boolean visible) {
        if (doubleTickBar != null) doubleTickBar.setUndoVisible(visible);
    }

    public void setRedoEnabled(boolean enabled) {
        if (doubleTickBar != null) doubleTickBar.setRedoState(enabled);
    }

    public void setUndoEnabled(boolean enabled) {
        if (doubleTickBar != null) doubleTickBar.setUndoState(enabled);
    }

    public void setEditToolSelected(boolean selected) {
        binding.setShowBrushRadius(selected);
        binding.imgMenu.setImageResource(selected ? R.drawable.ic_edittool_selected : R.drawable.ic_edittool);
    }

    public void commitIfReady() {
        // Does something only in eraser mode, where commitMask toggles that mode.
        if (editor.isEraserMode()) commitMask();
    }

    /** Removes any overlay view stacked above the editor canvas. */
    public void clearOverlapView() {
        binding.layoutTools.removeAllViews();
    }

    /**
     * Redo state comes from canRedo and undo state from canUndo, matching the gating in onClick.
     */
    public void refreshUndoRedo() {
        setRedoEnabled(editor.canRedo());
        setUndoEnabled(editor.canUndo());
    }

    @Override
    public void onClick(View view) {
        // Undo and redo act only when the editor reports canUndo or canRedo. Cancel goes through
        // onBackPressed. Double tick and tick choose between saving and committing from the mode
        // flags.
        switch (view.getId()) {
            case R.id.btnUndo:
                // The undo button acts only when canUndo is true; btnRedo only when canRedo is.
                if (editor != null && editor.canUndo())
                    editor.onDone();
                break;
            case R.id.btnDoubleTick:

                // Reduces to refine mode, or templatizer mode once the first mask is ready.
                // Example: templatizer with initialMaskReady false matches neither branch, and the
                // click does nothing.
                if ((initialMaskReady || isRefineMode) && (isRefineMode || isTemplatizer)) {
                    // With edits on the stack, the full save runs; without edits, the current mask
                    // and the original bitmap go back directly, with no file writes and no usage
                    // count.
                    if (editor.canUndo()) {
                        saveCutoutResult();
                    } else {
                        LanmeroApplication.getInstance().setFirstUri(inputUri);
                        LanmeroApplication.getInstance().setSourceBitmap2(editor.getMaskBitmap());
                        // Templatizer results use the second processed-bitmap slot, the other
                        // modes the first.
                        if(isTemplatizer)LanmeroApplication.getInstance().setProcessedBitmap2(editor.getOriginalBitmap());
                        else LanmeroApplication.getInstance().setProcessedBitmap(editor.getOriginalBitmap());
                        // "param_cutout" is true only when the cutout is selected and canUndo
                        // holds.
                        getIntent().putExtra("param_cutout", isSwipeOn && editor.canUndo());
                        this.setResultSafe(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                } else if (!isRefineMode && !isTemplatizer) {
                    commitIfReady();
                }
                break;
            case R.id.btnRedo:
                if (this.editor != null && this.editor.canRedo())
                    this.editor.refreshFragment();

                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnTick:


                // Unlike the double tick, this path does not wait for initialMaskReady.
                if (isRefineMode || isTemplatizer) {
                    saveCutoutResult();
                } else {
                    commitIfReady();
                }
                break;
        }
    }

    @Override
    public void onComplete() {
        hideProgress();
        if (isRefineMode) {
            String id = TemplateEditor.getInstance().getProject().getProjectId();
            // Same folder and name that saveCutoutResult uses for the mask, so a refine session
            // reopens the mask saved by an earlier session.
            File refineMaskPath = new File(TemplateProject.getCutoutMaskDir(id), Utils.hashString(inputUri.getPath() + getCutoutMaskPath()));
            if (refineMaskPath.exists()) {
                binding.setShowScanner(true);
                setPreviewEnabled(false);
                binding.setShowBrushRadius(true);
                initDoubleTickBar();
                // Decoded at screen size and then scaled to the mask's exact size, e.g. a 540x720
                // decode becomes 1080x1440 for a 1080x1440 mask, so the stored mask lines up pixel
                // for pixel.
                Bitmap refinedBitmap = BitmapHelper.decodeFileForScreen(refineMaskPath.getPath(), this);
                if (refinedBitmap != null)
                    refinedBitmap = Bitmap.createScaledBitmap(refinedBitmap, editor.getMaskBitmap().getWidth(), editor.getMaskBitmap().getHeight(), true);
                if (refinedBitmap != null) {
                    editor.setInitialMaskBitmap(refinedBitmap);
                    // The stored cutout is edited: the switch is on, without segmenting again.
                    isSwipeOn = true;
                    binding.setShowBatch(true);
                    binding.btnSwipe.setChecked(true);
                    setPreviewEnabled(true);
                    setCompareIconState(true);
                    // If the editor is already in eraser mode, its touch mode is applied again;
                    // otherwise commitMask toggles the mode.
                    if (editor.isEraserMode()) editor.reapplyTouchMode();
                    else commitMask();
                    binding.setShowScanner(true);
                    setPreviewEnabled(false);
                    binding.setShowBrushRadius(true);
                }
            } else {
                // No stored mask: the scanner is hidden and the seek bar may show (never in
                // templatizer mode).
                binding.setShowScanner(false);
                setPreviewEnabled(true);
            }
            // Posted so the overlay is refreshed after the current message finishes.
            mainHandler.post(()->refreshOverlapView());

        } else if (isTemplatizer) {
            // Templatizer mode starts segmentation as soon as the editor is ready, without waiting
            // for the swipe switch.
            beginCutoutEditing();
        }
    }

    // --- Lifecycle Methods ---
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCutoutLeftBinding.inflate(LayoutInflater.from(this), null, false);
        binding.setActivity(this);
        binding.setShowScanner(false);

        // Mode flags are read before any view state is set, because the visibility choices below
        // depend on them.
        isRefineMode = getIntent().getBooleanExtra("param4", false);
        generateMaskOnly = getIntent().getBooleanExtra("param_generate_mask", false);
        isTemplatizer = getIntent().getBooleanExtra("is_for_templatizor", false);
        binding.setShowProgress(isTemplatizer);
        binding.setShowSwipe(isRefineMode);

        if (isRefineMode) {
            binding.setShowScanner(true);
            binding.setShowBrushRadius(false);
        } else if (isTemplatizer) {
            binding.setShowScanner(true);
            binding.setShowBrushRadius(false);
            binding.setShowSeekBar(false);
        } else {
            binding.setShowScanner(false);
            binding.setShowBrushRadius(false);
        }

        setContentView(binding.getRoot());
        this.cutoutMaskPath = getIntent().getStringExtra("param_cutout_mask_path");

        // The "param" extra is required; the File constructor throws NullPointerException on a
        // null path.
        this.inputUri = Uri.fromFile(new File(getIntent().getStringExtra("param")));

        // The editor is wired to this activity and the preview before the image loads, because the
        // load callback hands the bitmap to it.
        this.editor = new MaskEditorView2(this, null);
this.editor.setTemplatizer(isTemplatizer);
        this.editor.setExecuterCompleteListener(this);
        this.editor.configureControls();
        this.editor.setGPUImageView(binding.previewView);

        if (isRefineMode || isTemplatizer) setCompareButtonVisible(true);
        binding.previewView.enableCompleteView(false);
        // A null bitmap finishes the activity. Otherwise the editor gets the bitmap, and the
        // scanner view gets it on the preview's message queue.
        binding.previewView.setImage(this.inputUri, new GPUImage.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if (isRefineMode) showProcessingDialog(false);
                if (bitmap != null) {
                    editor.setImageBitmap(bitmap, isRefineMode);
                    if (isRefineMode) setOverlapView(editor.getOverlappingView());

                        binding.previewView.post(new Runnable() {
                            @Override
                            public void run() {
                                binding.scannerView.setImageView(bitmap);
                            }
                        });
                } else finish();
            }
        });

        // The quota label is shown only in plain cutout mode.
        binding.tvTitle.setVisibility((isRefineMode || isTemplatizer) ? View.GONE : View.VISIBLE);
        // Turning the switch off discards the segmented result and restores the original image;
        // turning it on starts segmentation.
        binding.btnSwipe.setOnSwipedOffListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                isSwipeOn = false;
                binding.setShowBatch(false);
                endCutoutEditing();
                return null;
            }
        });
        binding.btnSwipe.setOnSwipedOnListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                isSwipeOn = true;
                binding.setShowBatch(true);
                beginCutoutEditing();
                return null;
            }
        });
        // With the switch on, a paywalled user is sent to purchase unless in refine mode or
        // already counted; otherwise the cutout is saved. With it off, the original goes back and
        // "param_cutout" is false.
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSwipeOn) {
                    if (isQuotaExhausted() && !isRefineMode && !quotaConsumed) {
                        openPurchaseByType(Constants.PurchaseIntentType.CUTOUT_QUOTA_EXHAUSTED);
                    } else {
                        saveCutoutResult();
                    }
                } else {
                    getIntent().putExtra("param_cutout", isSwipeOn && editor.canUndo());
                    setResultSafe(Activity.RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        binding.previewView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        binding.previewView.clearImage();
        // getGPUImage may return null, so the zoom reset is skipped then.
        if (binding.previewView.getGPUImage() != null) {
            binding.previewView.getGPUImage().resetZoomEffect();
            binding.previewView.enableZoom(true);
        }
        // Plain mode starts without zoom; beginCutoutEditing turns it on when the switch is
        // flipped.
        editor.setZoomEnabled(isRefineMode || isTemplatizer);
        updateSwipeState();
        if (!PurchaseManager.getInstance().isAllowed()) updateQuotaLabel();
    }

    public void setZoomableOverlapView(View view) {
        // A View can have only one parent, so it is detached before being added to the tools
        // layout, which is stretched to fill its parent.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.layoutTools.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        binding.layoutTools.removeAllViews();
        binding.layoutTools.addView(view);
    }

    @Override
    public void openPurchaseByType(Constants.PurchaseIntentType type) {
        // The purchase start is recorded under the enum's name, then either the pro page opens
        // through a deep link or the default purchase flow does.
        PurchaseManager.getInstance().startPurchase(type.name());
        if (Utils.isProPageEnabled()) {
            Intent intent = new Intent(this, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivity(intent);
        } else {
            openPurchase(type.name());
        }
    }

    @Override
    public void onCompareStop() {
        // Ends a compare gesture by restoring the filtered preview.
        this.editor.updateFilterView(binding.previewView, false);
    }

    @Override
    public void onCompareStart() {
        // Starts a compare gesture by showing the preview without the filter.
        this.editor.updateFilter(binding.previewView, false, true);
    }

    // --- Private Helpers ---
    private boolean isQuotaExhausted() {
        return TemplatizerHelper.isCutoutPaywalled();
    }

    private void setConfirmClickable(boolean clickable) {
        binding.confirmButton.setClickable(clickable);
    }

    private void resetCutoutModeOnUi() {
        resetCutoutMode();
    }

    private void refreshOverlapView() {
        setOverlapView(editor.getOverlappingView());
    }

    private void finishWithResult() {
        // Posted to the handler so it can be called from executor threads; "param_cutout" reports
        // whether the switch was on.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getIntent().putExtra("param_cutout", isSwipeOn);
                setResultSafe(Activity.RESULT_OK, getIntent());
                hideProgress();
                finish();
            }
        });
    }

    private void updateSwipeState() {
        // The scanner shows only while the switch is on and the cutout is not paywalled.
        binding.setShowScanner(!isQuotaExhausted() && isSwipeOn);
    }

    public void commitMask() {
        editor.toggleEraserMode();
    }

    public BaseToolView getEditorView() {
        return editor;
    }

    public String getCutoutMaskPath() {
        // Mapping null to "" makes the mask file name the hash of the input path alone.
        return cutoutMaskPath == null ? "" : cutoutMaskPath;
    }

    @Override
    public void refreshFragment() {
        updateQuotaLabel();
    }

    public void onMaskUpdated(boolean z) {

    }

    public SeekBar getBrushSizeSeekBar() {
        return binding.seekBar;
    }

    public UiControlTools getUiControlTools() {
        return binding.controlTools;
    }

    public LinearLayout getControlsLayout() {
        return binding.layoutLeft;
    }

    @Override
    public void onReset() {
        refreshUndoRedo();
    }

    /** Hides the on-canvas brush radius preview. */
    public void hideMaskPreview() {
        binding.brushRadiusView.setVisibility(View.GONE);
    }

    /** Posts {@link #resetCutoutModeOnUi()} to the main thread. */
    public void scheduleSwipeReset() {
        new Handler(Looper.getMainLooper()).post(this::resetCutoutModeOnUi);
    }

    /** Shows the on-canvas brush radius preview. */
    public void showMaskPreview() {
        binding.brushRadiusView.setVisibility(View.VISIBLE);
    }

    public void setCompareIconState(boolean isOriginal){
        updateCompareIcon(isOriginal);
    }

    public void setPreviewEnabled(boolean enabled) {
        // The seek bar never shows in templatizer mode, whatever the argument.
        binding.setShowSeekBar(enabled && !isTemplatizer);
    }

    public void setSwipeHintVisible(boolean visible) {
        binding.tvProgressLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onEditorUpdate(MaskEditorView2 editorView, int value, boolean flag) {
    }

    public void onEditorReset() {
    }

    public void setOverlapView(View overlappingView) {
        setZoomableOverlapView(overlappingView);
    }
}
