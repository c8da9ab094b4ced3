/*
 * Runs the template editor screen on top of the shared TemplateEditor reached through getInstance.
 * onCreate inflates the binding and stops early if there is no editor; setupViews then builds the
 * canvas, panels and click handlers and registers observers on the editor's observable fields,
 * which show or hide the toolbars as selection, hover, item count, resize mode and undo state
 * change. Gallery, template store and cutout screens are launched with request codes, and
 * handleActivityResult sends their results to the TemplateActions stored in pendingCallback.
 * Leaving goes through a layered back path or through export and the tick button, which renders
 * the project to a bitmap and finishes. onDestroy removes the observers registered during setup.
 */
package com.lanmero.template.view;

import app.template.ActionCallback;
import app.template.TemplateActions;

import app.adevents.AdEventListener;

import app.ads2.AdManager;

import app.analytics.AnalyticsTracker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Observable;

import app.animation.ViewTransitions;

import app.callback.ActionCallback2;
import app.callback.BooleanCallback;
import app.callback.ReadyCallback;
import app.callback.TaskDoneCallback;

import app.filter.ui.TemplateEditView;

import com.lanmero.R;
import com.lanmero.activities.CutoutOrOriginalActivity;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.constants.Constants;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.AspectRatio;
import com.lanmero.template.models.Template;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;

import app.core.FontManager2;
import app.core.HomeSettings;
import app.core.ImageCache;


import app.databinding.ActivityTemplateBinding;

import app.math.TemplateEditor;

import app.history.TemplatizerHelper;

import app.convert.TemplateFiles;

import editor.options.LayerPanel;
import editor.options.ResizePanel;
import editor.options.TemplateOptionsPanel;
import editor.options.TemplateOptionsView;

import java.io.File;
import java.io.IOException;

public class TemplateActivity extends LanmeroBaseActivity implements View.OnClickListener {

    /**
     * Holds the TemplateOptionsPanel built over the three toolbar menus; the lock button refreshes
     * its lock entries.
     */
    private TemplateOptionsPanel toolPanelController;
    /**
     * Holds the ResizePanel, which the resize-mode observer shows and hides together with
     * binding.resizeAdjust.
     */
    private ResizePanel layerPanelController;
    /**
     * Holds the LayerPanel, which the layer button shows in the background menu and resetToolState
     * clears.
     */
    private LayerPanel addOptionsController;

    /**
     * The target for results from launched screens, set by openCutoutEditor, openGallery and
     * openTemplateStore just before each launch. Nothing here clears it after a result, so it
     * stays the target until one of those methods replaces it.
     */
    private TemplateActions pendingCallback;
    private TemplateOptionsView bottomToolBar;
    /**
     * Read from the intent extra "param". It swaps the export button for the tick button, skips
     * the background save in exitEditor and turns off isSaveEnabled.
     */
    private boolean isSelectMode;
    /**
     * Copied once in onCreate from the project, so later changes to the project's flag do not
     * reach isSaveEnabled.
     */
    private boolean isReopened;
    private boolean displayCutoutOnEditor = false;

    /**
     * Set to binding.repositionView in setupViews; the hover observer shows the hovered item in it
     * and hides it when the hover is cleared.
     */
    private RepositionableView imageBoxContainer;
    /**
     * Stays null unless onCreate creates an interstitial; the same handle is passed to
     * tryShowInterstitial again after an export.
     */
    private Object adHandle;

    private ActivityTemplateBinding binding;
    private TemplateEditView canvasView;
    /**
     * Set from the extra "is_from_templatizer_cutout" in onCreate; it also sets the editor's
     * preview-only mode and gates the one-time image load in the layout listener.
     */
    private boolean fromTemplatizerCutout = false;
    /**
     * True until the first layout with a non-zero width and height is handled, after which changes
     * in height alone decide whether the canvas size is stored again.
     */
    private boolean firstLayout = true;
    /**
     * Set before the asynchronous image load starts, so later layout passes cannot start a second
     * load.
     */
    private boolean cutoutRequested = false;
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean isProcessing = false;
    /**
     * Each callback is kept in a field so onDestroy can remove exactly the instance that was
     * registered.
     */
    private Observable.OnPropertyChangedCallback dirtyCounterCallback;
    private Observable.OnPropertyChangedCallback selectedItemCallback;
    private Observable.OnPropertyChangedCallback hoveredItemCallback;
    private Observable.OnPropertyChangedCallback itemCountCallback;
    /**
     * Despite its name, this callback observes the editor's resize mode, not its undo state.
     */
    private Observable.OnPropertyChangedCallback canUndoCallback;

    /**
     * The listener is created here and attached to renderingLayout by initCanvas once the scene
     * has been drawn.
     */
    public TemplateActivity() {
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both branches below read the template's image data, so a layout pass that
                // happens before a template exists is ignored.
                if (TemplateEditor.getInstance().getProject().getTemplate() == null) return;

                int layoutWidth = right - left;
                int layoutHeight = bottom - top;

                // The size is stored again on the first non-empty layout or when the height
                // differs from the stored height. For example, stored 1080x1500 with a new layout
                // of 1080x1200 stores 1080x1200, while a change of width alone falls to the else
                // branch.
                AspectRatio savedSize = TemplateEditor.getInstance().getCanvasSize();
                if (layoutWidth > 0 && layoutHeight > 0 &&
                        (firstLayout || (savedSize != null && savedSize.height != layoutHeight))) {

                    firstLayout = false;

                    AspectRatio ratio = new AspectRatio();
                    ratio.width = layoutWidth;
                    ratio.height = layoutHeight;
                    TemplateEditor.getInstance().setCanvasSize(ratio);

                    // The zoom is read before it is reset to the template image's ratio, so the
                    // check below can tell whether it already equalled that ratio.
                    float oldScale = (float) TemplateEditor.getInstance().getProject().getTemplate().getImageData().getRatio();
                    float zoom = TemplateEditor.getInstance().getZoomLevel().getValue();
                    TemplateEditor.getInstance().setZoomLevel(oldScale);

                    // The template size is applied directly only when the zoom was already equal
                    // to the ratio; otherwise resetting the zoom is the only change made here.
                    if (oldScale == zoom && canvasView.getLayoutParams() != null) {
                        canvasView.applyTemplateSize(oldScale);
                    }
                } else if (!firstLayout) {
                    // Same zoom reset as above, run on every later layout pass that does not store
                    // a new canvas size.
                    float oldScale = (float) TemplateEditor.getInstance().getProject().getTemplate().getImageData().getRatio();
                    float zoom = TemplateEditor.getInstance().getZoomLevel().getValue();
                    TemplateEditor.getInstance().setZoomLevel(oldScale);

                    if (canvasView != null) {
                        final DrawItem imageBox = canvasView.getImageBoxForTemplatizer();
                        // The first picked image is loaded into the image box at most once, and
                        // only for a templatizer cutout that is neither from a template nor
                        // reopened, has an image box, and has a first URI.
                        if (fromTemplatizerCutout &&
                                !TemplateEditor.getInstance().getProject().isFromTemplate() &&
                                imageBox != null &&
                                !TemplateEditor.getInstance().getProject().isReopened() &&
                                !cutoutRequested &&
                                LanmeroApplication.getInstance().getFirstUri() != null) {
                            cutoutRequested = true;
                            TemplateEditor.getInstance().bringToFront(imageBox);
                            showProcessingDialog(false);
                            // The first URI's file path is loaded into the image box cast to
                            // SvgImageItem, so that box must be an SvgImageItem or the cast
                            // throws.
                            TemplateEditor.getInstance().addItemWithCallback(false, LanmeroApplication.getInstance().getFirstUri().getPath(), (SvgImageItem) imageBox, true, true, new TaskDoneCallback() {
                                @Override
                                public void onTaskDone() {
                                    // The completion callback is posted to the main looper, so the
                                    // box is raised again and the progress hidden on the UI thread
                                    // whatever thread calls onTaskDone.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            TemplateEditor.getInstance().bringToFront(imageBox);
                                            hideProgress();
                                        }
                                    });

                                }
                            });
                        }
                    }

                    if (oldScale == zoom && canvasView.getLayoutParams() != null) {
                        canvasView.applyTemplateSize(oldScale);
                    }
                }
            }
        };
    }

    /**
     * Reads binding's menus, so it must run after the binding is inflated; setupViews calls it
     * after initCanvas.
     */
    private void initControllers() {
        toolPanelController = new TemplateOptionsPanel(this, binding.optionToolbarMenu, binding.colorOptionToolbarMenu, binding.backgroundOptionToolbarMenu);
        layerPanelController = new ResizePanel(this, binding.optionToolbarMenu);
        addOptionsController = new LayerPanel(this, binding.backgroundOptionToolbarMenu);
    }

    /**
     * The result carries no extras. Callers only learn that the edit finished; the rendered bitmap
     * is handed over through LanmeroApplication.
     */
    private void returnResultAndFinish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * With saveState set, a changed background and not in select mode, it waits for the canvas to
     * finish loading, then releases the editor with the canvas drawing cache and goes back only
     * once release reports ready and the activity is still alive. In every other case it releases
     * with a null bitmap, saves the view if needed and goes back at once.
     */
    private void exitEditor(boolean saveState) {
        LanmeroApplication.getInstance().setResultReady(false);
        if (saveState && TemplateEditor.getInstance().hasBackgroundChanged() && !isSelectMode) {
            showProcessingDialog(false);
            canvasView.enqueueLoad(new ActionCallback() {
                @Override
                public void onComplete() {
                    TemplateEditor.getInstance().release(canvasView.getDrawingCache(true), new ReadyCallback() {
                        @Override
                        public void onReady() {
                            if (isActivityAlive()) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        // super.onBackPressed is called instead of this class's
                                        // onBackPressed, which would send control back through
                                        // handleBackNavigation.
                                        TemplateActivity.super.onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            TemplateEditor.getInstance().release((Bitmap) null, null);
            if (canvasView != null) {
                canvasView.saveIfNeeded();
            }
            super.onBackPressed();
        }
    }

    /**
     * Stores the bitmap under the next undo index kept in HomeSettings, which starts at -1. For
     * example, stored -1 gives index 0, then current 0 and count 1; the next call gives index 1
     * and count 2. If the save fails nothing is stored, so the next call tries the same index
     * again.
     */
    private void saveUndoState(Bitmap bitmap) {
        int curIdx = HomeSettings.getInt(this, "bundle_current_index_for_undo_states", -1);
        ++curIdx;
        if (ImageCache.saveBitmap(bitmap, curIdx)) {
            HomeSettings.putInt(LanmeroApplication.getInstance(), "bundle_current_index_for_undo_states", curIdx);
            HomeSettings.putInt(LanmeroApplication.getInstance(), "bundle_index_count_for_undo_states", ++curIdx);
        }

    }

    /**
     * Each back press closes only the innermost open layer, checked in this order: resize mode,
     * overlay container, colour menu, background menu, option menu. The editor is left with
     * saveState set only when none of these is open.
     */
    private void handleBackNavigation() {
        if (TemplateEditor.getInstance().getResizeMode().getValue()) {
            // Setting resize mode to false fires the resize-mode observer, which re-enables touch
            // and hides the resize panel.
            TemplateEditor.getInstance().setResizeMode(Boolean.FALSE);
        } else if (binding.optionToolbarMenuColor.getVisibility() == View.VISIBLE) {
            binding.optionToolbarMenuColor.removeAllViews();
            binding.optionToolbarMenuColor.setVisibility(View.GONE);
        } else if (binding.colorOptionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.colorOptionToolbarMenu.removeAllViews();
            ViewTransitions.slideOutWithDuration(binding.colorOptionToolbarMenu, 192, false, 300);
        } else if (binding.backgroundOptionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.backgroundOptionToolbarMenu.removeAllViews();
            binding.backgroundOptionToolbarMenu.setVisibility(View.GONE);
            ViewTransitions.slideOutWithDuration(binding.backgroundOptionToolbarMenu, 192, false, 300);
            resetToolState();
        } else if (binding.optionToolbarMenu.getVisibility() == View.VISIBLE) {
            binding.optionToolbarMenu.removeAllViews();
            ViewTransitions.slideOutWithDuration(binding.optionToolbarMenu, 144, false, 200);
            // Clearing the selection with notify fires the selected-item observer, which brings
            // back the main toolbar.
            TemplateEditor.getInstance().selectAndNotify(null);
        } else {
            // Tool state is reset before exiting only when the global option toolbar is showing.
            if (binding.globalOptionToolbar.getVisibility() == View.VISIBLE) {
                resetToolState();
            }
            DrawItem selectedItem = TemplateEditor.getInstance().getSelectedItem().getValue();
            exitEditor(true);
        }
    }

    /**
     * Returns the editor to no tool: clears the editor's cache and selection, re-enables canvas
     * touch, restores margin mode 0, clears the layer panel's selection and hides the resize
     * controls.
     */
    public void resetToolState() {
        TemplateEditor.getInstance().clearCache();
        TemplateEditor.getInstance().clearSelectionAndRefresh();
        canvasView.setTouchDisable(false);
        applyBottomMargin(0);
        addOptionsController.resetSelection();
        binding.resizeAdjust.setVisibility(View.GONE);
    }

    /**
     * Sends the image path as "param", the cutout flag as "param4" and the reopen mask path as
     * "param_cutout_mask_path"; the result comes back in the 2117 branch of handleActivityResult.
     */
    public void openCutoutEditor(TemplateActions templateActions, String maskPath, boolean cutout, String cutoutMaskPathDuringReopen) {
        pendingCallback = templateActions;
        hideProgress();
        Intent intent = new Intent(this, CutoutOrOriginalActivity.class);
        intent.putExtra("param", maskPath);
        intent.putExtra("param4", cutout);
        intent.putExtra("param_cutout_mask_path", cutoutMaskPathDuringReopen);

        launchActivityForResult(intent, 2117);
    }

    /**
     * Results are dispatched by request code: 1017 from the template store, 1016 from the gallery,
     * 2117 from the cutout screen, 1020 for adding a font and 2023 with no action; any other code
     * goes to the base class.
     */
    @Override
    protected void handleActivityResult(final int requestCode, int resultCode, Intent data) {
        // Store results are handled only while a pending callback exists. The option type in
        // "param2" picks the action, and the chosen template is read from LanmeroApplication,
        // which openTemplateStore set to null before launching.
        if (pendingCallback != null && requestCode == 1017) {
            if (resultCode == RESULT_OK) {
                FilterCreater.OptionType type = (FilterCreater.OptionType) data.getSerializableExtra("param2");
                switch (type) {
                    case TEMPLATE_TEXT:
                        pendingCallback.hideTemplate(LanmeroApplication.getInstance().getTemplate());
                        break;
                    case TEMPLATE_SHAPE:
                        pendingCallback.deleteTemplate(LanmeroApplication.getInstance().getTemplate());
                        break;
                    case TEMPLATE_ILLUSTRATIONS:
                        pendingCallback.addTemplate(LanmeroApplication.getInstance().getTemplate());
                        break;
                    case TEMPLATE_STICKER:
                        pendingCallback.openTemplate(TemplateActivity.this, LanmeroApplication.getInstance().getTemplate());
                        break;
                    case FONT_STORE:
                        pendingCallback.onReset();
                        break;
                    case FONT_SELECTION:
                        // The font name comes from "param1" and the font file path from "param3";
                        // both are applied to the currently selected item.
                        String fontName = data.getSerializableExtra("param1").toString();
                        String fontfilePath = data.getSerializableExtra("param3").toString();
                        DrawItem selected = TemplateEditor.getInstance().getSelectedItem().getValue();
                        TemplateEditor.getInstance().setItemFont(selected, fontfilePath, fontName);
                        pendingCallback.onReset();
                        break;
                }
            } else {
                // On a cancelled result only a FONT_STORE launch resets the callback.
                if (data.getSerializableExtra("param2") == FilterCreater.OptionType.FONT_STORE) {
                    pendingCallback.onReset();
                }
            }
        } else if (requestCode == 1016 && resultCode == RESULT_OK) {
            // The file path in "param" is preferred; the intent's data URI is used only when that
            // extra is absent.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = null;
                if (data.getStringExtra("param") != null) {
                    uri = Uri.fromFile(new File(data.getStringExtra("param")));
                }
                if (uri == null) {
                    uri = data.getData();
                }
                String outputPath = data.getStringExtra("param3");
                String colorCode = data.getStringExtra("param2");
                Boolean isColor = data.getBooleanExtra("param4", false);
                // A non-empty colour code with a callback is passed on as a status when "param4"
                // marks it as a colour. Otherwise the image is copied into the template folder and
                // opened from "param3" when that is set, else from the picked URI.
                if (pendingCallback != null && !TextUtils.isEmpty(colorCode)) {
                    if (isColor) {
                        // This one colour code is replaced by a fixed string before being passed
                        // on.
                        if (colorCode.equalsIgnoreCase("#00000000")) {
                            pendingCallback.onStatus("#######");
                        } else {
                            pendingCallback.onStatus(colorCode);
                        }
                    } else {
                        try {
                            TemplateFiles.copyToTemplateDir(uri.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(outputPath)) {
                            pendingCallback.openUri(uri, false);
                        } else {
                            pendingCallback.openUri(Uri.parse(outputPath), false);
                        }
                    }

                } else if (isColor) {
                    try {
                        TemplateFiles.copyToTemplateDir(uri.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (pendingCallback != null) {
                        if (TextUtils.isEmpty(outputPath)) {
                            pendingCallback.openUri(uri, false);
                        } else {
                            pendingCallback.openUri(Uri.parse(outputPath), false);
                        }

                    }
                } else {
                    data.setClass(this, CutoutOrOriginalActivity.class);
                    launchActivityForResult(data, 2117);
                }

            }
        } else if (requestCode == 2117 && resultCode == RESULT_OK) {

            // Here "param" must hold a file path: the image to copy or open, and the URI passed on
            // when there is no callback.
            Uri uri = Uri.fromFile(new File(data.getStringExtra("param")));
            String outputPath = data.getStringExtra("param3");
            String outputUri = data.getStringExtra("param1");
            String colorCode = data.getStringExtra("param2");
            boolean isMask = data.getBooleanExtra("param_cutout", false);
            if (pendingCallback != null) {
                if (TextUtils.isEmpty(colorCode)) {
                    try {
                        TemplateFiles.copyToTemplateDir(uri.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A local file is opened when the output path is empty or starts with "http";
                    // only other output paths are opened directly. The "param_cutout" flag is
                    // passed as the mask argument.
                    if (TextUtils.isEmpty(outputPath) || outputPath.startsWith("http")) {
                        pendingCallback.openUri(uri, isMask);
                    } else {
                        pendingCallback.openUri(Uri.parse(outputPath), isMask);
                    }
                } else {
                    pendingCallback.onStatus(colorCode);
                }
            } else {
                // Without a pending callback, the file URI and the "param1" string go to
                // onImageUriReady.
                onImageUriReady(uri, outputUri);
            }
        } else if (requestCode == 1020 && resultCode == RESULT_OK) {
            // The returned URI is registered with the font manager, then the pending callback is
            // reset.
            Uri uri = data.getData();
            FontManager2.getInstance().addFont(this, uri, true);
            pendingCallback.onReset();
        } else if (requestCode == 2023 && resultCode == RESULT_OK) {
            // Handled without further action
        } else {
            super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When background is set, video and multi-select are allowed; config turns on cropping. The
     * result returns with code 1016.
     */
    public void openGallery(TemplateActions callback, boolean background, boolean config) {
        pendingCallback = callback;
        Intent data = new Intent(this, GalleryActivity.class);
        data.putExtra("param", new GalleryBuilder()
                .setPage(GalleryActivity.PAGE.GALLERY)
                .setAllowVideo(background)
                .setMultiSelect(background)
                .setAllowCrop(config)
                .setMultiSelect(background)
                .build());
        launchActivityForResult(data, 1016);
    }


    /**
     * initCanvas runs first because it creates canvasView and may finish the activity;
     * initControllers and the observers follow, since their callbacks use the canvas and binding.
     */
    public void setupViews() {
        initCanvas();
        imageBoxContainer = binding.repositionView;
        initControllers();
        // Toolbar icons
        binding.imgBack.setOnClickListener(this);
        binding.imgUndo.setOnClickListener(this);
        binding.imgRedo.setOnClickListener(this);
        binding.imgLayer.setOnClickListener(this);
        binding.imgExport.setOnClickListener(this);
        binding.imgThreeDot.setOnClickListener(this);

        // Additional icons
        binding.imgLock.setOnClickListener(this);
        binding.imgFloatingLock.setOnClickListener(this);
        binding.imgUngroup.setOnClickListener(this);
        binding.imgDelete.setOnClickListener(this);
        binding.imgDuplicate.setOnClickListener(this);
        binding.tickIcon.setOnClickListener(this);


        // A template whose image data is transparent shows a single tick on the export button, and
        // that button then takes the transparent export path in onClick.
        Template t = TemplateEditor.getInstance().getProject().getTemplate();
        if (t != null && t.getImageData() != null && t.getImageData().isTransparent()) {
            binding.imgExport.setImageResource(R.drawable.ic_tick_single);
        }
        binding.imgExport.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        binding.tickIcon.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // The undo and redo icons are set here because the dirty-counter observer updates them
        // only on later changes.
        binding.imgUndo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canUndoAction() ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
        binding.imgRedo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canRedoAction() ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
        observeEditorState();

        // The bottom toolbar is created last, and showControls does nothing until it exists.
        bottomToolBar = new TemplateOptionsView(this);
        addBottomToolBarView(bottomToolBar);
    }

    /**
     * For FONT_STORE the selected item's font style is sent, so an item must be selected. The
     * application's template is cleared so the 1017 result handling cannot act on a stale one.
     */
    public void openTemplateStore(FilterCreater.OptionType type, TemplateActions listner) {
        pendingCallback = listner;
        Intent intent = new Intent(this, TemplateStoreActivity.class);
        intent.putExtra("param1", type);
        if (type.equals(FilterCreater.OptionType.FONT_STORE))
            intent.putExtra("param2", TemplateEditor.getInstance().getSelectedItem().getValue().getFontStyle());
        LanmeroApplication.getInstance().setTemplate(null);
        launchActivityForResult(intent, 1017);
    }

    public void showControls() {
        TemplateOptionsView coreBottomToolbarView = bottomToolBar;
        if (coreBottomToolbarView != null) {
            coreBottomToolbarView.showControls();
        }
    }

    /**
     * Each call registers new callbacks, which onDestroy removes. setupViews calls this once per
     * activity.
     */
    public void observeEditorState() {
        // Observe undo/redo capacity
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getDirtyCounter() != null) {
            // Each dirty-counter change updates the undo and redo icons and reloads the canvas.
            TemplateEditor.getInstance().getDirtyCounter().addOnPropertyChangedCallback(dirtyCounterCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    binding.imgUndo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canUndoAction() ? R.drawable.ic_undo : R.drawable.ic_undo_disabled);
                    binding.imgRedo.setImageResource(TemplateEditor.getInstance() != null && TemplateEditor.getInstance().canRedoAction() ? R.drawable.ic_redo : R.drawable.ic_redo_disabled);
                    refreshCanvas();
                }
            });
        }

        // Observe selected item
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getSelectedItem() != null) {
            TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(selectedItemCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    DrawItem item = TemplateEditor.getInstance().getSelectedItem().getValue();

                    // Selection changes close the overlay container and set the keyboard to adjust
                    // nothing.
                    if (binding.optionToolbarMenuColor.getVisibility() == View.VISIBLE) {
                        binding.optionToolbarMenuColor.setVisibility(View.GONE);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                    }

                    if (item != null) {
                        // Show edit action bar
                        updateLockButton(item, true);
                        // Only items that are not croppable get the edit bar and the lock state;
                        // the main toolbar becomes INVISIBLE in both cases, so it keeps its space.
                        if (!item.isCroppable()) {
                            applyBottomMargin(0);
                            binding.actionBarEdit.setVisibility(View.VISIBLE);
                            binding.imgLock.setSelected(item.isPrimaryDesign());
                            binding.imgUngroup.setVisibility(item.isClippable() ? View.GONE : View.GONE);
                        }
                        binding.actionBarToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        // With nothing selected the edit bar is removed and the main toolbar is
                        // shown again.
                        applyBottomMargin(0);

                        // No item selected - show main toolbar
                        binding.actionBarEdit.setVisibility(View.GONE);
                        binding.actionBarToolbar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getHoveredItem() != null) {
            TemplateEditor.getInstance().getHoveredItem().addOnPropertyChangedCallback(hoveredItemCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    DrawItem hoveredItem = (DrawItem) TemplateEditor.getInstance().getHoveredItem().getValue();
                    // A hover change slides the colour menu out and switches to margin mode 1.
                    if (binding.colorOptionToolbarMenu.getVisibility() == View.VISIBLE) {
                        ViewTransitions.slideOutWithDuration(binding.colorOptionToolbarMenu, 192, false, 300);
                        applyBottomMargin(1);
                    }
                    if (hoveredItem != null) {
                        // The hovered item is cast to SvgImageItem, so any item set as hovered
                        // must be one.
                        imageBoxContainer.show((SvgImageItem) hoveredItem);
                    } else {
                        // When hovering ends while the box is showing, a selected item that draws
                        // is sent to the back before the box is hidden.
                        if (imageBoxContainer.isShowing()) {
                            DrawItem selectedItem = TemplateEditor.getInstance().getSelectedItem().getValue();
                            if (selectedItem != null && selectedItem.shouldDraw())
                                TemplateEditor.getInstance().sendToBack(selectedItem);
                            imageBoxContainer.hide();
                        }
                    }
                }
            });
        }

        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getItemCount() != null) {
            TemplateEditor.getInstance().getItemCount().addOnPropertyChangedCallback(itemCountCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (TemplateEditor.getInstance().getProject().getDrawItems() != null) {
                        int count = TemplateEditor.getInstance().getProject().getDrawItems().size();
                        // The layer button appears only with more than two items; for example, 3
                        // items show it and 2 hide it.
                        binding.imgLayer.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getResizeMode() != null) {
            TemplateEditor.getInstance().getResizeMode().addOnPropertyChangedCallback(canUndoCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    boolean canUndo = TemplateEditor.getInstance().getResizeMode().getValue();
                    {
                        // Entering resize mode disables canvas touch, uses margin mode 2 and shows
                        // the resize panel for the current template; leaving it undoes each of
                        // these steps.
                        if (canUndo) {
                            TemplateEditor.getInstance().prepareEdit();
                            canvasView.setTouchDisable(true);
                            applyBottomMargin(2);
                            layerPanelController.show(TemplateEditor.getInstance().getProject().getTemplate(), binding.resizeAdjust);
                        } else {
                            canvasView.setTouchDisable(false);
                            applyBottomMargin(0);
                            layerPanelController.hide();
                            binding.resizeAdjust.setVisibility(View.GONE);
                        }
                        binding.actionBarToolbar.setVisibility(canUndo ? View.INVISIBLE : View.VISIBLE);
                    }
                }

            });
        }
    }

    /**
     * Only mode 0 (64dp) and mode 1 (48dp) have their own top margin; every other value, such as
     * 2, uses activity_horizontal_margin. The bottom margin is always
     * activity_horizontal_margin_half.
     */
    public void applyBottomMargin(int mode) {
        int marginTop;
        switch (mode) {
            case 0:
                marginTop = getResources().getDimensionPixelSize(R.dimen.dimen_64dp);
                break;
            case 1:
                marginTop = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
                break;
            default:
                marginTop = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                break;
        }
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.renderingLayout.getLayoutParams();
        params.setMargins(0, marginTop, 0, marginBottom);
    }

    /**
     * Replaces whatever the global toolbar held, so it holds only the given view.
     */
    public void addBottomToolBarView(View view) {
        binding.globalOptionToolbar.removeAllViews();
        binding.globalOptionToolbar.addView(view);
    }

    @Override
    public void finish() {
        // Every finish, including returnResultAndFinish and the early exits in onCreate and
        // initCanvas, clears the result-ready flag.
        LanmeroApplication.getInstance().setResultReady(false);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // For a project opened from a template, a back press does nothing once any undo or redo is
        // available. For example, after a single edit the button has no effect, while the toolbar
        // back button still goes through its own path.
        final boolean isEditable = TemplateEditor.getInstance().canRedoAction() || TemplateEditor.getInstance().canUndoAction();
        if (isEditable && TemplateEditor.getInstance().getProject().isFromTemplate()) {
            onNoOp();
            return;
        }
        handleBackNavigation();
    }

    @Override
    public void onClick(View v) {

        // While the editor reports the selected item as editable, all clicks are ignored except
        // cancelIcon, which clears the hover.
        DrawItem selectedItem = TemplateEditor.getInstance().getSelectedItem().getValue();
        boolean itemEditable = TemplateEditor.getInstance().isItemEditable(selectedItem);
        if (itemEditable) {
            if (v.getId() == R.id.cancelIcon) {
                TemplateEditor.getInstance().setHovered(null);
            }
            return;
        }

        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.imgBack:
                // A transparent template leaves at once without the background save; otherwise the
                // same layered back path as the system back button is used.
                if (TemplateEditor.getInstance().getProject().getTemplate().getImageData().isTransparent()) {
                    exitEditor(false);
                } else {
                    handleBackNavigation();
                }
                break;
            case R.id.cancelIcon: {
                resetToolState();
                break;
            }

            case R.id.imgExport: {
                Template template = TemplateEditor.getInstance().getProject().getTemplate();
                if (template.getImageData().isTransparent()) {
                    // This path uses app.core.TemplateEditor, a different class from the imported
                    // app.math.TemplateEditor used elsewhere in this file.
                    app.core.TemplateEditor.peekInstance().persistCutouts();
                    // The copy keeps the original image JSON and is marked edited, and is passed
                    // to the frame data's onTemplate after the editor exits, if frame data exists.
                    Template updated = template.copy();

                    String json = template.getImageJson();
                    updated.setImageJson(null);
                    updated.setImageData(null);
                    updated.setImageData(updated.getImageData());
                    updated.setImageJson(json);
                    updated.setEdited(true);

                    exitEditor(false);

                    if (app.core.TemplateEditor.peekInstance().getFrameData() != null) {
                        app.core.TemplateEditor.peekInstance().getFrameData().onTemplate(updated);
                    }

                } else {

                    // The zoom works as a height-to-width ratio, so width times height stays close
                    // to 7990272. For example, zoom 1 gives 2826x2826, and zoom 2 gives
                    // sqrt(3995136) ≈ 1998.8, so width 1998 and height 3996.
                    float zoom = TemplateEditor.getInstance().getZoomLevel().getValue();
                    final int adjWidth = (int) Math.sqrt(7990272 / zoom);
                    final int adjHeight = (int) (zoom * adjWidth);

                    ResolutionShareSheet resolutionShareSheet = new ResolutionShareSheet(this, new ResolutionShareSheet.ShareCallback() {
                        @Override
                        public void onExport(final boolean transparent, final boolean exportShare, final int nWidth, final int nHeight) {
                            // The sheet reports the chosen transparency, share-or-save choice and
                            // size; the progress title follows whether it is sharing or saving.
                            showProgressWithTitle(Boolean.FALSE, getResources().getString(exportShare ? R.string.string_sharing : R.string.string_saving));

                            TemplatizerHelper.exportTemplate(TemplateActivity.this, transparent, exportShare, nWidth, nHeight, fromTemplatizerCutout);
                            AnalyticsTracker.getInstance().logShareEvent(getString(R.string.ga_action_export_template)
                                    , TemplateEditor.getInstance().getProjectName()
                                    , TemplateEditor.getInstance().getTemplateName()
                                    , exportShare
                                    , transparent);

                            // The interstitial is tried with adHandle, which is null unless
                            // onCreate created one.
                            AdManager.getInstance().tryShowInterstitial(TemplateActivity.this, adHandle, true);
                        }
                    }, adjWidth, adjHeight);

                    resolutionShareSheet.show();
                }
                break;
            }

            case R.id.tick_icon: {
                showProcessingDialog(true);

                // Rendering runs on a new thread while the processing dialog is shown; only the
                // finishing step is posted back to the main handler.
                new Thread(() -> {
                    float zoom = TemplateEditor.getInstance().getZoomLevel().getValue();
                    // Same size calculation as the export path above.
                    final int adjWidth = (int) Math.sqrt(7990272 / zoom);
                    final int adjHeight = (int) (zoom * adjWidth);

                    TemplateProject template = TemplateEditor.getInstance().getProject();
                    // The copy's items read their images from the editor's cache, which closing a
                    // tool empties (resetToolState); they are read back first.
                    template.getBitmapCache().putAll(TemplateFiles.loadBitmaps(template.getTemplate().getAssetUrls()));
                    Bitmap bitmap = Bitmap.createBitmap(adjWidth, adjHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    TemplateProject copyProject = template.copy();

                    AspectRatio ratio = new AspectRatio();
                    ratio.width = bitmap.getWidth();
                    ratio.height = bitmap.getHeight();

                    // The copy's canvas info is set to the bitmap's size before its items are
                    // drawn into it.
                    copyProject.applyCanvasInfo(ratio);
                    copyProject.drawItems(canvas);

                    // The bitmap is published to LanmeroApplication, written as the next undo
                    // state and set as the editor's background before the activity finishes.
                    LanmeroApplication.getInstance().setCurrentBitmap(bitmap);
                    saveUndoState(bitmap);
                    TemplateEditor.getInstance().setBackgroundBitmap(bitmap);

                    Runnable finisher = () -> {
                        hideProgress();
                        returnResultAndFinish();
                    };

                    mainHandler.post(finisher);
                }).start();
                break;
            }

            // The edit bar's lock, duplicate and delete act as the option list's LOCK, DUPLICATE and
            // DELETE do; delete asks first for a group of texts (TemplateEditView.promptDelete).
            case R.id.imgDelete:
                canvasView.promptDelete(selectedItem);
                break;
            case R.id.imgDuplicate:
                TemplateEditor.getInstance().selectItem(selectedItem);
                break;
            case R.id.imgLock:
            case R.id.imgFloatingLock:
                // After the item's state is reset, the floating lock and the option panel's lock
                // entries are refreshed to match it.
                TemplateEditor.getInstance().resetItemState(selectedItem);
                updateLockButton(selectedItem, true);
                toolPanelController.refreshLockOptions();
                break;
            case R.id.imgLayer: {
                if (TemplateEditor.getInstance().getProject() != null && TemplateEditor.getInstance().getProject().getDrawItems() != null) {
                    // An empty item list shows an error and stops; a null project or list skips
                    // this check.
                    if (TemplateEditor.getInstance().getProject().getDrawItems().size() == 0) {
                        showErrorResId(R.string.no_content);
                        return;
                    }
                }
                // Opening the layer panel follows the same steps as entering resize mode: prepare
                // the edit, disable touch, use margin mode 2, then hide the main toolbar.
                TemplateEditor.getInstance().prepareEdit();
                canvasView.setTouchDisable(true);
                applyBottomMargin(2);
                addOptionsController.show();
                binding.actionBarToolbar.setVisibility(View.INVISIBLE);
                AnalyticsTracker.getInstance().logSimpleEvent("ActionTemplateEdit", "Layer");
                break;
            }
            case R.id.imgUndo:
                // Undo and redo run only when available; the progress stays until the editor's
                // callback, and refreshing the item count lets the layer-button observer update.
                if (TemplateEditor.getInstance().canUndoAction()) {
                    showProcessingDialog(false);
                    TemplateEditor.getInstance().undo(new ActionCallback2() {
                        @Override
                        public void onComplete() {
                            TemplateEditor.getInstance().refreshItemCount();
                            hideProgress();
                        }
                    });
                }
                break;
            case R.id.imgRedo:
                if (TemplateEditor.getInstance().canRedoAction()) {
                    showProcessingDialog(false);
                    TemplateEditor.getInstance().redo(new ActionCallback2() {
                        @Override
                        public void onComplete() {
                            TemplateEditor.getInstance().refreshItemCount();
                            hideProgress();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
        // The select-mode flag is read before setupViews, which uses it to choose between the
        // export and tick buttons.
        isSelectMode = getIntent().getBooleanExtra("param", false);
        binding = ActivityTemplateBinding.inflate(LayoutInflater.from(this));
        super.setContentView(binding.getRoot());
        // Without an editor the activity finishes before any view setup or observer registration,
        // so onDestroy finds nothing to remove.
        if (TemplateEditor.getInstance() == null) {
            finish();
            return;
        }
        isReopened = TemplateEditor.getInstance().getProject().isReopened();
        setupViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("param_display_cutout_on_editor")) {
                displayCutoutOnEditor = extras.getBoolean("param_display_cutout_on_editor", false);
            }
            // These extras are read after setupViews; the layout listener reads
            // fromTemplatizerCutout only on later layout passes.
            fromTemplatizerCutout = extras.getBoolean("is_from_templatizer_cutout", false);
            TemplateEditor.getInstance().setPreviewOnly(fromTemplatizerCutout);
        }

        // An interstitial is created and tried at once only when features are blocked; closing it
        // releases the same handle.
        if (PurchaseManager.getInstance().isFeatureBlocked()) {
            adHandle = AdManager.getInstance().createInterstitial(TemplateActivity.this, new AdEventListener() {

                @Override
                public void onAdShown() {
                    AdManager.getInstance().markShown();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdManager.getInstance().releaseAd(adHandle);
                }
            });
            AdManager.getInstance().tryShowInterstitial(TemplateActivity.this, adHandle, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same screen name is reported on every resume.
        String screenName = "TemplateEditorScreen";
        AnalyticsTracker.getInstance().setScreenName(this, screenName);
    }

    public void showAddOptions(View view) {
        // A view can have only one parent, so it is detached from any earlier parent before being
        // added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        binding.backgroundOptionToolbarMenu.removeAllViews();
        applyBottomMargin(1);
        binding.backgroundOptionToolbarMenu.addView(view);
        binding.actionBarToolbar.setVisibility(View.GONE);
        // The width and height are set after addView, which gives the view layout params if it had
        // none.
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimen_160dp);
        ViewTransitions.animateSlideIn(binding.backgroundOptionToolbarMenu, 160, false, 200);
    }

    /**
     * Without an editor, project or template the activity finishes. Otherwise the progress stays
     * up until drawScene reports back, and only a live activity then installs the canvas.
     */
    public void initCanvas() {
        if(TemplateEditor.getInstance() == null || TemplateEditor.getInstance().getProject() == null || TemplateEditor.getInstance().getProject().getTemplate() == null) {
            finish();
            return;
        }
        canvasView = new TemplateEditView(this);
        showProcessingDialog(false);
        canvasView.drawScene(new BooleanCallback() {
            @Override
            public void onBoolean(boolean result) {
                if (isActivityAlive()) {
                    binding.renderingLayout.removeAllViews();
                    binding.renderingLayout.addView(canvasView);
                    // The layout listener is removed before being added, so repeated draws leave a
                    // single registration.
                    binding.renderingLayout.removeOnLayoutChangeListener(layoutChangeListener);
                    binding.renderingLayout.addOnLayoutChangeListener(layoutChangeListener);
                    // The rounded clip is posted so it runs after the canvas has been added to the
                    // layout.
                    canvasView.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasView.applyRoundedClip();
                        }
                    });
                    hideProgress();
                }
            }
        });
    }

    @Override
    public void openPurchaseByType(Constants.PurchaseIntentType type) {
        // The purchase is started by type name before the network check, so it is recorded even
        // when the offline error is shown instead of the pro page.
        PurchaseManager.getInstance().startPurchase(type.name());
        if (Utils.isNetworkConnected()) {
            Intent intent = new Intent(this, LanmeroFragmentActivity.class);
            intent.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivity(intent);
        } else {
            showNetworkError();
        }
    }

    /**
     * Reloads the canvas with an empty completion; the dirty-counter observer calls it on each
     * change.
     */
    private void refreshCanvas() {
        canvasView.enqueueLoad(new ActionCallback() {
            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Intentionally empty; onBackPressed calls it to ignore a back press.
     */
    private void onNoOp() {
    }

    /**
     * Returns the same container that handleBackNavigation closes second and that the selection
     * observer hides.
     */
    public FrameLayout getOverlayContainer() {
        return binding.optionToolbarMenuColor;
    }

    public TemplateEditView getCanvasView() {
        return canvasView;
    }

    /**
     * Runs the layered back path directly, without onBackPressed's check on template projects.
     */
    public void onBackRequested() {
        handleBackNavigation();
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * A project made here (not opened only to pick, select mode) and left unchanged is dropped on
     * the way out (TemplateEditView.saveIfNeeded); one reopened from the project list is kept.
     */
    public boolean isSaveEnabled() {
        return !isSelectMode && !isReopened;
    }

    /**
     * Opens the canvas's text edit dialog for the given item.
     */
    public void showImageBox(DrawItem item) {
        canvasView.showTextEditDialog(item);
    }

    /**
     * The item must be non-null; the floating lock shows only when show is true and the item is a
     * primary design.
     */
    public void updateLockButton(DrawItem selectedItem, boolean show) {
        binding.imgFloatingLock.setVisibility(show && selectedItem.isPrimaryDesign() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The editor is reached through a static getInstance, so callbacks left on its observables
        // would keep this activity's binding and canvas reachable. Each callback is removed only
        // if it was registered and its observable still exists.
        TemplateEditor editor = TemplateEditor.getInstance();
        if (editor != null) {
            if (dirtyCounterCallback != null && editor.getDirtyCounter() != null)
                editor.getDirtyCounter().removeOnPropertyChangedCallback(dirtyCounterCallback);
            if (selectedItemCallback != null && editor.getSelectedItem() != null)
                editor.getSelectedItem().removeOnPropertyChangedCallback(selectedItemCallback);
            if (hoveredItemCallback != null && editor.getHoveredItem() != null)
                editor.getHoveredItem().removeOnPropertyChangedCallback(hoveredItemCallback);
            if (itemCountCallback != null && editor.getItemCount() != null)
                editor.getItemCount().removeOnPropertyChangedCallback(itemCountCallback);
            if (canUndoCallback != null && editor.getResizeMode() != null)
                editor.getResizeMode().removeOnPropertyChangedCallback(canUndoCallback);
        }
        super.onDestroy();
    }
}
